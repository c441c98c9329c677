// Part of the backend stand-in (see Backend.java): accounts — SMS codes, register, login, profile, password.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Account {
	public static final String[] USER_FIELDS = { "AuthorID", "SiteID", "GroupID", "Mobile", "Email", "RoleID", "Points", "IsAuth" };
	public static final String[] DETAIL_FIELDS = { "AuthorName", "AuthorPhoto", "Gender", "Birthday", "WorkUnit", "SectionOffice",
			"JobName", "Remark", "Mail" };
	static final Map<String, String> codes = new HashMap<>();
	static final Random random = new Random();

	static void register(Backend b) {
		b.on("/Common/App/VerifyMobile", r -> sendCode(b, r, false));
		b.on("/Common/App/VerifyMobileForRePwd", r -> sendCode(b, r, true));
		b.on("/Common/App/Register", r -> {
			String phone = r.p("Mobile"), pwd = r.p("Pwd");
			if (b.find("users", "Mobile", phone) != null) return Backend.fail("该手机号已注册");
			if (pwd == null || pwd.length() < 6) return Backend.fail("密码不能少于6位");
			JsonObject u = new JsonObject();
			u.addProperty("AuthorID", String.valueOf(b.newId()));
			u.addProperty("SiteID", b.db.get("defaultSiteID").getAsString());
			u.addProperty("GroupID", "1");
			u.addProperty("Mobile", phone);
			u.addProperty("Email", "");
			u.addProperty("RoleID", "1");
			u.addProperty("Points", "0");
			u.addProperty("IsAuth", "0");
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
			String site = r.p("SiteID");
			if (site != null && site.matches("[1-9][0-9]*")) u.addProperty("SiteID", site);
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
			u.addProperty("Pwd", r.p("NewPwd"));
			return Backend.ok("修改成功");
		});
	}

	/** Makes a six-digit code for the phone and answers with it (the app compares the typed code with it). */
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
