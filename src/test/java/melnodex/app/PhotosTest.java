/*
 * Exercises the app's photo features under Robolectric with native graphics, so pictures are
 * really encoded and decoded. Before each test, clearPicks registers HostMedia as the media store
 * and empties the static Bimp.tempSelectBitmap list. The album screen fills that list, and the
 * tests read it back through picked(). addPhotos writes real JPEG files plus matching rows, so
 * grids and pagers load actual pictures. HostCamera replaces Camera so that a shot delivers
 * HostCamera.shot to the JPEG callback. Work that the app does on worker threads is awaited by
 * polling, with awaitJpgs or repeated settle() calls.
 */
package melnodex.app;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import melnodex.app.activities.AlbumActivity;
import melnodex.app.activities.GalleryActivity;
import melnodex.app.activities.PictureRecordAct;
import melnodex.app.activities.TakePhotoAct;
import melnodex.app.activities.TakePictureAct;
import melnodex.app.activities.TeamCodesAct;
import melnodex.app.bean.ImageItem;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.service.DownPicService;
import melnodex.app.utils.Bimp;
import melnodex.app.widgets.ExtendedViewPager;
import melnodex.app.widgets.ViewImgDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos: the album picker, the camera screens, the device photo browser, full-size view, downloads, sharing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTest {

	/** The device's media store, as the host keeps it: one table of pictures. */
	public static class HostMedia extends ContentProvider {
		/**
		 * In-memory database made in onCreate; every query and insert of this provider goes to its
		 * single images table whatever uri is given.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, and clearPicks registers a new provider per
			// test, so each test starts with an empty table.
			db = SQLiteDatabase.create(null);
			// date_added lets callers sort rows by age, and _data holds the absolute path that
			// picked() results are compared against.
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_display_name text, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri is ignored and selection, args and order go straight to SQLite, so the
			// caller's own sort order decides what the grids show first.
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the caller's uri, e.g. the first insert on
			// EXTERNAL_CONTENT_URI returns that address ending in 1.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		/** The framework asks this to turn a camera's file:// output into a media store address. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is a file path, so the bucket name is its parent folder, e.g. a path ending in
			// Melnodex/x.jpg is filed under Melnodex.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, arg);
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(arg).getParentFile().getName());
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return b;
		}

		@Override
		public String getType(Uri uri) {
			// Every address reports a JPEG, matching what addPhotos and the camera tests store.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed; zero tells the caller nothing was deleted.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Rows are never changed; zero tells the caller nothing was updated.
			return 0;
		}
	}

	/** The device's camera: a shot hands the callback real JPEG bytes; focusing answers at once. */
	@Implements(Camera.class)
	public static class HostCamera extends ShadowCamera {
		/**
		 * Static so a test can set it before the activity creates its Camera, whose shadow
		 * Robolectric builds itself.
		 */
		static byte[] shot;
		/**
		 * The real Camera being shadowed, passed back to callbacks as their camera argument.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter and raw callbacks are never called. The JPEG callback runs
			// synchronously, so the app's save code runs inside the click that triggered the shot.
			jpeg.onPictureTaken(shot, camera);
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			// Reports success at once, so code that waits for focus before shooting carries on
			// within the same call.
			cb.onAutoFocus(true, camera);
		}
	}

	/**
	 * tempSelectBitmap is static and outlives each test, so earlier picks would leak into the next
	 * test without clearing it here.
	 */
	@Before
	public void clearPicks() {
		Bimp.tempSelectBitmap.clear();
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
	}

	/** A real small JPEG of the given size. */
	private static byte[] jpeg(int w, int h) throws Exception {
		// With native graphics the encoded bytes decode back to a bitmap of exactly w by h, which
		// the browse test checks through a width.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Photos on the device, added to the media store oldest first; returns their paths. */
	private String[] addPhotos(String... names) throws Exception {
		// Widths are 16 + i and date_added is 1000 + i, so later names are newer and tell apart by
		// size: a.jpg is 16 wide, b.jpg 17 wide.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			Files.write(f.toPath(), jpeg(16 + i, 12));
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			v.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			paths[i] = f.getAbsolutePath();
		}
		return paths;
	}

	/**
	 * The application's resolver reaches HostMedia once clearPicks has registered it under
	 * MediaStore.AUTHORITY.
	 */
	private static ContentResolver getContentResolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Waits up to 10 s for the pictures that the app writes on a worker thread. */
	private static File[] awaitJpgs(File dir) throws InterruptedException {
		// Polls every 200 ms for at most 50 rounds, stopping at the first non-empty listing. Only
		// non-empty .jpg files count, so a half-created file is skipped. listFiles returns null
		// for a missing folder, and the last result is kept then. On timeout an empty array comes
		// back, so the callers' length and index checks fail.
		File[] found = new File[0];
		for (int i = 0; i < 50 && found.length == 0; i++) {
			Thread.sleep(200);
			File[] now = dir.listFiles(f -> f.getName().endsWith(".jpg") && f.length() > 0);
			found = now == null ? found : now;
		}
		return found;
	}

	/**
	 * True only when every current child shows a BitmapDrawable; a pager with no children also
	 * gives true, and each child is cast to ImageView.
	 */
	private static boolean allPictures(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!(((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the path is set, which is what picked() and the dialog read.
	 */
	private static ImageItem item(String path) {
		ImageItem i = new ImageItem();
		i.setImagePath(path);
		return i;
	}

	/** The album grid's cell at a grid position (0 is the camera). */
	private static View cell(Activity a, int pos) {
		// getChildAt counts visible children, so the grid position is shifted by the first visible
		// one; a cell scrolled off screen gives null.
		GridView grid = (GridView) a.findViewById(R.id.myGrid);
		return grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	/**
	 * The toggle inside the cell is clicked rather than the cell, then settle() lets the resulting
	 * work finish.
	 */
	private void tapCell(Activity a, int pos) {
		cell(a, pos).findViewById(R.id.toggle_button).performClick();
		settle();
	}

	/**
	 * Paths in the order the selection list holds them, so tests also check order.
	 */
	private static List<String> picked() {
		String[] s = new String[Bimp.tempSelectBitmap.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = Bimp.tempSelectBitmap.get(i).getImagePath();
		}
		return Arrays.asList(s);
	}

	@Test
	public void pickTwoPhotosFromTheAlbum() throws Exception {
		String[] p = addPhotos("a.jpg", "b.jpg", "c.jpg");
		// As PicAndTextInputAct starts it: no count, so up to 9.
		AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
		settle();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(4, grid.getAdapter().getCount());
		// Newest first: grid position 1 is c.jpg, 3 is a.jpg.
		tapCell(album, 1);
		tapCell(album, 3);
		assertEquals(View.VISIBLE, cell(album, 3).findViewById(R.id.choosedbt).getVisibility());
		assertEquals(View.GONE, cell(album, 2).findViewById(R.id.choosedbt).getVisibility());

		album.findViewById(R.id.finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertTrue(album.isFinishing());
		assertEquals(Arrays.asList(p[0], p[2]), picked());
	}

	@Test
	public void reopenedAlbumShowsEarlierPicksAndDropsAnUnchecked() throws Exception {
		String[] p = addPhotos("a.jpg", "b.jpg");
		Bimp.tempSelectBitmap.add(item(p[0]));
		Bimp.tempSelectBitmap.add(item(p[1]));
		AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
		settle();
		ToggleButton b = (ToggleButton) cell(album, 1).findViewById(R.id.toggle_button);
		assertTrue(b.isChecked());
		tapCell(album, 1);
		assertFalse(((ToggleButton) cell(album, 1).findViewById(R.id.toggle_button)).isChecked());
		album.findViewById(R.id.finish).performClick();
		assertEquals(Arrays.asList(p[0]), picked());
	}

	@Test
	public void singlePickReplacesAndNoneOrBackLeavesNothing() throws Exception {
		String[] p = addPhotos("a.jpg", "b.jpg");
		// As ConvenientlyInputView and ShowHeadAct start it: one picture.
		Intent one = new Intent().putExtra(AlbumActivity.REQUEST_STRING, 1);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, one).setup().get();
		settle();
		tapCell(album, 1);
		tapCell(album, 2);
		assertFalse(((ToggleButton) cell(album, 1).findViewById(R.id.toggle_button)).isChecked());
		album.findViewById(R.id.finish).performClick();
		assertEquals(Arrays.asList(p[0]), picked());

		// Finish with nothing picked: an OK result and no pictures, which callers check for.
		Bimp.tempSelectBitmap.clear();
		album = Robolectric.buildActivity(AlbumActivity.class, one).setup().get();
		album.findViewById(R.id.finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertTrue(picked().isEmpty());

		// The back button drops even the earlier picks and gives no result.
		Bimp.tempSelectBitmap.add(item(p[1]));
		album = Robolectric.buildActivity(AlbumActivity.class, one).setup().get();
		album.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
		assertTrue(picked().isEmpty());
	}

	@Test
	public void emptyMediaStoreOffersOnlyTheCamera() {
		AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
		settle();
		assertEquals(1, ((GridView) album.findViewById(R.id.myGrid)).getAdapter().getCount());
		assertEquals(View.GONE, album.findViewById(R.id.myText).getVisibility());
	}

	@Test
	public void albumCameraCellTakesAPhotoAndHandsItBack() throws Exception {
		signIn("13800000001");
		ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class).setup();
		settle();
		tapCell(c.get(), 0);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor row = getContentResolver().query(target, new String[] { "_data" }, "_id=?",
				new String[] { String.valueOf(ContentUris.parseId(target)) }, null);
		row.moveToFirst();
		File out = new File(row.getString(0));
		assertTrue(out.getParent().endsWith("Melnodex"));
		// The host's camera writes the shot into the file it was given.
		Files.write(out.toPath(), jpeg(20, 10));
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals(Arrays.asList(out.getAbsolutePath()), picked());
	}

	@Test
	@Config(shadows = HostCamera.class)
	public void takePictureReturnsTheSavedShot() throws Exception {
		signIn("13800000002");
		HostCamera.shot = jpeg(24, 32);
		TakePictureAct act = Robolectric.setupActivity(TakePictureAct.class);
		SurfaceView sv = (SurfaceView) act.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		View change = act.findViewById(R.id.take_picture_change_picture_btn);
		assertEquals(View.INVISIBLE, change.getVisibility());
		act.findViewById(R.id.bnt_takepicture).performClick();
		assertEquals(View.VISIBLE, change.getVisibility());
		change.performClick();

		assertTrue(act.isFinishing());
		assertEquals(103, shadowOf(act).getResultCode());
		Intent r = shadowOf(act).getResultIntent();
		assertTrue(r.getStringExtra("picture").startsWith("customer_notes_image/13800000002IMG_"));
		assertArrayEquals(HostCamera.shot, Files.readAllBytes(new File(r.getStringExtra("pictureAbsolutePath")).toPath()));
	}

	@Test
	@Config(shadows = HostCamera.class)
	public void takeCardPhotoSavesItOnTheDevice() throws Exception {
		HostCamera.shot = jpeg(30, 18);
		TakePhotoAct act = Robolectric.setupActivity(TakePhotoAct.class);
		assertEquals(act.getString(R.string.scan_card), ((TextView) act.findViewById(R.id.customer_title_text)).getText().toString());
		SurfaceView sv = (SurfaceView) act.findViewById(R.id.take_crad_sur);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 480, 800);
		}
		act.findViewById(R.id.btn_takephoto_shoot).performClick();
		File[] shots = awaitJpgs(Environment.getExternalStorageDirectory());
		assertEquals(1, shots.length);
		assertArrayEquals(HostCamera.shot, Files.readAllBytes(shots[0].toPath()));
	}

	@Test
	public void browseDevicePhotosAndOpenOneInTheGallery() throws Exception {
		addPhotos("a.jpg", "b.jpg");
		PictureRecordAct rec = Robolectric.setupActivity(PictureRecordAct.class);
		settle();
		GridView grid = (GridView) rec.findViewById(R.id.customer_view_photos);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.customer_showpicture_item_iv);
		assertEquals(17, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(rec).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("currentPos", 0));

		// The host's media store hands out the thumbnails.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		settle();
		Gallery g = (Gallery) gallery.findViewById(R.id.customer_image_gallery);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(1, g.getSelectedItemPosition());
		gallery.findViewById(R.id.customer_title_left_text).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void picturesShowFullSizeAndATapCloses() throws Exception {
		String[] p = addPhotos("a.jpg", "b.jpg");
		Activity host = Robolectric.setupActivity(PictureRecordAct.class);
		ViewImgDialog dlg = new ViewImgDialog(host, false);
		dlg.showImg(Arrays.asList(item(p[0]), item(p[1])), 1);
		settle();
		ExtendedViewPager pager = (ExtendedViewPager) dlg.findViewById(R.id.view_img_dlg_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Each page shows its picture, decoded on a worker thread, instead of the loading placeholder.
		for (int tries = 0; tries < 20 && !allPictures(pager); tries++) {
			settle();
		}
		assertTrue(allPictures(pager));
		pager.getChildAt(0).performClick();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void downPicServiceFetchesCustomerHeadsFromStorage() throws Exception {
		File store = Files.createTempDirectory("oss").toFile();
		System.setProperty("melnodex.oss.dir", store.getPath());
		try {
			File obj = new File(store, "melnodex-production/customer_notes_image/h1.jpg");
			obj.getParentFile().mkdirs();
			byte[] data = jpeg(10, 10);
			Files.write(obj.toPath(), data);
			Intent i = new Intent().putExtra("result",
					"{\"customer\":[{\"id\":\"1\",\"head_url\":\"customer_notes_image/h1.jpg\"},{\"id\":\"2\",\"head_url\":\"\"}]}");
			DownPicService service = Robolectric.buildService(DownPicService.class, i).create().startCommand(0, 1).get();
			File[] local = awaitJpgs(new File(AppContext.getInstance().getExternalCacheDir(), "customer_notes_image"));
			assertEquals("h1.jpg", local[0].getName());
			assertArrayEquals(data, Files.readAllBytes(local[0].toPath()));
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertEquals(Service.START_NOT_STICKY, service.onStartCommand(i, 0, 2));
		} finally {
			System.clearProperty("melnodex.oss.dir");
		}
	}

	@Test
	public void shareTeamCodeHandsTheInviteToTheChooser() {
		UserInfoBean u = signIn("13800000003");
		AppContext.userInfo.setCipher("J8K2");
		TeamCodesAct act = Robolectric.setupActivity(TeamCodesAct.class);
		assertEquals("J8K2", ((TextView) act.findViewById(R.id.team_codes)).getText().toString());
		act.findViewById(R.id.team_codes_share).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(act.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("邀请同事加入记信"));
		assertTrue(text, text.endsWith("addTeam.html?leaderid=" + u.getId()));
	}
}
