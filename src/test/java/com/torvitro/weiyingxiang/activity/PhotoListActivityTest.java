/*
 * Exercises PhotoListActivity as the piazza opens it, for all works or for one action's works. It
 * covers time and praise sorting, the type tabs, the footer for an empty type, a pull that is
 * taken back, and following an author. open builds the activity with or without an action model,
 * and each test waits for the asynchronous rows before acting. row builds a row through the
 * adapter instead of reading a laid-out child, so rows below the screen can be checked too.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.PhotoModel;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest extends AppTestSupport {

	/** All works from the gallery: sorted by time or praise, filtered by the type tabs; a row opens the viewer. */
	@Test
	public void sortsByTimeOrPraiseAndFiltersByType() throws Exception {
		PhotoListActivity activity = open(-1);
		ListView list = activity.findViewById(R.id.list_view);
		// With no action passed, the title's right text is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_title_right).getVisibility());
		// Ten rows is the first page of all works, newest first.
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);
		assertEquals(Arrays.asList("江边夜景", "霓虹", "油菜花田"), rows(list, R.id.tv_title).subList(0, 3));
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);

		// Praise order reloads the same ten rows in another order, so the wait checks the count
		// and the order is asserted after it.
		activity.findViewById(R.id.rbtn_action_works_activity_tab_praise).performClick();
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);
		assertEquals(Arrays.asList("油菜花田", "窗花", "江边夜景", "花海"), rows(list, R.id.tv_title).subList(0, 4));

		RadioGroup tabs = activity.findViewById(R.id.rg_type_tab);
		assertEquals("街拍", ((TextView) tabs.getChildAt(3)).getText().toString());
		// Child 3 is the fourth type tab; selecting it narrows the list to the three works of that
		// type.
		tabs.getChildAt(3).performClick();
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
		assertEquals(Arrays.asList("江边夜景", "霓虹", "巷口"), rows(list, R.id.tv_title));

		// The sort goes back to time while the type filter stays, so the count remains three; the
		// first tab then clears the filter and restores all ten.
		activity.findViewById(R.id.rbtn_action_works_activity_tab_time).performClick();
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
		tabs.getChildAt(0).performClick();
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);
		assertEquals(Arrays.asList("江边夜景", "霓虹", "油菜花田"), rows(list, R.id.tv_title).subList(0, 3));
		// Position 3 and id 2 both point at the third work, which must open as ID 103.
		list.performItemClick(row(list, 2), 3, 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", ((PhotoModel) next.getSerializableExtra(Intents.MODEL)).ID);
	}

	/** An action's works of a type it has none of: the footer is back to say so. */
	@Test
	public void anEmptyTypeShowsTheFooter() throws Exception {
		PhotoListActivity activity = open(0);
		ListView list = activity.findViewById(R.id.list_view);
		// Waiting for both two rows and no footer makes sure the footer's later return is caused
		// by the tab click.
		waitFor(() -> rows(list, R.id.tv_title).size() == 2 && list.getFooterViewsCount() == 0);
		((RadioGroup) activity.findViewById(R.id.rg_type_tab)).getChildAt(1).performClick();
		// The second tab is a type this action has no works of, so the footer comes back and no
		// rows remain.
		waitFor(() -> list.getFooterViewsCount() == 1);
		assertEquals(0, rows(list, R.id.tv_title).size());
	}

	/** A pull taken back and scrolled on into the list leaves no pull behind: a type tab still loads. */
	@Test
	public void aPullTakenBackLetsATabLoad() throws Exception {
		PhotoListActivity activity = open(-1);
		ListView list = activity.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);
		// All events share one timestamp, so the list handles them as one uninterrupted gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 30; i++) {
			// The first 14 moves pull down from y=150 to y=800; the next 16 go back up from 750 to
			// 0 at i=30 (1500-1500), past the starting point, so the pull is taken back and the
			// list scrolls.
			int y = i <= 14 ? 100 + 50 * i : 1500 - 50 * i;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			// Idling 20 ms between moves lets whatever the list posted to the looper run, as it
			// would during a real drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
		((RadioGroup) activity.findViewById(R.id.rg_type_tab)).getChildAt(3).performClick();
		// The tab's load only shows its three rows if the gesture left no pull state behind.
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
	}

	/** Following asks for a login first; then the author is followed and all their rows show it. */
	@Test
	public void followsAnAuthorFromTheList() throws Exception {
		PhotoListActivity activity = open(-1);
		ListView list = activity.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_title).size() == 10);
		View row = row(list, 2);
		assertEquals("老张", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
		// Without a login, the follow icon starts LoginActivity.
		row.findViewById(R.id.iv_attention).performClick();
		assertEquals(".activity.LoginActivity", nextStarted(activity));

		login("4", "13800000004", "摄影师李", "456789");
		row.findViewById(R.id.iv_attention).performClick();
		// A completed follow disables the icon; it is polled because the request finishes later.
		waitFor(() -> !row.findViewById(R.id.iv_attention).isEnabled());
		assertTrue(serverData("GetAttentionInfo.ashx?page=1&Size=10&mid=4").contains("老张"));
		// Row 9 is by the same author and is disabled too, while row 0 stays enabled because it is
		// by another author.
		assertFalse(row(list, 9).findViewById(R.id.iv_attention).isEnabled());
		assertTrue(row(list, 0).findViewById(R.id.iv_attention).isEnabled());
	}

	/** PhotoListActivity as the piazza opens it: the grid's action at position, or none (-1). */
	private static PhotoListActivity open(int position) {
		loadPiazza();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		// A negative position passes no model, which opens the list of all works; otherwise the
		// piazza's action at that index is passed.
		if (position >= 0) {
			intent.putExtra(Intents.MODEL, MyApplication.getInstance().mPiazza.eventsInfoList.get(position));
		}
		return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
	}

	private static View row(ListView list, int i) {
		// getView with a null convertView inflates a fresh row for that data index, offset past
		// headers, whether or not it is on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
