// Part of the backend stand-in (see Backend.java): messages, meetings, manuscript status.
// Tables: "messages" {MessageID, MessageDate (s), MessageBody, MessageType, AuthorID (from), ToAuthorID (to), MsgStatus,
// GroupID, ObjID}; "meetings" {ID, AuthorID, Title, Content, MsgStatus}; "copies" {ID, AuthorID, Title, MsgStatus}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class News {
	static void register(Backend b) {
		b.on("/groupapi/group/mymessages", r -> {
			List<Integer> types = new ArrayList<>();
			for (JsonElement t : r.json.getAsJsonArray("MessageType")) types.add(t.getAsInt());
			for (JsonElement e : b.table("friends")) { // a friend request asked of this user is a message to them
				JsonObject f = e.getAsJsonObject();
				if (f.get("ToAuthorID").getAsLong() == r.l("AuthorID") && f.get("Status").getAsInt() == 0 && !told(b, f)) {
					JsonObject from = b.find("users", "AuthorID", f.get("AuthorID").getAsString());
					send(b, 5, f.get("AuthorID").getAsLong(), r.l("AuthorID"), from.get("AuthorName").getAsString() + " 请求添加您为好友", 0, 0)
							.addProperty("MessageDate", f.get("Date").getAsLong());
				}
			}
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : b.table("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("ToAuthorID").getAsLong() == r.l("AuthorID") && types.contains(m.get("MessageType").getAsInt())) mine.add(m);
			}
			mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("MessageDate").getAsLong()).reversed());
			JsonObject res = page(mine, r.i("PageNo", 1), r.i("PageSize", 10), "DataList");
			res.addProperty("Status", 200);
			return res;
		});
		b.on("/groupapi/group/messages/setstatus", r -> {
			int n = 0;
			for (JsonElement id : r.json.getAsJsonArray("MessageID")) {
				JsonObject m = b.find("messages", "MessageID", id.getAsLong());
				if (m != null) {
					m.addProperty("MsgStatus", r.i("MsgStatus", 1));
					n++;
				}
			}
			return status(n > 0 ? 200 : 404);
		});
		b.on("/groupapi/group/friends/agree", r -> {
			JsonObject f = null;
			for (JsonElement e : b.table("friends")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("AuthorID").getAsLong() == r.l("AuthorID") && o.get("ToAuthorID").getAsLong() == r.l("ToAuthorID")
						&& o.get("Status").getAsInt() == 0) f = o;
			}
			if (f == null || r.i("Status", 0) < 1 || r.i("Status", 0) > 2) return status(400); // 1 accept, 2 decline
			f.addProperty("Status", r.i("Status", 0));
			return status(200);
		});
		b.on("/App/GetMeetingPushPageList", r -> notices(b, r, "meetings", "MeetingUrl", "http://api.example/Mobile/Meeting/Detail?ID="));
		b.on("/Mobile/Meeting/Detail", r -> {
			JsonObject m = read(b, "meetings", r);
			return m == null ? Backend.fail("会议不存在") : "<html><body><h3>" + m.get("Title").getAsString() + "</h3><p>"
					+ m.get("Content").getAsString() + "</p></body></html>";
		});
		b.on("/App/GetContributionStatusPushPageList", r -> notices(b, r, "copies", "Url", "http://api.example/App/ReadContributionPush/?ID="));
		b.on("/App/ReadContributionPush", r -> read(b, "copies", r) == null ? Backend.fail("消息不存在") : Backend.ok("已读"));
		b.on("/groupapi/group/advice/single", r -> {
			JsonObject a = b.find("advices", "AdviceID", r.l("AdviceID"));
			if (a == null) return status(404);
			JsonObject expert = b.find("users", "AuthorID", a.get("ExpertID").getAsString());
			JsonObject res = Account.pick(a, "AskContent", "AskDate", "AskImages", "AdviceContent", "AdviceAudio", "AdviceDate");
			res.addProperty("ExpertPhoto", expert.get("AuthorPhoto").getAsString().replaceFirst("^\\w+://[^/]+", ""));
			res.add("ExpertName", expert.get("AuthorName"));
			res.addProperty("Status", 200);
			return res;
		});
	}

	/** The user's name, which starts the body of a message from them. */
	public static String name(Backend b, Object authorId) {
		return Learn.name(b.find("users", "AuthorID", authorId));
	}

	/** Stores a message for a user (other areas call this: a friend request, a reply, an update). */
	public static JsonObject send(Backend b, int type, long from, long to, String body, long groupId, long objId) {
		JsonObject m = new JsonObject();
		m.addProperty("MessageID", b.newId());
		m.addProperty("MessageDate", System.currentTimeMillis() / 1000);
		m.addProperty("MessageBody", body);
		m.addProperty("MessageType", type);
		m.addProperty("AuthorID", from);
		m.addProperty("ToAuthorID", to);
		m.addProperty("MsgStatus", 0);
		m.addProperty("GroupID", groupId);
		m.addProperty("ObjID", objId);
		b.table("messages").add(m);
		return m;
	}

	private static boolean told(Backend b, JsonObject f) {
		for (JsonElement e : b.table("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("MessageType").getAsInt() == 5 && m.get("AuthorID").getAsLong() == f.get("AuthorID").getAsLong()
					&& m.get("ToAuthorID").getAsLong() == f.get("ToAuthorID").getAsLong()
					&& m.get("MessageDate").getAsLong() == f.get("Date").getAsLong()) return true;
		}
		return false;
	}

	/** A user's meeting or manuscript notices, newest first, ten a page, each with the URL under the key its list reads. */
	private static JsonObject notices(Backend b, Backend.Req r, String table, String urlKey, String url) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : b.table(table))
			if (e.getAsJsonObject().get("AuthorID").getAsString().equals(r.p("AuthorID"))) {
				JsonObject o = Account.pick(e.getAsJsonObject(), "Title", "MsgStatus");
				o.addProperty(urlKey, url + e.getAsJsonObject().get("ID").getAsString());
				mine.add(0, o);
			}
		JsonObject res = page(mine, r.i("page", 1), 10, "msg");
		res.addProperty("code", 1);
		return res;
	}

	private static JsonObject read(Backend b, String table, Backend.Req r) {
		JsonObject o = b.find(table, "ID", r.p("ID"));
		if (o != null) o.addProperty("MsgStatus", 1);
		return o;
	}

	private static JsonObject page(List<JsonObject> rows, int no, int size, String key) {
		JsonArray list = new JsonArray();
		for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) list.add(rows.get(i));
		JsonObject res = new JsonObject();
		res.addProperty("TotalPage", Math.max(1, (rows.size() + size - 1) / size));
		res.add(key, list);
		return res;
	}

	private static JsonObject status(int s) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", s);
		return o;
	}
}
