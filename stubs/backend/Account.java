// Part of the backend stand-in (see Backend.java): accounts — SMS codes, register, login, profile, password, phone,
// certification, feedback.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Account {
	public static final String[] USER_FIELDS = { "AuthorID", "SiteID", "GroupID", "Mobile", "Email", "RoleID", "Points", "IsAuth" };
	public static final String[] DETAIL_FIELDS = { "AuthorName", "AuthorPhoto", "Gender", "Birthday", "WorkUnit", "SectionOffice",
			"JobName", "Remark", "Mail" };
	public static final Map<String, String> codes = new HashMap<>();
	static final Random random = new Random();

	static void register(Backend b) {
		codes.clear();
		b.on("/Common/App/VerifyMobile", r -> sendCode(b, r, false));
		b.on("/Common/App/VerifyMobileForRePwd", r -> sendCode(b, r, true));
		b.on("/Common/App/Register", r -> {
			String phone = r.p("Mobile"), pwd = r.p("Pwd");
			if (b.find("users", "Mobile", phone) != null) return Backend.fail("该手机号已注册");
			if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return Backend.fail("请输入6-20位的密码");
			if (!codes.containsKey(phone)) return Backend.fail("请先获取验证码");
			if (!codes.remove(phone).equals(r.p("Code"))) return Backend.fail("验证码错误");
			JsonObject u = new JsonObject();
			u.addProperty("AuthorID", String.valueOf(b.newId()));
			u.addProperty("SiteID", b.db.get("defaultSiteID").getAsString());
			u.addProperty("GroupID", "1");
			u.addProperty("Mobile", phone);
			u.addProperty("Email", "");
			u.addProperty("RoleID", "1");
			u.addProperty("Points", "0");
			u.addProperty("IsAuth", "-1");
			u.addProperty("Pwd", pwd);
			u.addProperty("InvitedBy", r.p("InviteCode") == null ? "" : r.p("InviteCode"));
			for (String f : DETAIL_FIELDS) u.addProperty(f, "");
			b.table("users").add(u);
			return Backend.ok("注册成功");
		});
		b.on("/Common/App/Login", r -> {
			JsonObject u = b.find("users", "Mobile", r.p("LoginName"));
			JsonObject res = new JsonObject();
			if (u == null || !u.get("Pwd").getAsString().equals(r.p("Pwd"))) {
				res.addProperty("UCount", 0);
				res.addProperty("msg", "用户名或密码错误");
				return res;
			}
			String site = r.p("SiteID"), journals = u.has("Journals") ? u.get("Journals").getAsString() : "";
			if (site != null && site.matches("[1-9][0-9]*")) {// 选定的期刊：作者须在该期刊有账号
				if (!(journals.isEmpty() ? b.find("journals", "SiteID", site) != null : java.util.Arrays.asList(journals.split(",")).contains(site))) {
					res.addProperty("UCount", 0);
					res.addProperty("msg", "您在该期刊没有账号");
					return res;
				}
				u.addProperty("SiteID", site);
			} else if (journals.contains(",")) {// 多个期刊的作者：先选择期刊
				res.addProperty("UCount", journals.split(",").length);
				res.addProperty("SiteIDs", journals);
				res.addProperty("msg", "您在多个期刊有账号，请选择要进入的期刊");
				return res;
			}
			res.addProperty("UCount", 1);
			res.add("msg", pick(u, USER_FIELDS));
			return res;
		});
		b.on("/Common/App/GetAuthorDetailInfo", r -> {
			JsonObject u = b.find("users", "AuthorID", r.p("AuthorID"));
			return u == null ? Backend.fail("用户不存在") : Backend.ok(pick(u, DETAIL_FIELDS));
		});
		b.on("/Common/App/RePwd", r -> {
			JsonObject u = b.find("users", "Mobile", r.p("Mobile"));
			if (u == null) return Backend.fail("该手机号未注册");
			String pwd = r.p("NewPwd");
			if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return Backend.fail("请输入6-20位的密码");
			if (!codes.containsKey(r.p("Mobile"))) return Backend.fail("请先获取验证码");
			if (!codes.remove(r.p("Mobile")).equals(r.p("Code"))) return Backend.fail("验证码错误");
			u.addProperty("Pwd", pwd);
			return Backend.ok("修改成功");
		});
		b.on("/Common/App/VerifyMobileUpdate", r -> {
			if (user(b, r) == null) return Backend.fail("用户不存在");
			return sendCode(b, r, false);
		});
		b.on("/Common/App/UpdateMobile", r -> {
			JsonObject u = user(b, r);
			String phone = r.p("Mobile");
			if (u == null) return Backend.fail("用户不存在");
			if (b.find("users", "Mobile", phone) != null) return Backend.fail("该手机号已注册");
			if (!codes.containsKey(phone)) return Backend.fail("请先获取验证码");
			if (!codes.remove(phone).equals(r.p("Code"))) return Backend.fail("验证码错误");
			u.addProperty("Mobile", phone);
			return Backend.ok("手机号修改成功，请重新登录");
		});
		b.on("/Common/App/GetJobTitleList", r -> Backend.ok(b.table("jobTitles")));
		b.on("/Common/App/UploadPhoto", r -> {
			JsonObject u = user(b, r);
			if (u == null) return Backend.fail("用户不存在");
			byte[] photo = r.files.get("AuthorPhoto");
			if (photo == null || photo.length == 0) return Backend.fail("请选择图片");
			return Backend.ok("http://app.example" + b.store("/upload/photo/" + u.get("AuthorID").getAsString() + "_" + b.newId() + ".jpg", photo));
		});
		b.on("/Common/App/SaveAuthorInfo", r -> {
			JsonObject u = user(b, r);
			String name = r.p("AuthorName"), mail = r.p("Mail"), job = r.p("Job"), photo = r.p("AuthorPhoto");
			Matcher d = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(String.valueOf(r.p("Birthday")));
			if (u == null) return Backend.fail("用户不存在");
			if (name == null || name.isEmpty() || name.matches(".*\\d.*")) return Backend.fail("请输入正确的姓名");
			if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]+")) return Backend.fail("请输入正确的邮箱");
			if (!d.find()) return Backend.fail("请输入正确的出生日期");
			JsonObject title = job == null ? null : b.find("jobTitles", "JobID", job);
			if (job != null && title == null) return Backend.fail("职称不存在");
			// the screen sends Gender 1/2, Birthday yyyy年MM月dd日 and the JobID; it reads back 男/女, yyyy/MM/dd 0:00:00 and the title
			u.addProperty("AuthorName", name);
			u.addProperty("Gender", "1".equals(r.p("Gender")) ? "男" : "女");
			u.addProperty("Birthday", String.format("%s/%02d/%02d 0:00:00", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3))));
			if (title != null) u.add("JobName", title.get("JobTitle"));
			if (photo != null && photo.startsWith("http")) u.addProperty("AuthorPhoto", photo);
			u.addProperty("Mail", mail);
			u.addProperty("Email", mail);
			for (String f : new String[] { "WorkUnit", "SectionOffice", "Remark" }) u.addProperty(f, r.p(f) == null ? "" : r.p(f));
			return Backend.ok(pick(u, DETAIL_FIELDS));
		});
		b.on("/App/GetIDType", r -> Backend.ok(b.table("idTypes")));
		b.on("/app/SubmitAuth", r -> {
			JsonObject u = user(b, r);
			if (u == null) return Backend.fail("用户不存在");
			if (b.find("idTypes", "Value", r.p("IDType")) == null) return Backend.fail("请选择证件类型");
			if (r.p("IDNum") == null || r.p("IDNum").isEmpty()) return Backend.fail("请输入证件编码");
			if (!r.files.containsKey("AuthorPhoto")) return Backend.fail("请添加证件照片");
			JsonObject a = new JsonObject();
			a.add("AuthorID", u.get("AuthorID"));
			a.addProperty("IDType", r.p("IDType"));
			a.addProperty("IDNum", r.p("IDNum"));
			a.addProperty("Photo", b.store("/upload/auth/" + b.newId() + ".jpg", r.files.get("AuthorPhoto")));
			b.table("auths").add(a);
			u.addProperty("IsAuth", "0");
			return Backend.ok("提交成功");
		});
		b.on("/common/App/AddFeedback", r -> {
			JsonObject u = user(b, r);
			if (u == null) return Backend.fail("用户不存在");
			if (r.p("Title") == null || r.p("Title").isEmpty() || r.p("Content") == null || r.p("Content").isEmpty())
				return Backend.fail("请输入反馈标题和内容");
			JsonObject f = new JsonObject();
			f.add("AuthorID", u.get("AuthorID"));
			f.addProperty("Title", r.p("Title"));
			f.addProperty("Content", r.p("Content"));
			b.table("feedback").add(f);
			return Backend.ok("提交成功");
		});
	}

	private static JsonObject user(Backend b, Backend.Req r) {
		return b.find("users", "AuthorID", r.p("AuthorID"));
	}

	/** Makes a six-digit code for the phone and answers with it (the app compares the typed code with it; the request that
	 * uses the code sends it again as Code, and the route takes it only when it equals the one made here). */
	private static JsonObject sendCode(Backend b, Backend.Req r, boolean mustExist) {
		String phone = r.p("Mobile");
		boolean exists = b.find("users", "Mobile", phone) != null;
		if (mustExist && !exists) return Backend.fail("该手机号未注册");
		if (!mustExist && exists) return Backend.fail("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return Backend.ok(code);
	}

	public static JsonObject pick(JsonObject row, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) o.add(f, row.has(f) ? row.get(f) : new com.google.gson.JsonPrimitive(""));
		return o;
	}
}
