/*
 * Screen tests of the account flows run against the stub server that AppTest starts. Each test
 * seeds server rows, starts a screen, types into views by id and clicks, then follows the intents
 * each screen starts and checks server rows, dialogs, toasts and data kept on the device. The
 * static helpers take the AppTest so other test classes can use them, and the instance overloads
 * pass this. Server replies arrive on other threads, so every check that depends on a reply waits
 * in settle or settleUntil first.
 */
package melnodex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.LocalCloudPushService;

import melnodex.app.activities.*;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.Md5Helper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ViewFlow;
import melnodex.stub.AccountRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up, passwords, email and the first-run guide. */
public class AccountTest extends AppTest {
	static final String TEL = "13800000001";

	/** The screen that an activity started next: only checked, not started (HomeTest opens Main). */
	static Intent started(AppTest t, Activity from, Class<?> expected) {
		// A screen often starts the next one only after a server reply, so this waits for the
		// intent to be queued; getNextStartedActivity then removes it, so a second call sees the
		// following one.
		t.settleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		// Only the target class is compared, not the extras.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The activity that a screen started next, started in turn. */
	static <T extends Activity> T next(AppTest t, Activity from, Class<T> expected) {
		// The next activity gets the very intent the app sent, extras included.
		return start(expected, started(t, from, expected));
	}

	Intent started(Activity from, Class<?> expected) {
		return started(this, from, expected);
	}

	<T extends Activity> T next(Activity from, Class<T> expected) {
		return next(this, from, expected);
	}

	void awaitDialog(String text) {
		// settleUntil gives up quietly after 20 settles; the assert after it turns a timeout into
		// a failure that shows both texts.
		settleUntil(() -> text.equals(dialogText()));
		assertEquals(text, dialogText());
	}

	static <T extends Activity> T start(Class<T> cls, Intent i) {
		// setup drives the activity through creation to resumed and visible, so its views exist
		// and its onCreate work has run.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/**
	 * Sets the text directly, as a paste would, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a click that would do
		// nothing fails the test.
		assertTrue(a.findViewById(id).performClick());
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static String str(int id) {
		// Reading the app's own string resources keeps these checks in step with its texts.
		return AppContext.getInstance().getString(id);
	}

	static Map<String, Object> user(String tel) {
		return server.find("user", "username", tel);
	}

	String code(String tel) {
		// The test reads the code the server stored for the number instead of receiving a message.
		return (String) server.find("verifycode", "username", tel).get("code");
	}

	/** The server's copy of a field of the user, once it holds the value. */
	void awaitField(String tel, String field, Object value) {
		// Same wait-then-assert pattern as awaitDialog, applied to the server's row for the user.
		settleUntil(() -> value.equals(user(tel).get(field)));
		assertEquals(value, user(tel).get(field));
	}

	@Test
	public void loginBindsPushSyncsNotesAndOpensMain() {
		// The server stores the same hash the app sends, so later checks compare hashes, not plain
		// text.
		Map<String, Object> u = AccountRoutes.createUser(server, TEL, Md5Helper.generatePassword("secret1"));
		server.insert("note", Map.of("user_id", u.get("id"), "data_type", "3", "textual", "明天回访"));
		LoginAct a = start(LoginAct.class);
		type(a, R.id.login_username_edt, TEL);
		type(a, R.id.login_password_edt, "secret1");
		click(a, R.id.login_button);

		// Main is only checked, not started.
		started(a, Main.class);
		assertEquals(TEL, LocalCloudPushService.boundAccount());
		assertEquals(u.get("id"), UserInfoBean.getUserInfo().getId());
		assertEquals("明天回访", DatabaseInstance.getInstance().getFastRecord().get(0).getTextual());
		// Login leaves the user name in shared preferences under USER_NAME.
		assertEquals(TEL, SharedPreferenceUtils.getSharedPreferenceStringValue("USER_NAME"));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() {
		AccountRoutes.createUser(server, TEL, Md5Helper.generatePassword("secret1"));
		LoginAct a = start(LoginAct.class);
		// Empty fields are refused on the device, so the dialog is there with no settle; the wrong
		// password needs the server's reply, hence awaitDialog.
		click(a, R.id.login_button);
		assertEquals(str(R.string.isempty), dialogText());

		type(a, R.id.login_username_edt, TEL);
		type(a, R.id.login_password_edt, "wrong1");
		click(a, R.id.login_button);
		awaitDialog("用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void firstLoginSetsPasswordThenNameBeforeMain() {
		Map<String, Object> u = AccountRoutes.createUser(server, TEL, Md5Helper.generatePassword("initial"));
		// The row is the server's own map: this change alters what login returns, and later reads
		// of u see what the app changed, as the asserts on u rely on. A value of 0 sends the user
		// through the password screen first.
		u.put("is_modify_password", 0);
		LoginAct login = start(LoginAct.class);
		type(login, R.id.login_username_edt, TEL);
		type(login, R.id.login_password_edt, "initial");
		click(login, R.id.login_button);

		ModifyBetaPasswordAct beta = next(login, ModifyBetaPasswordAct.class);
		type(beta, R.id.modify_new_password, "better1");
		type(beta, R.id.modify_repeat, "better1");
		click(beta, R.id.confirm);
		CompleteInfoAct complete = next(beta, CompleteInfoAct.class);
		assertEquals(Md5Helper.generatePassword("better1"), u.get("password"));
		assertEquals(1, u.get("is_modify_password"));

		// A name of spaces only is refused; the settle then shows nothing reached the server, as
		// realname stays empty.
		type(complete, R.id.complete_personal_info_et, "  ");
		click(complete, R.id.complete_personal_info_btn);
		assertEquals(str(R.string.no_name), dialogText());
		settle();
		assertEquals("", u.get("realname"));

		type(complete, R.id.complete_personal_info_et, "王芳");
		click(complete, R.id.complete_personal_info_btn);
		started(complete, Main.class);
		assertEquals("王芳", u.get("realname"));
	}

	@Test
	public void signUpVerifiesTheCodeCreatesTheUserAndNamesIt() {
		RegistAct regist = start(RegistAct.class);
		type(regist, R.id.tel_edit_text, TEL);
		// The handler is an onClick method taking a View, so it is called directly with null.
		regist.nextClick(null);

		RegistVerifyNumberAct verify = next(regist, RegistVerifyNumberAct.class);
		assertEquals(TEL, ((TextView) verify.findViewById(R.id.input_tel_number_txt)).getText().toString());
		// A wrong code is tried first and must be refused before the real one is typed.
		type(verify, R.id.verify_editText, "000000");
		click(verify, R.id.next_btn);
		assertEquals(str(R.string.verify_code_error), dialogText());
		type(verify, R.id.verify_editText, code(TEL));
		click(verify, R.id.next_btn);

		CreatePasswordAct create = next(verify, CreatePasswordAct.class);
		type(create, R.id.password_edit, "abc");
		type(create, R.id.password_again_edit, "abc");
		create.registUser(null);
		assertEquals(str(R.string.password_2short), dialogText());
		type(create, R.id.password_edit, "secret1");
		type(create, R.id.password_again_edit, "secret1");
		create.registUser(null);

		CompletePersonalInfoAct name = next(create, CompletePersonalInfoAct.class);
		assertEquals(Md5Helper.generatePassword("secret1"), user(TEL).get("password"));
		name.nextClick(null);
		assertEquals(str(R.string.name_not_null), dialogText());
		type(name, R.id.complete_personal_info_et, "李雷");
		name.nextClick(null);
		started(name, Main.class);
		assertEquals("李雷", user(TEL).get("realname"));
		assertEquals("李雷", UserInfoBean.getUserInfo().getRealname());
	}

	@Test
	public void signUpRefusesABadNumberAndRecoveryAnUnknownOne() {
		RegistAct regist = start(RegistAct.class);
		type(regist, R.id.tel_edit_text, "12345");
		regist.nextClick(null);
		assertEquals(str(R.string.tel_number_illegal), dialogText());

		// The IS_GET_BACK_PW extra switches the screen to recovery, where an unknown number is
		// refused from the server's reply.
		regist = start(RegistAct.class, new Intent().putExtra("IS_GET_BACK_PW", 1));
		type(regist, R.id.tel_edit_text, TEL);
		regist.nextClick(null);
		awaitDialog(str(R.string.user_not_exit));
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void signUpWithARegisteredNumberSignsIn() {
		// For a number that already exists, verifying the code signs in and goes to Main with the
		// server's name.
		AccountRoutes.createUser(server, TEL, Md5Helper.generatePassword("secret1")).put("realname", "韩梅梅");
		RegistAct regist = start(RegistAct.class);
		type(regist, R.id.tel_edit_text, TEL);
		regist.nextClick(null);
		RegistVerifyNumberAct verify = next(regist, RegistVerifyNumberAct.class);
		type(verify, R.id.verify_editText, code(TEL));
		click(verify, R.id.next_btn);
		started(verify, Main.class);
		assertEquals("韩梅梅", UserInfoBean.getUserInfo().getRealname());
	}

	@Test
	public void forgottenPasswordFromTheCheckScreenIsResetBySmsCode() {
		// signIn leaves a user whose password is "secret1" both on the server and on the device.
		signIn(TEL);
		ModifyPasswordCheckAct check = start(ModifyPasswordCheckAct.class);
		click(check, R.id.login_forget);
		RegistAct regist = next(check, RegistAct.class);
		type(regist, R.id.tel_edit_text, TEL);
		regist.nextClick(null);
		RegistVerifyNumberAct verify = next(regist, RegistVerifyNumberAct.class);
		type(verify, R.id.verify_editText, code(TEL));
		click(verify, R.id.next_btn);
		CreatePasswordAct create = next(verify, CreatePasswordAct.class);
		type(create, R.id.password_edit, "again12");
		type(create, R.id.password_again_edit, "again12");
		create.registUser(null);
		// In recovery the new password leads back to LoginAct, not to the naming screen.
		started(create, LoginAct.class);
		assertEquals(Md5Helper.generatePassword("again12"), user(TEL).get("password"));
	}

	@Test
	public void applyForAnAccountOnTheServedForm() throws Exception {
		LoginAct login = start(LoginAct.class);
		login.registUser(null);
		ApplyAccountAct apply = next(login, ApplyAccountAct.class);
		String url = shadowOf((WebView) apply.findViewById(R.id.apply_account_wv)).getLastLoadedUrl();
		assertEquals(NetworkInterfaceUtils.domain + "applyaccount.html", url);
		// A GET returns the form; the POST below must store an application row and echo the
		// number.
		assertTrue(http(url, null).contains("name='mobile'"));
		assertTrue(http(url, "realname=Lin&mobile=" + TEL).contains(TEL));
		assertEquals("Lin", server.find("apply", "mobile", TEL).get("realname"));
	}

	/** GET (form null) or POST a form to the stub server, as the web view would. */
	static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// Writing a body turns the request into a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status but 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void recoverAPasswordBySmsCode() {
		Map<String, Object> u = AccountRoutes.createUser(server, TEL, Md5Helper.generatePassword("forgot1"));
		LoginAct login = start(LoginAct.class);
		login.forgetPass(null);
		PasswordRecoveryAct recovery = next(login, PasswordRecoveryAct.class);
		type(recovery, R.id.pass_recovery_tel, TEL);
		click(recovery, R.id.pass_recovery_send);
		// First wait for the code row, then settle once more so the reply reaches the screen
		// before the code is typed.
		settleUntil(() -> server.find("verifycode", "username", TEL) != null);
		settle(); // the reply reaches the screen
		type(recovery, R.id.pass_recovery_verify, code(TEL));
		click(recovery, R.id.pass_recovery_confirm);

		SetNewPasswordAct set = next(recovery, SetNewPasswordAct.class);
		type(set, R.id.pass_new, "remember1");
		type(set, R.id.pass_repeat, "remember1");
		click(set, R.id.pass_confirm);
		settleUntil(set::isFinishing);
		assertEquals(Md5Helper.generatePassword("remember1"), u.get("password"));
		// The screen finishes with RESULT_OK once the server has taken the new password.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
	}

	@Test
	public void recoveryOfAnUnknownNumberShowsTheServersMessage() {
		PasswordRecoveryAct recovery = start(PasswordRecoveryAct.class);
		type(recovery, R.id.pass_recovery_tel, TEL);
		click(recovery, R.id.pass_recovery_send);
		settleUntil(() -> server.find("verifycode", "username", TEL) != null);
		settle(); // the reply reaches the screen
		type(recovery, R.id.pass_recovery_verify, code(TEL));
		click(recovery, R.id.pass_recovery_confirm);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server's message for an unknown user is shown as a toast, and no next screen starts.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recovery).getNextStartedActivity());
	}

	@Test
	public void changeThePasswordFromTheAccountScreen() {
		signIn(TEL);
		AccountAct account = start(AccountAct.class);
		assertEquals(TEL, ((TextView) account.findViewById(R.id.tel_num)).getText().toString());
		click(account, R.id.modify_password);

		ModifyPasswordAct modify = next(account, ModifyPasswordAct.class);
		type(modify, R.id.modify_old_password, "nope");
		type(modify, R.id.modify_new_password, "newer12");
		type(modify, R.id.modify_repeat, "newer12");
		click(modify, R.id.customer_title_rigth_btn);
		// Asserted with no settle, so the old password is checked on the device before any
		// request.
		assertEquals("原密码不正确，请重新输入。", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.modify_old_password, "secret1");
		click(modify, R.id.customer_title_rigth_btn);
		settleUntil(modify::isFinishing);
		assertEquals(Md5Helper.generatePassword("newer12"), user(TEL).get("password"));
		// Both the server row and the user kept on the device carry the new hash.
		assertEquals(Md5Helper.generatePassword("newer12"), UserInfoBean.getUserInfo().getPassword());
	}

	@Test
	public void changeThePasswordAfterCheckingTheCurrentOne() {
		signIn(TEL);
		ModifyPasswordCheckAct check = start(ModifyPasswordCheckAct.class);
		type(check, R.id.modify_passwrod_current, "wrong1");
		click(check, R.id.modify_passwrod_current_btn);
		// Checking the current password waits for the server's reply.
		awaitDialog(str(R.string.password_error));

		type(check, R.id.modify_passwrod_current, "secret1");
		click(check, R.id.modify_passwrod_current_btn);
		SetNewPasswordAct set = next(check, SetNewPasswordAct.class);
		type(set, R.id.pass_new, "second2");
		type(set, R.id.pass_repeat, "second2");
		click(set, R.id.pass_confirm);
		awaitField(TEL, "password", Md5Helper.generatePassword("second2"));
	}

	@Test
	public void bindAnEmailFromSettings() {
		signIn(TEL);
		SettingAct setting = start(SettingAct.class);
		click(setting, R.id.setting_email);
		BindEmailAct bind = next(setting, BindEmailAct.class);
		type(bind, R.id.email, "wang.example.com");
		click(bind, R.id.send);
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A malformed address is refused with a toast, and the screen stays.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		type(bind, R.id.email, "wang@example.com");
		click(bind, R.id.send);
		BindEmailAct2 resend = next(bind, BindEmailAct2.class);
		// The address is on the server before the next screen opens, and that screen shows it.
		assertEquals("wang@example.com", user(TEL).get("email"));
		assertEquals("wang@example.com", ((TextView) resend.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void guideShowsThreePagesThenSignInAndSignUp() {
		GuideAct guide = start(GuideAct.class);
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.viewflow);
		assertEquals(3, flow.getChildCount());
		// The start button stays hidden until the last page is reached.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.ib_begin).getVisibility());
		// Calls the page-switch callback directly for page index 2 instead of swiping.
		guide.onSwitched(flow.getChildAt(2), 2);
		click(guide, R.id.ib_begin);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.login_layout).getVisibility());
		// Pressing start records in shared preferences that the guide has been seen.
		assertEquals(1, SharedPreferenceUtils.getSharedPreferenceIntValue("IS_FIRST_START"));
		guide.gotoRegistActivity(null);
		next(guide, RegistAct.class);

		signIn(TEL);
		// With a signed-in user the guide goes straight to Main.
		started(start(GuideAct.class), Main.class);
	}

	@Test
	public void theAgreementPageIsServed() throws Exception {
		signIn(TEL);
		AboutUsAct about = start(AboutUsAct.class);
		click(about, R.id.protocol);
		ShowProtocolAct protocol = next(about, ShowProtocolAct.class);
		String url = shadowOf((WebView) protocol.findViewById(R.id.wb_showprotocol)).getLastLoadedUrl();
		// The served page must contain the agreement's title text.
		assertTrue(http(url, null).contains("软件许可协议"));
	}
}
