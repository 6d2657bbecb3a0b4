/*
 * Checks PhotoViewPagerActivity, the viewer a work list opens, for paging, praise, comments,
 * sharing and the author page. work takes a work straight from the stub server's listing, and open
 * hands it over in Intents.MODEL, so the viewer starts as a list would start it. Praise is tried
 * as a guest, as the work's author, as a member who has already praised it, and as one who has
 * not.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.weiyingxiang.model.PhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest extends AppTestSupport {

	/** A member pages a work's images, praises it, and opens its comments, share and author's page. */
	@Test
	public void pagesPraisesAndOpensCommentsShareAndAuthor() throws Exception {
		login("4", "13800000004", "摄影师李", "456789");
		// Member 4 has not praised work 101, so the praise below should succeed.
		PhotoViewPagerActivity activity = open(work("101"));
		assertEquals("花海", text(activity, R.id.tv_works_name));
		assertEquals("作者：小明", text(activity, R.id.tv_author));
		assertEquals("清晨的花田", text(activity, R.id.tv_content));
		// Work 101 on the server has three comments and two images, which the counters below
		// reflect.
		assertEquals("3", text(activity, R.id.tv_comment));
		ViewPager pager = activity.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", text(activity, R.id.tv_page_num));
		// setCurrentItem triggers the page listener, which rewrites the counter from 1/2 to 2/2.
		pager.setCurrentItem(1);
		assertEquals("2/2", text(activity, R.id.tv_page_num));

		activity.findViewById(R.id.ll_praise).performClick();
		// The count goes from 2 to 3 only once the server has answered, hence the wait; the
		// server's praised list for member 4 then includes the work.
		waitFor(() -> text(activity, R.id.tv_praise).equals("3"));
		assertTrue(serverData("GetMyLikeWorks.ashx?page=1&Size=10&Mid=4").contains("花海"));

		activity.findViewById(R.id.ll_comment).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("101", comments.getStringExtra("wid"));

		activity.findViewById(R.id.ll_share).performClick();
		// The share goes out through the application, so the chooser is read there and its
		// ACTION_SEND unwrapped.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("worksTemp.htm?id=101"));

		activity.findViewById(R.id.tv_author_works).performClick();
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), author.getComponent().getClassName());
		FriendModel friend = (FriendModel) author.getSerializableExtra(Intents.MODEL);
		assertEquals("1", friend.ID);
		assertEquals("小明", friend.Nickname);
	}

	/** Praise asks for a login, refuses one's own work, and shows the server's refusal of a second praise. */
	@Test
	public void praiseAsksForLoginAndRefusesOwnWorkAndSecondPraise() throws Exception {
		PhotoViewPagerActivity activity = open(work("101"));
		activity.findViewById(R.id.ll_praise).performClick();
		assertEquals(".activity.LoginActivity", nextStarted(activity));

		login("1", "13800000001", "小明", "123456");
		activity.findViewById(R.id.ll_praise).performClick();
		// This toast is read at once, unlike the next refusal, which waits for the server.
		assertEquals("不能给自己的作品赞哦", toastText());

		login("2", "13800000002", "阿花", "234567");
		activity.findViewById(R.id.ll_praise).performClick();
		// Member 2 has already praised 101, so the server refuses, the refusal arrives later, and
		// the count stays at 2.
		waitFor(() -> "您已经赞过了".equals(toastText()));
		assertEquals("2", text(activity, R.id.tv_praise));
	}

	/** The work of that id as the server lists it. */
	private static PhotoModel work(String id) {
		PhotoModel work = null;
		// Scans page 1 of all works; if an id repeats the last match wins, and null is returned
		// when none matches.
		for (PhotoModel m : JSON.parseArray(serverData("GetWorksByTypeID.ashx?page=1&Size=21&Tid=&Eid=&t=1&mid="),
				PhotoModel.class)) {
			work = m.ID.equals(id) ? m : work;
		}
		return work;
	}

	/** A work without images shows one page and shares without one. */
	@Test
	public void sharesAWorkWithoutImages() {
		PhotoModel work = work("101");
		// Clearing imgList changes only the model just fetched, so the viewer opens a work with no
		// images.
		work.imgList.clear();
		PhotoViewPagerActivity activity = open(work);
		// With no images the counter still reads 1/1, not 1/0.
		assertEquals("1/1", text(activity, R.id.tv_page_num));
		activity.findViewById(R.id.ll_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** The viewer as the lists open it: with the work in Intents.MODEL. */
	private static PhotoViewPagerActivity open(PhotoModel work) {
		return Robolectric.buildActivity(PhotoViewPagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoViewPagerActivity.class)
						.putExtra(Intents.MODEL, work)).setup().get();
	}
}
