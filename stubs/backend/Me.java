// Part of the backend stand-in (see Backend.java): the me tab: points, sign-in, invitations, favourites, downloads, my groups, my questions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/*
 * Tables (rows in b.db):
 *  users.Points   the balance, a numeric String. Change it only through Me.points(b, authorId, delta, des): it also logs.
 *  pointlogs      {"AuthorID":"101","Points":-5,"Des":"查看专家回答","LogDate":<epoch seconds>}
 *  signs          {"AuthorID":"101","DateTime":"2024-05-01","Fill":false}   (Fill: a paid make-up sign-in)
 *  signrewards    {"AuthorID":"101","Month":"2024-05"}                       (full-month reward, once a month)
 *  invites        {"AuthorID":"101","Code":"K7Q2M9"}; who registered with it: users.InvitedBy (Account)
 *  downloads      {"PKID":1001,"AuthorID":"101","JournalID":"201607080003","DownType":1,"Title":"..","FileName":"a.pdf",
 *                  "FilePath":"<url>","FileExt":".pdf","Points":5,"DownloadDate":<epoch seconds>}
 *                  DownType 1 article, 2 video, 3 courseware; FileExt with the dot (the app opens DOWN_PATH/Title+FileExt).
 * Read only: Learn's groups/members (my groups), Experts' advices (my questions/answers; Fee/Update unlocks with points).
 */
class Me {
	static final int SIGN = 5, REWARD = 50, FILL = 10, DOWN_PAGE = 5;

	/** Adds delta to the user's points, logs it; returns the new balance. */
	static int points(Backend b, String authorId, int delta, String des) {
		JsonObject u = b.find("users", "AuthorID", authorId);
		int p = balance(b, authorId) + delta;
		u.addProperty("Points", String.valueOf(p));
		JsonObject log = new JsonObject();
		log.addProperty("AuthorID", authorId);
		log.addProperty("Points", delta);
		log.addProperty("Des", des);
		log.addProperty("LogDate", System.currentTimeMillis() / 1000);
		b.table("pointlogs").add(log);
		return p;
	}

	static int balance(Backend b, String authorId) {
		String p = b.find("users", "AuthorID", authorId).get("Points").getAsString();
		return p.isEmpty() ? 0 : Integer.parseInt(p);
	}

