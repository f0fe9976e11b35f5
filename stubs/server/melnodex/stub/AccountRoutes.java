/*
 * Part of the stand-in backend server (see StubServer): the user store and the account names.
 * Users are rows of table "user", keyed by username, holding the password hash that the app sends.
 */
package melnodex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountRoutes {

	static void register(final StubServer s) {
		s.on("login", form -> {
			Map<String, Object> u = s.find("user", "username", form.get("username"));
			if (u == null || !String.valueOf(u.get("password")).equals(form.get("password"))) {
				return StubServer.fail("用户名或密码错误");
			}
			return StubServer.ok("data", u);
		});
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
}
