/*
 * Helpers that let the screen tests run the app's asynchronous work. until pumps the paused main
 * looper and polls a condition in real time, because feed fetches run on real worker threads and
 * post their results back to the main thread. nextIntent and next take the activity the app last
 * started from the application's queue and build it, so a test can walk from screen to screen.
 * texts joins view texts into one string so that a single assertion can check several views.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the main looper while the app's worker threads fetch from the stand-in. */
final class TestHost {

	private TestHost() {
	}

	/** Runs queued main-thread work until the condition holds, failing after 20 s. */
	static void until(BooleanSupplier condition) {
		// The 20 s deadline is wall-clock time, because the worker threads run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idles before checking, so results posted by worker threads are applied first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds on the last pass still
			// passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the views with these ids, each followed by '|'. */
	static String texts(View root, int... ids) {
		String out = "";
		// Every id must name a TextView: a missing id throws NullPointerException and any other
		// view type throws ClassCastException. Two views showing a and b give "a|b|".
		for (int id : ids) out += ((TextView) root.findViewById(id)).getText() + "|";
		return out;
	}

	static String texts(Activity screen, int... ids) {
		return texts(screen.getWindow().getDecorView(), ids);
	}

	/** Runs queued main-thread work, then takes the intent of the next activity the app started. */
	static Intent nextIntent() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so that a startActivity posted by a click is recorded; returns null when
		// nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent of the next activity the app started, which must be this screen. */
	static Intent nextIntent(Class<?> screen) {
		Intent intent = nextIntent();
		// A null intent fails here with NullPointerException rather than with an assertion
		// message.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the next activity the app started, which must be this screen. */
	static <T extends Activity> T next(Class<T> screen) {
		return Robolectric.buildActivity(screen, nextIntent(screen)).setup().get();
	}

	/** Starts PostDetail for a listing and waits until the detail feed has filled it. */
	static PostDetail postDetail(String id, String pt) {
		Intent intent = new Intent().putExtra("ID", id).putExtra("pt", pt);
		PostDetail detail = Robolectric.buildActivity(PostDetail.class, intent).setup().get();
		// The agent contact view is looked up as the sign that the detail feed has filled the
		// screen.
		until(() -> detail.findViewById(R.postdetail.llAgentContact) != null);
		return detail;
	}

	/** Writes a PNG of the activity's window to target/screens/NAME.png (native graphics mode). */
	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out, since createBitmap rejects a width or height of
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
