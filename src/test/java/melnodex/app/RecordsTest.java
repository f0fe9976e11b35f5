/*
 * Drives the customer follow-up screens under Robolectric with native graphics, so bitmaps are
 * really encoded and measured. The @Before method sends uploads to a temporary folder, mounts
 * external storage, drops the cached local database and empties Bimp's shared picture list. It
 * then signs in and inserts one customer, which becomes AppContext.curCustomer. Tests add
 * pictures, voice clips, text and quick notes through the real screens and wait for uploads and
 * requests. They then check server rows, uploaded files through stored() and visible text through
 * shows(). Quick notes stay in the local database until they are archived to a customer.
 */
package melnodex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.AlbumActivity;
import melnodex.app.activities.ArchiveAct;
import melnodex.app.activities.ArchiveSelectCustomerAct;
import melnodex.app.activities.ConvenientlyInputAct;
import melnodex.app.activities.CustomerCommunicateInfoAct;
import melnodex.app.activities.CustomerEditCommunicate;
import melnodex.app.activities.CustomerNotesAct;
import melnodex.app.activities.ImagePagerActivity;
import melnodex.app.activities.LoginAct;
import melnodex.app.activities.PicAndTextInputAct;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNotesV3;
import melnodex.app.bean.ImageItem;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.AudioFileFunc;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.JsonHelper;
import melnodex.app.widgets.ListViewExt;
import melnodex.stub.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up records, quick notes, pictures and voice, through the real screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest extends AppTest {
	/**
	 * A new folder is made for each test, so files uploaded in one test do not show up in the
	 * next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The storage root the app uploads into, under which stored() resolves keys.
	 */
	private File oss;
	/**
	 * The server's live row for the test customer, so changes the server makes, such as its
	 * status, show through it.
	 */
	private Map<String, Object> customer;

	/** The device as the app finds it after login, on the profile of one customer. */
	@Before
	public void device() throws Exception {
		// The property is set before any screen runs, so uploads land in this test's folder.
		oss = tmp.newFolder("oss");
		System.setProperty("melnodex.oss.dir", oss.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static field is cleared by reflection, so no database instance from an earlier test
		// is held there.
		Field db = DatabaseInstance.class.getDeclaredField("databaseInstance");
		db.setAccessible(true);
		db.set(null, null);
		// Bimp's selection list is static, so it is emptied to keep one test's picked pictures out
		// of the next.
		Bimp.tempSelectBitmap.clear();
		signIn("13900000006");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("name", "王小明");
		c.put("status", "2");
		c.put("sex", "1");
		c.put("tels", "手机:13911112222");
		c.put("birthday", "1985-06-01");
		c.put("position", "经理");
		c.put("head_url", "");
		c.put("is_child", "0");
		c.put("is_parent", "0");
		c.put("update_time", StubServer.now());
		customer = server.insert("customer", c);
		AppContext.curCustomer = JsonHelper.jsonToObj(JsonHelper.objToJSON(customer), CustomerBean.class);
		// Any note left in AppContext by an earlier test is dropped.
		AppContext.note = null;
	}

	@Test
	public void timelineKeepsPictureAndVoiceRecordsAndDeletesOne() throws Exception {
		CustomerNotesAct act = Robolectric.buildActivity(CustomerNotesAct.class).setup().get();
		settle();
		assertEquals("王小明", ((TextView) act.findViewById(R.id.customer_notes_title)).getText().toString());

		// One picture and a 1.2 second voice clip make two records, in that order.
		pickPicture(act, "visit.png");
		holdToTalk(act, 1200);
		settleUntil(() -> server.table("record").size() == 2);

		List<Map<String, Object>> rows = server.where("record", "customer_id", customer.get("id"));
		assertEquals(2, rows.size());
		Map<String, Object> pic = rows.get(0), voice = rows.get(1);
		// Picture records are data type 2, with a size of 40,30 from the 40x30 test picture. Voice
		// records are type 4, with a length of at least 1.2 for a 1200 ms hold, and the screen
		// shows that length followed by two single quotes.
		assertEquals("2", pic.get("data_type"));
		assertEquals("40,30", pic.get("picture_size"));
		assertTrue(stored((String) pic.get("photos")).isFile());
		assertEquals("4", voice.get("data_type"));
		String length = (String) voice.get("audio_length");
		assertTrue(length, Double.parseDouble(length) >= 1.2);
		assertTrue(((String) voice.get("audio_url")).startsWith("audios/"));
		assertTrue(stored((String) voice.get("audio_url")).isFile());
		assertTrue(shows(act, length + "''"));

		// a long press on the voice record asks, then removes the record and its stored clip
		ListView lv = (ListView) act.findViewById(R.id.customer_notes_lv);
		// The list has header rows, so the voice record, which comes after the picture, sits at
		// the header count plus one.
		int row = lv.getHeaderViewsCount() + 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, server.where("record", "customer_id", customer.get("id")).size());
		// Deleting the record also deletes its uploaded clip from storage.
		assertFalse(stored((String) voice.get("audio_url")).exists());
		assertFalse(shows(act, length + "''"));
	}

	@Test
	public void markingSetsTheCustomersStatusAndShowsItInTheTimeline() {
		CustomerNotesAct act = Robolectric.buildActivity(CustomerNotesAct.class).setup().get();
		settle();
		act.findViewById(R.id.customer_notes_mark).performClick();
		Dialog mark = ShadowDialog.getLatestDialog();
		// The assertions pair dialog view ids with statuses one apart. Status 2 has view 1
		// selected, and tapping view 3 stores status 4 on the server row and the cached customer
		// and adds a marking line to the timeline.
		assertTrue(mark.findViewById(1).isSelected());
		mark.findViewById(3).performClick();
		settle();
		assertEquals("4", customer.get("status"));
		assertEquals("4", AppContext.curCustomer.getStatus());
		assertTrue(shows(act, "标记为：方案讲解"));
	}

	@Test
	public void olderScreensAddEditShowAndDeleteAFollowUpRecord() throws Exception {
		ActivityController<CustomerCommunicateInfoAct> info = Robolectric.buildActivity(CustomerCommunicateInfoAct.class).setup();
		settle();
		// The info screen reads the customer's sex code 1 as 男.
		assertEquals("男", text(info.get(), R.id.customer_sex));
		info.get().findViewById(R.id.add_note).performClick();
		CustomerEditCommunicate add = Robolectric.buildActivity(CustomerEditCommunicate.class,
				shadowOf(info.get()).getNextStartedActivity()).setup().get();
		assertEquals("初次拜访", text(add, R.id.customer_communicate_status_txt));
		// the status list (CustomerSrcSelLstAct) hands back its fourth entry
		add.findViewById(R.id.customer_communicate_status_layout).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// Index 3 of the status list gives the label shown here and status 4 in the saved record,
		// which also becomes the customer's status.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECT_RESULT", 3));
		assertEquals("方案讲解", text(add, R.id.customer_communicate_status_txt));
		((EditText) add.findViewById(R.id.customer_communicate_edt)).setText("讲解了养老计划");
		// the gallery is the host's: it hands back the picked picture's file
		add.findViewById(R.id.customer_communicate_camera).performClick();
		// Item 1 of the camera dialog opens the gallery, and its result is a file Uri of a test
		// picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("card.png"))));
		add.findViewById(R.id.customer_title_right_text).performClick();
		// The wait covers both the row and the upload of its photo, which may finish after the row
		// exists.
		settleUntil(() -> !server.table("record").isEmpty()
				&& stored((String) server.table("record").get(0).get("photos")).isFile());
		assertTrue(add.isFinishing());
		List<Map<String, Object>> rows = server.where("record", "customer_id", customer.get("id"));
		assertEquals(1, rows.size());
		Map<String, Object> r = rows.get(0);
		assertEquals("4", r.get("status"));
		assertEquals("讲解了养老计划", r.get("notes"));
		// Photo keys hold the folder, then the signed-in number, then IMG_ with digits and
		// underscores, and end in .jpg even though the source is a PNG.
		assertTrue(((String) r.get("photos")).matches("customer_notes_image/13900000006IMG_[0-9_]+\\.jpg"));
		assertTrue(stored((String) r.get("photos")).isFile());
		assertEquals("4", customer.get("status"));

		// Resuming reloads the list. The photo grid of its first row then opens the pager, which
		// shows 1/1 and a decoded bitmap.
		info.pause().resume();
		settle();
		assertTrue(shows(info.get(), "讲解了养老计划"));
		ListView list = (ListView) info.get().findViewById(R.id.customer_list);
		GridView photos = (GridView) list.getChildAt(0).findViewById(R.id.gridView);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent pager = shadowOf(info.get()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		ImagePagerActivity big = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		settle();
		assertEquals("1/1", text(big, R.id.indicator));
		assertTrue(((ImageView) big.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		list.performItemClick(list.getChildAt(0), 0, 0);
		CustomerEditCommunicate edit = Robolectric.buildActivity(CustomerEditCommunicate.class,
				shadowOf(info.get()).getNextStartedActivity()).setup().get();
		assertEquals("方案讲解", text(edit, R.id.customer_communicate_status_txt));
		((EditText) edit.findViewById(R.id.customer_communicate_edt)).setText("讲解了养老计划，下周签约");
		edit.findViewById(R.id.customer_title_right_text).performClick();
		settle();
		// r is the live server row, so the edit is seen without fetching it again.
		assertEquals("讲解了养老计划，下周签约", r.get("notes"));

		info.pause().resume();
		settle();
		// The long press deletes the only record, and its stored photo with it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(server.where("record", "customer_id", customer.get("id")).isEmpty());
		assertFalse(stored((String) r.get("photos")).exists());
		assertFalse(shows(info.get(), "讲解了养老计划，下周签约"));
	}

	@Test
	public void pictureAndTextRecordIsAddedThenEditedFromTheTimeline() throws Exception {
		ActivityController<PicAndTextInputAct> c = Robolectric.buildActivity(PicAndTextInputAct.class).setup();
		PicAndTextInputAct input = c.get();
		input.findViewById(R.id.pic_text_addpic).performClick();
		// The album screen is only checked as started. Its selection is put into Bimp directly,
		// and the pause and resume then bring the input screen back with it.
		assertEquals(AlbumActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
		ImageItem item = new ImageItem();
		item.setImagePath(picture("office.png").getPath());
		Bimp.tempSelectBitmap.add(item);
		c.pause().resume();
		((EditText) input.findViewById(R.id.pic_text_input_et)).setText("客户办公室");
		input.findViewById(R.id.pic_text_input_down).performClick();
		settle();
		assertTrue(input.isFinishing());
		c.pause().stop().destroy();
		Map<String, Object> r = server.find("record", "customer_id", customer.get("id"));
		// A picture-and-text record has data type 1.
		assertEquals("1", r.get("data_type"));
		assertEquals("客户办公室", r.get("notes"));
		assertTrue(stored((String) r.get("photos")).isFile());

		CustomerNotesAct act = Robolectric.buildActivity(CustomerNotesAct.class).setup().get();
		settle();
		assertTrue(shows(act, "客户办公室"));
		ListView lv = (ListView) act.findViewById(R.id.customer_notes_lv);
		// The first record after the headers is the one just saved. Tapping it opens the input
		// screen in edit mode, with the text and one picture loaded.
		int row = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(row), row, row);
		PicAndTextInputAct edit = Robolectric.buildActivity(PicAndTextInputAct.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("客户办公室", text(edit, R.id.pic_text_input_et));
		assertEquals(1, Bimp.tempSelectBitmap.size());
		((EditText) edit.findViewById(R.id.pic_text_input_et)).setText("客户办公室，三楼");
		edit.findViewById(R.id.pic_text_input_down).performClick();
		settle();
		assertTrue(edit.isFinishing());
		assertEquals("客户办公室，三楼", r.get("notes"));
		// The photo stays in storage when only the text is edited.
		assertTrue(stored((String) r.get("photos")).isFile());
	}

	@Test
	public void quickNotesAreKeptOnTheDeviceAndArchivedToACustomer() throws Exception {
		// With no current customer, quick notes stay on the device and nothing reaches the server
		// until they are archived.
		AppContext.curCustomer = null;
		ConvenientlyInputAct pad = Robolectric.buildActivity(ConvenientlyInputAct.class).setup().get();
		typeNote(pad, "周五回访李总");
		pickPicture(pad, "note.png");
		assertTrue(shows(pad, "周五回访李总"));
		assertEquals(2, DatabaseInstance.getInstance().getFastRecord().size());
		assertTrue(server.table("record").isEmpty());

		ArchiveAct archive = archiveAll(pad);
		Intent select = shadowOf(archive).getNextStartedActivityForResult().intent;
		assertEquals(ArchiveSelectCustomerAct.class.getName(), select.getComponent().getClassName());
		// The customer picker is not run; its result names the test customer by id.
		shadowOf(archive).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("customerId", (String) customer.get("id")));
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("归档成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DatabaseInstance.getInstance().getFastRecord().isEmpty());
		List<Map<String, Object>> rows = server.where("record", "customer_id", customer.get("id"));
		assertEquals(2, rows.size());
		// Archived notes keep their order: the text first, then the picture as a type 2 record
		// with its size and an uploaded file.
		assertEquals("周五回访李总", rows.get(0).get("notes"));
		assertEquals("2", rows.get(1).get("data_type"));
		assertEquals("40,30", rows.get(1).get("picture_size"));
		assertTrue(stored((String) rows.get(1).get("photos")).isFile());
	}

	@Test
	public void aFailedArchiveKeepsTheQuickNotesOnTheDevice() throws Exception {
		AppContext.curCustomer = null;
		ConvenientlyInputAct pad = Robolectric.buildActivity(ConvenientlyInputAct.class).setup().get();
		typeNote(pad, "周五回访李总");
		ArchiveAct archive = archiveAll(pad);
		Intent select = shadowOf(archive).getNextStartedActivityForResult().intent;
		// Only the archive request runs offline, so the failure toast appears and the one note
		// stays in the local database.
		offline(() -> {
			shadowOf(archive).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("customerId", (String) customer.get("id")));
			settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		assertEquals("归档失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DatabaseInstance.getInstance().getFastRecord().size());
	}

	@Test
	public void emptyAndTooShortRecordsAreRefused() throws Exception {
		PicAndTextInputAct input = Robolectric.buildActivity(PicAndTextInputAct.class).setup().get();
		// Saving with neither text nor picture shows the no_data dialog and keeps the screen open.
		input.findViewById(R.id.pic_text_input_down).performClick();
		settle();
		assertEquals(input.getString(R.string.no_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(input.isFinishing());

		CustomerNotesAct act = Robolectric.buildActivity(CustomerNotesAct.class).setup().get();
		settle();
		// A 300 ms hold is too short. A toast refuses it, no record is made and nothing is
		// uploaded, so not even the bucket folder is created.
		holdToTalk(act, 300);
		settle();
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("record").isEmpty());
		assertFalse(new File(oss, "melnodex-production").exists());
	}

	/**
	 * Login syncs the user's quick notes that are not archived yet, and no one else's; a note once
	 * handed to the device is not handed again, so a second login adds no copy.
	 */
	@Test
	public void loginBringsTheUsersOpenQuickNotesToTheDevice() {
		String me = AppContext.userInfo.getId();
		// Each row is a user id, an archiving flag and a text: one open note of the user's, one
		// already archived, and one belonging to another user.
		for (String[] n : new String[][] { { me, "0", "带合同给王总" }, { me, "1", "已归档的" }, { "999", "0", "别人的" } }) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", n[0]);
			row.put("data_type", "3");
			row.put("is_archiving", n[1]);
			row.put("textual", n[2]);
			server.insert("note", row);
		}
		// Logging in twice checks that the second sync does not copy the open note again.
		for (int i = 0; i < 2; i++) {
			LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
			((EditText) login.findViewById(R.id.login_username_edt)).setText("13900000006");
			((EditText) login.findViewById(R.id.login_password_edt)).setText("secret1");
			login.findViewById(R.id.login_button).performClick();
			settle();
		}
		List<NoteInfoV3> notes = DatabaseInstance.getInstance().getFastRecord();
		assertEquals(1, notes.size());
		assertEquals("带合同给王总", notes.get(0).getTextual());
	}

	/** The timeline shows the newest page first; pulling down puts the older page above it. */
	@Test
	public void olderPagesArePrependedOnPullDown() {
		// With 25 records, the first page holds the newest 20, which are records 6 to 25 with the
		// oldest first.
		for (int i = 1; i <= 25; i++) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("customer_id", customer.get("id"));
			r.put("data_type", "3");
			r.put("notes", "第" + i + "次跟进");
			r.put("update_time", StubServer.now());
			server.insert("record", r);
		}
		CustomerNotesAct act = Robolectric.buildActivity(CustomerNotesAct.class).setup().get();
		settle();
		ListViewExt lv = (ListViewExt) act.findViewById(R.id.customer_notes_lv);
		assertEquals(20, notes(lv).size());
		assertEquals("第6次跟进", notes(lv).get(0).getNotes());
		assertEquals("第25次跟进", notes(lv).get(19).getNotes());
		// A pull down prepends records 1 to 5 for 25 in all. A further pull finds nothing older
		// and leaves 25.
		lv.onRefresh();
		settle();
		assertEquals(25, notes(lv).size());
		assertEquals("第1次跟进", notes(lv).get(0).getNotes());
		lv.onRefresh();
		settle();
		assertEquals(25, notes(lv).size());
	}

	private List<CustomerNotesV3> notes(ListView lv) {
		// Collects only the timeline's record items, skipping headers and any other entries the
		// adapter holds.
		List<CustomerNotesV3> out = new ArrayList<CustomerNotesV3>();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof CustomerNotesV3) {
				out.add((CustomerNotesV3) lv.getItemAtPosition(i));
			}
		}
		return out;
	}

	/** settle() until the app's uploads and requests have done what the test waits for. */
	private String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The gallery is the host's: it hands back the picture as AlbumActivity does, through Bimp. */
	/** Types a text note on the quick-note pad and finishes it. */
	private static void typeNote(ConvenientlyInputAct pad, String text) {
		// The input type toggle switches the pad to text, and the done action on the field saves
		// the note.
		pad.findViewById(R.id.conveniently_inputview_inputtype).performClick();
		EditText et = (EditText) pad.findViewById(R.id.conveniently_inputview_et);
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Opens the archive from the pad, selects every note and asks for a customer to archive them to. */
	private static ArchiveAct archiveAll(ConvenientlyInputAct pad) {
		pad.findViewById(R.id.conveniently_input_archive).performClick();
		ArchiveAct archive = Robolectric.buildActivity(ArchiveAct.class, shadowOf(pad).getNextStartedActivity()).setup().get();
		archive.findViewById(R.id.archive_select_all).performClick();
		archive.findViewById(R.id.archive_to_contact).performClick();
		return archive;
	}

	private void pickPicture(Activity act, String name) throws Exception {
		// The camera button starts the album for a result. The picture is put into Bimp as the
		// album would put it, and RESULT_OK with no data makes the screen read it from there.
		act.findViewById(R.id.conveniently_inputview_camera).performClick();
		Intent album = shadowOf(act).getNextStartedActivityForResult().intent;
		ImageItem item = new ImageItem();
		item.setImagePath(picture(name).getPath());
		Bimp.tempSelectBitmap.add(item);
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, null);
		settle();
	}

	/** A 40x30 picture in the device's picture folder. */
	private File picture(String name) throws Exception {
		// The public pictures folder relies on the mounted storage set in the @Before method, and
		// mkdirs creates it if it is absent.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Holds the talk button; the microphone is the host's, so the clip it heard is put where the recorder writes. */
	private void holdToTalk(Activity act, long millis) throws Exception {
		View btn = act.findViewById(R.id.conveniently_inputview_btn);
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
		// Idling the main looper lets the press start recording and set AudioFileFunc.curAudio
		// before the wait.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
		// The recorder's file is given a short AMR header, so the upload finds a file with
		// content.
		Files.write(new File(AudioFileFunc.curAudio).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 200, 0));
	}

	private File stored(String key) {
		// Resolves a storage key inside the bucket folder of this test's storage root.
		return new File(oss, "melnodex-production/" + key);
	}

	/** Whether a shown view of the screen has this text. */
	private boolean shows(Activity act, String text) {
		return shows(act.getWindow().getDecorView(), text);
	}

	private boolean shows(View v, String text) {
		// A hidden view hides all of its children, so the search stops there. The text must match
		// a view's whole text.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
