/*
 * Tests the plan and reminder features against the server object inherited from AppTest, whose
 * tables the tests fill with server.insert and inspect with server.table. Each test signs in
 * first. PlanFragment and RemindFragment are attached to a bare host, and the screens they start
 * are built from the intents they fire. Asynchronous loads are awaited with settleUntil on a
 * visible condition, such as an adapter appearing. Birthdays are built relative to today, so the
 * groupings hold on any run date.
 */
package melnodex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.BirthdayRemindAct;
import melnodex.app.activities.PlanAlertAct;
import melnodex.app.activities.PlanCreateAct;
import melnodex.app.activities.PlanPreviewAct;
import melnodex.app.bean.PlanContextBean;
import melnodex.app.bean.ReadReturnBean;
import melnodex.app.bean.RemindBean;
import melnodex.app.fragments.PlanFragment;
import melnodex.app.fragments.RemindFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlanFragment and RemindFragment are hosted by no screen of the app, so these tests host them in a
 * bare FragmentActivity.
 */
public class PlanTest extends AppTest {

	/**
	 * customer() reads this user's id, so every test needs the sign-in first.
	 */
	@Before
	public void user() {
		signIn("13800000008");
	}

	@Test
	public void createTwoPlansListThemAndDeleteOne() throws Exception {
		FragmentActivity host = host(new PlanFragment());
		ListView products = (ListView) host.findViewById(R.id.plan_listview);
		settleUntil(() -> products.getAdapter() != null);
		assertEquals("中国人寿", text(host, R.id.company_name_text));
		assertEquals(2, products.getAdapter().getCount());

		PlanCreateAct plan = openPlan(host, products, 0);
		plan.findViewById(R.id.btn_plan_preview).performClick();
		assertEquals("保额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) plan.findViewById(R.id.et_input_money)).setText("100000");
		// 100000 / 1000 x rate 12 x (1 + 18 / 100) x 20 / 10 years
		settleUntil(() -> text(plan, R.id.tv_plan_limit).equals("2832.00"));
		assertEquals("2832.00", text(plan, R.id.tv_plan_limit));
		((EditText) plan.findViewById(R.id.et_plan_input_name)).setText("赵六");
		plan.findViewById(R.id.btn_plan_preview).performClick();
		settleUntil(() -> shadowOf(plan).peekNextStartedActivity() != null);
		PlanPreviewAct preview = Robolectric.buildActivity(PlanPreviewAct.class, shadowOf(plan).getNextStartedActivity())
				.setup().get();
		String page = PolicyTest.fetch(shadowOf((WebView) preview.findViewById(R.id.wv_plan_preview)).getLastLoadedUrl(), null);
		assertTrue(page.contains("国寿福终身寿险") && page.contains("赵六先生") && page.contains("2832.00元"));

		PlanCreateAct second = openPlan(host, products, 1);
		second.findViewById(R.id.rb_female).performClick();
		settle();
		((EditText) second.findViewById(R.id.et_input_money)).setText("100000");
		// rate 15, age 0, a woman: 1500 x 0.9 x 20 / 10 years
		settleUntil(() -> text(second, R.id.tv_plan_limit).equals("2700.00"));
		second.findViewById(R.id.btn_plan_preview).performClick();
		settleUntil(() -> server.table("plan").size() == 2);

		host.findViewById(R.id.new_request_alert).performClick();
		PlanAlertAct mine = Robolectric.buildActivity(PlanAlertAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView plans = (ListView) mine.findViewById(R.id.read_return_listview);
		settleUntil(() -> plans.getAdapter() != null);
		assertEquals(2, plans.getAdapter().getCount());
		assertEquals("康宁重大疾病保险", ((ReadReturnBean) plans.getAdapter().getItem(1)).pro_id);
		plans.getOnItemLongClickListener().onItemLongClick(plans, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleUntil(() -> server.table("plan").size() == 1);
		assertEquals(1, plans.getAdapter().getCount());
		assertEquals("康宁重大疾病保险", server.table("plan").get(0).get("pro_id"));
	}

	@Test
	public void theCompanyPickedInTheGridStaysOnRefreshAndOnReturn() {
		PlanFragment plans = new PlanFragment();
		FragmentActivity host = host(plans);
		ListView products = (ListView) host.findViewById(R.id.plan_listview);
		settleUntil(() -> products.getAdapter() != null);
		((GridView) host.findViewById(R.id.plan_companys_name)).performItemClick(null, 1, 1);
		settleUntil(() -> products.getAdapter().getCount() == 1);
		products.setAdapter(null);
		plans.onRefresh();
		settleUntil(() -> products.getAdapter() != null);
		assertEquals("平安福", ((PlanContextBean) products.getAdapter().getItem(0)).name);

		FragmentActivity again = host(new PlanFragment());
		ListView shown = (ListView) again.findViewById(R.id.plan_listview);
		settleUntil(() -> shown.getAdapter() != null);
		assertEquals("平安人寿", text(again, R.id.company_name_text));
		assertEquals(1, shown.getAdapter().getCount());
	}

	@Test
	public void birthdaysListedByRangeAndOnlyThose() {
		customer("近", 2, null);
		customer("月", 20, null);
		customer("季", 60, null);
		customer("远", 150, null);
		Map<String, Object> other = new HashMap<String, Object>();
		other.put("userid", "999");
		other.put("name", "别人");
		other.put("birthday", LocalDate.now().plusDays(2).withYear(1990).toString());
		server.insert("customer", other);

		BirthdayRemindAct birthdays = Robolectric.buildActivity(BirthdayRemindAct.class).setup().get();
		ExpandableListView list = (ExpandableListView) birthdays.findViewById(R.id.customer_list);
		settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("[[近], [月], [季]]", names(list.getExpandableListAdapter()).toString());
		assertEquals(3 + 3, list.getCount());
	}

	@Test
	public void otherRemindersGroupedByDay() {
		customer("生日", 1, null);
		customer("回访", 100, LocalDate.now().plusDays(3) + " 10:00");
		customer("以后", 100, LocalDate.now().plusDays(9) + " 10:00");

		FragmentActivity host = host(new RemindFragment());
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.customer_list);
		settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 7);
		List<List<String>> groups = names(list.getExpandableListAdapter());
		assertEquals("[[], [生日], [], [回访], [], [], []]", groups.toString());
		assertEquals("明天", list.getExpandableListAdapter().getGroup(1));

		host.findViewById(R.id.remind_header).performClick();
		assertEquals(BirthdayRemindAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** A customer of the user whose birthday is that many days away, with a record due at next. */
	private void customer(String name, int days, String next) {
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("userid", AppContext.userInfo.getId());
		c.put("name", name);
		c.put("status", "2");
		c.put("birthday", LocalDate.now().plusDays(days).withYear(1985).toString());
		Map<String, Object> row = server.insert("customer", c);
		if (next != null) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("customer_id", row.get("id"));
			r.put("next_time", next);
			server.insert("record", r);
		}
	}

	/**
	 * A filled years field shows the product details have loaded; the extra settle() lets any
	 * remaining posted work finish before the test types.
	 */
	private PlanCreateAct openPlan(FragmentActivity host, ListView products, int row) {
		products.performItemClick(null, row, row);
		PlanCreateAct plan = Robolectric.buildActivity(PlanCreateAct.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		settleUntil(() -> text(plan, R.id.tv_plan_years).length() > 0);
		settle();
		return plan;
	}

	/**
	 * commitNow attaches the fragment synchronously, so its views can be looked up as soon as this
	 * returns.
	 */
	private FragmentActivity host(Fragment f) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return host;
	}

	/**
	 * Child names per group, with an empty list for an empty group, so toString() shows every
	 * group's position.
	 */
	private static List<List<String>> names(ExpandableListAdapter a) {
		List<List<String>> groups = new ArrayList<List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			List<String> names = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				names.add(((RemindBean) a.getChild(g, c)).getName());
			}
			groups.add(names);
		}
		return groups;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
