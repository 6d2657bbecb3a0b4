/*
 * Drives the Action tab of MainActivity: the list of actions under way, its pull-to-refresh, the
 * ended and not-begun tabs, and the screen a tapped row opens. openActionTab sets the main and
 * list fields, so every test must call it first. Row texts are read through rows and their date
 * ranges are checked against today's date, so the fixture dates decide which tab each action falls
 * under.
 */
package com.torvitro.weiyingxiang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ActionActivity;
import com.torvitro.weiyingxiang.activity.ActionWorksActivity;
import com.torvitro.weiyingxiang.activity.MainActivity;
import com.torvitro.weiyingxiang.model.ActionModel;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.widget.PullListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionFragmentTest extends AppTestSupport {

	private MainActivity main;
	private ListView list;

	private void openActionTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = main.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_title).size() == 2);
	}

	/** Asserts each row's "begin~end" dates put it in the state wanted (1 under way, 2 not begun, 3 ended). */
	private void assertRowsInState(int state) {
		// Example: if today equals the begin date, neither isBefore nor isAfter holds, so the row
		// counts as under way, state 1.
		LocalDate today = LocalDate.now();
		for (String time : rows(list, R.id.tv_time)) {
			LocalDate begin = LocalDate.parse(time.split("~")[0]), end = LocalDate.parse(time.split("~")[1]);
			assertEquals(time, state, today.isBefore(begin) ? 2 : today.isAfter(end) ? 3 : 1);
		}
	}

	private Intent tapRow(int row) {
		// Header views come before the data rows, so row 0 sits at position getHeaderViewsCount().
		// The view is taken from the adapter, so a row that is off screen can still be tapped.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp: a down at y 100, moves in 50 px steps to 800, then a
		// release there, which is a 700 px drag downward.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 800; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** Job 7: the Action tab lists the actions under way; pulling refreshes; a row opens its works. */
	@Test
	public void listsActionsUnderWayRefreshesOnPullAndOpensWorks() throws Exception {
		openActionTab();
		assertEquals(List.of("城市夜色", "春日花海"), rows(list, R.id.tv_title));
		assertEquals(List.of("2", "3"), rows(list, R.id.tv_works));
		assertRowsInState(1);
		assertEquals(0, list.getFooterViewsCount());
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 2);

		// Deleting work 104 lowers the first action's count from 2 to 1, which only a refresh that
		// fetches again can show.
		serverData("DelWorks.ashx?wid=104");
		pullDown();
		waitFor(() -> rows(list, R.id.tv_works).equals(List.of("1", "3")));

		Intent intent = tapRow(1);
		assertEquals(ActionWorksActivity.class.getName(), intent.getComponent().getClassName());
		ActionModel model = (ActionModel) intent.getSerializableExtra(Intents.MODEL);
		assertEquals("11", model.ID);
		// The Class field carries the same state number the dates give: 1 here and 3 on the ended
		// tab.
		assertEquals(Integer.valueOf(1), model.Class);
	}

	/** While a refresh waits for its answer, a drag up from the top is not undone on release. */
	@Test
	public void dragUpDuringARefreshStays() throws Exception {
		openActionTab();
		((PullListView) list).setOnActionListener(null);
		((PullListView) list).startRefresh();
		waitFor(() -> list.getChildAt(0).getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 290; y >= 250; y -= 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 250, 0));
		// top is read right after the release and again after 200 ms and a looper idle. Equal
		// values show that nothing moved the list back, and top < 0 shows the 50 px upward drag
		// took effect.
		int top = list.getChildAt(0).getTop();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top < 0);
		assertEquals(top, list.getChildAt(0).getTop());
	}

	/** The ended and not-begun tabs list their actions by date; a not-begun row opens its detail without join. */
	@Test
	public void tabsListEndedAndNotBegunActions() throws Exception {
		openActionTab();
		main.findViewById(R.id.rbtn_action_fragment_tab_over).performClick();
		waitFor(() -> rows(list, R.id.tv_title).equals(List.of("冬雪印象", "老街记忆")));
		assertRowsInState(3);
		Intent intent = tapRow(0);
		assertEquals(ActionWorksActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(3), ((ActionModel) intent.getSerializableExtra(Intents.MODEL)).Class);

		main.findViewById(R.id.rbtn_action_fragment_tab_await).performClick();
		waitFor(() -> rows(list, R.id.tv_title).equals(List.of("秋叶私语", "夏日海滩")));
		assertRowsInState(2);
		intent = tapRow(1);
		assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
		NewsModel model = (NewsModel) intent.getSerializableExtra(Intents.MODEL);
		assertEquals("13", model.ID);
		ActionActivity detail = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		assertEquals("夏日海滩", text(detail, R.id.tv_bar_title));
		// A not-begun action opens ActionActivity instead of its works, and that screen hides the
		// join button.
		assertEquals(View.GONE, detail.findViewById(R.id.bt_go).getVisibility());
	}
}
