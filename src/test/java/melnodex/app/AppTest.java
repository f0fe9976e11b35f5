package melnodex.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.stub.AccountRoutes;
import melnodex.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the stub server in-process on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** One server for the run of a sandbox: the app reads its address setting once. */
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer(0).start();
		}
		// Each Robolectric sandbox has its own copy of this class and of the app's classes.
		System.setProperty("melnodex.server", server.address());
		server.reset();
	}

	/** Lets the app's threads reach the server and their replies reach the main looper. */
	protected void settle() {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles until the condition holds, for replies that take more than one settle. */
	protected void settleUntil(BooleanSupplier done) {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** Runs the step with the server down, then starts a fresh one at the same address. */
	protected void offline(Runnable step) throws Exception {
		int port = new URL(server.address()).getPort();
		server.stop();
		try {
			step.run();
		} finally {
			server = new StubServer(port).start();
		}
	}

	/** A user on the server, signed in on the device as login leaves it. */
	protected UserInfoBean signIn(String username) {
		Map<String, Object> row = AccountRoutes.createUser(server, username, Md5Helper.generatePassword("secret1"));
		UserInfoBean u = JsonHelper.jsonToObj(JsonHelper.objToJSON(row), UserInfoBean.class);
		UserInfoBean.updateUserInfo(u);
		return u;
	}

	/** Fills the phone's contacts, as the host's contacts provider gives them: name, number, name, number... */
	protected static void phoneContacts(String... nameNumber) {
		MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		for (int i = 0; i + 1 < nameNumber.length; i += 2) {
			rows.addRow(new Object[] { nameNumber[i], nameNumber[i + 1] });
		}
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts(rows));
	}

	/** The phone's contacts, as the contacts provider gives them. */
	static class Contacts extends ContentProvider {
		private final Cursor rows;

		public Contacts(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
