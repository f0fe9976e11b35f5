/*
 * Part of the stand-in backend server (see StubServer): the team names. A team is its leader's user
 * row (is_leader "1", cipher = join code, mcnt = member count) and the rows whose leader_id is that
 * leader's id. Join requests and invitations are rows of table "team_invite": RequestInfoBean's
 * fields (sender_id, leader_id, sender_name, sender_head_url, send_time, words, data_type 1 pending,
 * 2 accepted) plus receive_id (the user it is addressed to) and type ("1" asks to join the
 * receiver's team, "2" invites the receiver into the sender's team). The user's view_request_time
 * is when they last opened their requests. Also serves the team statistics page.
 */
package melnodex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamRoutes {
	private static final int PAGE = 20;

	static void register(final StubServer s) {
		s.on("memberlist", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> leader = s.find("user", "id", form.get("userid"));
			if (leader != null && "1".equals(form.get("isme"))) {
				list.add(open(leader));
			}
			if (leader != null) {
				list.addAll(open(s.where("user", "leader_id", leader.get("id"))));
			}
			return StubServer.ok("list", list);
		});
		s.on("removeMember", form -> {
			Map<String, Object> me = user(s, form);
			Map<String, Object> member = s.find("user", "id", form.get("memberid"));
			if (member == null || !me.get("id").equals(member.get("leader_id"))) {
				return StubServer.fail("该用户不是您的团队成员");
			}
			leave(s, member);
			return StubServer.ok("data", me, "user", me);
		});
		s.on("dissolve", form -> {
			Map<String, Object> me = user(s, form);
			if (!"1".equals(me.get("is_leader"))) {
				return StubServer.fail("您还没有创建团队");
			}
			dissolve(s, me);
			return StubServer.ok("user", me);
		});
		s.on("quit", form -> {
			Map<String, Object> me = user(s, form);
			if ("0".equals(me.get("leader_id"))) {
				return StubServer.fail("您还没有加入团队");
			}
			leave(s, me);
			return StubServer.ok();
		});
		s.on("quitaccept", form -> {
			Map<String, Object> me = user(s, form);
			if (form.containsKey("invteid")) {
				Map<String, Object> invite = s.find("team_invite", "id", form.get("invteid"));
				if (invite == null) {
					return StubServer.fail("该请求已不存在");
				}
				// the one who joins leaves their current team as they join
				return accept(s, invite);
			}
			Map<String, Object> leader = s.find("user", "id", form.get("leaderid"));
			if (leader == null || !"1".equals(leader.get("is_leader"))) {
				return StubServer.fail("该团队不存在");
			}
			leave(s, me);
			request(s, me, leader, leader, "1", form.get("words"));
			return StubServer.ok();
		});
		s.on("accept", form -> {
			Map<String, Object> invite = s.find("team_invite", "id", form.get("invteid"));
			if (invite == null) {
				return StubServer.fail("该请求已不存在");
			}
			return accept(s, invite);
		});
		s.on("invite", form -> {
			Map<String, Object> me = s.find("user", "id", form.get("requserid"));
			Map<String, Object> dest = s.find("user", "id", form.get("destuserid"));
			if (me == null || dest == null || me == dest) {
				return StubServer.fail("该用户不存在");
			}
			String type = form.get("type");
			request(s, me, dest, "2".equals(type) ? me : dest, type, form.get("context"));
			return StubServer.ok();
		});
		s.on("groupinvtes", form -> StubServer.ok("list", requests(s, form.get("userid"))));
		s.on("getInviList", form -> StubServer.ok("list", requests(s, form.get("userid"))));
		s.on("delInvi", form -> {
			Map<String, Object> invite = s.find("team_invite", "id", form.get("invteid"));
			if (invite == null) {
				return StubServer.fail("该请求已不存在");
			}
			s.table("team_invite").remove(invite);
			return StubServer.ok();
		});
		s.on("searchUserByKeyWords", form -> {
			String kw = form.get("keywords");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : s.table("user")) {
				if (!u.get("id").equals(form.get("userid")) && (String.valueOf(u.get("username")).contains(kw)
						|| String.valueOf(u.get("realname")).contains(kw))) {
					list.add(open(u));
				}
			}
			return StubServer.ok("list", list);
		});
		s.on("searchlinker", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String name : form.get("usernames").split(",")) {
				Map<String, Object> u = s.find("user", "username", name);
				if (u != null && !list.contains(open(u))) {
					list.add(open(u));
				}
			}
			return StubServer.ok("list", list);
		});
		s.on("checkTeamInivCode", form -> {
			Map<String, Object> me = user(s, form);
			Map<String, Object> leader = s.find("user", "cipher", form.get("code"));
			if (leader == null || !"1".equals(leader.get("is_leader"))) {
				return StubServer.fail("口令不正确，没有找到该团队");
			}
			if (leader.get("id").equals(me.get("leader_id"))) {
				return StubServer.fail("您已经是该团队的成员");
			}
			if (pending(s, me, leader) != null) {
				return StubServer.fail("您已提交过申请", "data", open(leader));
			}
			return StubServer.ok("data", open(leader));
		});
		s.on("sendAddTeamIniv", form -> {
			Map<String, Object> me = user(s, form);
			Map<String, Object> leader = s.find("user", "id", form.get("leaderid"));
			if (leader == null || !"1".equals(leader.get("is_leader"))) {
				return StubServer.fail("该团队不存在");
			}
			request(s, me, leader, leader, "1", form.get("words"));
			return StubServer.ok();
		});
		s.on("createTeam", form -> {
			Map<String, Object> me = user(s, form);
			if ("1".equals(me.get("is_leader"))) {
				return StubServer.fail("您已经创建了团队");
			}
			return createTeam(s, me, form);
		});
		s.on("dissolveAndCreateTeam", form -> {
			Map<String, Object> me = user(s, form);
			if ("1".equals(me.get("is_leader"))) {
				dissolve(s, me);
			}
			return createTeam(s, me, form);
		});
		s.on("getSecretCode", form -> {
			Map<String, Object> me = user(s, form);
			if (!"1".equals(me.get("is_leader"))) {
				return StubServer.fail("您还没有创建团队");
			}
			return StubServer.ok("data", me);
		});
		s.on("getUserRelationAllUserInfo", form -> {
			Map<String, Object> me = user(s, form);
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(s.where("user", "leader_id", me.get("id")));
			Map<String, Object> leader = s.find("user", "id", me.get("leader_id"));
			if (leader != null) {
				all.add(leader);
				for (Map<String, Object> u : s.where("user", "leader_id", leader.get("id"))) {
					if (u != me && !all.contains(u)) {
						all.add(u);
					}
				}
			}
			return StubServer.ok("list", page(filter(all, form.get("keywords")), form.get("page")));
		});
		s.on("getUserLeaderListInfo", form -> {
			List<Map<String, Object>> leaders = new ArrayList<Map<String, Object>>();
			Map<String, Object> u = user(s, form);
			while ((u = s.find("user", "id", u.get("leader_id"))) != null && !leaders.contains(u)) {
				leaders.add(u);
			}
			return StubServer.ok("list", page(filter(leaders, form.get("keywords")), form.get("page")));
		});
		s.on("setViewRequestTime", form -> {
			user(s, form).put("view_request_time", StubServer.now());
			return StubServer.ok();
		});
		s.on("setLeaderIsAddAuto", form -> {
			Map<String, Object> me = user(s, form);
			me.put("is_need_validate", form.get("ischeck"));
			return StubServer.ok("data", me);
		});
		s.on("/jxv301/teamstatistic.html", form -> {
			Map<String, Object> me = user(s, form);
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			if (!"1".equals(me.get("is_leader"))) {
				page.append("<p>您还没有创建团队</p>");
			} else {
				List<Map<String, Object>> members = s.where("user", "leader_id", me.get("id"));
				page.append("<h3>").append(esc(me.get("realname"))).append("的团队</h3><p>成员：")
						.append(members.size()).append("人</p><ul>");
				for (Map<String, Object> m : members) {
					page.append("<li>").append(esc(m.get("realname"))).append(" ").append(esc(m.get("username")))
							.append("</li>");
				}
				page.append("</ul>");
			}
			return page.append("</body></html>").toString();
		});
	}

	/** The user whose id the form's userid names. */
	private static Map<String, Object> user(StubServer s, Map<String, String> form) throws Exception {
		Map<String, Object> u = s.find("user", "id", form.get("userid"));
		if (u == null) {
			throw new Exception("no user " + form.get("userid"));
		}
		return u;
	}

	/** Another user's row as others see it: without the password hash. */
	private static Map<String, Object> open(Map<String, Object> u) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(u);
		copy.remove("password");
		return copy;
	}

	private static List<Map<String, Object>> open(List<Map<String, Object>> users) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users) {
			out.add(open(u));
		}
		return out;
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> users, String kw) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users) {
			if (kw == null || kw.isEmpty() || String.valueOf(u.get("realname")).contains(kw)
					|| String.valueOf(u.get("username")).contains(kw)) {
				out.add(open(u));
			}
		}
		return out;
	}

	/** One 1-based page of 20; past the end an empty list. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, String page) {
		int from = (Integer.parseInt(page) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<Map<String, Object>>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static int count(Object n) {
		return n == null || "".equals(n) ? 0 : Integer.parseInt(String.valueOf(n));
	}

	/** Takes the user out of the team they joined, if any. */
	private static void leave(StubServer s, Map<String, Object> u) {
		Map<String, Object> leader = s.find("user", "id", u.get("leader_id"));
		if (leader != null) {
			leader.put("mcnt", String.valueOf(Math.max(0, count(leader.get("mcnt")) - 1)));
		}
		u.put("leader_id", "0");
	}

	/** Puts the user into the leader's team (out of any other); a user who accepts to lead becomes a leader. */
	private static void join(StubServer s, Map<String, Object> u, Map<String, Object> leader) {
		leave(s, u);
		if (!"1".equals(leader.get("is_leader"))) {
			lead(s, leader);
		}
		u.put("leader_id", leader.get("id"));
		leader.put("mcnt", String.valueOf(count(leader.get("mcnt")) + 1));
	}

	private static void lead(StubServer s, Map<String, Object> u) {
		u.put("is_leader", "1");
		String code;
		do {
			code = String.valueOf(100000 + (int) (Math.random() * 900000));
		} while (s.find("user", "cipher", code) != null);
		u.put("cipher", code);
	}

	private static void dissolve(StubServer s, Map<String, Object> leader) {
		for (Map<String, Object> m : s.where("user", "leader_id", leader.get("id"))) {
			m.put("leader_id", "0");
		}
		leader.put("is_leader", "0");
		leader.put("mcnt", "0");
		leader.put("cipher", "");
	}

	private static Map<String, Object> createTeam(StubServer s, Map<String, Object> me, Map<String, String> form) {
		me.put("realname", form.get("realname"));
		me.put("email", form.get("email"));
		lead(s, me);
		return StubServer.ok("data", me);
	}

	/** The sender's pending request to join the leader's team, or null. */
	private static Map<String, Object> pending(StubServer s, Map<String, Object> sender, Map<String, Object> leader) {
		for (Map<String, Object> r : s.where("team_invite", "sender_id", sender.get("id"))) {
			if ("1".equals(r.get("type")) && "1".equals(r.get("data_type")) && leader.get("id").equals(r.get("leader_id"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Files a request from sender to receiver about the leader's team; a join request to a leader who
	 * adds members without approval (is_need_validate "2") is accepted at once.
	 */
	private static void request(StubServer s, Map<String, Object> sender, Map<String, Object> receiver,
			Map<String, Object> leader, String type, String words) {
		Map<String, Object> r = "1".equals(type) ? pending(s, sender, leader) : null;
		if (r == null) {
			r = new LinkedHashMap<String, Object>();
			r.put("sender_id", sender.get("id"));
			r.put("receive_id", receiver.get("id"));
			r.put("leader_id", leader.get("id"));
			r.put("type", type);
			r.put("data_type", "1");
			r = s.insert("team_invite", r);
		}
		r.put("sender_name", sender.get("realname"));
		r.put("sender_head_url", sender.get("head_url"));
		r.put("words", words);
		r.put("send_time", StubServer.now());
		if ("1".equals(type) && "2".equals(leader.get("is_need_validate"))) {
			accept(s, r);
		}
	}

	/** The sender joins the receiver's team (type 1) or the receiver the sender's (type 2). */
	private static Map<String, Object> accept(StubServer s, Map<String, Object> r) {
		Map<String, Object> sender = s.find("user", "id", r.get("sender_id"));
		Map<String, Object> receiver = s.find("user", "id", r.get("receive_id"));
		if (!"1".equals(r.get("data_type"))) {
			return StubServer.fail("该请求已处理");
		}
		if ("1".equals(r.get("type"))) {
			join(s, sender, receiver);
		} else {
			join(s, receiver, sender);
		}
		r.put("data_type", "2");
		return StubServer.ok("data", receiver);
	}

	/** The requests addressed to the user, newest first. */
	private static List<Map<String, Object>> requests(StubServer s, String userid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(s.where("team_invite", "receive_id", userid));
		Collections.reverse(list);
		return list;
	}

	private static String esc(Object text) {
		return text == null ? "" : String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
	}
}
