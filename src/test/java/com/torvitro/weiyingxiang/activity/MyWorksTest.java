/*
 * Tests the two member work lists, MyWorksListActivity and MyLikeWorksListActivity. It covers
 * their rows, deleting one of the member's own works, opening a praised work, and retrying a
 * load-more that failed. Every list is waited on until its rows bind, and deletions are checked
 * against the stub server's own listing. loadMoreRetriesAFailedPage first adds works and praises
 * so that a second page exists, then hands off to loadMoreAfterAFailure.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest extends AppTestSupport {

	/** Job 22: my works newest first with action and place; deleting one removes it from the server. */
	@Test
	public void listsMyWorksAndDeletesOne() throws Exception {
		login("1", "13800000001", "小明", "123456");
		MyWorksListActivity activity = Robolectric.buildActivity(MyWorksListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_view);
		// Rows arrive asynchronously; three is member 1's full list.
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
		assertEquals(List.of("霓虹", "花海", "窗花"), rows(list, R.id.tv_title));
		assertEquals(List.of("城市夜色", "春日花海", "冬雪印象"), rows(list, R.id.tv_action_name));
		assertEquals(List.of("第2名", "第2名", "第1名"), rows(list, R.id.tv_rank));

		// row skips header views, so index 1 is the middle work; its server ID is the one missing
		// from the expected 104, 107 below.
		row(list, 1).findViewById(R.id.bt_del).performClick();
		waitFor(() -> rows(list, R.id.tv_title).size() == 2);
		assertEquals(List.of("霓虹", "窗花"), rows(list, R.id.tv_title));
		List<String> ids = new ArrayList<>();
		// The server is read directly, so the check does not rest on the list's own state.
		for (PhotoModel work : JSON.parseArray(serverData("GetWorksByMemberID.ashx?page=1&Size=21&Mid=1"),
				PhotoModel.class)) {
			ids.add(work.ID);
		}
		assertEquals(List.of("104", "107"), ids);
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 2);
	}

	/** Job 23: the works the user praised, newest praise first; a row opens that work. */
	@Test
	public void listsTheWorksIPraised() throws Exception {
		login("1", "13800000001", "小明", "123456");
		MyLikeWorksListActivity activity = Robolectric.buildActivity(MyLikeWorksListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_title).size() == 4);
		assertEquals(List.of("江边夜景", "油菜花田", "花中人", "雪山"), rows(list, R.id.tv_title));
		assertEquals(List.of("阿花", "老张", "阿花", "老张"), rows(list, R.id.tv_author));

		// Header views count as list positions, so the second data row sits at headers + 1; the
		// same value is passed as the row id.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(position), position, position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", ((PhotoModel) next.getSerializableExtra(Intents.MODEL)).ID);
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 4);
	}

	/** A failed load-more of my works (member 2: 4 + 18 uploaded) asks for page 2 again. */
	@Test
	public void myWorksLoadMoreRetriesAFailedPage() throws Exception {
		login("2", "13800000002", "阿花", "234567");
		loadMoreRetriesAFailedPage(MyWorksListActivity.class, "GetWorksByMemberID");
	}

	/** A failed load-more of the works I praised (all 28) asks for page 2 again. */
	@Test
	public void likedWorksLoadMoreRetriesAFailedPage() throws Exception {
		login("1", "13800000001", "小明", "123456");
		loadMoreRetriesAFailedPage(MyLikeWorksListActivity.class, "GetMyLikeWorks");
	}

	private static void loadMoreRetriesAFailedPage(Class<? extends Activity> type, String endpoint) throws Exception {
		// Eighteen uploads push the totals past 21, the page size the lists request, so page 2
		// exists.
		for (int i = 1; i <= 18; i++) {
			ActionWorksActivityTest.upload("新作" + i);
		}
		// Size=99 returns every work in one call, and each is then praised as member 1, giving the
		// praised list more than one page.
		for (PhotoModel work : JSON.parseArray(serverData("GetWorksByTypeID.ashx?page=1&Tid=&Eid=&t=1&Size=99&mid=1"),
				PhotoModel.class)) {
			serverData("AddPraiseToWorks.ashx?Mid=1&wid=" + work.ID);
		}
		Activity activity = Robolectric.buildActivity(type).setup().get();
		ListView list = activity.findViewById(R.id.list_view);
		// 21 rows is exactly page one; a count above 21 afterwards shows page 2 was requested
		// again and bound.
		waitFor(() -> rows(list, R.id.tv_title).size() == 21);
		loadMoreAfterAFailure(activity, endpoint);
		waitFor(() -> rows(list, R.id.tv_title).size() > 21);
	}

	/**
	 * getChildAt counts only laid-out views, so index must be a row that is on screen; header
	 * views are skipped so index 0 is the first work.
	 */
	static View row(ListView list, int index) {
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}
}
