/*
 * Checks the app's first launch under Robolectric. The splash screen is created and the main
 * looper is run forward, after which the splash is expected to have started the login screen and
 * to be finishing. That login screen is then opened from the same intent, and its two input fields
 * must exist.
 */
package melnodex.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import melnodex.app.activities.LoginAct;
import melnodex.app.activities.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchGoesFromSplashToLogin() {
		SplashAct splash = Robolectric.setupActivity(SplashAct.class);
		// Runs each main-looper task due within one second, so the splash's hand-off must be
		// scheduled inside that window for the asserts below to pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The login screen is built from the intent the splash actually started, so it gets the
		// same extras.
		LoginAct login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.login_username_edt));
		assertNotNull((EditText) login.findViewById(R.id.login_password_edt));
	}
}
