/*
 * Robolectric tests of CommentListActivity on work 101, covering listing, refreshing, sending and
 * paging comments. open() builds the screen with the wid extra and an optional reply prefill.
 * comments() pairs each row's author with its content so that a row reads as author：text. What the
 * server holds afterwards is checked through serverData, not the screen.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.MessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest extends AppTestSupport {

	/** A work's comments, newest first; a sent one is listed and its author gets a message. */
	@Test
	public void listsCommentsAndSendsOne() throws Exception {
		login("2", "13800000002", "阿花", "234567");
		CommentListActivity activity = open(null);
		ListView list = activity.findViewById(R.id.list_view);
		// Three comments arrive, newest first, and the refresh has to give back the same three.
		waitFor(() -> comments(list).size() == 3);
		assertEquals(Arrays.asList("摄影师李：赞一个", "老张：构图不错", "阿花：好美的花海！"), comments(list));
		assertRefreshNotifies(list);
		waitFor(() -> comments(list).size() == 3);

		EditText input = activity.findViewById(R.id.et_comment);
		input.setText("很有意境");
		activity.findViewById(R.id.bt_send).performClick();
		// Once the list reloads, the sent comment is at the top and the input is empty.
		waitFor(() -> comments(list).size() == 4);
		assertEquals("阿花：很有意境", comments(list).get(0));
		assertEquals("", input.getText().toString());
		// Member 1's messages are read: the newest one points at work 101 and ends with the sent
		// text.
		MessageModel message = JSON.parseArray(serverData("GetMessager.ashx?page=1&Size=10&Mid=1"),
				MessageModel.class).get(0);
		assertEquals("101", message.WorksID);
		assertTrue(message.Content.endsWith("很有意境"));
	}

	/** Sending asks for a login first; a blank comment, even after a reply's prefill, is refused. */
	@Test
	public void sendingAsksForLoginAndRefusesAnEmptyComment() throws Exception {
		CommentListActivity viewer = open(null);
		((EditText) viewer.findViewById(R.id.et_comment)).setText("好");
		viewer.findViewById(R.id.bt_send).performClick();
		// With no stored user, sending queues LoginActivity.
		assertEquals(".activity.LoginActivity", nextStarted(viewer));

		login("1", "13800000001", "小明", "123456");
		CommentListActivity reply = open("@摄影师李 ");
		EditText input = reply.findViewById(R.id.et_comment);
		assertEquals("@摄影师李 ", input.getText().toString());
		// Spaces only, after the prefill is replaced, are refused with a toast, and the server
		// still holds three comments for work 101.
		input.setText("  ");
		reply.findViewById(R.id.bt_send).performClick();
		assertEquals("请输入评论内容", toastText());
		assertEquals(3, JSON.parseArray(serverData("GetCommentByWorksID.ashx?page=1&Size=21&wid=101")).size());
	}

	/** A load-more that failed asks for the same page again, so the 22nd comment still comes. */
	@Test
	public void loadMoreAfterAFailureLoadsThatPage() throws Exception {
		// 19 added comments plus the 3 already there make 22, one more than the 21-row first page.
		for (int i = 1; i <= 19; i++) {
			serverData("AddCommentToWorks.ashx?wid=101&Mid=2&Content=c" + i);
		}
		CommentListActivity activity = open(null);
		ListView list = activity.findViewById(R.id.list_view);
		waitFor(() -> comments(list).size() == 21);
		loadMoreAfterAFailure(activity, "GetCommentByWorksID");
		waitFor(() -> comments(list).size() == 22);
		// The oldest comment is the one left for page 2, at index 21.
		assertEquals("阿花：好美的花海！", comments(list).get(21));
	}

	/** The comments of work 101 as the viewer opens them, or as a message's reply icon does. */
	private static CommentListActivity open(String reply) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
				.putExtra("wid", "101");
		// The extra is set only for a non-null reply, so null means the input starts with no
		// prefill.
		if (reply != null) {
			intent.putExtra("reply", reply);
		}
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	private static List<String> comments(ListView list) {
		// Both lists come from the same rows in the same order, so comments.size() is the index of
		// the author that matches each content.
		List<String> authors = rows(list, R.id.tv_author), comments = new ArrayList<>();
		for (String content : rows(list, R.id.tv_content)) {
			comments.add(authors.get(comments.size()) + "：" + content);
		}
		return comments;
	}
}
