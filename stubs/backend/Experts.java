// Part of the backend stand-in (see Backend.java): experts, paid questions, asking and answering.
//
// Table "experts" (seed): {"AuthorID":102 (a row of "users"), "GroupIDs":[1,2] (expert groups: ServiceTypeActivity's groupId),
//   "Skilled":"", "Fee":10 (price of an answer: points through Fee/Update, or yuan through the billing stand-in)}.
// Table "advices", one row per question: {"AdviceID":long, "AskerID":long, "ExpertID":long (also as "AdvicerID"), "GroupID":"1",
//   "AskContent":"", "AskImages":["/upload/advice/<id>_<n>.jpg"] (relative), "AskDate":seconds, "AdviceContent":"" until answered,
//   "AdviceAudio":"/upload/audio/<n>.mp3" or "", "AdviceDate":seconds or 0, "AdviceStatus":0 asked / 1 answered, "Fee":the expert's,
//   "Payers":[AuthorIDs who unlocked the answer with points], "Viewers":[AuthorIDs who read it]}. Seed rows leave out what fill() adds.
// Paid in money: Home's "orders" rows (BizType 1, PayObjID = AdviceID, Paid). Experts.unlock(b, adviceId, authorId) records a
// payment in points; Experts.unlocked(b, row, authorId) says whether that user may read the answer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public class Experts {
	static void register(Backend b) {
		for (JsonObject a : rows(b, "advices")) fill(b, a);

		// the experts of a group; the people who asked the current expert (newest question first)
		b.on("/groupapi/group/expert/list", r -> page(r, experts(b, r.p("GroupID")),
				x -> card(b, x.get("AuthorID").getAsString(), "ExpertID", x.get("Skilled").getAsString())));
		b.on("/groupapi/group/advice/askerlist", r -> {
			List<String> askers = new ArrayList<>();
			for (JsonObject a : advices(b, "ExpertID", r.p("ExpertID")))
				if (!askers.contains(a.get("AskerID").getAsString())) askers.add(a.get("AskerID").getAsString());
			return page(r, askers, id -> card(b, id, "AuthorID", ""));
		});
		// ranking by answers
		b.on("/groupapi/group/expert/orderlist", r -> {
			List<JsonObject> list = experts(b, r.p("GroupID"));
			list.sort(Comparator.comparingInt((JsonObject x) -> -count(b, x, true)));
			return page(r, list, x -> {
				JsonObject o = card(b, x.get("AuthorID").getAsString(), "ExpertID", x.get("Skilled").getAsString());
				o.add("AuthorID", x.get("AuthorID"));
				o.addProperty("AskCount", count(b, x, false));
				o.addProperty("AnswerCount", count(b, x, true));
				o.addProperty("IDNumber", "");
				return o;
			});
		});
		// one expert's questions, or all questions of the group
		b.on("/groupapi/ExpertAdvice/Question", r -> page(r,
				r.p("ExpertID") != null ? advices(b, "ExpertID", r.p("ExpertID")) : advices(b, "GroupID", r.p("GroupID")), a -> {
					JsonObject o = Account.pick(a, "AdviceID", "AskerID", "ExpertID", "AskContent", "AskImages", "AdviceContent", "AdviceAudio");
					double sum = 0;
					for (JsonObject p : orders(b, a, null)) sum += p.get("Amount").getAsDouble();
					o.addProperty("SumMoney", sum);
					o.addProperty("PayNumber", a.getAsJsonArray("Payers").size() + orders(b, a, null).size());
					return o;
				}));
		// who read the answer
		b.on("/groupapi/Browse/UserList", r -> {
			JsonObject a = b.find("advices", "AdviceID", r.p("AdviceID"));
			JsonArray list = new JsonArray();
			for (JsonElement id : a == null ? new JsonArray() : a.getAsJsonArray("Viewers")) {
				JsonObject u = b.find("users", "AuthorID", id.getAsString());
				JsonObject o = new JsonObject();
				o.add("HeadPic", u.get("AuthorPhoto"));
				o.add("RealName", u.get("AuthorName"));
				o.add("Title", u.get("JobName"));
				o.add("WorkUnit", u.get("WorkUnit"));
				o.add("SectionOffice", u.get("SectionOffice"));
				list.add(o);
			}
			JsonObject res = status(200, "");
			res.add("DataList", list);
			return res;
		});
		// E13: may the user read the answer? 200 yes (counted as a reader), 300 pay first, 400 no answer yet
		b.on("/groupapi/Expert/Answe", r -> {
			JsonObject a = b.find("advices", "AdviceID", r.p("AdviceID"));
			if (a == null || a.get("AdviceStatus").getAsInt() == 0) return status(400, "专家尚未答复");
			if (!unlocked(b, a, r.p("AuthorID"))) return status(300, "需付费查看");
			if (!has(a.getAsJsonArray("Viewers"), r.p("AuthorID"))) a.getAsJsonArray("Viewers").add(r.l("AuthorID"));
			return status(200, "");
		});
		// an asker and their questions to this expert, unanswered first
		b.on("/groupapi/group/advice/askerinfo", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject a : advices(b, "ExpertID", r.p("ExpertID")))
				if (a.get("AskerID").getAsString().equals(r.p("AuthorID"))) list.add(a);
			if (list.isEmpty()) return status(400, "没有该医生的提问");
			list.sort(Comparator.comparingInt(a -> a.get("AdviceStatus").getAsInt()));
			JsonArray data = new JsonArray();
			for (JsonObject a : list.subList(0, Math.min(list.size(), r.i("AdviceCount", 0) > 0 ? r.i("AdviceCount", 0) : list.size())))
				data.add(Account.pick(a, "AdviceID", "AskContent", "AskImages"));
			JsonObject card = card(b, r.p("AuthorID"), "AuthorID", "");
			JsonObject res = status(200, "");
			res.add("DoctorInfo", Account.pick(card, "Name", "Workplace", "HeadPhoto"));
			res.add("DataList", data);
			return res;
		});
		// a recorded voice answer
		b.on("/groupapi/group/audioupload", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) return status(400, "录音为空");
			JsonObject o = new JsonObject();
			o.addProperty("url", b.store("/upload/audio/" + b.newId() + ".mp3", file));
			b.table("audios").add(o);
			JsonObject res = status(200, "");
			res.add("url", o.get("url"));
			return res;
		});
		// the expert's answer
		b.on("/groupapi/group/expert/answer", r -> {
			JsonObject a = b.find("advices", "AdviceID", r.p("AdviceID"));
			String text = r.p("AdviceContent"), audio = r.p("AdviceAudio");
			if (a == null) return status(400, "问题不存在");
			if (text == null || text.trim().isEmpty()) return status(400, "请输入答复内容");
			if (a.get("AdviceStatus").getAsInt() == 1) return status(400, "该问题已答复");
			if (audio != null && b.find("audios", "url", audio) == null) return status(400, "语音文件不存在");
			a.addProperty("AdviceContent", text);
			a.addProperty("AdviceAudio", audio == null ? "" : audio);
			a.addProperty("AdviceDate", System.currentTimeMillis() / 1000);
			a.addProperty("AdviceStatus", 1);
			News.send(b, 4, a.get("ExpertID").getAsLong(), a.get("AskerID").getAsLong(),
					News.name(b, a.get("ExpertID")) + " 回答了您的问题：" + a.get("AskContent").getAsString(), 0, a.get("AdviceID").getAsLong());
			return status(200, "答复已发送给提问者");
		});
		// a question to an expert, photos as base64 JPEGs
		b.on("/groupapi/group/expert/ask", r -> {
			JsonObject x = b.find("experts", "AuthorID", r.p("AdvicerID"));
			JsonArray images = r.json.has("Images") ? r.json.getAsJsonArray("Images") : new JsonArray();
			if (x == null || r.p("AskerID") == null) return status(400, "专家不存在");
			if (r.p("AskContent") == null || r.p("AskContent").trim().isEmpty()) return status(400, "请输入您的问题");
			if (images.size() > 9) return status(400, "最多上传9张图片");
			long id = b.newId();
			JsonObject a = new JsonObject();
			a.addProperty("AdviceID", id);
			a.addProperty("AskerID", r.l("AskerID"));
			a.addProperty("ExpertID", r.l("AdvicerID"));
			a.addProperty("GroupID", r.p("GroupID") != null ? r.p("GroupID") : x.getAsJsonArray("GroupIDs").get(0).getAsString());
			a.addProperty("AskContent", r.p("AskContent").trim());
			a.add("AskImages", new JsonArray());
			for (JsonElement img : images) {
				if (!img.getAsString().matches("[A-Za-z0-9+/]+=*")) return status(400, "图片无效");
				a.getAsJsonArray("AskImages").add(b.store("/upload/advice/" + id + "_" + a.getAsJsonArray("AskImages").size() + ".jpg",
						Base64.getMimeDecoder().decode(img.getAsString())));
			}
			a.addProperty("AskDate", System.currentTimeMillis() / 1000);
			b.table("advices").add(fill(b, a));
			News.send(b, 3, r.l("AskerID"), r.l("AdvicerID"), News.name(b, r.l("AskerID")) + " 向您提问：" + a.get("AskContent").getAsString(), 0, id);
			return status(200, String.valueOf(id));
		});
	}

	/** Records that a user paid points to read an answer; false when there is no such question. */
	public static boolean unlock(Backend b, Object adviceId, Object authorId) {
		JsonObject a = b.find("advices", "AdviceID", adviceId);
		if (a == null) return false;
		if (!has(a.getAsJsonArray("Payers"), String.valueOf(authorId))) a.getAsJsonArray("Payers").add(Long.parseLong(String.valueOf(authorId)));
		return true;
	}

	/** The expert, a payer, and the asker of a free question may read the answer. */
	public static boolean unlocked(Backend b, JsonObject a, String authorId) {
		return a.get("ExpertID").getAsString().equals(authorId) || has(a.getAsJsonArray("Payers"), authorId)
				|| !orders(b, a, authorId).isEmpty() || a.get("AskerID").getAsString().equals(authorId) && a.get("Fee").getAsInt() == 0;
	}

	/** Paid orders for the answer (Home's "orders"), of one user or of all. */
	private static List<JsonObject> orders(Backend b, JsonObject a, String authorId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : rows(b, "orders"))
			if (!"2".equals(o.get("BizType").getAsString()) && a.get("AdviceID").getAsString().equals(o.get("PayObjID").getAsString())
					&& o.get("Paid").getAsBoolean() && (authorId == null || authorId.equals(o.get("AuthorID").getAsString()))) list.add(o);
		return list;
	}

	private static JsonObject fill(Backend b, JsonObject a) {
		JsonObject x = b.find("experts", "AuthorID", a.get("ExpertID").getAsString());
		if (!a.has("AskImages")) a.add("AskImages", new JsonArray());
		if (!a.has("AdviceContent")) a.addProperty("AdviceContent", "");
		if (!a.has("AdviceAudio")) a.addProperty("AdviceAudio", "");
		if (!a.has("AdviceDate")) a.addProperty("AdviceDate", a.get("AdviceContent").getAsString().isEmpty() ? 0 : a.get("AskDate").getAsLong() + 3600);
		a.addProperty("AdviceStatus", a.get("AdviceContent").getAsString().isEmpty() ? 0 : 1);
		if (!a.has("Fee")) a.add("Fee", x.get("Fee"));
		a.add("AdvicerID", a.get("ExpertID"));
		for (String k : new String[] { "Payers", "Viewers" })
			if (!a.has(k)) a.add(k, new JsonArray());
		return a;
	}

	private static List<JsonObject> rows(Backend b, String table) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : b.table(table)) list.add(e.getAsJsonObject());
		return list;
	}

	private static List<JsonObject> experts(Backend b, String group) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject x : rows(b, "experts"))
			if (group == null || group.isEmpty() || has(x.getAsJsonArray("GroupIDs"), group)) list.add(x);
		return list;
	}

	/** Questions whose field matches (all when the value is empty), newest first. */
	private static List<JsonObject> advices(Backend b, String field, String value) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : rows(b, "advices"))
			if (value == null || value.isEmpty() || a.get(field).getAsString().equals(value)) list.add(a);
		list.sort(Comparator.comparingLong((JsonObject a) -> -a.get("AskDate").getAsLong()));
		return list;
	}

	private static int count(Backend b, JsonObject expert, boolean answered) {
		int n = 0;
		for (JsonObject a : advices(b, "ExpertID", expert.get("AuthorID").getAsString()))
			if (!answered || a.get("AdviceStatus").getAsInt() == 1) n++;
		return n;
	}

	/** A user as the expert screens show one: photo as a path on the server. */
	private static JsonObject card(Backend b, String authorId, String idKey, String skilled) {
		JsonObject u = b.find("users", "AuthorID", authorId), o = new JsonObject();
		o.addProperty(idKey, Long.parseLong(authorId));
		o.add("Name", u.get("AuthorName"));
		o.addProperty("HeadPhoto", u.get("AuthorPhoto").getAsString().replaceFirst("^https?://[^/]*", ""));
		o.add("Title", u.get("JobName"));
		o.add("Workplace", u.get("WorkUnit"));
		o.add("Branch", u.get("SectionOffice"));
		o.addProperty("Skilled", skilled);
		return o;
	}

	private static <T> JsonObject page(Backend.Req r, List<T> list, Function<T, JsonObject> show) {
		int size = Math.max(1, r.i("PageSize", 10)), no = Math.max(1, r.i("PageNo", 1));
		JsonArray data = new JsonArray();
		for (int i = (no - 1) * size; i < Math.min(list.size(), no * size); i++) data.add(show.apply(list.get(i)));
		JsonObject res = status(200, "");
		res.addProperty("TotalPage", Math.max(1, (list.size() + size - 1) / size));
		res.add("DataList", data);
		return res;
	}

	private static JsonObject status(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", status);
		o.addProperty("msg", msg);
		o.addProperty("ResponseMessage", msg);
		return o;
	}

	private static boolean has(JsonArray list, String value) {
		for (JsonElement e : list)
			if (e.getAsString().equals(value)) return true;
		return false;
	}
}
