/*
 * Part of the stand-in backend server (see StubServer): one customer's profile. Customers are rows
 * of table "customer" (CustomerBean's fields, "userid" of the owner, "familys" and "propertys" as
 * JSON arrays). Names: getCustomerInfo, editcustomer, Customer/editcustomer, delcustomer,
 * removeCustomerPB, and the statistics page that StatisticsAct shows.
 */
package melnodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerInfoRoutes {

	/** Every field that the profile screens read, with the value a customer has before it is set. */
	private static final String[] DEFAULTS = { "name", "", "pinyin", "", "short_pinyin", "", "firstletter", "",
			"sex", "3", "birthday", "", "tels", "", "email", "", "weichat", "", "qq", "", "own_town", "", "source", "1",
			"introducer", "", "status", "1", "company", "", "position", "", "office_area", "", "office_address", "",
			"salary", "0", "home_area", "", "home_address", "", "married", "", "married_remark", "", "is_child", "3",
			"is_parent", "3", "child_num", "0", "oldman_num", "0", "labels", "", "comments", "", "id_number", "",
			"head_url", "" };

	/** The older family form of Customer/editcustomer: key prefix and FamilysBean.data_type. */
	private static final String[][] OLD_MEMBERS = { { "wife", "1" }, { "father", "3" }, { "mother", "4" },
			{ "fatherinlow", "5" }, { "motherinlow", "6" } };

	private static final String[] STATUS = { "新客户", "初次拜访", "约见面谈", "方案讲解", "促成", "成交", "递送保单", "售后回访" };

	static void register(final StubServer s) {
		s.on("getCustomerInfo", form -> {
			Map<String, Object> c = s.find("customer", "id", form.get("customerid"));
			return c == null ? StubServer.fail("客户不存在") : StubServer.ok("customer", full(c));
		});
		s.on("editcustomer", form -> edit(s, form));
		s.on("Customer/editcustomer", form -> edit(s, form));
		s.on("delcustomer", form -> {
			String id = form.get("customerid");
			synchronized (s) {
				Map<String, Object> c = s.find("customer", "id", id);
				if (c == null) {
					return StubServer.fail("客户不存在");
				}
				s.table("customer").remove(c);
				s.table("record").removeAll(s.where("record", "customer_id", id));
				s.table("bought").removeAll(s.where("bought", "customer_id", id));
			}
			return StubServer.ok();
		});
		// Takes the customer off the follow-up list (getCustomerLastStatus) and keeps it.
		s.on("removeCustomerPB", form -> {
			Map<String, Object> c = s.find("customer", "id", form.get("customerid"));
			if (c == null) {
				return StubServer.fail("客户不存在");
			}
			c.put("pb_removed", "1");
			return StubServer.ok();
		});
		s.on("/jxv301/statistics.html", form -> {
			int[] counts = new int[STATUS.length];
			int total = 0;
			for (Map<String, Object> c : s.where("customer", "userid", form.get("userid"))) {
				int i = Integer.parseInt(String.valueOf(full(c).get("status"))) - 1;
				if (i >= 0 && i < counts.length) {
					counts[i]++;
				}
				total++;
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			html.append("<h3>客户总数：").append(total).append("</h3><table>");
			for (int i = 0; i < STATUS.length; i++) {
				html.append("<tr><td>").append(STATUS[i]).append("</td><td>").append(counts[i]).append("</td></tr>");
			}
			return html.append("</table></body></html>").toString();
		});
	}

	/** The customer with every field the screens read; an empty field reads as its default. */
	static Map<String, Object> full(Map<String, Object> c) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			out.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
		out.put("familys", new JsonArray());
		out.put("propertys", new JsonArray());
		for (Map.Entry<String, Object> e : c.entrySet()) {
			if (e.getValue() != null && !"".equals(e.getValue())) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	/** A partial update: the fields sent replace the stored ones; a name, when sent, must not be empty. */
	private static Object edit(StubServer s, Map<String, String> form) {
		Map<String, Object> c = s.find("customer", "id", form.get("customerid"));
		if (c == null) {
			return StubServer.fail("客户不存在");
		}
		if (form.containsKey("name") && form.get("name").trim().isEmpty()) {
			return StubServer.fail("客户姓名不能为空");
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(form);
		fields.remove("customerid");
		fields.remove("userid");
		synchronized (s) {
			if (fields.containsKey("child_num")) {
				c.put("familys", oldFamily(fields, String.valueOf(c.get("id"))));
			}
			for (Map.Entry<String, String> e : fields.entrySet()) {
				String k = e.getKey();
				if (k.equals("familys") || k.equals("propertys")) {
					c.put(k, JsonParser.parseString(e.getValue().isEmpty() ? "[]" : e.getValue()));
				} else {
					c.put(k, e.getValue());
				}
			}
			if (fields.containsKey("familys")) {
				// The profile's family line: children are sons and daughters, elders the (in-law) parents.
				boolean child = false, parent = false;
				for (JsonElement f : (JsonArray) c.get("familys")) {
					JsonElement t = f.getAsJsonObject().get("data_type");
					int type = t == null ? 0 : t.getAsInt();
					child |= type == 2 || type == 8;
					parent |= type >= 3 && type <= 6;
				}
				c.put("is_child", child ? "1" : "2");
				c.put("is_parent", parent ? "1" : "2");
			}
			c.put("update_time", StubServer.now());
		}
		return StubServer.ok("customer", full(c));
	}

	/**
	 * The family members of the older form (wife_name, father_birthday, child_name1, child1_sex
	 * "0" son / "1" daughter, ...), taken out of fields, as FamilysBean rows.
	 */
	private static JsonArray oldFamily(Map<String, String> fields, String customerId) {
		JsonArray familys = new JsonArray();
		for (String[] m : OLD_MEMBERS) {
			addMember(familys, customerId, m[1], fields.remove(m[0] + "_name"), fields.remove(m[0] + "_birthday"));
		}
		for (int i = 1; i <= 3; i++) {
			String sex = fields.remove("child" + i + "_sex");
			addMember(familys, customerId, "1".equals(sex) ? "8" : "2", fields.remove("child_name" + i),
					fields.remove("child_birthday" + i));
		}
		return familys;
	}

	private static void addMember(JsonArray familys, String customerId, String type, String name, String birthday) {
		if ((name == null || name.isEmpty()) && (birthday == null || birthday.isEmpty())) {
			return;
		}
		JsonObject f = new JsonObject();
		f.addProperty("customer_id", Integer.parseInt(customerId));
		f.addProperty("data_type", Integer.parseInt(type));
		f.addProperty("name", name == null ? "" : name);
		f.addProperty("birthday", birthday == null ? "" : birthday);
		f.addProperty("id_number", "");
		familys.add(f);
	}
}
