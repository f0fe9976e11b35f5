package melnodex.app;

import android.os.Looper;

import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.stub.AccountRoutes;
import melnodex.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the stub server in-process on a free loopback port. */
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

	/** A user on the server, signed in on the device as login leaves it. */
	protected UserInfoBean signIn(String username) {
		Map<String, Object> row = AccountRoutes.createUser(server, username, Md5Helper.generatePassword("secret1"));
		UserInfoBean u = JsonHelper.jsonToObj(JsonHelper.objToJSON(row), UserInfoBean.class);
		UserInfoBean.updateUserInfo(u);
		return u;
	}
}
