/*
 * Drives MainActivity under Robolectric to check its bottom tabs, the login prompt a guest gets
 * from the Member tab, the news tip a member sees, and what the back button does. Each test builds
 * the activity through start, which loads the piazza data first. Each test then reads the fragment
 * in R.id.fragment_container through shown, which drains the main looper before looking. The tab
 * buttons are read as static fields of MainActivity, not through the activity instance.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.fragment.ActionFragment;
import com.torvitro.weiyingxiang.fragment.MemberFragment;
import com.torvitro.weiyingxiang.fragment.PiazzaFragment;
import com.torvitro.weiyingxiang.fragment.SchoolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	/**
	 * Piazza data is loaded before the activity is built, so it is in place when onCreate runs;
	 * setup() takes the activity through create, start and resume.
	 */
	private static MainActivity start() {
		loadPiazza();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Fragment shown(MainActivity activity) {
		// Fragment transactions are committed on the main looper, so idling it first makes the
		// lookup see the fragment of the latest tab click rather than the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Depth-first walk of the view tree that stops at the first TextView whose text equals text
	 * exactly; any other leaf view yields false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// The instanceof check sits in the loop condition, so a leaf view runs zero iterations
		// instead of failing the cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Job 3: opens on the Action tab, tabs switch fragments, the Member tab asks a guest to log in. */
	@Test
	public void opensOnActionTabSwitchesTabsAndAsksGuestToLogIn() throws Exception {
		MainActivity activity = start();
		assertTrue(shown(activity) instanceof ActionFragment);
		assertTrue(MainActivity.rb_action.isChecked());
		MainActivity.rb_piazza.performClick();
		assertTrue(shown(activity) instanceof PiazzaFragment);
		MainActivity.rb_school.performClick();
		assertTrue(shown(activity) instanceof SchoolFragment);
		MainActivity.rb_member.performClick();
		// Without a login the Member tab starts LoginActivity instead of switching fragments,
		// which is why the School fragment from the previous tap is still shown.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("TYPE", 0));
		assertTrue(shown(activity) instanceof SchoolFragment);
	}

	/** A member with news sees the tip; the Member tab hides it and shows MemberFragment. */
	@Test
	public void memberWithNewsSeesTipThenMemberTab() throws Exception {
		login("1", "13800000001", "小明", "123456");
		MainActivity activity = start();
		View tip = activity.findViewById(R.id.ll_tip);
		// The tip appears later, not during setup, so the test polls for it.
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		MainActivity.rb_member.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertTrue(shown(activity) instanceof MemberFragment);
		assertNull(nextStarted(activity));
		// The nickname is filled in after the fragment is shown, so the container is polled for a
		// TextView with that text.
		waitFor(() -> shows(activity.findViewById(R.id.fragment_container), "小明"));
	}

	/** Back from another tab goes to Piazza; back there asks to quit, and 确定 quits. */
	@Test
	public void backGoesToPiazzaThenAsksToQuit() {
		MainActivity activity = start();
		// The first back press, from the default Action tab, only switches to Piazza, which is why
		// no dialog exists yet.
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof PiazzaFragment);
		assertTrue(MainActivity.rb_piazza.isChecked());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认退出微影像？", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the button click posted to the looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
