// Part of the backend stand-in (see Backend.java): learning groups, cases, questions, comments, expert school.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

/*
 * Tables (ids are numbers, dates are seconds, photos are server-relative paths):
 *   groups    {GroupID, JournalID, Name, Logo}
 *   members   {GroupID, AuthorID}                         one row per user in a group
 *   cases     {CaseID, GroupID, OwnerID, CaseContent, CaseImages:[path], CaseDate, Praisers:[AuthorID]}
 *   questions {QuestionID, GroupID, OwnerID, Title, Des, QuestionDate, Praisers:[AuthorID]}
 *   comments  {CommentID, CaseID | QuestionID, VectorID (AuthorID answered, 0 = none), AnswererID, CommentDes,
 *              CommentDate, Praisers:[AuthorID]}
 * Learn.group(b, groupRow, authorId) gives a group as the app's LearnGroup (counts, IsJoined) for other routes.
 */
class Learn {
	static void register(Backend b) {
		b.on("/groupapi/group/home", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject g : rows(b, "groups", g -> g.get("JournalID").getAsLong() == r.l("JournalID")))
				list.add(group(b, g, r.l("MemberID")));
			JsonObject o = status(200);
			o.add("CommendGroupList", list);
			return o;
		});
		b.on("/groupapi/group/join", r -> {
			if (b.find("groups", "GroupID", r.l("GroupID")) == null || member(b, r.l("GroupID"), r.l("UserID"))) return status(400);
			JsonObject m = new JsonObject();
			m.addProperty("GroupID", r.l("GroupID"));
			m.addProperty("AuthorID", r.l("UserID"));
			b.table("members").add(m);
			return status(200);
		});
		b.on("/groupapi/group/case/list", r -> page(b, r, "cases", "CaseID", "CaseDate", false));
		b.on("/groupapi/group/case/my", r -> page(b, r, "cases", "CaseID", "CaseDate", true));
		b.on("/groupapi/group/question/list", r -> page(b, r, "questions", "QuestionID", "QuestionDate", false));
		b.on("/groupapi/group/question/my", r -> page(b, r, "questions", "QuestionID", "QuestionDate", true));
		b.on("/groupapi/group/case/submit", r -> {
			JsonArray imgs = r.json.has("CaseImages") ? r.json.getAsJsonArray("CaseImages") : new JsonArray();
			String text = r.p("CaseContent");
			if (!member(b, r.l("GroupID"), r.l("UserID")) || text == null || text.trim().isEmpty() || imgs.size() == 0)
				return status(400);
			JsonObject c = item(b, r, "CaseID");
			c.addProperty("CaseContent", text);
			JsonArray paths = new JsonArray();
			for (JsonElement e : imgs) {
				if (Base64.getMimeDecoder().decode(e.getAsString()).length == 0) return status(400);
				paths.add(b.store("/upload/case/" + c.get("CaseID").getAsLong() + "_" + paths.size() + ".jpg",
						Base64.getMimeDecoder().decode(e.getAsString())));
			}
			c.add("CaseImages", paths);
			c.addProperty("CaseDate", now());
			b.table("cases").add(c);
			return done("病例发布成功");
		});
		b.on("/groupapi/group/question/submit", r -> {
			String title = r.p("Title"), des = r.p("Des");
			if (!member(b, r.l("GroupID"), r.l("UserID")) || title == null || title.trim().isEmpty() || des == null || des.trim().isEmpty())
				return status(400);
			JsonObject q = item(b, r, "QuestionID");
			q.addProperty("Title", title);
			q.addProperty("Des", des);
			q.addProperty("QuestionDate", now());
			b.table("questions").add(q);
			return done("问题发布成功");
		});
		b.on("/groupapi/group/case/single", r -> single(b, r, "cases", "CaseID", r.l("CaseID")));
		b.on("/groupapi/group/question/single", r -> single(b, r, "questions", "QuestionID", r.l("QuestionID")));
		b.on("/groupapi/group/case/praise", r -> praise(row(b, "cases", "CaseID", r.l("CaseID"), r.l("GroupID")), r.l("UserID")));
		b.on("/groupapi/group/question/praise",
				r -> praise(row(b, "questions", "QuestionID", r.l("QuestionID"), r.l("GroupID")), r.l("UserID")));
		b.on("/groupapi/group/case/comment", r -> comment(b, r, "cases", "CaseID", r.l("CaseID")));
		b.on("/groupapi/group/question/comment", r -> comment(b, r, "questions", "QuestionID", r.l("QuestionID")));
		// Both comment praises send the case or question id in CaseID.
		b.on("/groupapi/group/case/comment/praise", r -> commentPraise(b, r, "CaseID"));
		b.on("/groupapi/group/question/comment/praise", r -> commentPraise(b, r, "QuestionID"));
	}

	static JsonObject group(Backend b, JsonObject g, long authorId) {
		long id = g.get("GroupID").getAsLong();
		Predicate<JsonObject> in = x -> x.get("GroupID").getAsLong() == id;
		JsonObject o = g.deepCopy();
		o.addProperty("MemberCount", rows(b, "members", in).size());
		o.addProperty("CaseCount", rows(b, "cases", in).size());
		o.addProperty("QuestionCount", rows(b, "questions", in).size());
		o.addProperty("IsJoined", member(b, id, authorId));
		return o;
	}

	static boolean member(Backend b, long groupId, long authorId) {
		return !rows(b, "members", m -> m.get("GroupID").getAsLong() == groupId && m.get("AuthorID").getAsLong() == authorId).isEmpty();
	}

	private static List<JsonObject> rows(Backend b, String table, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.table(table))
			if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		return out;
	}

	/** A group's (or, for "my", the user's own in that group) cases or questions, newest first, PageNo/PageSize. */
	private static JsonObject page(Backend b, Backend.Req r, String table, String idKey, String dateKey, boolean mine) {
		List<JsonObject> all = rows(b, table, x -> x.get("GroupID").getAsLong() == r.l("GroupID")
				&& (!mine || x.get("OwnerID").getAsLong() == r.l("AuthorID")));
		all.sort(java.util.Comparator.comparingLong((JsonObject x) -> x.get(dateKey).getAsLong())
				.thenComparingLong(x -> x.get(idKey).getAsLong()).reversed());
		int size = r.i("PageSize", 10), no = r.i("PageNo", 1);
		JsonArray list = new JsonArray();
		for (int i = (no - 1) * size; i >= 0 && i < Math.min(all.size(), no * size); i++) list.add(shown(b, all.get(i), 0));
		JsonObject o = new JsonObject();
		o.addProperty("TotalPage", Math.max(1, (all.size() + size - 1) / size));
		o.add("DataList", list);
		return o;
	}

	/** A case or question row as the app reads it: owner's name and photo, counts, IsPraise for the viewer. */
	private static JsonObject shown(Backend b, JsonObject x, long viewer) {
		JsonObject o = x.deepCopy();
		JsonArray praisers = (JsonArray) o.remove("Praisers");
		JsonObject owner = b.find("users", "AuthorID", x.get("OwnerID").getAsString());
		o.addProperty("OwnerName", name(owner));
		o.addProperty("OwnerPhoto", photo(owner));
		o.addProperty("PraiseCount", praisers.size());
		o.addProperty("IsPraise", praisers.contains(new JsonPrimitive(viewer)));
		String key = x.has("CaseID") ? "CaseID" : "QuestionID";
		o.addProperty("CommentCount", rows(b, "comments", c -> c.has(key) && c.get(key).getAsLong() == x.get(key).getAsLong()).size());
		return o;
	}

	private static JsonObject single(Backend b, Backend.Req r, String table, String key, long id) {
		JsonObject x = row(b, table, key, id, r.l("GroupID"));
		if (x == null) return status(400);
		JsonObject o = shown(b, x, r.l("CurAuthorID"));
		JsonArray comments = new JsonArray();
		List<JsonObject> list = rows(b, "comments", c -> c.has(key) && c.get(key).getAsLong() == id);
		for (int i = list.size() - 1; i >= 0; i--) comments.add(commentRow(b, list.get(i), r.l("CurAuthorID")));
		o.add("Comments", comments);
		o.addProperty("Status", 200);
		return o;
	}

	private static JsonObject row(Backend b, String table, String key, long id, long groupId) {
		JsonObject x = b.find(table, key, id);
		return x != null && x.get("GroupID").getAsLong() == groupId ? x : null;
	}

	private static JsonObject praise(JsonObject x, long user) {
		if (x == null || x.getAsJsonArray("Praisers").contains(new JsonPrimitive(user))) return status(400);
		x.getAsJsonArray("Praisers").add(user);
		return status(200);
	}

	private static JsonObject comment(Backend b, Backend.Req r, String table, String key, long id) {
		String text = r.p("CommentDes");
		long vector = r.l("VectorID"), user = r.l("AnswererID");
		if (row(b, table, key, id, r.l("GroupID")) == null || text == null || text.trim().isEmpty() || vector == user
				|| (vector != 0 && b.find("users", "AuthorID", vector) == null)) return status(400);
		JsonObject c = new JsonObject();
		c.addProperty("CommentID", b.newId());
		c.addProperty(key, id);
		c.addProperty("VectorID", vector);
		c.addProperty("AnswererID", user);
		c.addProperty("CommentDes", text);
		c.addProperty("CommentDate", now());
		c.add("Praisers", new JsonArray());
		b.table("comments").add(c);
		JsonObject x = row(b, table, key, id, r.l("GroupID"));
		long owner = x.get("OwnerID").getAsLong();
		boolean onCase = table.equals("cases");
		String body = onCase ? " 评论了病例：" + x.get("CaseContent").getAsString() : " 回答了问题：" + x.get("Title").getAsString();
		if (owner != user) News.send(b, onCase ? 1 : 2, user, owner, News.name(b, user) + body, r.l("GroupID"), id);
		JsonObject o = done("评论成功");
		JsonArray list = new JsonArray();
		list.add(commentRow(b, c, user));
		o.add("DataList", list);
		return o;
	}

	/** A comment as CaseCommentResponse: who answered whom, with names and photos. */
	private static JsonObject commentRow(Backend b, JsonObject c, long viewer) {
		JsonObject o = new JsonObject();
		JsonObject answerer = b.find("users", "AuthorID", c.get("AnswererID").getAsString());
		JsonObject vector = b.find("users", "AuthorID", c.get("VectorID").getAsString());
		JsonArray praisers = c.getAsJsonArray("Praisers");
		for (String k : new String[] { "CommentID", "VectorID", "AnswererID", "CommentDes", "CommentDate" }) o.add(k, c.get(k));
		o.addProperty("Vector", vector == null ? "" : name(vector));
		o.addProperty("VectorPhoto", photo(vector));
		o.addProperty("Answerer", name(answerer));
		o.addProperty("AnswererPhoto", photo(answerer));
		o.addProperty("PraiseCount", praisers.size());
		o.addProperty("IsPraise", praisers.contains(new JsonPrimitive(viewer)));
		return o;
	}

	private static JsonObject commentPraise(Backend b, Backend.Req r, String key) {
		JsonObject c = b.find("comments", "CommentID", r.l("CommentID"));
		if (c == null || !c.has(key) || c.get(key).getAsLong() != r.l("CaseID")) {
			JsonObject o = status(400);
			o.addProperty("ResponseMessage", "评论不存在！");
			return o;
		}
		JsonObject o = praise(c, r.l("UserID"));
		if (o.get("Status").getAsInt() == 400) o.addProperty("ResponseMessage", "您已经点过赞了！");
		return o;
	}

	private static JsonObject item(Backend b, Backend.Req r, String idKey) {
		JsonObject x = new JsonObject();
		x.addProperty(idKey, b.newId());
		x.addProperty("GroupID", r.l("GroupID"));
		x.addProperty("OwnerID", r.l("UserID"));
		x.add("Praisers", new JsonArray());
		return x;
	}

	static String name(JsonObject user) {
		return user == null ? "" : user.get("AuthorName").getAsString();
	}

	/** The user's photo as a server-relative path (the app puts a host in front). */
	private static String photo(JsonObject user) {
		return user == null ? "" : user.get("AuthorPhoto").getAsString().replaceFirst("^https?://[^/]+", "");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JsonObject status(int s) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", s);
		return o;
	}

	private static JsonObject done(String msg) {
		JsonObject o = status(200);
		o.addProperty("msg", msg);
		return o;
	}
}
