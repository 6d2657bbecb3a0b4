/*
 * Opens the Piazza tab over a loaded piazza and checks its three ways out: the banner that turns
 * by itself, the action grid and the gallery image. tapped takes the next started intent and
 * checks which screen it targets. modelId reads the id of the NewsModel that intent carries.
 */
package com.torvitro.weiyingxiang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.MainActivity;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.model.PiazzaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiazzaFragmentTest extends AppTestSupport {

	private static Intent tapped(MainActivity activity, String screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen, intent.getComponent().getShortClassName());
		return intent;
	}

	private static String modelId(Intent intent) {
		return ((NewsModel) intent.getSerializableExtra(Intents.MODEL)).ID;
	}

	/** Job 4: the banner turns by itself and opens news or action by type, the grid an action's photos, the gallery image all photos. */
	@Test
	public void bannerGridAndGalleryOpenTheirScreens() throws Exception {
		loadPiazza();
		PiazzaModel piazza = MyApplication.getInstance().mPiazza;
		// mScreenWidth is filled from the display before MainActivity starts, so the tab is built
		// with a real width.
		MyApplication.getInstance().mScreenWidth = RuntimeEnvironment.getApplication().getResources()
				.getDisplayMetrics().widthPixels;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.rb_piazza.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Gallery banner = activity.findViewById(R.id.gl_notice);
		TextView title = activity.findViewById(R.id.tv_notice_title);
		waitFor(() -> title.length() > 0);
		int selected = banner.getSelectedItemPosition();
		// The banner position can run past the four news items, so it is reduced mod 4: a selected
		// position of 9 shows item 9 % 4 = 1.
		assertEquals(piazza.newsList.get(selected % 4).Title, title.getText().toString());
		String next = piazza.newsList.get((selected + 1) % 4).Title;
		waitFor(() -> title.getText().toString().equals(next));
		// first is the start of the four-item cycle holding the current position. For 9 that is 8,
		// so first and first + 2 tap the first and third news items, one opening news and one an
		// action.
		int first = selected - selected % 4;
		banner.performItemClick(banner.getSelectedView(), first, first);
		assertEquals("402", modelId(tapped(activity, ".activity.NewsActivity")));
		banner.performItemClick(banner.getSelectedView(), first + 2, first + 2);
		assertEquals("11", modelId(tapped(activity, ".activity.ActionActivity")));

		GridView grid = activity.findViewById(R.id.grid_view);
		waitFor(() -> grid.getChildCount() > 1);
		assertEquals("春日花海", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("11", modelId(tapped(activity, ".activity.PhotoListActivity")));

		activity.findViewById(R.id.iv_gallery).performClick();
		// The gallery image opens the photo list with no model at all, unlike a grid cell, which
		// passes its action.
		assertNull(tapped(activity, ".activity.PhotoListActivity").getSerializableExtra(Intents.MODEL));
	}
}
