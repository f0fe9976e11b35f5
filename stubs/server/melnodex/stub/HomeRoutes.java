/*
 * Part of the stand-in backend server (see StubServer): what the home screen asks for besides
 * customers: the update check, the option lists of the policy forms (a GET outside MelnodexIndex)
 * and the team tab's home. The team home is read from tables "user" (a member's "leader_id" is
 * the id of the leader whose team it joined; "view_request_time" is when the requests were last
 * seen), "team_invite" (join requests, data_type 1 = pending), "dynamic" (posts by "user_id") and
 * "comment" / "praise" (on a post by "dynamic_id"; "isread" 1 once read, "interactive_deleted" 1
 * once taken off the home list).
 */
package melnodex.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static melnodex.stub.CustomerRoutes.map;

public class HomeRoutes {
	static void register(final StubServer s) {
		s.on("/thinkphpddbx/index.php/Home/Bought/boughtSelItem", form -> {
			List<String> ages = new ArrayList<String>();
			for (int i = 0; i <= 100; i++) {
				ages.add(String.valueOf(i));
			}
			return StubServer.ok("insureds", Arrays.asList("本人", "配偶", "子女", "父母", "其他"),
					"companys", Arrays.asList("中国人寿", "平安人寿", "太平洋人寿", "新华人寿", "泰康人寿", "友邦保险"),
					"categorys", Arrays.asList("重疾", "意外", "医疗", "养老", "教育", "身价", "传承"),
					"fenhongs", Arrays.asList("现金领取", "累积生息", "抵交保费", "购买交清增额", "无分红"),
					"ages", ages,
					"jiaonaqxs", Arrays.asList("趸交", "3年", "5年", "10年", "15年", "20年", "30年"));
		});

		s.on("grouphomeinfo", form -> {
			Map<String, Object> user = s.find("user", "id", form.get("userid"));
			if (user == null) {
				return StubServer.fail("用户不存在");
			}
			String me = String.valueOf(user.get("id"));
			String seen = String.valueOf(user.getOrDefault("view_request_time", ""));
			int newRequest = 0;
			List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : s.where("team_invite", "leader_id", me)) {
				if ("1".equals(String.valueOf(r.get("data_type")))) {
					requests.add(r);
					newRequest |= String.valueOf(r.get("send_time")).compareTo(seen) > 0 ? 1 : 0;
				}
			}
			requests.sort(newestFirst("send_time"));

			// teammates' posts newer than the last one seen
			Set<String> team = FeedRoutes.team(s, String.valueOf(user.get("id")));
			team.remove(String.valueOf(user.get("id")));
			int newDynamic = 0;
			for (Map<String, Object> d : s.table("dynamic")) {
				if (team.contains(String.valueOf(d.get("user_id")))
						&& String.valueOf(d.get("create_time")).compareTo(String.valueOf(user.getOrDefault("view_dynamic_time", ""))) > 0) {
					newDynamic = 1;
				}
			}

			// others' comments and likes on my posts, and replies to me
			List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
			for (String kind : new String[] { "comment", "praise" }) {
				for (Map<String, Object> c : s.table(kind)) {
					Map<String, Object> post = s.find("dynamic", "id", c.get("dynamic_id"));
					boolean mine = post != null && me.equals(String.valueOf(post.get("user_id")))
							|| me.equals(String.valueOf(c.get("receive_id")));
					if (mine && !me.equals(String.valueOf(c.get("sender_id"))) && !"1".equals(String.valueOf(c.get("interactive_deleted")))) {
						notices.add(map("id", c.get("id"), "dynamic_id", c.get("dynamic_id"), "type", kind.equals("comment") ? 1 : 2,
								"isread", "1".equals(String.valueOf(c.get("isread"))) ? 1 : 0, "sender_name", c.get("sender_name"),
								"sender_head_url", c.get("sender_head_url"), "send_time", c.get("send_time"),
								"words", kind.equals("comment") ? c.get("words") : "赞了你的动态"));
					}
				}
			}
			notices.sort(newestFirst("send_time"));
			return StubServer.ok("hasnewrequest", newRequest, "hasnewdynamic", newDynamic, "user", user, "requests", requests,
					"dynamic", notices);
		});
	}

	private static Comparator<Map<String, Object>> newestFirst(String field) {
		return Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get(field))).reversed();
	}
}
