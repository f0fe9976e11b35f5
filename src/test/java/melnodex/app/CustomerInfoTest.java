/*
 * Drives the customer profile screens and their editors under Robolectric against the test's
 * server. Each test seeds a customer row with seed, which also makes that row
 * AppContext.curCustomer. It then opens a screen with open, clicks through it and checks both the
 * views and the stored row; later changes are read straight from the map seed returned. Pickers
 * started by a screen are never run: their answer is handed back through receiveResult with a
 * "SELECT_RESULT" extra. After an editor saves, the profile's controller is paused and resumed so
 * the profile reloads before its views are checked.
 */
package melnodex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.ConsummateInfoAct;
import melnodex.app.activities.CustomerAddAct;
import melnodex.app.activities.CustomerAllAct;
import melnodex.app.activities.CustomerDetailInfoAct;
import melnodex.app.activities.CustomerDetailInfoV3Act;
import melnodex.app.activities.CustomerEditInfo;
import melnodex.app.activities.CustomerHomeInfo;
import melnodex.app.activities.CustomerInfoAct;
import melnodex.app.activities.CustomerNotesAct;
import melnodex.app.activities.EditFamilyAct;
import melnodex.app.activities.EditPropertyAct;
import melnodex.app.activities.SearchCustomerAct;
import melnodex.app.activities.StatisticsAct;
import melnodex.app.adapter.CustomerDetialAdapter.DetialItemKeyValue;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerInfoTest extends AppTest {

	/**
	 * Signed in by the first seed call of a test and reused by later calls, so every customer
	 * seeded in one test has the same userid; deleteRemovesTheCustomerAndItsRecords counts on this
	 * when it queries by userid.
	 */
	private UserInfoBean user;

	/** A customer of the signed-in user, stored as the customer lists leave it, and made current. */
	private Map<String, Object> seed(Object... kv) {
		// Only the first call signs in "agent1"; later calls in the same test keep that user.
		if (user == null) {
			user = signIn("agent1");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userid", user.getId());
		row.put("name", "张三");
		row.put("tels", "13800000001,13900000002");
		// These six keys are stored as empty strings unless a kv pair below overrides them, e.g.
		// seed("sex", "2") replaces the blank sex.
		for (String unset : new String[] { "sex", "source", "salary", "child_num", "oldman_num", "office_area" }) {
			row.put(unset, "");
		}
		// kv is read as key, value pairs; an odd length throws ArrayIndexOutOfBoundsException on
		// the last key, and a non-String key throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			row.put((String) kv[i], kv[i + 1]);
		}
		// insert returns the stored row, so the caller gets server-filled fields such as "id",
		// which the delete tests use.
		row = server.insert("customer", row);
		// The map goes through JSON to become the CustomerBean that the screens read; when a test
		// seeds twice, the second customer is the current one.
		AppContext.curCustomer = JsonHelper.jsonToObj(JsonHelper.objToJSON(row), CustomerBean.class);
		return row;
	}

	private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume; settle() then runs before
		// the caller inspects it.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c;
	}

	/** Clicks the nearest view around v that takes clicks (the sections with an XML onClick). */
	private static void clickSection(View v) {
		// Climbs parents until one has a click listener; if no ancestor has one, the loop ends in
		// an exception instead of a click.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The popup that the screen showed last. */
	private static View pop() {
		// Reads the latest popup of the whole application, so it must be called right after the
		// click that showed the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The next screen the activity started, as Android would start it. */
	private static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be read once; the class check fails the test on a wrong target.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static List<DetialItemKeyValue> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.customer_list);
		List<DetialItemKeyValue> out = new java.util.ArrayList<DetialItemKeyValue>();
		// Starts after the header views, so index 0 of the result is the first data item.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add((DetialItemKeyValue) lv.getAdapter().getItem(i));
		}
		return out;
	}

	@Test
	public void profileShowsTheCustomerAndCallsOrTexts() {
		// The seeded values drive the profile assertions below: sex "2" shows the sex icon, labels
		// "1,3" show as "重要客户，潜在客户" and married "1" shows as "已婚".
		seed("sex", "2", "labels", "1,3", "married", "1", "email", "z@example.com", "birthday", "1990-01-01");
		CustomerInfoAct a = open(CustomerInfoAct.class, null).get();
		assertEquals("张三", text(a, R.id.customer_info_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.customer_info_sex).getVisibility());
		assertEquals("重要客户，潜在客户", text(a, R.id.customer_info_mark));
		assertEquals("已婚", text(a, R.id.customer_home_info));
		assertEquals("z@example.com", text(a, R.id.customer_info_email));
		assertEquals(View.GONE, a.findViewById(R.id.customer_info_identity_layout).getVisibility());
		// The tel view shows the second number in tels, while the call below dials the first.
		assertEquals("13900000002", text(a, R.id.tel));

		// The phone section opens a popup; its first button starts ACTION_CALL on the first number
		// of tels.
		a.findViewById(R.id.customer_info_tel).performClick();
		pop().findViewById(R.id.team_more_btn1).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		// The tel view opens a popup too; its second button starts ACTION_SENDTO with an smsto URI
		// for the second number.
		a.findViewById(R.id.tel).performClick();
		pop().findViewById(R.id.team_more_btn2)
				.performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
	}

	@Test
	public void theBackKeyOnTheProfileOpenedFromTheRecordsKeepsTheCustomer() {
		seed();
		// The records screen is opened with "fromExtend" true, and the profile is started from it
		// with the intent it actually sent.
		ActivityController<CustomerNotesAct> notes = open(CustomerNotesAct.class, new Intent().putExtra("fromExtend", true));
		notes.get().findViewById(R.id.customer_notes_personal).performClick();
		CustomerInfoAct info = open(CustomerInfoAct.class, next(notes.get(), CustomerInfoAct.class)).get();
		// The back key is pressed on the profile, then the records screen is resumed; the current
		// customer must still be the seeded one afterwards.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		notes.pause().resume();
		settle();
		assertEquals("张三", AppContext.curCustomer.getName());
	}

	@Test
	public void theFamilyScreenOpensOnACustomerWithoutCounts() {
		// With these three flags at "3" and child_num and oldman_num blank from seed, the screen
		// must still open and keep both count rows hidden.
		seed("married", "3", "is_child", "3", "is_parent", "3");
		CustomerHomeInfo home = open(CustomerHomeInfo.class, null).get();
		assertEquals(View.GONE, home.findViewById(R.id.child_num_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.parent_num_layout).getVisibility());
	}

	@Test
	public void editTwoFieldsAndSeeThemAfterReload() {
		Map<String, Object> row = seed("company", "甲公司", "sex", "3");
		ActivityController<CustomerInfoAct> info = open(CustomerInfoAct.class, null);
		// sex "3" hides the icon; picking index 0 below makes it visible after the reload.
		assertEquals(View.GONE, info.get().findViewById(R.id.customer_info_sex).getVisibility());
		clickSection(info.get().findViewById(R.id.customer_info_name));
		CustomerDetailInfoV3Act edit = open(CustomerDetailInfoV3Act.class, next(info.get(), CustomerDetailInfoV3Act.class)).get();
		assertEquals("甲公司", text(edit, R.id.customer_detail_company));
		type(edit, R.id.customer_detail_inputname, "李四");
		type(edit, R.id.customer_detail_company, "乙公司");
		// The sex picker is not run; index 0 is handed straight back as its result.
		edit.findViewById(R.id.customer_detail_selsex).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SELECT_RESULT", 0));
		// tag2 is what later makes the profile mark read "老客户".
		edit.findViewById(R.id.customer_detail_tag2).performClick();
		edit.findViewById(R.id.customer_detail_selage).performClick();
		// The positive button accepts whatever date the picker shows, and idle() runs posted work
		// so the field is filled; the test then checks only the yyyy-MM-dd shape and expects the
		// same string on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String birthday = text(edit, R.id.customer_detail_age);
		assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
		edit.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertTrue(edit.isFinishing());
		assertEquals("李四", row.get("name"));
		// This screen leaves tels untouched, so the seeded numbers stay as they were.
		assertEquals("13800000001,13900000002", row.get("tels"));
		assertEquals(birthday, row.get("birthday"));

		// Resuming the profile makes it read the customer again, so the edits show on it.
		info.pause().resume();
		settle();
		assertEquals("李四", text(info.get(), R.id.customer_info_name));
		assertEquals("乙公司", text(info.get(), R.id.customer_info_company));
		assertEquals("老客户", text(info.get(), R.id.customer_info_mark));
		assertEquals(View.VISIBLE, info.get().findViewById(R.id.customer_info_sex).getVisibility());
	}

	@Test
	public void anEmptyNameOrAGoneCustomerIsRefused() {
		Map<String, Object> row = seed();
		CustomerInfoAct info = open(CustomerInfoAct.class, null).get();
		// Calls the click handler directly with a null view rather than going through
		// clickSection.
		info.customerInfoClick(null);
		CustomerDetailInfoV3Act edit = open(CustomerDetailInfoV3Act.class, next(info, CustomerDetailInfoV3Act.class)).get();
		// A single space is refused just like an empty name: the screen stays open, shows the
		// toast and leaves the row's name unchanged.
		type(edit, R.id.customer_detail_inputname, " ");
		edit.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertFalse(edit.isFinishing());
		assertEquals("客户姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", row.get("name"));

		// With the row gone from the server, a valid name is refused with "客户不存在" and the screen
		// stays open.
		server.table("customer").remove(row);
		type(edit, R.id.customer_detail_inputname, "李四");
		edit.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertFalse(edit.isFinishing());
		assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheCustomerAndItsRecords() {
		// Two customers for one user; the second seed becomes current, so it is the one deleted
		// and keep must survive.
		Map<String, Object> keep = seed("name", "王五");
		Map<String, Object> row = seed();
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("customer_id", row.get("id"));
		// A record linked by customer_id, which the delete must remove as well.
		server.insert("record", record);
		CustomerInfoAct a = open(CustomerInfoAct.class, null).get();
		a.findViewById(R.id.customer_info_more).performClick();
		pop().findViewById(R.id.customer_more_delete)
				.performClick();
		settle();
		assertTrue(a.isFinishing());
		assertNull(server.find("customer", "id", row.get("id")));
		// Exactly one of the user's customers remains, and it is the untouched keep row.
		assertEquals(1, server.where("customer", "userid", user.getId()).size());
		assertEquals(keep, server.table("customer").get(0));
		assertTrue(server.table("record").isEmpty());
	}

	@Test
	public void editTheFamilyAndSeeItOnTheProfile() {
		Map<String, Object> row = seed();
		ActivityController<CustomerInfoAct> info = open(CustomerInfoAct.class, null);
		// The family member section is hidden while the customer has no family.
		assertEquals(View.GONE, info.get().findViewById(R.id.customer_home_member_layout).getVisibility());
		info.get().familyClick(null);
		EditFamilyAct fam = open(EditFamilyAct.class, next(info.get(), EditFamilyAct.class)).get();
		type(fam, R.id.customer_home_address, "长安街1号");
		fam.findViewById(R.id.customer_home_selmarried).performClick();
		shadowOf(fam).receiveResult(shadowOf(fam).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SELECT_RESULT", 1));
		fam.findViewById(R.id.customer_tel_add_layout).performClick();
		Intent pick = shadowOf(fam).getNextStartedActivity();
		// The relation choices come from the picker's "LIST_SRC" extra, and the index of "父亲" is
		// sent back, so the test does not rely on the list's order.
		String[] types = pick.getStringArrayExtra("LIST_SRC");
		shadowOf(fam).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("SELECT_RESULT", java.util.Arrays.asList(types).indexOf("父亲")));
		type(fam, R.id.customer_home_member_name, "张父");
		fam.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertTrue(fam.isFinishing());
		assertEquals("1", row.get("married"));

		info.pause().resume();
		settle();
		assertEquals("已婚", text(info.get(), R.id.customer_home_info));
		assertEquals("长安街1号", text(info.get(), R.id.customer_home_address));
		// A father and no children shows as "无子女，有老人".
		assertEquals("无子女，有老人", text(info.get(), R.id.customer_home_member));
		assertEquals("张父", AppContext.curCustomer.getFamilys().get(0).getName());
		// The saved member comes back on curCustomer after the reload, with data_type 3 for the
		// father picked above.
		assertEquals(3, AppContext.curCustomer.getFamilys().get(0).getData_type());
	}

	@Test
	public void editThePropertiesAndSeeThemOnTheProfile() {
		seed();
		ActivityController<CustomerInfoAct> info = open(CustomerInfoAct.class, null);
		info.get().propertyClick(null);
		EditPropertyAct prop = open(EditPropertyAct.class, next(info.get(), EditPropertyAct.class)).get();
		prop.findViewById(R.id.customer_property_layout).performClick();
		shadowOf(prop).receiveResult(shadowOf(prop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SELECT_RESULT", "1,2"));
		assertEquals("自有物业,贷款置业", text(prop, R.id.customer_property_txt));
		type(prop, R.id.customer_property_remark, "两套房");
		prop.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertTrue(prop.isFinishing());

		info.pause().resume();
		settle();
		assertEquals("自有物业、贷款置业", text(info.get(), R.id.customer_property_info));
		assertEquals("两套房", text(info.get(), R.id.customer_property_remark));
	}

	@Test
	public void theFourTabsShowTheCustomerAndSaveTheComment() {
		Map<String, Object> row = seed("sex", "1", "home_address", "长安街1号", "comments", "老朋友");
		open(CustomerInfoAct.class, null);
		CustomerDetailInfoAct a = open(CustomerDetailInfoAct.class, null).get();
		List<DetialItemKeyValue> details = rows(a);
		// Row order on the first tab: index 0 is the name, 1 the first phone number, 4 the sex.
		assertEquals("姓名", details.get(0).key);
		assertEquals("张三", details.get(0).value);
		assertEquals("13800000001", details.get(1).value);
		assertEquals("性别", details.get(4).key);
		assertEquals("男", details.get(4).value);

		a.findViewById(R.id.family_info_btn).performClick();
		settle();
		// After the family tab is clicked it is fragment 1; the second rows overload reads that
		// fragment's own list.
		assertEquals("长安街1号", rows(a.getSupportFragmentManager().getFragments().get(1).getView()).get(0).value);

		a.findViewById(R.id.beyond_info_btn).performClick();
		settle();
		View beyond = a.getSupportFragmentManager().getFragments().get(2).getView();
		assertEquals(View.VISIBLE, beyond.findViewById(R.id.layout_bought).getVisibility());
		assertEquals("您未有任何保单", ((TextView) beyond.findViewById(R.id.customer_bought_tv)).getText().toString());
		// The title's right text is hidden on this tab; on the comment tab it is the save button.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.customer_title_right_text).getVisibility());

		a.findViewById(R.id.comment_info_btn).performClick();
		settle();
		assertEquals("老朋友", text(a, R.id.customer_comment_edt));
		type(a, R.id.customer_comment_edt, "爱打高尔夫");
		// Saving the comment finishes the screen and writes "comments" on the row.
		a.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		assertTrue(a.isFinishing());
		assertEquals("爱打高尔夫", row.get("comments"));
	}

	/**
	 * Same as rows(Activity) but for a fragment's view, whose list has the same id.
	 */
	private static List<DetialItemKeyValue> rows(View fragmentView) {
		ListView lv = (ListView) fragmentView.findViewById(R.id.customer_list);
		List<DetialItemKeyValue> out = new java.util.ArrayList<DetialItemKeyValue>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add((DetialItemKeyValue) lv.getAdapter().getItem(i));
		}
		return out;
	}

	@Test
	public void theOlderEditScreensSaveThroughCustomerEditcustomer() {
		// source "3" shows as "转介绍" in the older editor.
		Map<String, Object> row = seed("source", "3", "introducer", "老王", "sex", "1");
		open(CustomerInfoAct.class, null);
		CustomerDetailInfoAct tabs = open(CustomerDetailInfoAct.class, null).get();
		tabs.findViewById(R.id.customer_title_right_text).performClick();
		CustomerEditInfo edit = open(CustomerEditInfo.class, next(tabs, CustomerEditInfo.class)).get();
		assertEquals("转介绍", text(edit, R.id.customer_src_txt));
		type(edit, R.id.introduce_person, "老李");
		assertEquals("男", text(edit, R.id.sex));
		edit.findViewById(R.id.sex_select).performClick();
		Intent sex = shadowOf(edit).getNextStartedActivity();
		// The picker is started with the current choice: sex "1" is SELECT_INDEX 0. Answering
		// index 1 shows "女" and stores "2", so the stored sex is the index plus one.
		assertEquals(0, sex.getIntExtra("SELECT_INDEX", -1));
		shadowOf(edit).receiveResult(sex, Activity.RESULT_OK, new Intent().putExtra("SELECT_RESULT", 1));
		assertEquals("女", text(edit, R.id.sex));
		type(edit, R.id.qq, "12345");
		type(edit, R.id.customer_company, "丙公司");
		edit.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		assertEquals("12345", row.get("qq"));
		assertEquals("2", row.get("sex"));
		assertEquals("丙公司", row.get("company"));
		assertEquals("老李", row.get("introducer"));

		// On the family tab, the same title text opens the older family editor.
		tabs.findViewById(R.id.family_info_btn).performClick();
		tabs.findViewById(R.id.customer_title_right_text).performClick();
		CustomerHomeInfo home = open(CustomerHomeInfo.class, next(tabs, CustomerHomeInfo.class)).get();
		type(home, R.id.area, "东城区");
		home.findViewById(R.id.customer_tel_add_layout).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECT_RESULT",
				java.util.Arrays.asList(pick.getStringArrayExtra("LIST_SRC")).indexOf("女儿")));
		type(home, R.id.customer_home_member_name, "小美");
		home.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		assertTrue(home.isFinishing());
		assertEquals("东城区", row.get("home_area"));
		assertEquals("小美", AppContext.curCustomer.getFamilys().get(0).getName());
		// The daughter picked above is saved with data_type 8.
		assertEquals(8, AppContext.curCustomer.getFamilys().get(0).getData_type());
	}

	@Test
	public void theCompleteInfoHubOpensItsScreensAndDeletes() {
		Map<String, Object> row = seed();
		open(CustomerInfoAct.class, null);
		ConsummateInfoAct hub = open(ConsummateInfoAct.class, null).get();
		// The hub hides the title's right text.
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.customer_title_right_text).getVisibility());
		hub.findViewById(R.id.customer_home_info).performClick();
		next(hub, CustomerHomeInfo.class);
		hub.findViewById(R.id.delete_layout).performClick();
		// Deleting needs the confirmation dialog's positive button; the hub then finishes and the
		// row is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(hub.isFinishing());
		assertNull(server.find("customer", "id", row.get("id")));
	}

	@Test
	public void theAllCustomersScreenAddsAndSearches() throws Exception {
		seed();
		CustomerAllAct all = open(CustomerAllAct.class, null).get();
		// The search field does not take input here; a click starts the search screen.
		all.findViewById(R.id.search_edt).performClick();
		next(all, SearchCustomerAct.class);
		all.findViewById(R.id.customer_add_btn).performClick();
		CustomerAddAct add = open(CustomerAddAct.class, next(all, CustomerAddAct.class)).get();
		assertEquals("客户来源      缘故", text(add, R.id.customer_base_txt));
		// With no name, saving shows an alert and the screen stays open.
		add.findViewById(R.id.customer_title_right_text).performClick();
		assertFalse(add.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(add, R.id.customer_name, "赵六");
		add.findViewById(R.id.customer_src_select).performClick();
		// Source index 2 is picked, and the introducer field is then filled.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SELECT_RESULT", 2));
		type(add, R.id.introduce_person, "老王");
		// Inside offline the save must fail: settleUntil waits for the "保存失败" dialog, and the
		// screen stays open; the next save, outside offline, succeeds.
		offline(() -> {
			add.findViewById(R.id.customer_title_right_text).performClick();
			settleUntil(() -> "保存失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		});
		assertFalse(add.isFinishing());
		assertEquals("保存失败", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		add.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		assertTrue(add.isFinishing());
		assertEquals("老王", server.find("customer", "name", "赵六").get("introducer"));
	}

	@Test
	public void theStatisticsPageCountsTheUsersCustomersByStatus() throws Exception {
		// Two customers with status "6" and one without: the page must show 3 in all, 2 under "成交"
		// and 1 under "新客户".
		seed("status", "6");
		seed("status", "6");
		seed();
		StatisticsAct a = open(StatisticsAct.class, null).get();
		String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.statistics_webview)).getLastLoadedUrl();
		// The web view only records the URL it loaded, so the test fetches that URL itself to
		// check the page's content.
		assertEquals(server.address() + "statistics.html?userid=" + user.getId(), url);
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page, page.contains("客户总数：3"));
		assertTrue(page, page.contains("<td>成交</td><td>2</td>"));
		assertTrue(page, page.contains("<td>新客户</td><td>1</td>"));
	}
}