	static List<JsonObject> rows(Backend b, String table, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.table(table))
			if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) out.add(e.getAsJsonObject());
		return out;
	}

	static String str(JsonObject o, String k, String def) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
	}

	/** Rows of a page (1-based), newest first. */
	static JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = all.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) out.add(all.get(i));
		return out;
	}

	static int pages(int count, int size) {
		return Math.max(1, (count + size - 1) / size);
	}

	static void register(Backend b) {
		b.on("/common/App/GetAuthorPoints", r -> b.find("users", "AuthorID", r.p("AuthorID")) == null ? Backend.fail("用户不存在")
				: Backend.ok(String.valueOf(balance(b, r.p("AuthorID")))));
		b.on("/groupapi/user/integral/logs", r -> {
			List<JsonObject> all = rows(b, "pointlogs", "AuthorID", r.p("AuthorID"));
			int size = r.i("PageSize", 20);
			JsonObject o = new JsonObject();
			o.addProperty("Status", 200);
			o.addProperty("TotalPage", pages(all.size(), size));
			o.add("DataList", page(all, r.i("PageNo", 1), size));
			return o;
		});
		b.on("/App/CheckVer", r -> Backend.ok(b.db.get("appVersion")));
		b.on("/App/Download/ZGXH.apk", r -> "ZGXH " + b.db.getAsJsonObject("appVersion").get("Ver").getAsString());
		b.on("/groupapi/group/my", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject m : rows(b, "members", "AuthorID", r.p("AuthorID"))) {
				JsonObject g = b.find("groups", "GroupID", m.get("GroupID").getAsString());
				if (g != null && g.get("JournalID").getAsLong() == r.l("JournalID")) list.add(Learn.group(b, g, r.l("AuthorID")));
			}
			JsonObject o = new JsonObject();
			o.addProperty("Status", 200);
			o.add("DataList", list);
			return o;
		});
		b.on("/groupapi/group/expert/asklist", r -> advices(b, r, "AskerID"));
		b.on("/groupapi/group/expert/answerlist", r -> advices(b, r, "ExpertID"));
		b.on("/groupapi/group/Fee/Update", r -> {
			String id = r.p("AuthorID");
			JsonObject a = b.find("advices", "AdviceID", r.p("AdviceID")), o = new JsonObject();
			if (a == null || a.get("AdviceStatus").getAsInt() == 0 || b.find("users", "AuthorID", id) == null) o.addProperty("Status", 400);
			else if (Experts.unlocked(b, a, id)) o.addProperty("Status", 200);
			else if (balance(b, id) < a.get("Fee").getAsInt()) o.addProperty("Status", 300);
			else {
				points(b, id, -a.get("Fee").getAsInt(), "查看专家回答");
				Experts.unlock(b, a.get("AdviceID"), id);
				o.addProperty("Status", 200);
			}
			o.addProperty("Points", b.find("users", "AuthorID", id) == null ? "0" : String.valueOf(balance(b, id)));
			return o;
		});
		sign(b);
		invite(b);
		b.on("/common/app/GetAppDownloadLogPageList", r -> {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject d : rows(b, "downloads", "AuthorID", r.p("AuthorID"))) {
				String name = str(d, "FileName", ""), ext = str(d, "FileExt", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				if (!str(d, "DownType", ext.equals(".mp4") ? "2" : "1").equals(r.p("DownType"))) continue;
				long date = d.get("DownloadDate").getAsLong();
				JsonObject o = new JsonObject();
				o.addProperty("JournalID", Long.parseLong(str(d, "JournalID", "0")));
				o.addProperty("AuthorID", d.get("AuthorID").getAsLong());
				o.addProperty("PKID", d.get("PKID").getAsLong());
				o.addProperty("Title", str(d, "Title", ""));
				o.addProperty("FileName", name);
				o.addProperty("FilePath", str(d, "FilePath", ""));
				o.addProperty("Points", Integer.parseInt(str(d, "Points", "0")));
				o.addProperty("DownloadDate", "/Date(" + date * 1000 + ")/");
				o.addProperty("DownloadDateFormat", java.time.Instant.ofEpochSecond(date).atZone(java.time.ZoneId.systemDefault())
						.toLocalDateTime().toString().replace('T', ' ').substring(0, 16));
				o.addProperty("FileExt", ext);
				all.add(o);
			}
			JsonObject o = Backend.ok(page(all, r.i("page", 1), DOWN_PAGE));
			o.addProperty("TotalPage", pages(all.size(), DOWN_PAGE));
			return o;
		});
	}

	/** My questions (AskerID) or my answers (ExpertID), newest first; FeeStatus 1 when the viewer may read the answer. */
	static JsonObject advices(Backend b, Backend.Req r, String who) {
		String id = who.equals("AskerID") ? r.p("AskerID") : r.p("ExpertID");
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject a : rows(b, "advices", who, id)) {
			boolean answered = a.get("AdviceStatus").getAsInt() == 1;
			if (who.equals("ExpertID") && !answered) continue;
			JsonObject o = Account.pick(a, "AdviceID", "AskerID", "AskContent", "ExpertID", "AdviceContent", "AdviceAudio", "AdviceDate",
					"AskDate", "AdviceStatus", "Fee", "AskImages");
			for (String k : new String[] { "Asker", "Expert" }) {
				JsonObject u = b.find("users", "AuthorID", a.get(k + "ID").getAsString());
				o.addProperty(k + "Name", u == null ? "" : str(u, "AuthorName", ""));
				o.addProperty(k + "Photo", u == null ? "" : str(u, "AuthorPhoto", "").replaceFirst("^https?://[^/]+", ""));
			}
			o.addProperty("FeeStatus", !answered || Experts.unlocked(b, a, id) ? 1 : 0);
			all.add(o);
		}
		all.sort((x, y) -> Long.compare(x.get("AskDate").getAsLong(), y.get("AskDate").getAsLong()));
		int size = r.i("PageSize", 10);
		JsonObject o = new JsonObject();
		o.addProperty("TotalPage", pages(all.size(), size));
		o.add("DataList", page(all, r.i("PageNo", 1), size));
		return o;
	}

	private static void sign(Backend b) {
		b.on("/common/app/AuthorSignList", r -> {
			String id = r.p("AuthorID"), month = String.format("%04d-%02d", r.i("Year", 0), r.i("Mon", 0));
			JsonArray days = new JsonArray();
			int signed = 0;
			for (JsonObject s : rows(b, "signs", "AuthorID", id))
				if (s.get("DateTime").getAsString().startsWith(month)) {
					JsonObject d = new JsonObject();
					d.add("DateTime", s.get("DateTime"));
					days.add(d);
					if (!s.get("Fill").getAsBoolean()) signed++;
				}
			boolean rewarded = false;
			for (JsonObject w : rows(b, "signrewards", "AuthorID", id)) rewarded |= w.get("Month").getAsString().equals(month);
			JsonObject o = Backend.ok(days);
			o.addProperty("SignPoint", SIGN);
			o.addProperty("Days", days.size());
			o.addProperty("TotalPoint", signed * SIGN + (rewarded ? REWARD : 0));
			o.addProperty("RewardPoint", REWARD);
			o.addProperty("FillPoint", FILL);
			return o;
		});
		b.on("/common/app/AuthorSign", r -> {
			String id = r.p("AuthorID"), today = LocalDate.now().toString();
			if (signed(b, id, today)) return Backend.fail("今天已经签到过了！");
			addSign(b, id, today, false);
			points(b, id, SIGN, "每日签到");
			return Backend.ok("签到成功，获得" + SIGN + "学米！");
		});
		b.on("/common/app/AuthorSignFill", r -> {
			String id = r.p("AuthorID"), day = r.p("time");
			LocalDate d;
			try {
				d = LocalDate.parse(day);
			} catch (Exception e) {
				return Backend.fail("日期格式不正确！");
			}
			if (!d.isBefore(LocalDate.now())) return Backend.fail("只能补签今天以前的日期！");
			if (signed(b, id, day)) return Backend.fail("这一天已经签到过了！");
			if (balance(b, id) < FILL) return Backend.fail("学米不足，补签需要" + FILL + "学米！");
			addSign(b, id, day, true);
			points(b, id, -FILL, "补签" + day);
			return Backend.ok("补签成功，扣除" + FILL + "学米！");
		});
		b.on("/common/app/AuthorReward", r -> {
			String id = r.p("AuthorID");
			List<String> months = new ArrayList<>();
			for (JsonObject s : rows(b, "signs", "AuthorID", id)) {
				String m = s.get("DateTime").getAsString().substring(0, 7);
				if (!months.contains(m)) months.add(m);
			}
			for (JsonObject w : rows(b, "signrewards", "AuthorID", id)) months.remove(w.get("Month").getAsString());
			for (String m : months) {
				int n = 0;
				for (JsonObject s : rows(b, "signs", "AuthorID", id)) if (s.get("DateTime").getAsString().startsWith(m)) n++;
				if (n == YearMonth.parse(m).lengthOfMonth()) {
					JsonObject w = new JsonObject();
					w.addProperty("AuthorID", id);
					w.addProperty("Month", m);
					b.table("signrewards").add(w);
					points(b, id, REWARD, m + "月全勤签到奖励");
					return Backend.ok("连续签到满一个月，奖励" + REWARD + "学米！");
				}
			}
			return Backend.fail("当月签到未满，不能领取奖励！");
		});
	}

	static boolean signed(Backend b, String id, String day) {
		for (JsonObject s : rows(b, "signs", "AuthorID", id)) if (s.get("DateTime").getAsString().equals(day)) return true;
		return false;
	}

	static void addSign(Backend b, String id, String day, boolean fill) {
		JsonObject s = new JsonObject();
		s.addProperty("AuthorID", id);
		s.addProperty("DateTime", day);
		s.addProperty("Fill", fill);
		b.table("signs").add(s);
	}

	private static void invite(Backend b) {
		b.on("/common/App/CreateAuthorInvite", r -> {
			String id = r.p("AuthorID");
			if (b.find("users", "AuthorID", id) == null) return Backend.fail("用户不存在");
			JsonObject inv = b.find("invites", "AuthorID", id);
			if (inv == null) {
				String code;
				do code = Long.toString(Math.abs(Account.random.nextLong()) % 2176782336L + 2176782336L, 36).substring(1).toUpperCase();
				while (b.find("invites", "Code", code) != null);
				inv = new JsonObject();
				inv.addProperty("AuthorID", id);
				inv.addProperty("Code", code);
				b.table("invites").add(inv);
			}
			return Backend.ok(inv.get("Code").getAsString());
		});
		b.on("/common/App/HaveInviteAuthor", r -> {
			JsonObject inv = b.find("invites", "AuthorID", r.p("AuthorID"));
			JsonArray out = new JsonArray();
			if (inv != null)
				for (JsonObject u : rows(b, "users", "InvitedBy", inv.get("Code").getAsString())) {
					JsonObject o = new JsonObject();
					o.addProperty("ToJournalID", Long.parseLong(u.get("SiteID").getAsString()));
					o.addProperty("ToAuthorID", Long.parseLong(u.get("AuthorID").getAsString()));
					o.addProperty("ToAuthorName", str(u, "AuthorName", ""));
					o.addProperty("ToAuthorUnit", str(u, "WorkUnit", ""));
					o.addProperty("ToAuthorJob", str(u, "JobName", ""));
					String photo = str(u, "AuthorPhoto", "");
					o.addProperty("ToAuthorPhoto", photo.isEmpty() ? "http://app.example/photo/default.jpg" : photo);
					out.add(o);
				}
			return Backend.ok(out);
		});
	}
}
