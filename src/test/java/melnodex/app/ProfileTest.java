/*
 * Drives the agent's own screens under Robolectric against the server object from AppTest. Each
 * test signs in with the shared number from AccountTest, starts a screen and taps and types
 * through it and its child screens. It then checks both the user row on the server and what the
 * screens show. Child screens are built from the intents their parents started, and their results
 * are handed back with back(). Changes that go through the network are awaited with settleUntil or
 * awaitField before any assertion.
 */
package melnodex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.push.LocalCloudPushService;

import melnodex.app.activities.*;
import melnodex.app.bean.ImageItem;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import static melnodex.app.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agent's profile, settings, about, help, feedback and pay screens. */
public class ProfileTest extends AppTest {

	<T extends Activity> T next(Activity from, Class<T> expected) {
		// Uses the AccountTest helper with this test instance, so both classes open child screens
		// the same way.
		return AccountTest.next(this, from, expected);
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// The child's own intent is used as the request, and the result is passed on only once the
		// child has finished.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void awaitField(String field, Object value) {
		// Polls the server's row for the signed-in number rather than the cached user, so the
		// check sees the value actually saved.
		settleUntil(() -> value.equals(user(TEL).get(field)));
		assertEquals(value, user(TEL).get(field));
	}

	@Test
	public void editNameCityAndBirthdaySeenAfterAReloadFromTheServer() {
		signIn(TEL);
		EditUserInfoAct edit = start(EditUserInfoAct.class);
		click(edit, R.id.user_name_layout);
		EditUserBaseInfo one = next(edit, EditUserBaseInfo.class);
		assertEquals("姓名", text(one, R.id.customer_title_text));
		type(one, R.id.user_info_edit, "张伟");
		click(one, R.id.customer_title_right_text);
		back(one, edit);
		// The name reaches the server when the child screen confirms it.
		awaitField("realname", "张伟");

		click(edit, R.id.user_location_layout);
		SelectCityAct city = next(edit, SelectCityAct.class);
		// Typing one character filters the city list down to a single match. Picking it stores the
		// code 7 on the server while the screen shows the name.
		type(city, R.id.search_et, "杭");
		settle();
		ListView lv = (ListView) city.findViewById(R.id.select_city_lv);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		settleUntil(city::isFinishing);
		back(city, edit);
		assertEquals("7", user(TEL).get("city_code"));
		assertEquals("杭州", text(edit, R.id.user_location));

		click(edit, R.id.user_birthday_layout);
		// The date dialog is confirmed with its preset date, so only the yyyy-MM-dd shape of the
		// stored birthday is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settleUntil(() -> user(TEL).get("birthday") != null);
		assertTrue(((String) user(TEL).get("birthday")).matches("\\d{4}-\\d\\d-\\d\\d"));

		// The cached user is replaced by the server's row before a new screen starts, so the last
		// three checks read values that came back from the server.
		UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(JsonHelper.objToJSON(user(TEL)), UserInfoBean.class));
		EditUserInfoAct reloaded = start(EditUserInfoAct.class);
		assertEquals("张伟", text(reloaded, R.id.user_name));
		assertEquals("杭州", text(reloaded, R.id.user_location));
		assertEquals(user(TEL).get("birthday"), text(reloaded, R.id.user_birthday));
	}

	@Test
	public void setAHeadPictureCroppedAndStored() throws Exception {
		signIn(TEL);
		ShowHeadAct head = start(ShowHeadAct.class);
		click(head, R.id.show_head_iv);
		// The album is not run. Instead, a 400x300 picture is written to the cache, put into
		// Bimp's shared selection list, and RESULT_OK is delivered as the album would deliver it.
		Intent album = AccountTest.started(this, head, AlbumActivity.class);
		File picked = new File(head.getCacheDir(), "picked.png");
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		item.imagePath = picked.getPath();
		Bimp.tempSelectBitmap.add(item);
		shadowOf(head).receiveResult(album, Activity.RESULT_OK, null);

		// Confirming the crop screen uploads the picture, after which the head screen finishes
		// with RESULT_OK. The file is looked up under the storage root named by the system
		// property, or by default a folder in the temporary directory.
		EditUserIocnActivity clip = next(head, EditUserIocnActivity.class);
		click(clip, R.id.customer_title_right_text);
		back(clip, head);
		settleUntil(head::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
		String key = (String) user(TEL).get("head_url");
		assertEquals(key, UserInfoBean.getUserInfo().getHead_url());
		String root = System.getProperty("melnodex.oss.dir", System.getProperty("java.io.tmpdir") + "/melnodex-oss");
		assertTrue(new File(root, "melnodex-production/" + key).isFile());
	}

	@Test
	public void settingsSaveTheValidationSwitchCleanAndLogOut() throws Exception {
		signIn(TEL);
		// An account is bound to the push service first, so the logout can be seen to unbind it.
		com.alibaba.sdk.android.AlibabaSDK.getService(com.alibaba.sdk.android.push.CloudPushService.class)
				.bindAccount(TEL, new com.alibaba.sdk.android.push.CommonCallback() {
					public void onSuccess() {
					}

					public void onFailed(String code, String message) {
					}
				});
		SettingAct setting = start(SettingAct.class);
		ToggleButton verify = (ToggleButton) setting.findViewById(R.id.setting_verify);
		// Validation starts on. One tap turns it off and stores 2 both on the server and in the
		// cached user.
		assertTrue(verify.isChecked());
		verify.performClick();
		awaitField("is_need_validate", "2");
		settle();
		assertEquals("2", UserInfoBean.getUserInfo().getIs_need_validate());
		// The second tap runs offline, so the switch must fall back to off and its progress dialog
		// must close.
		offline(() -> {
			verify.performClick();
			settle();
		});
		assertFalse(verify.isChecked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(setting, R.id.setting_clean);
		settleUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

		// Logging out, once confirmed, starts the login screen and clears the push binding and
		// both cached copies of the user.
		click(setting, R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AccountTest.started(this, setting, LoginAct.class);
		assertNull(LocalCloudPushService.boundAccount());
		assertNull(AppContext.userInfo);
		assertNull(UserInfoBean.getUserInfo());
	}

	@Test
	public void messageSettingsKeepTheTagList() {
		// The tag list is a comma-separated string. Starting from 6,7, turning tag 3 on appends it
		// to give 6,7,3. Turning tag 7 off then removes it to give 6,3, and the rest keep their
		// order.
		signIn(TEL).setIs_tag_dynamic("6,7");
		MessageSetAct set = start(MessageSetAct.class);
		assertTrue(((ToggleButton) set.findViewById(R.id.message_set_btn7)).isChecked());
		click(set, R.id.message_set_btn3);
		awaitField("is_tag_dynamic", "6,7,3");
		// The settle lets the first change finish before the second tap reads the list.
		settle();
		click(set, R.id.message_set_btn7);
		awaitField("is_tag_dynamic", "6,3");
	}

	@Test
	public void aboutChecksForAnUpdateAndDownloadsIt() throws Exception {
		signIn(TEL);
		AboutUsAct about = start(AboutUsAct.class);
		// With no newer release on the server, a check keeps the latest-version label visible and
		// shows the no-update toast.
		assertEquals("v1.0", text(about, R.id.tv_version));
		View latest = about.findViewById(R.id.last_version);
		click(about, R.id.check_version);
		settleUntil(() -> latest.getVisibility() == View.VISIBLE);
		assertEquals(AccountTest.str(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());

		byte[] apk = "a new build".getBytes("UTF-8");
		// A release with version 2 makes the next check offer an update. Accepting it downloads
		// the bytes and starts an ACTION_VIEW intent on the file, whose content must match byte
		// for byte.
		server.insert("release", Map.of("version", 2, "apk", apk));
		click(about, R.id.check_version);
		settleUntil(() -> latest.getVisibility() == View.GONE);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AccountTest.str(R.string.soft_update_title), shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		Uri file = install.getData();
		assertArrayEquals(apk, Files.readAllBytes(new File(file.getPath()).toPath()));
	}

	@Test
	public void helpFeedbackAndPayPages() throws Exception {
		HelpAct help = start(HelpAct.class);
		String url = shadowOf((WebView) help.findViewById(R.id.wb_help_act)).getLastLoadedUrl();
		// The help screen loads a fixed page under the app's domain, and the server answers it.
		assertEquals(NetworkInterfaceUtils.domain + "help/help.html", url);
		assertTrue(AccountTest.http(url, null).contains("使用帮助"));

		FeedBackAct feedback = start(FeedBackAct.class);
		WebView wv = (WebView) feedback.findViewById(R.id.feedback_wb);
		String page = AccountTest.http(shadowOf(wv).getLastLoadedUrl(), null);
		// The mailto link is cut from the feedback page up to the next single quote and given to
		// the screen's WebViewClient. The client must take it over and start a chooser that wraps
		// a mail intent with one recipient.
		String mailto = page.substring(page.indexOf("mailto:"), page.indexOf('\'', page.indexOf("mailto:")));
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, mailto));
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "feedback@melnodex.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		PayAct pay = start(PayAct.class);
		assertEquals("支付", text(pay, R.id.customer_title_text));
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.customer_title_right_text).getVisibility());
		// the back control, with an empty label, still reads 返回, in a colour other than the bar's
		assertEquals("返回", ((TextView) pay.findViewById(R.id.customer_title_left_text)).getHint().toString());
		// getCurrent picks the state the back control's background shows now, and its colour must
		// differ from the title bar's.
		GradientDrawable back = (GradientDrawable) pay.findViewById(R.id.customer_title_left_text).getBackground().getCurrent();
		assertNotEquals(pay.getColor(R.color.second_title_bar_bg), back.getColor().getDefaultColor());
	}
}
