/*
 * Part of the stand-in backend server (see StubServer): a customer's insurance policies and the
 * policy help page. Policies are rows of table "bought" with the field names of the app's
 * BoughtBean2 (the form field "Beneficiary" is kept as "beneficiary"), plus the owner's userid.
 */
package melnodex.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyRoutes {

	/** The form fields of addbought and editbought, stored under the names the app reads back. */
	private static final String[] FIELDS = { "who", "age", "company", "production_name", "bought_type", "pc_prices",
			"prices", "how_long", "bonus", "Beneficiary", "des" };

	static void register(final StubServer s) {
		s.on("addbought", form -> {
			if (s.find("customer", "id", form.get("customerid")) == null) {
				return StubServer.fail("客户不存在");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("customer_id", form.get("customerid"));
			row.put("userid", form.get("userid"));
			copy(form, row);
			return StubServer.ok("data", s.insert("bought", row));
		});
		s.on("editbought", form -> {
			Map<String, Object> row = s.find("bought", "id", form.get("boughtid"));
			if (row == null) {
				return StubServer.fail("保单不存在");
			}
			synchronized (s) {
				copy(form, row);
			}
			return StubServer.ok("data", row);
		});
		s.on("delbought", form -> {
			Map<String, Object> row = s.find("bought", "id", form.get("boughtid"));
			if (row == null) {
				return StubServer.fail("保单不存在");
			}
			synchronized (s) {
				s.table("bought").remove(row);
			}
			return StubServer.ok();
		});
		// The policies of one family member of a customer, oldest first.
		s.on("whoboughts", form -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : s.where("bought", "customer_id", form.get("customerid"))) {
				if (String.valueOf(row.get("who")).equals(form.get("who"))) {
					out.add(row);
				}
			}
			return StubServer.ok("list", out);
		});
		// The summary: one row per family member, in the order of their first policy, with the sum
		// of the amounts insured (pc_prices) and, in bought_type, how many of the seven insurance
		// categories their policies cover (the app shows its first character as "n/7").
		s.on("customerboughts", form -> {
			Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Set<Object>> types = new LinkedHashMap<String, Set<Object>>();
			for (Map<String, Object> b : s.where("bought", "customer_id", form.get("customerid"))) {
				String who = String.valueOf(b.get("who"));
				Map<String, Object> row = rows.get(who);
				if (row == null) {
					row = new LinkedHashMap<String, Object>();
					row.put("customer_id", b.get("customer_id"));
					row.put("who", who);
					row.put("pc_prices", "0");
					rows.put(who, row);
					types.put(who, new HashSet<Object>());
				}
				row.put("pc_prices", new BigDecimal(String.valueOf(row.get("pc_prices")))
						.add(amount(b.get("pc_prices"))).stripTrailingZeros().toPlainString());
				types.get(who).add(b.get("bought_type"));
				row.put("bought_type", String.valueOf(types.get(who).size()));
			}
			return StubServer.ok("list", new ArrayList<Map<String, Object>>(rows.values()));
		});
		s.on("/policy/help.html", form -> "<html><head><meta charset=\"utf-8\"><title>使用帮助</title></head><body>"
				+ "<h3>保单使用帮助</h3>"
				+ "<p>添加保单：在客户的保险信息中点“添加保单”，依次选择被保险人、年龄、保险公司、保险类型，"
				+ "填写保险名称、保险额度、保险费用、缴纳期限、分红、受益人及比例和利益说明后保存。</p>"
				+ "<p>查看与修改：点家庭成员可看到其全部保单，点一份保单可修改，长按可删除。</p>"
				+ "<p>分享：点分享按钮把客户的保单汇总发给客户。</p></body></html>");
	}

	private static void copy(Map<String, String> form, Map<String, Object> row) {
		for (String f : FIELDS) {
			if (form.containsKey(f)) {
				row.put(f.toLowerCase(), form.get(f));
			}
		}
	}

	private static BigDecimal amount(Object value) {
		try {
			return new BigDecimal(String.valueOf(value));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
