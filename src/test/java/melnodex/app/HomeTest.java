/*
 * Drives Main and its tabs, plus the search, tag, phone import and new customer screens, against
 * the test's server. Customers are added through CustomerRoutes.add or through the screens, tabs
 * are switched with onBottombarClick or a click on the bottom bar, and Main is paused and resumed
 * so it reloads. rows() flattens each list row into the texts it visibly shows, so assertions
 * compare plain lists of strings and do not depend on row classes.
 */
package melnodex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.AboutUsAct;
import melnodex.app.activities.ConvenientlyInputAct;
import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.activities.CustomerSrcSelLstAct;
import melnodex.app.activities.EditUserInfoAct;
import melnodex.app.activities.JoinTeamAct;
import melnodex.app.activities.Main;
import melnodex.app.activities.NewCustomerAct;
import melnodex.app.activities.SearchCustomerAct;
import melnodex.app.activities.SearchExtendsAct;
import melnodex.app.activities.TagContactsAct;
import melnodex.app.activities.TagsAct;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.fragments.ContactsFragment;
import melnodex.app.service.MyMessageReceiver;
import melnodex.app.utils.JsonHelper;
import melnodex.app.widgets.ListViewExt;
import melnodex.stub.AccountRoutes;
import melnodex.stub.CustomerRoutes;
import melnodex.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

	@Test
	public void addedCustomersShowInBothLists() {
		signIn("13800000001");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle();
		Main m = main.get();
		tab(m).getView().findViewById(R.id.contacts_add).performClick();
		Intent add = shadowOf(m).getNextStartedActivity();
		assertEquals(NewCustomerAct.class.getName(), add.getComponent().getClassName());

		NewCustomerAct form = Robolectric.buildActivity(NewCustomerAct.class, add).setup().get();
		type(form, R.id.customer_detail_inputname, "张三");
		type(form, R.id.customer_tel_add_edittxt, "13911112222");
		form.findViewById(R.id.customer_detail_tag2).performClick();
		form.findViewById(R.id.customer_detail_selsex).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		CustomerSrcSelLstAct sel = Robolectric.buildActivity(CustomerSrcSelLstAct.class, pick).setup().get();
		ListView sexes = (ListView) sel.findViewById(R.id.customer_add_listview);
		// The picker's second entry is tapped, and the picker's own result intent is handed back
		// to the form, giving "女".
		sexes.performItemClick(null, 1, 0);
		settle();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		assertEquals("女", ((TextView) form.findViewById(R.id.customer_detail_sex)).getText().toString());
		form.findViewById(R.id.customer_detail_selage).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String birthday = ((TextView) form.findViewById(R.id.customer_detail_age)).getText().toString();
		assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
		form.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertTrue(form.isFinishing());

		Map<String, Object> row = server.find("customer", "name", "张三");
		assertEquals("13911112222", row.get("tels"));
		// tag2 is stored as labels "2", and "女" as sex "2".
		assertEquals("2", row.get("labels"));
		assertEquals("2", row.get("sex"));
		assertEquals(birthday, row.get("birthday"));
		// The form's result carries the new customer's id.
		assertEquals(shadowOf(form).getResultIntent().getStringExtra("customerId"), row.get("id"));
		main.pause().resume();
		settle();
		// The first tab's rows show the name with its label text as well as "新客户".
		assertTrue(rows(list(m, R.id.extend_business_lv)).containsAll(List.of("张三", "老客户", "新客户")));

		m.onBottombarClick(m.findViewById(R.id.statistics_layout));
		settle();
		assertTrue(tab(m) instanceof ContactsFragment);
		tab(m).getView().findViewById(R.id.contacts_add).performClick();
		form = Robolectric.buildActivity(NewCustomerAct.class, shadowOf(m).getNextStartedActivity()).setup().get();
		type(form, R.id.customer_detail_inputname, "艾米");
		form.findViewById(R.id.customer_detail_save).performClick();
		settle();
		main.pause().resume();
		settle();
		List<String> contacts = rows(list(m, R.id.contacts_lv));
		// Contacts are sorted by pinyin, so "艾米" comes before "张三".
		assertTrue(contacts.indexOf("艾米") >= 0 && contacts.indexOf("艾米") < contacts.indexOf("张三"));

		m.onBottombarClick(m.findViewById(R.id.customers_layout));
		settle();
		assertTrue(rows(list(m, R.id.extend_business_lv)).containsAll(List.of("张三", "艾米")));
		// Position 0 of either list is clicked; neither click may start a screen.
		list(m, R.id.extend_business_lv).performItemClick(null, 0, 0);
		m.onBottombarClick(m.findViewById(R.id.statistics_layout));
		settle();
		list(m, R.id.contacts_lv).performItemClick(null, 0, 0);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void contactsLoadTheNextPageInPinyinOrder() {
		UserInfoBean u = signIn("13800000010");
		// 'a' to 'u' adds 21 customers.
		for (char c = 'a'; c <= 'u'; c++) {
			CustomerRoutes.add(server, u.getId(), map("name", "客户" + c));
		}
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		m.findViewById(R.id.statistics_layout).performClick();
		settle();
		ListViewExt lv = (ListViewExt) list(m, R.id.contacts_lv);
		// The first page holds 20 rows, not counting headers and footers.
		assertEquals(20, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// onLoad fetches the next page; 21 customers give 42 texts, two visible per row with the
		// name last, so index 41 is "客户u".
		lv.onLoad();
		settle();
		List<String> names = rows(lv);
		assertEquals(42, names.size());
		assertEquals("客户u", names.get(41));
	}

	@Test
	public void searchScreensFindOneCustomer() throws Exception {
		UserInfoBean u = signIn("13800000002");
		CustomerRoutes.add(server, u.getId(), map("name", "王五", "tels", "13500000000"));
		CustomerRoutes.add(server, u.getId(), map("name", "赵六"));

		SearchCustomerAct s = Robolectric.buildActivity(SearchCustomerAct.class).setup().get();
		// The pinyin "wang" must find "王五" and not "赵六".
		type(s, R.id.search_et, "wang");
		// Real time passes before settle, which the search screen needs before its results appear.
		Thread.sleep(1100);
		settle();
		List<String> found = rows((ListView) s.findViewById(R.id.search_lv));
		assertTrue(found.contains("王五") && !found.contains("赵六"));

		SearchExtendsAct e = Robolectric.buildActivity(SearchExtendsAct.class).setup().get();
		// A phone number prefix finds the same customer on the second search screen.
		type(e, R.id.search_et, "135000");
		Thread.sleep(1100);
		settle();
		found = rows((ListView) e.findViewById(R.id.search_lv));
		assertTrue(found.contains("王五") && !found.contains("赵六"));
	}

	@Test
	public void tagListsItsCustomers() {
		UserInfoBean u = signIn("13800000003");
		CustomerRoutes.add(server, u.getId(), map("name", "钱七", "labels", "1,3"));
		CustomerRoutes.add(server, u.getId(), map("name", "孙八", "labels", "2"));

		TagsAct tags = Robolectric.buildActivity(TagsAct.class).setup().get();
		settle();
		ListView lv = (ListView) tags.findViewById(R.id.tags_lv);
		// Item 2 is "潜在客户"; only "钱七", whose labels contain 3, is listed under it.
		assertEquals(List.of("重要客户", "老客户", "潜在客户"), rows(lv));
		lv.performItemClick(null, 2, 0);
		Intent open = shadowOf(tags).getNextStartedActivity();
		TagContactsAct tagged = Robolectric.buildActivity(TagContactsAct.class, open).setup().get();
		settle();
		assertEquals("潜在客户", ((TextView) tagged.findViewById(R.id.customer_title_text)).getText().toString());
		List<String> shown = rows((ListView) tagged.findViewById(R.id.tag_customer_lv));
		assertTrue(shown.contains("钱七") && !shown.contains("孙八"));
	}

	@Test
	public void importsAContactFromThePhone() {
		UserInfoBean u = signIn("13800000004");
		CustomerRoutes.add(server, u.getId(), map("name", "韩梅梅", "tels", "13900002222"));
		// The phone holds numbers with spaces; the import stores them without spaces, and "韩梅梅",
		// whose number is already a customer, is marked "已导入".
		phoneContacts("李雷", "138 0000 1111", "韩梅梅", "139 0000 2222");

		CustomerAddFromBook book = Robolectric.buildActivity(CustomerAddFromBook.class).setup().get();
		settle();
		ListView lv = (ListView) book.findViewById(R.id.customer_list);
		// Contacts are grouped under their initial letters.
		assertEquals(List.of("H", "韩梅梅", "已导入", "L", "李雷"), rows(lv));
		// the row tapped in the filtered list is the one imported
		((EditText) book.findViewById(R.id.search_edt)).setText("李");
		assertEquals(List.of("L", "李雷"), rows(lv));
		// Position 1 of the filtered list is "李雷", position 0 being the "L" header.
		lv.performItemClick(null, 1, 0);
		book.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
		assertTrue(book.isFinishing());
		Map<String, Object> row = server.find("customer", "name", "李雷");
		assertEquals("13800001111", row.get("tels"));
		assertEquals("L", row.get("firstletter"));
		assertEquals(u.getId(), row.get("userid"));
	}

	@Test
	public void customerWithoutNameIsRefused() {
		signIn("13800000005");
		NewCustomerAct form = Robolectric.buildActivity(NewCustomerAct.class).setup().get();
		type(form, R.id.customer_tel_add_edittxt, "13911113333");
		form.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertEquals("客户姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(server.table("customer").isEmpty());
	}

	@Test
	public void mainLoadsOptionsChecksUpdatesAndOpensQuickNotes() {
		signIn("13800000006");
		// Emptied so the assertion below sees the options that Main itself loads.
		Consts.BOUGHT_ADD_CONSTS = "";
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle();
		Main m = main.get();
		// the policy form's categories are the seven that the policy list lights and counts
		assertEquals("[重疾, 意外, 医疗, 养老, 教育, 身价, 传承]",
				JsonHelper.getList(JsonHelper.getJsonStrByName(Consts.BOUGHT_ADD_CONSTS, "categorys")).toString());
		assertFalse(updateOffered());

		// Once a release row is on the server, resuming Main shows the update dialog.
		server.insert("release", java.util.Collections.singletonMap("version", 2));
		main.pause().resume();
		settle();
		assertTrue(updateOffered());

		m.findViewById(R.id.conveniently_layout).performClick();
		assertEquals(ConvenientlyInputAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teamTabShowsJoinOrTheTeamHomeAndThePushBadge() {
		UserInfoBean u = signIn("13800000007");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle();
		Main m = main.get();
		m.findViewById(R.id.plan_layout).performClick();
		settle();
		View team = tab(m).getView();
		assertEquals(View.VISIBLE, team.findViewById(R.id.team_new_default_layout).getVisibility());
		team.findViewById(R.id.team_default_join_team).performClick();
		assertEquals(JoinTeamAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// The user becomes a leader with one member, a post with a comment and a join request;
		// after the resume the team home replaces the join screen.
		server.find("user", "id", u.getId()).put("is_leader", "1");
		Map<String, Object> member = AccountRoutes.createUser(server, "13800000008", "x");
		member.put("leader_id", u.getId());
		Map<String, Object> post = server.insert("dynamic", map("user_id", u.getId(), "textual", "开单了"));
		server.insert("comment", map("dynamic_id", post.get("id"), "sender_id", member.get("id"), "sender_name", "小李",
				"receive_id", "0", "words", "恭喜", "send_time", StubServer.now()));
		server.insert("team_invite", map("leader_id", u.getId(), "sender_id", "999", "sender_name", "老王",
				"words", "请让我加入", "data_type", "1", "send_time", StubServer.now()));
		main.pause().resume();
		settle();
		assertEquals(View.GONE, team.findViewById(R.id.team_new_default_layout).getVisibility());
		assertEquals(View.VISIBLE, team.findViewById(R.id.team_new_begain_layout).getVisibility());
		assertEquals("请让我加入", ((TextView) team.findViewById(R.id.new_request_content)).getText().toString());
		assertTrue(rows((ListView) team.findViewById(R.id.team_member_lv)).containsAll(List.of("小李", "恭喜")));
		// Resuming also updates is_leader on AppContext.userInfo.
		assertEquals("1", AppContext.userInfo.getIs_leader());

		View badge = m.findViewById(R.id.teams_bg_tip);
		// A push leaves the badge hidden while the team tab is open, shows it while another tab is
		// open, and opening the team tab clears it.
		Intent push = new Intent(MyMessageReceiver.ACTION).putExtra("title", "团队").putExtra("content", "新的申请");
		m.sendBroadcast(push);
		settle();
		assertEquals(View.GONE, badge.getVisibility());
		m.findViewById(R.id.customers_layout).performClick();
		m.sendBroadcast(push);
		settle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		m.findViewById(R.id.plan_layout).performClick();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void meTabShowsTheUserAndLinksToProfileScreens() {
		UserInfoBean u = signIn("13800000009");
		// The real name is saved before Main is built, so the me tab shows it.
		u.setRealname("周经理");
		UserInfoBean.updateUserInfo(u);
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		m.findViewById(R.id.personalInfo_layout).performClick();
		settle();
		View me = tab(m).getView();
		assertEquals("周经理", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
		me.findViewById(R.id.user_info_layout).performClick();
		assertEquals(EditUserInfoAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		me.findViewById(R.id.about_us).performClick();
		assertEquals(AboutUsAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether the update question is on screen. */
	private static boolean updateOffered() {
		// Only an AlertDialog that is still showing and titled "软件更新" counts.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return true;
			}
		}
		return false;
	}


	/** The current tab of Main. */
	private static Fragment tab(Main m) {
		// The tab currently shown in main_container.
		return m.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static ListView list(Main m, int id) {
		return (ListView) tab(m).getView().findViewById(id);
	}

	/** The texts that the list's rows show, as the adapter binds them. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Header and footer rows are skipped; getView with no convertView binds a fresh row for
		// each position.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		// Only visible TextViews are collected, in layout order; ViewGroups are searched whatever
		// their own visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads key, value pairs; LinkedHashMap keeps them in the order given.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
