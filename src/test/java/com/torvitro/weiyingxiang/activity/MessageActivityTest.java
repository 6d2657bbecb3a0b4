/*
 * Checks MessageActivity for a logged-in member: the list of five messages, opening a sender and
 * the comment screen, deleting one message by swipe, and deleting all. The @Before step logs in as
 * member 1, builds the activity and waits for all five rows. Each test therefore starts from a
 * loaded list held in the activity and list fields. Deletions are checked on screen and again by
 * reading the stub server's message list through serverIds.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.weiyingxiang.model.MessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTestSupport {

	private MessageActivity activity;
	private ListView list;

	@Before
	public void openMessages() throws Exception {
		login("1", "13800000001", "小明", "123456");
		activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_view);
		// Rows load asynchronously, so no test may touch the list until all five are bound.
		waitFor(() -> rows(list, R.id.tv_content).size() == 5);
	}

	/** The messages, newest first; a row opens the sender, the reply icon the comments. */
	@Test
	public void listsMessagesAndOpensSenderAndComments() throws Exception {
		assertEquals(Arrays.asList("摄影师李 评论了你的作品《花海》：赞一个", "老张 关注了你",
				"老张 评论了你的作品《花海》：构图不错", "阿花 评论了你的作品《花海》：好美的花海！", "阿花 关注了你"),
				rows(list, R.id.tv_content));

		// Position 2 is the third message, so the started intent must carry that message's sender,
		// ID 3.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), intent.getComponent().getClassName());
		FriendModel sender = (FriendModel) intent.getSerializableExtra(Intents.MODEL);
		assertEquals("3", sender.ID);
		assertEquals("老张", sender.Nickname);

		// The reply icon on the second row passes the work id and an @-prefixed nickname, with a
		// trailing space, as the reply text.
		View reply = list.getChildAt(1).findViewById(R.id.iv_comment);
		assertEquals(View.VISIBLE, reply.getVisibility());
		reply.performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("wid"));
		assertEquals("@摄影师李 ", intent.getStringExtra("reply"));
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_content).size() == 5);
	}

	/** A swipe past half the width deletes that message; the delete icon, confirmed, all of them. */
	@Test
	public void deletesOneBySwipeThenAll() throws Exception {
		View row = list.getChildAt(3);
		// Every event of the gesture uses the vertical middle of the fourth row, so the whole
		// swipe stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, 10, y);
		// Moves go in 20-pixel steps from x=30 up to three quarters of the width; for a 480-pixel
		// list the last move is at 350 and the UP lands at 360, well past half.
		for (int x = 30; x <= list.getWidth() * 3 / 4; x += 20) {
			touch(down, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(down, MotionEvent.ACTION_UP, list.getWidth() * 3 / 4, y);
		waitFor(() -> rows(list, R.id.tv_content).size() == 4);
		assertFalse(rows(list, R.id.tv_content).contains("老张 评论了你的作品《花海》：构图不错"));
		// The server must have dropped message 303 and kept the other four in newest-first order.
		waitFor(() -> Arrays.asList("305", "304", "302", "301").equals(serverIds()));

		activity.findViewById(R.id.iv_title_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否删除全部消息？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list, R.id.tv_content).isEmpty());
		assertEquals(new ArrayList<String>(), serverIds());
	}

	/**
	 * All events share downTime, so the list treats them as one gesture; each is recycled after
	 * dispatch because MotionEvent.obtain takes it from a pool.
	 */
	private void touch(long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Reads page 1, size 21, of member 1's messages straight from the stub server and keeps only
	 * the IDs, in server order.
	 */
	private static List<String> serverIds() {
		List<String> ids = new ArrayList<>();
		for (MessageModel message : JSON.parseArray(
				serverData("GetMessager.ashx?page=1&Size=21&Mid=1"), MessageModel.class)) {
			ids.add(message.ID);
		}
		return ids;
	}
}
