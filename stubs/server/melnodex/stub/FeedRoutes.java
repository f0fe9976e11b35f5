/*
 * Part of the stand-in backend server (see StubServer): the team feed. Posts are rows of table
 * "dynamic" (the posted fields), comments of "comment", likes of "praise". A comment or a like is
 * also the interaction notice that its dynamic's owner (and a reply's receiver) sees on the team
 * home (grouphomeinfo): its row carries isread and, once removed from there, interactive_deleted.
 * Reading the feed sets the user's view_dynamic_time, which grouphomeinfo's hasnewdynamic compares.
 */
package melnodex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedRoutes {
	static final int PAGE_SIZE = 20;

	static void register(final StubServer s) {
		s.on("getTeamDynamicList", form -> {
			String me = form.get("userid");
			Map<String, Object> u = s.find("user", "id", me);
			if (u != null) {
				u.put("view_dynamic_time", StubServer.now());
			}
			Set<String> team = team(s, me);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : s.table("dynamic")) {
				if (team.contains(String.valueOf(d.get("user_id")))) {
					rows.add(d);
				}
			}
			Collections.reverse(rows);
			int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
			List<Object> list = new ArrayList<Object>();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
				list.add(bean(s, rows.get(i), me));
			}
			return StubServer.ok("list", list);
		});
		s.on("getTeamDynamicDetailInfo", form -> {
			Map<String, Object> d = s.find("dynamic", "id", form.get("dynamicid"));
			// no data: the dynamic was deleted
			return d == null ? StubServer.fail("动态已删除") : StubServer.ok("data", bean(s, d, form.get("userid")));
		});
		s.on("addTeamDynamic", form -> {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("user_id", form.get("userid"));
			for (String k : new String[] { "data_type", "picture_url", "picture_size", "audio_url", "audio_length", "textual" }) {
				d.put(k, form.getOrDefault(k, ""));
			}
			return StubServer.ok("data", s.insert("dynamic", d));
		});
		s.on("delTeamDynamic", form -> {
			Map<String, Object> d = s.find("dynamic", "id", form.get("id"));
			if (d == null || !String.valueOf(d.get("user_id")).equals(form.get("userid"))) {
				return StubServer.fail("只能删除自己的动态");
			}
			synchronized (s) {
				s.table("dynamic").remove(d);
				s.table("comment").removeAll(s.where("comment", "dynamic_id", d.get("id")));
				s.table("praise").removeAll(s.where("praise", "dynamic_id", d.get("id")));
			}
			return StubServer.ok();
		});
		s.on("setComment", form -> {
			String me = form.get("userid");
			String words = form.getOrDefault("words", "").trim();
			Map<String, Object> d = s.find("dynamic", "id", form.get("dynamicid"));
			String receive = form.getOrDefault("receiveid", "0");
			if (d == null) {
				return StubServer.fail("动态已删除");
			}
			if (words.isEmpty()) {
				return StubServer.fail("评论内容不能为空");
			}
			if (receive.equals(me)) {
				return StubServer.fail("不能回复自己");
			}
			Map<String, Object> c = interaction(s, d, me, words);
			Map<String, Object> to = "0".equals(receive) ? null : s.find("user", "id", receive);
			c.put("receive_id", to == null ? "0" : receive);
			c.put("receive_name", to == null ? "" : name(to));
			return StubServer.ok("data", s.insert("comment", c));
		});
		s.on("setCommentLike", form -> {
			String me = form.get("userid");
			Map<String, Object> d = s.find("dynamic", "id", form.get("dynamicid"));
			if (d == null) {
				return StubServer.fail("动态已删除");
			}
			if (like(s, d, me) != null) {
				return StubServer.fail("已经赞过了");
			}
			return StubServer.ok("data", s.insert("praise", interaction(s, d, me, "")));
		});
		s.on("delCommentLike", form -> {
			Map<String, Object> d = s.find("dynamic", "id", form.get("dynamicid"));
			Map<String, Object> p = d == null ? null : like(s, d, form.get("userid"));
			if (p == null) {
				return StubServer.fail("还没有赞过");
			}
			synchronized (s) {
				s.table("praise").remove(p);
			}
			// no data: the like is removed
			return StubServer.ok();
		});
		s.on("updateDynamicCommentRead", form -> mark(s, form, "isread"));
		s.on("delInteractive", form -> mark(s, form, "interactive_deleted"));
	}

	/**
	 * The interaction notices of a user: comments and likes by others on the user's
	 * dynamics and replies to the user, not deleted by delInteractive.
	 */
	private static List<Map<String, Object>> interactions(StubServer s, String userid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String table : new String[] { "comment", "praise" }) {
			for (Map<String, Object> c : s.table(table)) {
				Map<String, Object> d = s.find("dynamic", "id", c.get("dynamic_id"));
				boolean mine = d != null && userid.equals(String.valueOf(d.get("user_id")))
						|| userid.equals(String.valueOf(c.get("receive_id")));
				if (mine && !userid.equals(String.valueOf(c.get("sender_id"))) && !"1".equals(c.get("interactive_deleted"))) {
					out.add(c);
				}
			}
		}
		return out;
	}

	/** The user and everyone on a team with the user: the leader, the leader's members, own members. */
	static Set<String> team(StubServer s, String userid) {
		Set<String> ids = new HashSet<String>();
		ids.add(userid);
		Map<String, Object> u = s.find("user", "id", userid);
		String leader = u == null ? "0" : String.valueOf(u.get("leader_id"));
		for (String l : new String[] { leader, userid }) {
			if (!"0".equals(l)) {
				ids.add(l);
				for (Map<String, Object> m : s.where("user", "leader_id", l)) {
					ids.add(String.valueOf(m.get("id")));
				}
			}
		}
		return ids;
	}

	/** A dynamic as TeamDynamicBean: its poster, the poster's leader, likes and comments. */
	static Map<String, Object> bean(StubServer s, Map<String, Object> d, String me) {
		Map<String, Object> b = new LinkedHashMap<String, Object>(d);
		Map<String, Object> u = s.find("user", "id", d.get("user_id"));
		Map<String, Object> leader = u == null ? null : s.find("user", "id", u.get("leader_id"));
		b.put("realname", u == null ? "" : name(u));
		b.put("head_url", u == null ? "" : u.get("head_url"));
		b.put("leadername", leader == null ? "" : name(leader));
		b.put("islike", like(s, d, me) == null ? "0" : "1");
		List<Map<String, Object>> likes = s.where("praise", "dynamic_id", d.get("id"));
		Collections.reverse(likes);
		b.put("likes", likes);
		b.put("comments", s.where("comment", "dynamic_id", d.get("id")));
		return b;
	}

	private static Map<String, Object> like(StubServer s, Map<String, Object> d, String userid) {
		for (Map<String, Object> p : s.where("praise", "dynamic_id", d.get("id"))) {
			if (String.valueOf(p.get("sender_id")).equals(userid)) {
				return p;
			}
		}
		return null;
	}

	/** A comment or like row by the user on the dynamic, also an unread notice. */
	private static Map<String, Object> interaction(StubServer s, Map<String, Object> d, String userid, String words) {
		Map<String, Object> u = s.find("user", "id", userid);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("dynamic_id", d.get("id"));
		c.put("sender_id", userid);
		c.put("sender_name", u == null ? "" : name(u));
		c.put("sender_head_url", u == null ? "" : u.get("head_url"));
		c.put("words", words);
		c.put("send_time", StubServer.now());
		c.put("isread", "0");
		return c;
	}

	/** Sets a notice's flag when it is one of the user's interaction notices. */
	private static Map<String, Object> mark(StubServer s, Map<String, String> form, String flag) {
		for (Map<String, Object> c : interactions(s, form.get("userid"))) {
			if (String.valueOf(c.get("id")).equals(form.get("commentid"))) {
				c.put(flag, "1");
				return StubServer.ok();
			}
		}
		return StubServer.fail("没有这条消息");
	}

	private static String name(Map<String, Object> u) {
		Object n = u.get("realname");
		return n == null || "".equals(n) ? String.valueOf(u.get("username")) : String.valueOf(n);
	}
}
