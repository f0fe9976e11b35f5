/*
 * Part of the stand-in backend server (see StubServer): the user store and the account names.
 * Users are rows of table "user", keyed by username, holding the password hash that the app sends.
 * Also the profile and settings names, the update check with its download (table "release": rows
 * {version, apk}), and the web pages that the account screens show.
 */
package melnodex.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AccountRoutes {
	/** The fields that edituser may change, one or more per call. */
	private static final String[] EDITABLE = { "realname", "birthday", "sex", "company", "position", "head_url",
			"city_code" };
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		s.on("login", form -> {
			Map<String, Object> u = s.find("user", "username", form.get("username"));
			if (u == null || !String.valueOf(u.get("password")).equals(form.get("password"))) {
				return StubServer.fail("用户名或密码错误");
			}
			return StubServer.ok("data", u);
		});
		s.on("UserInfo/login", form -> {
			Map<String, Object> u = s.find("user", "username", form.get("username"));
			boolean ok = u != null && String.valueOf(u.get("password")).equals(form.get("password"));
			return ok ? StubServer.ok() : StubServer.fail("密码错误");
		});
		s.on("register", form -> {
			String name = form.get("username");
			if (name == null || name.isEmpty() || s.find("user", "username", name) != null) {
				return StubServer.fail("该手机号已注册");
			}
			Map<String, Object> u = createUser(s, name, form.get("password"));
			u.put("ios_token", form.get("token"));
			return reply("注册成功", u);
		});
		s.on("getcode", form -> {
			String name = form.get("username");
			if (name == null || name.isEmpty()) {
				return StubServer.fail("手机号为空");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			Map<String, Object> row = s.find("verifycode", "username", name);
			if (row == null) {
				row = s.insert("verifycode", Map.of("username", name));
			}
			row.put("code", code);
			return StubServer.ok("verifycode", code);
		});
		s.on("verifyuser", form -> {
			Map<String, Object> u = s.find("user", "username", form.get("username"));
			return u == null ? StubServer.fail("用户不存在") : StubServer.ok("userid", u.get("id"));
		});
		s.on("resetpass", form -> update(s, form, "password", form.get("password"), "is_modify_password", 1));
		s.on("userinfo", form -> {
			Map<String, Object> u = s.find("user", "id", form.get("userid"));
			return u == null ? StubServer.fail("用户不存在") : StubServer.ok("data", u);
		});
		s.on("edituser", form -> {
			Map<String, Object> u = s.find("user", "id", form.get("userid"));
			if (u == null) {
				return StubServer.fail("用户不存在");
			}
			for (String field : EDITABLE) {
				if (form.containsKey(field)) {
					u.put(field, form.get(field));
				}
			}
			u.put("update_time", StubServer.now());
			return reply("保存成功", u);
		});
		s.on("sendEmailVerifyMail", form -> {
			String email = form.get("email");
			if (email == null || !email.contains("@")) {
				return StubServer.fail("邮箱格式不正确");
			}
			return update(s, form, "email", email);
		});
		s.on("setUserConfig", form -> update(s, form, "is_tag_dynamic", form.get("tagdynamic")));
		s.on("setUserSignToMessageConfig", form -> update(s, form, "sign", form.get("sign")));
		s.on("checkversion", form -> {
			Map<String, Object> latest = latestRelease(s);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("version", latest == null ? 0 : latest.get("version"));
			data.put("url", latest == null ? "" : s.address() + "download/melnodex.apk");
			return StubServer.ok("data", data);
		});
		s.on("/jxv301/download/melnodex.apk", form -> {
			Map<String, Object> latest = latestRelease(s);
			return latest == null ? new byte[0] : (byte[]) latest.get("apk");
		});
		s.on("/jxv301/applyaccount.html", form -> {
			if (form.get("mobile") == null) {
				return page("申请账号", "<form method='post'><p>姓名 <input name='realname'></p>"
						+ "<p>手机号 <input name='mobile'></p><p>公司 <input name='company'></p>"
						+ "<p><input type='submit' value='提交申请'></p></form>");
			}
			s.insert("apply", form);
			return page("申请已提交", "<p>" + escape(form.get("realname")) + "，我们会尽快联系手机 "
					+ escape(form.get("mobile")) + "。</p>");
		});
		s.on("/jxv301/help/help.html", form -> page("使用帮助",
				"<p>客户：记录客户资料与跟进。</p><p>团队：加入或创建团队，查看动态。</p><p>我的：修改资料与设置。</p>"));
		s.on("/jxv301/m/visit/contact.html", form -> page("意见反馈",
				"<p>请把意见发到 <a href='mailto:feedback@melnodex.example?subject=feedback'>feedback@melnodex.example</a></p>"));
		s.on("/jxv301/m/visit/agreement.html", form -> page("软件许可协议",
				"<p>使用本软件即表示同意本协议。用户资料仅用于提供本软件的服务。</p>"));
	}

	/** Creates a user with the fields that every user reply must hold. */
	public static Map<String, Object> createUser(StubServer s, String username, String passwordHash) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("username", username);
		u.put("password", passwordHash);
		u.put("realname", "");
		u.put("sex", "3");
		u.put("mobile1", username);
		u.put("is_leader", "0");
		u.put("leader_id", "0");
		u.put("mcnt", "0");
		u.put("is_need_validate", "1");
		u.put("is_tag_dynamic", "");
		u.put("is_modify_password", 1);
		u.put("update_time", StubServer.now());
		return s.insert("user", u);
	}

	/** Sets the fields (name, value, ...) on the user of form's userid and replies with the user. */
	private static Object update(StubServer s, Map<String, String> form, Object... fields) {
		Map<String, Object> u = s.find("user", "id", form.get("userid"));
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		for (int i = 0; i + 1 < fields.length; i += 2) {
			u.put((String) fields[i], fields[i + 1]);
		}
		u.put("update_time", StubServer.now());
		return reply("操作成功", u);
	}

	private static Object reply(String msg, Map<String, Object> user) {
		Map<String, Object> r = StubServer.ok("data", user);
		r.put("msg", msg);
		r.put("str", msg);
		return r;
	}

	private static Map<String, Object> latestRelease(StubServer s) {
		Map<String, Object> latest = null;
		for (Map<String, Object> row : s.table("release")) {
			if (latest == null || ((Number) row.get("version")).intValue() > ((Number) latest.get("version")).intValue()) {
				latest = row;
			}
		}
		return latest;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
