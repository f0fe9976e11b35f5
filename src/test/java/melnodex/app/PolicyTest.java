/*
 * Drives the policy screens from end to end under Robolectric against the server object from
 * AppTest. Each test signs in as one agent with one customer. It then fills the policy form by
 * opening each picker, input and beneficiary screen the form starts, and hands their results back.
 * Finally it checks the rows the server stores and what the list and detail screens show. Saves
 * and reloads finish later than the click, so each step that waits on the server polls with
 * settleUntil before it asserts. The helpers keep no state of their own and rely on the values the
 * @Before method sets.
 */
package melnodex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.BoughtAddAct;
import melnodex.app.activities.BoughtHelpAct;
import melnodex.app.activities.CompanyAddAct;
import melnodex.app.activities.CustomerBought;
import melnodex.app.activities.InputBoughtItemAct;
import melnodex.app.activities.InputBoughtItemExplanationAct;
import melnodex.app.activities.PolicyListAct;
import melnodex.app.activities.SelectBoughtItemAct;
import melnodex.app.bean.BoughtBean2;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.SelectBoughtItemBean;
import melnodex.app.utils.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PolicyTest extends AppTest {

	@Before
	public void customer() {
		// Runs before each test. The customer row is inserted on the server first and then turned
		// into a CustomerBean by a JSON round trip, so the screens see the id the server gave it.
		signIn("13800000007");
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("userid", AppContext.userInfo.getId());
		c.put("name", "王五");
		c.put("birthday", "1980-05-01");
		AppContext.curCustomer = JsonHelper.jsonToObj(JsonHelper.objToJSON(server.insert("customer", c)), CustomerBean.class);
		// As Main leaves it after its fetch of the option lists.
		Consts.BOUGHT_ADD_CONSTS = "{\"insureds\":[\"本人\",\"配偶\",\"子女\"],\"companys\":[\"中国人寿\",\"平安人寿\"],"
				+ "\"categorys\":[\"重疾\",\"意外\",\"医疗\",\"养老\",\"教育\",\"身价\",\"传承\"],\"fenhongs\":[\"有分红\",\"无分红\"],"
				+ "\"ages\":[\"28\",\"29\",\"30\",\"31\",\"32\",\"33\",\"34\",\"35\",\"36\",\"37\",\"38\",\"39\",\"40\",\"41\",\"42\","
				+ "\"43\",\"44\",\"45\",\"46\",\"47\",\"48\",\"49\",\"50\",\"51\",\"52\",\"53\",\"54\",\"55\",\"56\",\"57\",\"58\"],"
				+ "\"jiaonaqxs\":[\"趸交\",\"10年\",\"20年\"]}";
	}

	@Test
	public void addTwoPoliciesReopenEditAndDeleteOne() throws Exception {
		BoughtAddAct form = Robolectric.buildActivity(BoughtAddAct.class).setup().get();
		// The first save is tried before a name is entered, so the form must refuse it with a
		// toast and the server table must stay empty.
		fill(form, "中国人寿", "重疾", "200000", "张三", "60", "李四", "40");
		form.findViewById(R.id.customer_title_right_text).performClick();
		assertEquals("请填写保险名称", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("bought").isEmpty());
		input(form, R.id.ll_boughtAdd_name, "国寿福");
		save(form);
		// save() waits for the form to finish, so reaching this line means the first policy was
		// accepted.
		assertTrue(form.isFinishing());

		form = Robolectric.buildActivity(BoughtAddAct.class).setup().get();
		fill(form, "平安人寿", "意外", "50000", "张三", "100", null, null);
		input(form, R.id.ll_boughtAdd_name, "平安意外险");
		save(form);
		// The assertions below treat this list as the server's live table: it is checked again
		// after the delete without another call.
		List<Map<String, Object>> rows = server.table("bought");
		assertEquals(2, rows.size());
		// The two beneficiaries are stored as name, space, percent pairs joined by a comma. The
		// age and term come from the two popup picks, which the test expects to land on the last
		// age and the first payment term of the option lists.
		assertEquals("张三 60,李四 40", rows.get(0).get("beneficiary"));
		assertEquals("58", rows.get(0).get("age"));
		assertEquals("趸交", rows.get(0).get("how_long"));

		// The list is opened for the insured "本人", the relation both saved policies were filled
		// with.
		ActivityController<PolicyListAct> list = Robolectric.buildActivity(PolicyListAct.class,
				new Intent(RuntimeEnvironment.getApplication(), PolicyListAct.class).putExtra("who", "本人")).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.policy_list_lv);
		settleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// The total adds both amounts, 200000 + 50000 = 250000. For the two saved types, the test
		// expects policy_list_yiwai to be selected and policy_list_yiliao not.
		assertEquals("250000", text(list.get(), R.id.policy_list_amount_insured));
		assertTrue(list.get().findViewById(R.id.policy_list_yiwai).isSelected());
		assertFalse(list.get().findViewById(R.id.policy_list_yiliao).isSelected());

		// Tapping the first row starts the form in detail mode. The started intent is replayed
		// into a new BoughtAddAct, which shows beneficiaries in a different layout from the stored
		// one.
		lv.performItemClick(null, 0, 0);
		form = Robolectric.buildActivity(BoughtAddAct.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		assertEquals("保单详情", text(form, R.id.customer_title_text));
		assertEquals("国寿福", text(form, R.id.tv_boughtAdd_name));
		assertEquals("张三(60%) 李四(40%)", text(form, R.id.tv_boughtAdd_beneficiary));
		((EditText) form.findViewById(R.id.tv_boughtAdd_amount)).setText("300000");
		// Saving the opened policy updates its row rather than adding one, since a single delete
		// later leaves exactly one row.
		save(form);
		assertTrue(form.isFinishing());

		// The pause and resume let the list reload. The new total is 300000 + 50000 = 350000.
		list.pause().resume();
		settleUntil(() -> text(list.get(), R.id.policy_list_amount_insured).equals("350000"));
		assertEquals("350000", text(list.get(), R.id.policy_list_amount_insured));
		// A long press on position 1 asks for confirmation. Confirming deletes the second policy,
		// leaving only the edited first row with its new amount and unchanged beneficiaries.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, rows.size());
		assertEquals("300000", rows.get(0).get("pc_prices"));
		assertEquals("张三 60,李四 40", rows.get(0).get("beneficiary"));
	}

	@Test
	public void aSaveThatCannotReachTheServerSaysSo() throws Exception {
		BoughtAddAct form = Robolectric.buildActivity(BoughtAddAct.class).setup().get();
		fill(form, "平安人寿", "意外", "50000", "张三", "100", null, null);
		input(form, R.id.ll_boughtAdd_name, "平安意外险");
		// Only the save runs inside offline(), so the toast must report failure, the progress
		// dialog must be closed and the form must stay open for another try.
		offline(() -> {
			form.findViewById(R.id.customer_title_right_text).performClick();
			settleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aSaveThatTheServerRefusesKeepsTheForm() throws Exception {
		BoughtAddAct form = Robolectric.buildActivity(BoughtAddAct.class).setup().get();
		fill(form, "平安人寿", "意外", "50000", "张三", "100", null, null);
		input(form, R.id.ll_boughtAdd_name, "平安意外险");
		// Taking the customer row away makes the server refuse the new policy. The row is put back
		// so the next save succeeds.
		Map<String, Object> customer = server.table("customer").remove(0);
		refused(form);
		server.table("customer").add(customer);
		save(form);
		// The stored row is removed and then reopened as an existing policy, so saving an edit of
		// a policy the server no longer holds must be refused the same way.
		BoughtBean2 saved = JsonHelper.jsonToObj(JsonHelper.objToJSON(server.table("bought").remove(0)), BoughtBean2.class);
		refused(Robolectric.buildActivity(BoughtAddAct.class, new Intent().putExtra("info", saved)).setup().get());
	}

	@Test
	public void helpPageAndCompanyFormComeFromTheServer() throws Exception {
		BoughtHelpAct help = Robolectric.buildActivity(BoughtHelpAct.class).setup().get();
		String url = shadowOf((WebView) help.findViewById(R.id.bought_help_wv)).getLastLoadedUrl();
		// The help page is served from the server's root without the jxv301/ path, and it is
		// fetched over HTTP to check its content.
		assertTrue(url.startsWith(server.address().replace("jxv301/", "")));
		assertTrue(fetch(url, null).contains("保单使用帮助"));

		CompanyAddAct company = Robolectric.buildActivity(CompanyAddAct.class).setup().get();
		url = shadowOf((WebView) company.findViewById(R.id.wv_add_company)).getLastLoadedUrl();
		// The company page carries a form, and posting a name through it must add that company row
		// on the server.
		assertTrue(fetch(url, null).contains("<form"));
		assertTrue(fetch(url, "name=%E6%96%B0%E5%8D%8E%E4%BF%9D%E9%99%A9").contains("已添加：新华保险"));
		assertEquals("新华保险", server.table("company").get(0).get("name"));
	}

	@Test
	public void historyFormAddsAndRemovesRows() {
		CustomerBought history = Robolectric.buildActivity(CustomerBought.class).setup().get();
		LinearLayout rows = (LinearLayout) history.findViewById(R.id.customer_insuran_history_lyout);
		// The rows are counted first, since the screen may start with rows of its own.
		int empty = rows.getChildCount();
		history.findViewById(R.id.customer_tel_add_layout).performClick();
		assertEquals(empty + 1, rows.getChildCount());
		rows.findViewById(R.id.customer_delete_tel_btn).performClick();
		// The removal is awaited with settle(), so it may be posted rather than done inside the
		// click.
		settle();
		assertEquals(empty, rows.getChildCount());
	}

	/** Fills every field of the policy form but its name, through the screens the rows open. */
	private void fill(BoughtAddAct form, String company, String type, String amount, String... beneficiaries) {
		// Each exchange is completed before the next row is tapped, so the next started intent the
		// shadow hands out belongs to the row just tapped.
		select(form, R.id.ll_boughtAdd_person, "本人");
		form.findViewById(R.id.ll_boughtAdd_age).performClick();
		pickInPopup();
		select(form, R.id.ll_boughtAdd_com, company);
		select(form, R.id.ll_boughtAdd_type, type);
		((EditText) form.findViewById(R.id.tv_boughtAdd_amount)).setText(amount);
		((EditText) form.findViewById(R.id.tv_boughtAdd_expense)).setText("3000");
		form.findViewById(R.id.ll_boughtAdd_term).performClick();
		pickInPopup();
		select(form, R.id.ll_boughtAdd_bonus, "有分红");
		input(form, R.id.ll_boughtAdd_explanation, "身故赔付保额");

		form.findViewById(R.id.ll_boughtAdd_beneficiary).performClick();
		IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
		Activity editor = Robolectric.buildActivity(InputBoughtItemExplanationAct.class, next.intent).setup().get();
		ViewGroup rows = (ViewGroup) editor.findViewById(R.id.explanation_lv);
		// Beneficiaries come in name and percent pairs, and a null name ends the list. So ("张三",
		// "100", null, null) gives one row, while two full pairs give two rows. Rows after the
		// first are made with the add button, and i / 2 is the row for each pair.
		for (int i = 0; i < beneficiaries.length && beneficiaries[i] != null; i += 2) {
			if (i > 0) {
				button(editor, "添加受益人").performClick();
			}
			View row = rows.getChildAt(i / 2);
			EditText who = (EditText) row.findViewById(R.id.explanation_item_person_tv);
			// The name field gets focus before its text is set, as a user's tap would give it.
			who.requestFocus();
			who.setText(beneficiaries[i]);
			((EditText) row.findViewById(R.id.explanation_item_percent_et)).setText(beneficiaries[i + 1]);
		}
		editor.findViewById(R.id.customer_title_right_text).performClick();
		answer(form, next, editor);
	}

	/** Taps a row that opens the choice screen and taps the choice there. */
	private void select(Activity form, int row, String choice) {
		form.findViewById(row).performClick();
		IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(SelectBoughtItemAct.class, next.intent).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.select_bought_item_lv);
		// Every item whose content equals the choice is clicked. If none matches, the picker stays
		// open and answer() fails on its finishing check.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (choice.equals(((SelectBoughtItemBean) lv.getAdapter().getItem(i)).getContent())) {
				lv.performItemClick(null, i, i);
			}
		}
		answer(form, next, picker);
	}

	/** Taps a row that opens the text input screen, types and saves there. */
	private void input(Activity form, int row, String text) {
		form.findViewById(row).performClick();
		IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
		Activity in = Robolectric.buildActivity(InputBoughtItemAct.class, next.intent).setup().get();
		((EditText) in.findViewById(R.id.input_bought_item_tv)).setText(text);
		// The title bar's right text is the save control here, as on the form.
		in.findViewById(R.id.customer_title_right_text).performClick();
		answer(form, next, in);
	}

	private void answer(Activity form, IntentForResult request, Activity done) {
		// The result reaches the form's onActivityResult, keyed by the request intent the form
		// started. A child that did not accept its input is not finishing, so the test fails at
		// this point.
		assertTrue(done.isFinishing());
		shadowOf(form).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Lifts a finger on the picker of the popup that a row opened, which takes its selection. */
	private void pickInPopup() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The popup is the newest window, so it is the last view in the window list.
		View popup = windows.get(windows.size() - 1);
		View picker = popup.findViewById(R.id.pv_choose);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot and instant make a plain tap. The confirm button is
		// pressed after it.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		popup.findViewById(R.id.btn_confirm).performClick();
	}

	private void refused(Activity form) {
		// The toast shadow is reset first, so a failure toast from an earlier step cannot satisfy
		// the wait.
		ShadowToast.reset();
		form.findViewById(R.id.customer_title_right_text).performClick();
		settleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	private void save(Activity form) {
		// Waits until the form finishes, which these tests take as the server having accepted the
		// save.
		form.findViewById(R.id.customer_title_right_text).performClick();
		settleUntil(form::isFinishing);
	}

	/** Settles until the condition holds (the server's replies may take a while on a busy host). */

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Button button(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole view tree of the window for views with this label and takes the first
		// one. It throws if none is found.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	/** GETs a page, or POSTs the form when one is given. */
	static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace("\n", "")).openConnection();
		if (form != null) {
			// Enabling output makes HttpURLConnection send a POST instead of a GET, and the body
			// goes out as UTF-8 bytes.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getInputStream();
		// The reply is read whole and decoded as UTF-8, whatever the server declares.
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return page;
	}
}
