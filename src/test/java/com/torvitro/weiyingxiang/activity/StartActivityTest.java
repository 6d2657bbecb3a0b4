/*
 * Drives the launcher splash in Robolectric through its outcomes: a normal load that waits and
 * then hands off to the sponsor screen, a failed load answered by a retry dialog, and a missing
 * network answered by a settings dialog. It also checks the sponsor screen's own timed hand-off.
 * Each test reads the next started intent and the shared MyApplication instance to see what the
 * load left behind. The dialog helper only ever looks at the newest AlertDialog, so each dialog
 * check must come right after the action that raises it.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.utils.ImageGetFromHttp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestSupport {

	/**
	 * Builds the activity from the package's own launch intent, so StartActivity gets the same
	 * intent as a cold start from the home screen; setup runs create, start and resume before
	 * returning.
	 */
	private static ActivityController<StartActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(StartActivity.class, intent).setup();
	}

	/**
	 * Asserts the message before handing the dialog back, so a wrong dialog fails here before any
	 * button is pressed.
	 */
	private static AlertDialog dialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Job 1: the launcher loads piazza and sponsor, keeps the splash 2 s, then opens SponsorsActivity. */
	@Test
	public void loadsDataWaitsThenOpensSponsors() throws Exception {
		// The clock starts before launch, so the 2 s check covers the whole splash, network load
		// included.
		long start = System.nanoTime();
		StartActivity activity = launch().get();
		waitFor(activity::isFinishing);
		assertTrue(System.nanoTime() - start >= Duration.ofSeconds(2).toNanos());
		assertEquals(".activity.SponsorsActivity", nextStarted(activity));
		MyApplication app = MyApplication.getInstance();
		assertEquals(4, app.mPiazza.newsList.size());
		assertEquals(6, app.mPiazza.eventsInfoList.size());
		assertEquals(90, app.mSponsorsBitmap.getWidth());
		assertEquals(160, app.mSponsorsBitmap.getHeight());
	}

	/** Job 2: SponsorsActivity shows the downloaded sponsor image, then opens MainActivity after 2 s. */
	@Test
	public void sponsorScreenShowsImageThenMain() {
		Bitmap sponsor = ImageGetFromHttp.downloadBitmap(
				JSON.parseObject(serverData("Sponsors.ashx")).getString("Url"));
		MyApplication.getInstance().mSponsorsBitmap = sponsor;
		SponsorsActivity activity = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
		ImageView image = activity.findViewById(R.id.iv_img);
		// assertSame rather than equals: the screen must show the very Bitmap object planted
		// above.
		assertSame(sponsor, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// Main-looper time is advanced by hand: still open at 1900 ms and finished 100 ms later,
		// which pins the hand-off to the 2 s mark within that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		assertEquals(".activity.MainActivity", nextStarted(activity));
	}

	/** No piazza answer: the retry dialog; retrying loads again and, with no sponsor, opens MainActivity. */
	@Test
	public void noDataAsksToRetryAndNoSponsorGoesToMain() throws Exception {
		StubServer.stopAnswering("Piazza");
		StartActivity activity = launch().get();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog retry = dialog("数据加载失败，是否重新加载？");
		assertNull(MyApplication.getInstance().mPiazza);
		// A 1x1 bitmap is planted before the retry so that the final null check proves the retry
		// cleared the old sponsor rather than keeping it.
		StubServer.reset();
		StubServer.dropSponsor();
		MyApplication.getInstance().mSponsorsBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
		assertEquals(".activity.MainActivity", nextStarted(activity));
		assertEquals(4, MyApplication.getInstance().mPiazza.newsList.size());
		assertNull(MyApplication.getInstance().mSponsorsBitmap);
	}

	/** No network: the dialog opens the network settings; back from them, cancel closes the splash. */
	@Test
	public void noNetworkAsksForSettings() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how ConnectivityManager reports no connection; the dialog is
		// checked straight after setup with no wait, so it must appear during launch.
		shadowOf(network).setActiveNetworkInfo(null);
		ActivityController<StartActivity> controller = launch();
		dialog("无网络连接，请开启您的网络").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(controller.get()).getNextStartedActivity().getAction());
		// Pausing and resuming plays the return from the settings screen, and the second lookup
		// needs the launcher to have shown the dialog again on resume.
		controller.pause().resume();
		dialog("无网络连接，请开启您的网络").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertNull(MyApplication.getInstance().mPiazza);
	}
}
