/*
 * The host's part of the program's start, standing in for an Android device: it starts the stub
 * server on 127.0.0.1, points the app's server setting at it, starts the manifest's launcher
 * activity under Robolectric, then each activity that the app starts, as Android would (results
 * included), saves a PNG of each screen under target/screens/, prints each screen's class, and
 * stops when no new screen comes. Run: mvn -q test -Dtest=StartHost
 */
package melnodex.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0).start();
		System.setProperty("melnodex.server", server.address());
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
		Intent next = launch;
		int shown = 0;
		File dir = new File("target/screens");
		dir.mkdirs();
		while (next != null && shown < 20) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				stack.pop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
			stack.push(c);
			settle();
			shown++;
			System.out.println("screen " + shown + ": " + cls.getName());
			save(c.get(), new File(dir, shown + "-" + cls.getSimpleName() + ".png"));
			next = nextStarted(stack);
		}
	}

	/** Lets the app's timers, threads and server replies run for a while. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
	}

	/** The next activity that a screen on the stack started; finished screens hand their results back. */
	private static Intent nextStarted(Deque<ActivityController<? extends Activity>> stack) throws InterruptedException {
		Intent started = shadowOf(stack.peek().get()).getNextStartedActivity();
		if (started != null) {
			return started;
		}
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			ShadowActivity s = shadowOf(done.get());
			if (!stack.isEmpty()) {
				shadowOf(stack.peek().get()).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
				settle();
			}
		}
		return null;
	}

	private static void save(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
