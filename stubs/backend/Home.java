// Part of the backend stand-in (see Backend.java): home screen, search, service types, journal portals, web pages, results, friends.
// Rows this file keeps (others may read them):
//   friends:   {AuthorID (asker), ToAuthorID, JournalID, Status 0 asked / 1 friends / 2 declined, Date (s)}
//   downloads (Me's shape, added by HandleDownload; points through Me.points); favorites: {AuthorID, ContentID, Kind}; credits: {AuthorID, CourseID}
//   orders:    {BillNo, AuthorID, JournalID, BizType (2 points, else PayObjID = AdviceID), PayObjID, Qty, Amount, Paid}
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers a handler for each path with b.on; each handler reads request values through r and
 * scans the in-memory tables row by row. Handlers answer with JSON built by Backend.ok,
 * Backend.fail or status(), or with HTML pages put together by page(), block() and the button
 * helpers. A payment order is stored unpaid; a notification with TRADE_SUCCESS marks it paid, and
 * the status handler then adds the bought points only once, guarded by the Done flag. A download
 * is charged through Me.points only when done() finds no earlier download of that file by the same
 * user.
 */
class Home {
	static final int PAGE = 2; // rows per page of the lists paged by "page"

	static void register(Backend b) {
		b.on("/App/GetHomePhotoList", r -> Backend.ok(place(b, "banner")));
		b.on("/app/GetHomeHotList", r -> Backend.ok(place(b, "hot")));
		b.on("/common/app/GetAuthorPageList", r -> people(b, r, false));
		b.on("/common/app/GetExpertPageList", r -> people(b, r, true));
		b.on("/App/GetSiteClassList", r -> Backend.ok(b.table("siteClasses")));
		b.on("/App/GetSiteList", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : b.table("journals")) {
				JsonObject j = e.getAsJsonObject();
				if (!j.get("ChannelID").getAsString().equals(r.p("ChannelID"))) continue;
				JsonObject o = Account.pick(j, "SiteID", "SiteName", "SitePhoto");
				o.addProperty("SiteAppUrl", "http://api.example/Journal/?SiteID=" + j.get("SiteID").getAsString());
				o.addProperty("SiteHome", o.get("SiteAppUrl").getAsString());
				out.add(o);
			}
			return Backend.ok(out);
		});
		b.on("/groupapi/expert/groupinfo", r -> status(200, b.table("expertGroups"), 1));
		b.on("/App/GetAchievementList", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : b.table("achievements")) {
				JsonObject a = e.getAsJsonObject();
				if (r.i("Type", 1) == 2 ? !a.get("AuthorID").getAsString().equals(r.p("AuthorID"))
						: !a.get("SiteID").getAsString().equals(r.p("SiteID"))) continue;
				JsonObject o = Account.pick(a, "Title");
				o.addProperty("Url", "http://api.example/Achievement/?id=" + a.get("ID").getAsString());
				out.add(o);
			}
			return Backend.ok(out);
		});
		b.on("/common/App/HandleDownload", r -> download(b, r));
		b.on("/Mobile/DownFile", r -> article(b, r.p("ContentID")).get("Body").getAsString());

		// friends
		b.on("/groupapi/group/friends/recommend", r -> {
			String key = r.p("Key"), me = r.p("AuthorID");
			JsonArray out = new JsonArray();
			for (JsonElement e : b.table("users")) {
				JsonObject u = e.getAsJsonObject();
				String id = u.get("AuthorID").getAsString();
				if (id.equals(me) || link(b, me, id, true) != null || !(u.get("AuthorName").getAsString() + u.get("WorkUnit").getAsString()
						+ u.get("SectionOffice").getAsString()).contains(key == null ? "" : key)) continue;
				out.add(friend(u));
			}
			return status(200, out, r.i("PageNo", 1), r.i("PageSize", 10));
		});
		b.on("/groupapi/group/friends/add", r -> {
			String me = r.p("AuthorID"), to = r.p("ToAuthorID");
			if (me.equals(to) || b.find("users", "AuthorID", to) == null) return status(300, null, 0);
			if (link(b, me, to, true) != null) return status(400, null, 0);
			JsonObject f = link(b, me, to, false);
			if (f == null) b.table("friends").add(f = new JsonObject());
			f.addProperty("AuthorID", Long.parseLong(me));
			f.addProperty("ToAuthorID", Long.parseLong(to));
			f.addProperty("JournalID", r.l("JournalID"));
			f.addProperty("Status", 0);
			f.addProperty("Date", System.currentTimeMillis() / 1000);
			return status(200, null, 0);
		});
		b.on("/groupapi/group/friends/list", r -> {
			String me = r.p("AuthorID"), key = r.p("Key");
			JsonArray out = new JsonArray();
			for (JsonElement e : b.table("friends")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("Status").getAsInt() != r.i("Status", 1)) continue;
				String other = f.get("AuthorID").getAsString().equals(me) ? f.get("ToAuthorID").getAsString()
						: f.get("ToAuthorID").getAsString().equals(me) ? f.get("AuthorID").getAsString() : null;
				JsonObject u = other == null ? null : b.find("users", "AuthorID", other);
				if (u != null && u.get("AuthorName").getAsString().contains(key == null ? "" : key)) out.add(friend(u));
			}
			return status(200, out, r.i("PageNo", 1), r.i("PageSize", 10));
		});

		// payment: orders are paid only when the billing service says so (its notification)
		b.on("/groupapi/pay/order", r -> {
			int biz = r.i("BizType", 0), qty = r.i("Qty", 0);
			JsonObject fee = b.find("advices", "AdviceID", r.p("PayObjID"));
			double amount = biz == 2 ? qty / 10.0 : fee == null ? 0 : fee.get("Fee").getAsDouble();
			if (qty <= 0 || amount <= 0 || biz == 2 && r.p("Amount") != null && Double.parseDouble(r.p("Amount")) != amount)
				return status(400, null, 0);
			JsonObject o = new JsonObject();
			o.addProperty("BillNo", "ZG" + b.newId());
			for (String k : new String[] { "AuthorID", "JournalID", "BizType", "PayObjID", "Qty" }) o.addProperty(k, r.p(k));
			o.addProperty("Amount", amount);
			o.addProperty("Paid", false);
			b.table("orders").add(o);
			JsonObject res = status(200, null, 0);
			res.addProperty("BillNo", o.get("BillNo").getAsString());
			res.addProperty("Amount", amount);
			res.addProperty("OrderInfo", "out_trade_no=" + o.get("BillNo").getAsString() + "&total_amount=" + amount + "&subject="
					+ (biz == 2 ? qty + "学米" : "专家回答"));
			return res;
		});
		b.on("/alipay/notify", r -> {
			JsonObject o = b.find("orders", "BillNo", r.p("out_trade_no"));
			if (o != null && "TRADE_SUCCESS".equals(r.p("trade_status"))) o.addProperty("Paid", true);
			return o == null ? "fail" : "success";
		});
		b.on("/groupapi/pay/status", r -> {
			JsonObject o = b.find("orders", "BillNo", r.p("BillNo"));
			if (o == null || !md5(r.p("BillNo") + "YOUR_SIGN_KEY").equals(r.p("Sign"))) return status(400, null, 0);
			if (!o.get("Paid").getAsBoolean()) return status(300, null, 0);
			JsonObject u = b.find("users", "AuthorID", o.get("AuthorID").getAsString()), res = status(200, null, 0);
			if (o.get("BizType").getAsInt() == 2 && !o.has("Done")) {
				o.addProperty("Done", true);
				Me.points(b, u.get("AuthorID").getAsString(), o.get("Qty").getAsInt(), "购买学米");
			}
			res.addProperty("Points", u.get("Points").getAsString());
			return res;
		});

		// web pages
		for (String path : new String[] { "/BannerContent", "/HotContent" })
			b.on(path, r -> page(article(b, r.p("itemid")).get("Title").getAsString(), block(b, article(b, r.p("itemid")), null)));
		b.on("/Mobile/Magazine/MagazineSearch", r -> {
			StringBuilder s = new StringBuilder();
			JsonObject u = b.find("users", "AuthorID", r.p("AuthorID"));
			for (JsonElement e : b.table("articles"))
				if (e.getAsJsonObject().get("Title").getAsString().contains(r.p("Title"))) s.append(block(b, e.getAsJsonObject(), u));
			return page("搜索：" + r.p("Title"), s.length() == 0 ? "<p>未找到相关文章</p>" : s.toString());
		});
		for (String kind : new String[] { "Case", "Article", "Video", "Courseware", "Other" })
			b.on("/MyFavorites/" + kind, r -> {
				StringBuilder s = new StringBuilder();
				for (JsonElement e : b.table("favorites")) {
					JsonObject f = e.getAsJsonObject();
					if (f.get("AuthorID").getAsString().equals(r.p("AuthorID")) && f.get("Kind").getAsString().equals(kind))
						s.append(title(article(b, f.get("ContentID").getAsString()))).append(act("取消收藏",
								"/Mobile/Fav/Cancel?AuthorID=" + r.p("AuthorID") + "&ContentID=" + f.get("ContentID").getAsString()));
				}
				return page("我的收藏", s.length() == 0 ? "<p>暂无收藏</p>" : s.toString());
			});
		b.on("/Mobile/Fav/Add", r -> {
			JsonObject a = b.find("articles", "ContentID", r.p("ContentID"));
			if (a == null || b.find("users", "AuthorID", r.p("AuthorID")) == null || fav(b, r) != null) return "AddFav-0";
			JsonObject f = Account.pick(a, "ContentID");
			f.addProperty("AuthorID", r.p("AuthorID"));
			f.addProperty("Kind", a.has("Kind") ? a.get("Kind").getAsString() : "Article");
			b.table("favorites").add(f);
			return "AddFav-1";
		});
		b.on("/Mobile/Fav/Cancel", r -> b.table("favorites").remove(fav(b, r)) ? "CancelFav-1" : "CancelFav-0");
		b.on("/Journal", r -> {
			JsonObject j = b.find("journals", "SiteID", r.p("SiteID"));
			return page(j.get("SiteName").getAsString(), "<p>" + j.get("Intro").getAsString() + "</p>");
		});
		b.on("/Achievement", r -> {
			JsonObject a = b.find("achievements", "ID", r.p("id"));
			return page(a.get("Title").getAsString(), "<p>" + b.find("users", "AuthorID", a.get("AuthorID").getAsString())
					.get("AuthorName").getAsString() + "</p>" + btn("分享", "CommonShareArea#" + a.get("Title").getAsString() + "#成果分享"));
		});
		b.on("/SelJournalByIDs", r -> {
			StringBuilder s = new StringBuilder("<p>" + r.p("Msg") + "</p>");
			for (String id : r.p("SiteIDStr").split(",")) {
				JsonObject j = b.find("journals", "SiteID", id);
				if (j != null) s.append(btn(j.get("SiteName").getAsString(), "SelJournalAction#" + id));
			}
			return page("选择期刊", s.toString());
		});
		b.on("/Mobile", r -> {
			JsonObject u = b.find("users", "AuthorID", r.p("AuthorID")), j = b.find("journals", "SiteID", r.p("SiteID"));
			StringBuilder s = new StringBuilder("<p>" + u.get("AuthorName").getAsString() + " 学米：" + u.get("Points").getAsString() + "</p>");
			for (JsonElement e : b.table("articles")) s.append(block(b, e.getAsJsonObject(), u));
			return page(j == null ? "我的投稿" : j.get("SiteName").getAsString(), s.toString());
		});
		b.on("/Mobile/Magazine/MsgMagazineHot", r -> list(b, "期刊热点", "hot"));
		b.on("/Mobile/Magazine/MsgMagazineList", r -> list(b, "期刊消息", null));
		b.on("/StaticPage/PointsNote", r -> page("学米说明", "<p>下载付费资料会扣除学米；学米可签到获得或在线购买（1元=10学米）。</p>"));
		b.on("/StaticPage/InviteCodeNote", r -> page("邀请码说明", "<p>好友注册时填写您的邀请码，即成为您邀请的好友。</p>"));
		b.on("/htbProtrol.html", r -> page("用户注册协议", "<p>请如实填写执业信息，遵守医学伦理，不得发布违法内容。</p>"));
		b.on("/lwzd", r -> manuscripts(b, "论文指导", "AuthorID", r.p("AuthorID")));
		b.on("/Mobile/ContributionInfo/NewStatusByJournal", r -> manuscripts(b, "稿件状态", "AuthorID", r.p("AuthorID")));
		b.on("/Mobile/ContributionInfo/Wait", r -> manuscripts(b, "待审稿件", "ReviewerID", r.p("AuthorID")));
		b.on("/furtherEducation", r -> {
			StringBuilder s = new StringBuilder(btn("客服电话", "Action-cellPhone"));
			for (JsonElement e : b.table("courses")) {
				JsonObject c = e.getAsJsonObject();
				s.append("<h4>").append(c.get("Title").getAsString()).append("（").append(c.get("Credit").getAsString()).append("学分）</h4>")
						.append(act("申请学分", "/furtherEducation/Apply?AuthorID=" + r.p("AuthorID") + "&CourseID=" + c.get("ID").getAsString()))
						.append(btn("分享", "CommonShareArea#" + c.get("Title").getAsString() + "#继续教育课程"));
			}
			return page("继续教育", s.toString());
		});
		b.on("/furtherEducation/Apply", r -> {
			if (b.find("courses", "ID", r.p("CourseID")) == null || b.find("users", "AuthorID", r.p("AuthorID")) == null)
				return "Action-xfsq-3";
			for (JsonElement e : b.table("credits"))
				if (e.getAsJsonObject().get("AuthorID").getAsString().equals(r.p("AuthorID"))
						&& e.getAsJsonObject().get("CourseID").getAsString().equals(r.p("CourseID"))) return "Action-xfsq-2";
			JsonObject c = new JsonObject();
			c.addProperty("AuthorID", r.p("AuthorID"));
			c.addProperty("CourseID", r.p("CourseID"));
			b.table("credits").add(c);
			return "Action-xfsq-1";
		});
		b.on("/xsdt_yzck", r -> {
			StringBuilder s = new StringBuilder();
			for (JsonObject a : place(b, "hot"))
				s.append(title(a)).append(btn("分享", "CommonShareArea#" + a.get("Title").getAsString() + "#" + url(a)))
						.append(btn("朗读", "ActionSpeech" + a.get("Body").getAsString()));
			return page("医学动态", s.toString());
		});
		b.on("/CaseShare", r -> {
			StringBuilder s = new StringBuilder();
			for (JsonElement e : b.table("articles"))
				if ("Case".equals(str(e.getAsJsonObject(), "Kind")))
					s.append(block(b, e.getAsJsonObject(), null));
			return page("案例分享", s.toString());
		});
	}

	static java.util.List<JsonObject> place(Backend b, String place) {
		java.util.List<JsonObject> out = new java.util.ArrayList<>();
		for (JsonElement e : b.table("articles"))
			if (place.equals(str(e.getAsJsonObject(), "Place"))) out.add(e.getAsJsonObject());
		return out;
	}

	static JsonObject article(Backend b, String id) {
		return b.find("articles", "ContentID", id);
	}

	/** Doctors (or experts, GroupID 3) of a department, PAGE a page. */
	static JsonObject people(Backend b, Backend.Req r, boolean experts) {
		JsonArray all = new JsonArray();
		for (JsonElement e : b.table("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("GroupID").getAsString().equals("3") != experts || !u.get("SectionOffice").getAsString().equals(r.p("SectionOffice"))) continue;
			JsonObject o = Account.pick(u, "AuthorPhoto", "AuthorName", "WorkUnit", "SectionOffice");
			o.addProperty("AuthorID", u.get("AuthorID").getAsInt());
			o.addProperty("Job", u.get("JobName").getAsString());
			o.addProperty("ResearchTopics", u.get("Remark").getAsString());
			all.add(o);
		}
		JsonObject s = status(200, all, r.i("page", 1), PAGE), res = Backend.ok(s.get("DataList"));
		res.add("TotalPage", s.get("TotalPage"));
		return res;
	}

	/** {"Status":..,"TotalPage":..,"DataList":[one page of rows]} */
	static JsonObject status(int code, JsonArray rows, int pageNo, int... size) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", code);
		if (rows == null) return o;
		int n = size.length == 0 ? Math.max(1, rows.size()) : size[0];
		JsonArray page = new JsonArray();
		for (int i = (pageNo - 1) * n; i < Math.min(rows.size(), pageNo * n); i++) page.add(rows.get(i));
		o.addProperty("TotalPage", Math.max(1, (rows.size() + n - 1) / n));
		o.add("DataList", page);
		return o;
	}

	/** The friend row between two users (either way); live: only asked or friends. */
	static JsonObject link(Backend b, String a, String c, boolean live) {
		for (JsonElement e : b.table("friends")) {
			JsonObject f = e.getAsJsonObject();
			String x = f.get("AuthorID").getAsString(), y = f.get("ToAuthorID").getAsString();
			if ((x.equals(a) && y.equals(c) || x.equals(c) && y.equals(a)) && (!live || f.get("Status").getAsInt() < 2)) return f;
		}
		return null;
	}

	static JsonObject friend(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("AuthorID", u.get("AuthorID").getAsLong());
		o.addProperty("Name", u.get("AuthorName").getAsString());
		o.addProperty("HeadPhoto", u.get("AuthorPhoto").getAsString().replaceFirst("^https?://[^/]+", ""));
		o.addProperty("Workplace", u.get("WorkUnit").getAsString());
		o.addProperty("Branch", u.get("SectionOffice").getAsString());
		o.addProperty("Title", u.get("JobName").getAsString());
		return o;
	}

	/** A finished download: charged once per user and file, at the server's price. */
	static JsonObject download(Backend b, Backend.Req r) {
		JsonObject u = b.find("users", "AuthorID", r.p("AuthorID")), a = null;
		for (JsonElement e : b.table("articles")) if (url(e.getAsJsonObject()).equals(r.p("FilePath"))) a = e.getAsJsonObject();
		if (u == null || a == null) return Backend.fail("文件不存在");
		if (done(b, u, a)) return Backend.ok(u.get("Points").getAsString());
		int cost = a.get("Points").getAsInt();
		if (cost > Integer.parseInt(u.get("Points").getAsString())) return Backend.fail("学米不足");
		if (cost > 0) Me.points(b, u.get("AuthorID").getAsString(), -cost, "下载《" + a.get("Title").getAsString() + "》");
		JsonObject d = new JsonObject();
		d.addProperty("JournalID", r.p("SiteID"));
		d.addProperty("AuthorID", u.get("AuthorID").getAsString());
		d.addProperty("PKID", b.newId());
		d.addProperty("Title", a.get("Title").getAsString());
		d.addProperty("FileName", r.p("FileName"));
		d.addProperty("FilePath", r.p("FilePath"));
		d.addProperty("Points", cost);
		d.addProperty("DownloadDate", System.currentTimeMillis() / 1000);
		d.addProperty("FileExt", a.get("Ext").getAsString());
		d.addProperty("DownType", a.get("Ext").getAsString().equals(".mp4") ? 2 : "Courseware".equals(str(a, "Kind")) ? 3 : 1);
		b.table("downloads").add(d);
		return Backend.ok(u.get("Points").getAsString());
	}

	static boolean done(Backend b, JsonObject u, JsonObject a) {
		for (JsonElement e : b.table("downloads"))
			if (e.getAsJsonObject().get("AuthorID").getAsString().equals(u.get("AuthorID").getAsString())
					&& e.getAsJsonObject().get("FilePath").getAsString().equals(url(a))) return true;
		return false;
	}

	static JsonObject fav(Backend b, Backend.Req r) {
		for (JsonElement e : b.table("favorites"))
			if (e.getAsJsonObject().get("AuthorID").getAsString().equals(r.p("AuthorID"))
					&& e.getAsJsonObject().get("ContentID").getAsString().equals(r.p("ContentID"))) return e.getAsJsonObject();
		return null;
	}

	static String url(JsonObject a) {
		return "http://api.example/Mobile/DownFile?ContentID=" + a.get("ContentID").getAsString();
	}

	/** An article with share and speech; with a user also download (1 free or owned, 2 paid, 0 too few points) and favourite. */
	static String block(Backend b, JsonObject a, JsonObject u) {
		String t = a.get("Title").getAsString(), body = a.get("Body").getAsString();
		StringBuilder s = new StringBuilder(title(a)).append("<p>").append(body).append("</p>")
				.append(btn("分享", "CommonShareArea#" + t + "#" + body)).append(btn("朗读", "ActionSpeech" + body));
		if (u == null) return s.toString();
		int cost = a.get("Points").getAsInt();
		String code = cost == 0 || done(b, u, a) ? "1" : Integer.parseInt(u.get("Points").getAsString()) >= cost ? "2" : "0";
		String ext = a.get("Ext").getAsString();
		return s.append(btn("下载（" + cost + "学米）", "Download#" + t + "#" + t + ext + "#" + url(a) + "#" + ext + "#" + code + "#" + cost))
				.append(act("收藏", "/Mobile/Fav/Add?AuthorID=" + u.get("AuthorID").getAsString() + "&ContentID=" + a.get("ContentID").getAsString()))
				.toString();
	}

	static String title(JsonObject a) {
		return "<h4>" + a.get("Title").getAsString() + "</h4>";
	}

	static String list(Backend b, String title, String place) {
		StringBuilder s = new StringBuilder();
		for (JsonElement e : b.table("articles")) {
			JsonObject a = e.getAsJsonObject();
			if (place == null || place.equals(str(a, "Place")))
				s.append("<p><a href=\"/HotContent/?ChannelID=").append(a.get("ChannelID").getAsString()).append("&itemid=")
						.append(a.get("ContentID").getAsString()).append("\">").append(a.get("Title").getAsString()).append("</a></p>");
		}
		return page(title, s.toString());
	}

	static String manuscripts(Backend b, String title, String field, String id) {
		StringBuilder s = new StringBuilder();
		for (JsonElement e : b.table("manuscripts"))
			if (e.getAsJsonObject().get(field).getAsString().equals(id))
				s.append("<p>").append(e.getAsJsonObject().get("Title").getAsString()).append("：").append(e.getAsJsonObject().get("Status").getAsString()).append("</p>");
		return page(title, s.length() == 0 ? "<p>暂无稿件</p>" : s.toString());
	}

	static String btn(String label, String alert) {
		return "<button onclick=\"alert('" + alert + "')\">" + label + "</button> ";
	}

	/** A button whose page script fetches the URL and alerts the answer (AddFav-1, Action-xfsq-1, ...). */
	static String act(String label, String url) {
		return "<button onclick=\"act('" + url + "')\">" + label + "</button> ";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>function act(u){fetch(u)"
				+ ".then(function(r){return r.text()}).then(function(t){alert(t)})}</script></head><body><h3>" + title + "</h3>" + body
				+ "<p><a href=\"javascript:alert('Action-2')\">返回</a></p></body></html>";
	}

	static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
