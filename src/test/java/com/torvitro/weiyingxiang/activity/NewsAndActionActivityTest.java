/*
 * Opens a news item and an action the way the piazza banner does. It checks their title,
 * self-turning image gallery, HTML content and share intent, and for the action also the join
 * button. tapBanner captures the intent MainActivity starts, and open replays it on a fresh
 * activity, so the extras under test are exactly those the banner built. Shares are read from the
 * application's started activities, where they appear as a chooser that wraps an ACTION_SEND.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Gallery;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.NewsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAndActionActivityTest extends AppTestSupport {

	/** The intent the piazza banner starts when its item at position is tapped. */
	private static Intent tapBanner(int position) throws Exception {
		loadPiazza();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The banner gallery lives in the Piazza fragment, which is not the default tab, so the
		// tab is clicked and the looper drained before the gallery is looked up.
		MainActivity.rb_piazza.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Gallery banner = main.findViewById(R.id.gl_notice);
		// No view is needed for the click; position doubles as the item id.
		banner.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass keeps the banner's extras but points the intent at the screen being opened,
		// using the application context.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	/** The images' timer moves the gallery on to the next image. */
	private static void turnsByItself(Gallery gallery) throws Exception {
		// Two advances are awaited, not one, so a single move is not mistaken for a repeating
		// timer; the second wait compares against the position read in between.
		waitFor(() -> gallery.getSelectedItemPosition() > 0);
		int shown = gallery.getSelectedItemPosition();
		waitFor(() -> gallery.getSelectedItemPosition() > shown);
	}

	/** The chooser that the last share started, as MyApplication.showShare starts it. */
	private static Intent shared() {
		// The share is started from the application context, so it is looked up there rather than
		// on the activity.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** Job 5: a news item of the banner shows its title, turning images and content, and shares. */
	@Test
	public void newsShowsImagesAndContentAndShares() throws Exception {
		Intent intent = tapBanner(1);
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		NewsActivity news = open(NewsActivity.class, intent);
		assertEquals("微影像摄影大赛启动", text(news, R.id.tv_bar_title));
		Gallery gallery = news.findViewById(R.id.gl_notice);
		// getRealCount, not the gallery's own count, is what is compared with this item's two
		// images.
		assertEquals(2, ((NewsAdapter) gallery.getAdapter()).getRealCount());
		turnsByItself(gallery);
		assertEquals("<p>第一届微影像摄影大赛正式启动，欢迎投稿。</p>",
				shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		news.findViewById(R.id.iv_title_right).performClick();
		Intent send = shared();
		assertEquals("微影像摄影大赛启动", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("第一届微影像摄影大赛正式启动"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shareArticle.htm?id=401"));
	}

	/** Job 6: an action of the banner shows its turning images and content, shares, and joins after login. */
	@Test
	public void actionShowsImagesAndContentSharesAndJoinsAfterLogin() throws Exception {
		Intent intent = tapBanner(2);
		assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
		ActionActivity action = open(ActionActivity.class, intent);
		assertEquals("春日花海", text(action, R.id.tv_bar_title));
		Gallery gallery = action.findViewById(R.id.gl_notice);
		assertEquals(2, ((NewsAdapter) gallery.getAdapter()).getRealCount());
		turnsByItself(gallery);
		assertEquals("<p>用镜头记录春天的花海，风光人像均可。</p>",
				shadowOf((WebView) action.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		action.findViewById(R.id.iv_title_right).performClick();
		Intent send = shared();
		assertEquals("春日花海", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("用镜头记录春天的花海"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shareTemp.htm?id=11"));

		action.findViewById(R.id.bt_go).performClick();
		// Without a login, the join button starts LoginActivity instead of the upload screen.
		assertEquals(".activity.LoginActivity", nextStarted(action));
		login("2", "13800000002", "阿花", "234567");
		// Logging in on the same activity makes the same click start AddPhotoActivity with the
		// action's id, 11.
		action.findViewById(R.id.bt_go).performClick();
		Intent join = shadowOf(action).getNextStartedActivity();
		assertEquals(AddPhotoActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("11", join.getStringExtra("aid"));
	}
}
