/*
 * Part of the stand-in backend server (see StubServer): the insurance companies and their
 * products, the premium, the user's plans (table "plan", rows with the field names of the app's
 * ReadReturnBean), the plan and add-company pages, and the reminders computed from the customers
 * (table "customer": userid of the owner, birthday yyyy-MM-dd) and their records (table "record":
 * customer_id, next_time, create_time).
 */
package melnodex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanRoutes {

	/** The companies that the server knows from the start; those added through the form follow. */
	private static final String[] COMPANYS = { "中国人寿", "平安人寿", "太平洋人寿" };

	/**
	 * The product catalogue: id, company id, name, short description, sale info, premium rate per
	 * 1000 insured per year, youngest and oldest age, payment terms in years.
	 */
	private static final Object[][] PRODUCTS = {
			{ 1, 1, "国寿福终身寿险", "终身保障，身故全残均可赔付", "热销", 12, 18, 60, new int[] { 10, 20, 30 } },
			{ 2, 1, "康宁重大疾病保险", "四十种重疾全面保障", "新", 15, 0, 55, new int[] { 10, 20 } },
			{ 3, 2, "平安福", "重疾、身故一张保单", "热销新", 18, 18, 50, new int[] { 20, 30 } },
			{ 4, 3, "金佑人生", "分红型终身寿险", "", 10, 18, 65, new int[] { 5, 10, 20 } } };

	static void register(final StubServer s) {
		s.on("companys", form -> StubServer.ok("companys", companys(s)));
		// The products of a company; readCount (the badge on the plan list button) is the number of
		// plans the user has made.
		s.on("plans", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] p : PRODUCTS) {
				if (String.valueOf(p[1]).equals(form.get("companyid"))) {
					list.add(product(p));
				}
			}
			return StubServer.ok("list", list, "readCount", s.where("plan", "userid", form.get("userid")).size());
		});
		s.on("planitems", form -> {
			Object[] p = find(form.get("production_id"));
			List<Map<String, String>> ages = new ArrayList<Map<String, String>>();
			List<Map<String, String>> years = new ArrayList<Map<String, String>>();
			if (p == null) {
				return StubServer.fail("产品不存在", "age", ages, "total_years", years);
			}
			for (int a = (Integer) p[6]; a <= (Integer) p[7]; a++) {
				ages.add(one("age", String.valueOf(a)));
			}
			for (int y : (int[]) p[8]) {
				years.add(one("total_year", String.valueOf(y)));
			}
			return StubServer.ok("age", ages, "total_years", years);
		});
		s.on("calCost", form -> {
			Object[] p = find(form.get("production_id"));
			if (p == null) {
				return StubServer.fail("产品不存在", "premium", "");
			}
			return StubServer.ok("premium", premium(p, form.get("sex"), form.get("age"), form.get("total_year"),
					form.get("price")));
		});
		// A plan keeps what the app sends; the app sends no product id, and its plan list shows
		// pro_id as the row's title, so the plan's title (the product name) is kept there.
		s.on("createPlan", form -> {
			if (form.get("title") == null || form.get("title").isEmpty() || amount(form.get("price")) == null) {
				return StubServer.fail("计划书信息不完整");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userid", form.get("userid"));
			row.put("pro_id", form.get("title"));
			row.put("ex_name", form.get("title"));
			row.put("name", form.get("username"));
			row.put("sex", form.get("sex"));
			row.put("age", form.get("age"));
			row.put("total_year", form.get("total_year"));
			row.put("policy", form.get("price"));
			row.put("isreply", "0");
			row.put("update_time", StubServer.now());
			return StubServer.ok("planid", s.insert("plan", row).get("id"));
		});
		s.on("readplans", form -> StubServer.ok("list", s.where("plan", "userid", form.get("userid"))));
		s.on("delPlan", form -> {
			Map<String, Object> row = s.find("plan", "id", form.get("planid"));
			if (row == null) {
				return StubServer.fail("计划书不存在");
			}
			synchronized (s) {
				s.table("plan").remove(row);
			}
			return StubServer.ok();
		});
		for (Object[] p : PRODUCTS) {
			final Object[] product = p;
			s.on("/plan/" + p[1] + "-" + p[0] + ".html", form -> planPage(product, form));
		}
		// The add-company form posts back to itself; a posted name becomes a company.
		s.on("/plan/addcompany.html", form -> {
			String name = form.get("name");
			String done = "";
			if (name != null && !name.trim().isEmpty()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("name", name.trim());
				s.insert("company", row);
				done = "<p>已添加：" + esc(name.trim()) + "</p>";
			}
			return "<html><head><meta charset=\"utf-8\"><title>添加保险公司</title></head><body>" + done
					+ "<form method=\"post\" action=\"addcompany.html\"><p>保险公司名称</p>"
					+ "<input name=\"name\"/><input type=\"submit\" value=\"提交\"/></form></body></html>";
		});
		s.on("birthdaylist", form -> birthdays(s, form.get("userid")));
		s.on("notifylist", form -> reminds(s, form.get("userid")));
	}

	/**
	 * The rule of the premium (yuan per year): price / 1000 x the product's rate x (1 + age / 100),
	 * x 0.9 for a woman (sex "0"), x 20 / the payment years; rounded to cents. Empty while price, age
	 * or years is missing or not a number.
	 */
	static String premium(Object[] p, String sex, String age, String years, String price) {
		BigDecimal a = amount(age), y = amount(years), pr = amount(price);
		if (a == null || y == null || pr == null || y.signum() <= 0) {
			return "";
		}
		BigDecimal v = pr.multiply(new BigDecimal((Integer) p[5])).divide(new BigDecimal(1000))
				.multiply(BigDecimal.ONE.add(a.divide(new BigDecimal(100))))
				.multiply("0".equals(sex) ? new BigDecimal("0.9") : BigDecimal.ONE)
				.multiply(new BigDecimal(20)).divide(y, 2, RoundingMode.HALF_UP);
		return v.toPlainString();
	}

	/** The plan page: the product, the insured and the premium from the link's values. */
	private static String planPage(Object[] p, Map<String, String> q) {
		String sex = "0".equals(q.get("sex")) ? "女" : "男";
		String fee = premium(p, q.get("sex"), q.get("age"), q.get("total_year"), q.get("total"));
		String[] agent = (decode(q.get("userInfo")) + ",,,,,").split(",", -1);
		return "<html><head><meta charset=\"utf-8\"><title>" + esc((String) p[2]) + "</title></head><body>"
				+ "<h3>" + esc(COMPANYS[(Integer) p[1] - 1]) + " " + esc((String) p[2]) + "</h3>"
				+ "<p>尊敬的" + esc(decode(q.get("custname")) + decode(q.get("callname"))) + "：</p>"
				+ "<p>被保险人：" + sex + "，" + esc(q.get("age")) + "岁</p>"
				+ "<p>保额：" + esc(q.get("total")) + "元，缴费" + esc(q.get("total_year")) + "年，年缴保费：" + fee + "元</p>"
				+ "<p>您的保险顾问：" + esc(agent[1]) + " " + esc(agent[2]) + " " + esc(agent[3]) + "</p></body></html>";
	}

	private static List<Map<String, Object>> companys(StubServer s) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < COMPANYS.length; i++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("id", i + 1);
			c.put("name", COMPANYS[i]);
			out.add(c);
		}
		out.addAll(s.table("company"));
		return out;
	}

	private static Map<String, Object> product(Object[] p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p[0]);
		m.put("name", p[2]);
		m.put("company_id", p[1]);
		m.put("image", "plan_" + p[0] + ".png");
		m.put("short_des", p[3]);
		m.put("long_res", p[3]);
		m.put("sale_info", p[4]);
		m.put("is_return", 0);
		return m;
	}

	private static Object[] find(String id) {
		for (Object[] p : PRODUCTS) {
			if (String.valueOf(p[0]).equals(id)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The user's customers whose next birthday falls within a week (weeks), else within a month
	 * (months), else within three months (months3); each as a reminder dated that birthday.
	 */
	private static Map<String, Object> birthdays(StubServer s, String userid) {
		LocalDate today = LocalDate.now();
		List<Map<String, Object>> weeks = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> months = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> months3 = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.where("customer", "userid", userid)) {
			LocalDate next = nextBirthday(c, today);
			if (next == null) {
				continue;
			}
			Map<String, Object> r = remind(s, c, "1", next);
			if (next.isBefore(today.plusWeeks(1))) {
				weeks.add(r);
			} else if (next.isBefore(today.plusMonths(1))) {
				months.add(r);
			} else if (next.isBefore(today.plusMonths(3))) {
				months3.add(r);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("weeks", weeks);
		data.put("months", months);
		data.put("months3", months3);
		return StubServer.ok("weeks", weeks, "months", months, "months3", months3, "data", data);
	}

	/**
	 * The reminders of the coming seven days (today and the six after it): birthdays (type "1") and
	 * the next contact times of the customers' records (type "2"); hasbirthday is 1 when a birthday
	 * is among them.
	 */
	private static Map<String, Object> reminds(StubServer s, String userid) {
		LocalDate today = LocalDate.now(), end = today.plusDays(7);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int hasbirthday = 0;
		for (Map<String, Object> c : s.where("customer", "userid", userid)) {
			LocalDate next = nextBirthday(c, today);
			if (next != null && next.isBefore(end)) {
				list.add(remind(s, c, "1", next));
				hasbirthday = 1;
			}
			for (Map<String, Object> r : s.where("record", "customer_id", c.get("id"))) {
				LocalDate d = date(r.get("next_time"));
				if (d != null && !d.isBefore(today) && d.isBefore(end)) {
					list.add(remind(s, c, "2", d));
				}
			}
		}
		return StubServer.ok("list", list, "hasbirthday", hasbirthday);
	}

	private static Map<String, Object> remind(StubServer s, Map<String, Object> c, String type, LocalDate date) {
		String last = null;
		for (Map<String, Object> r : s.where("record", "customer_id", c.get("id"))) {
			String t = String.valueOf(r.get("create_time"));
			if (date(t) != null && (last == null || t.compareTo(last) > 0)) {
				last = t;
			}
		}
		if (last == null) {
			last = String.valueOf(c.get(c.get("update_time") != null ? "update_time" : "create_time"));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("customer_id", c.get("id"));
		m.put("name", c.get("name"));
		m.put("status", c.get("status") == null ? "1" : c.get("status"));
		m.put("type", type);
		m.put("date", date.toString());
		m.put("lasttime", last.length() >= 10 ? last.substring(0, 10) : last);
		m.put("customer", c);
		return m;
	}

	private static LocalDate nextBirthday(Map<String, Object> c, LocalDate today) {
		LocalDate born = date(c.get("birthday"));
		if (born == null) {
			return null;
		}
		LocalDate next = MonthDay.from(born).atYear(today.getYear());
		return next.isBefore(today) ? MonthDay.from(born).atYear(today.getYear() + 1) : next;
	}

	/** The yyyy-MM-dd at the start of a value, or null. */
	private static LocalDate date(Object value) {
		String v = String.valueOf(value);
		try {
			return v.length() >= 10 ? LocalDate.parse(v.substring(0, 10)) : null;
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static Map<String, String> one(String key, String value) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put(key, value);
		return m;
	}

	private static BigDecimal amount(String value) {
		try {
			return value == null ? null : new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Base64 text from a link, where a '+' may have arrived as a space. */
	private static String decode(String b64) {
		if (b64 == null) {
			return "";
		}
		try {
			return new String(Base64.getMimeDecoder().decode(b64.replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
