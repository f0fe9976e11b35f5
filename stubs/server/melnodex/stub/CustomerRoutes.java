/*
 * Part of the stand-in backend server (see StubServer): the customer lists of the home screen and
 * adding customers. Customers are rows of table "customer" (the fields of the app's CustomerBean,
 * all strings, plus "userid" of the owner); their follow-up records are rows of table "record".
 * Tags are the customer labels, codes 1..3 in "labels" (a comma list), with the names below.
 */
package melnodex.stub;

import com.google.gson.reflect.TypeToken;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerRoutes {
	/** Rows of one page of every list. */
	static final int PAGE = 20;
	/** The label names, code i+1 at index i. */
	static final String[] LABELS = { "重要客户", "老客户", "潜在客户" };
	private static final String[] FIELDS = { "name", "pinyin", "short_pinyin", "firstletter", "sex", "birthday", "tels",
			"email", "weichat", "qq", "own_town", "source", "introducer", "status", "company", "position", "office_area",
			"office_address", "salary", "home_area", "home_address", "married", "married_remark", "is_child", "is_parent",
			"child_num", "oldman_num", "labels", "comments", "id_number", "head_url" };

	static void register(final StubServer s) {
		s.on("addcustomer", form -> {
			if (form.getOrDefault("name", "").trim().isEmpty()) {
				return StubServer.fail("客户姓名不能为空");
			}
			return StubServer.ok("data", add(s, form.get("userid"), form));
		});
		s.on("importContacts", form -> {
			List<Map<String, Object>> list = StubServer.GSON.fromJson(form.get("customers"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			for (Map<String, Object> c : list) {
				add(s, form.get("userid"), c);
			}
			return StubServer.ok("data", list.size());
		});
		s.on("customerByOptions", form -> {
			List<Map<String, Object>> rows = s.where("customer", "userid", form.get("userid"));
			String field = form.getOrDefault("field", "");
			if (!field.isEmpty()) {
				rows.removeIf(r -> !String.valueOf(form.get("value")).equals(String.valueOf(r.get(field))));
			}
			Comparator<Map<String, Object>> by = Comparator.comparing(r -> String.valueOf(r.get(form.get("orderby"))));
			rows.sort("1".equals(form.get("desc")) ? by.reversed() : by);
			return StubServer.ok("list", page(rows, form));
		});
		s.on("searchCustomer", form -> {
			String key = form.getOrDefault("keywords", "").toLowerCase();
			String tag = form.get("status");
			List<Map<String, Object>> rows = s.where("customer", "userid", form.get("userid"));
			rows.removeIf(r -> !matches(r, key) || tag != null && !hasLabel(r, tag));
			return StubServer.ok("list", page(rows, form));
		});
		s.on("contacts", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : s.where("customer", "userid", form.get("userid"))) {
				list.add(map("name", r.get("name"), "tels", r.get("tels")));
			}
			return StubServer.ok("list", list);
		});
		s.on("getCRSListAndCount", form -> {
			List<Map<String, Object>> rows = s.where("customer", "userid", form.get("userid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < LABELS.length; i++) {
				String code = String.valueOf(i + 1);
				list.add(map("id", code, "text", LABELS[i], "count",
						String.valueOf(rows.stream().filter(r -> hasLabel(r, code)).count())));
			}
			return StubServer.ok("list", list);
		});
		s.on("getCustomerLastStatus", form -> {
			String key = form.getOrDefault("keywords", "").toLowerCase();
			List<Map<String, Object>> rows = s.where("customer", "userid", form.get("userid"));
			// customers that removeCustomerPB took off this list stay customers
			rows.removeIf(r -> "1".equals(r.get("pb_removed")) || !matches(r, key));
			rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("update_time"))).reversed());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : page(rows, form)) {
				list.add(map("id", r.get("id"), "name", r.get("name"), "firstletter", r.get("firstletter"), "company",
						r.get("company"), "position", r.get("position"), "labels", r.get("labels"), "status", r.get("status"),
						"update_time", r.get("update_time"), "customer_notes", latestRecord(s, r.get("id")), "customer", r));
			}
			return StubServer.ok("list", list);
		});
	}

	/** Stores a customer of the user from the given fields, filling what the app leaves out. */
	public static Map<String, Object> add(StubServer s, String userid, Map<String, ?> fields) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		for (String f : FIELDS) {
			Object v = fields.get(f);
			c.put(f, v == null ? "" : String.valueOf(v));
		}
		String name = c.get("name").toString().trim();
		c.put("name", name);
		if (c.get("pinyin").toString().isEmpty()) {
			c.put("pinyin", pinyin(name, false));
		}
		if (c.get("short_pinyin").toString().isEmpty()) {
			c.put("short_pinyin", pinyin(name, true));
		}
		String first = c.get("short_pinyin").toString();
		c.put("firstletter", !first.isEmpty() && Character.isLetter(first.charAt(0)) ? first.substring(0, 1).toUpperCase() : "#");
		// a new customer's status is 1 (新客户); sex, marriage and family flags are 3 (unset)
		for (String f : new String[] { "status", "sex", "married", "is_child", "is_parent" }) {
			if (c.get(f).toString().isEmpty()) {
				c.put(f, f.equals("status") ? "1" : "3");
			}
		}
		c.put("userid", userid);
		c.put("update_time", StubServer.now());
		c.put("propertys", new ArrayList<Object>());
		c.put("familys", new ArrayList<Object>());
		return s.insert("customer", c);
	}

	/** The customer's newest record, or null. */
	private static Map<String, Object> latestRecord(StubServer s, Object customerId) {
		Map<String, Object> latest = null;
		for (Map<String, Object> r : s.where("record", "customer_id", customerId)) {
			if (latest == null || String.valueOf(r.get("create_time")).compareTo(String.valueOf(latest.get("create_time"))) >= 0) {
				latest = r;
			}
		}
		return latest;
	}

	/** Name, pinyin, initials or a phone number containing the key. */
	private static boolean matches(Map<String, Object> r, String key) {
		for (String f : new String[] { "name", "pinyin", "short_pinyin", "tels" }) {
			if (String.valueOf(r.get(f)).toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasLabel(Map<String, Object> r, String code) {
		return Arrays.asList(String.valueOf(r.get("labels")).split(",")).contains(code);
	}

	/** The rows of the 1-based page that the form asks for. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> form) {
		int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * PAGE;
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
	}

	/** The pinyin of a name without tones, whole or as initials; other characters kept as they are. */
	static String pinyin(String name, boolean initials) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder out = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (Exception e) {
				// not a Chinese character
			}
			String part = py == null || py.length == 0 ? String.valueOf(ch).toLowerCase() : py[0];
			out.append(initials ? part.substring(0, 1) : part);
		}
		return out.toString();
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}
}
