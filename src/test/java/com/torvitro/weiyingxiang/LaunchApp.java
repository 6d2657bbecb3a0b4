/*
 * Walks the app's screens under Robolectric. Each launched activity is set up, and the main looper
 * runs until that activity starts another one or shows a list with data rows; then its visible
 * texts are printed. The intent a screen starts becomes the next screen built, up to five screens.
 * A screen that starts nothing ends the walk.
 */
package com.torvitro.weiyingxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start: hosts the app as Android would. It starts the stand-in server, launches the
 * manifest's launcher activity, runs the looper until the app opens its next screen, starts that
 * one, and prints each screen's name and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// The server is started here only; this class does not extend AppTestSupport, so no reset
		// runs before it.
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The cap of five screens stops two activities that start each other from looping forever.
		for (int shown = 0; intent != null && shown < 5; shown++) {
			// The class comes from the intent's component, and setup() takes the activity through
			// create, start and resume with that intent.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			View screen = activity.getWindow().getDecorView();
			// Runs until the app opens its next screen, or this one shows a filled list.
			for (long end = System.currentTimeMillis() + 10000; (intent = shadowOf(activity)
					.getNextStartedActivity()) == null && !print(screen, false)
					&& System.currentTimeMillis() < end; Thread.sleep(50)) {
				// The loop test assigns intent itself. On exit, intent holds the next screen's
				// intent, or null after a filled list or the 10 s deadline, and null ends the
				// outer loop.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			print(screen, true);
		}
	}

	/** Prints (when asked) the visible texts under view; tells whether a list there has rows. */
	private static boolean print(View view, boolean out) {
		// A hidden view and everything under it are neither printed nor counted.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (out && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		// True only when the list has more items than its headers and footers; for example, a
		// count of 3 with one header and one footer leaves one data row.
		boolean rows = view instanceof ListView && ((ListView) view).getCount()
				> ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// Using |= keeps the walk going over every child even after a filled list is found, so
			// printing covers the whole tree.
			rows |= print(((ViewGroup) view).getChildAt(i), out);
		}
		return rows;
	}
}
