/*
 * Robolectric tests of ActionWorksActivity and RankListActivity against StubServer data. Each test
 * opens the activity with an ActionModel taken from the server's action list. show() records the
 * activity in screen and list and waits for the first rows, and the helpers row, click and tapRow
 * then work on whichever activity show() opened last. Started activities are checked by reading
 * the next queued intent; the rank list in the ended-action test is the only one actually
 * launched.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ActionModel;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.model.PhotoModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionWorksActivityTest extends AppTestSupport {

	/**
	 * The activity and list opened last by show(). click, row and tapRow read these fields, so
	 * show has to run first.
	 */
	private Activity screen;
	private ListView list;

	/** The action of that id as the server lists it in state t, and the Action tab hands it on. */
	private static ActionModel action(int t, String id) {
		ActionModel model = null;
		// Fetches page 1 for state t with size 21 and keeps the last entry whose ID matches;
		// returns null when none does.
		for (ActionModel a : JSON.parseArray(serverData("GetAction.ashx?T=" + t + "&page=1&Size=21"), ActionModel.class)) {
			model = a.ID.equals(id) ? a : model;
		}
		return model;
	}

	/** Opens the works of an action as the Action tab does. */
	private ActionWorksActivity openWorks(ActionModel model) throws Exception {
		// The model travels as the Intents.MODEL extra, and pull_list_view is the list that show
		// waits on.
		return show(ActionWorksActivity.class, new Intent().putExtra(Intents.MODEL, model), R.id.pull_list_view);
	}

	private <T extends Activity> T show(Class<T> type, Intent intent, int listId) throws Exception {
		// setClass sets the component, so the intent resolves to type whether the caller built it
		// empty or took it from another activity.
		T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
		screen = activity;
		list = activity.findViewById(listId);
		// A tv_title row means the first page has arrived. A list that stays empty fails after the
		// 10 s limit.
		waitFor(() -> rows(list, R.id.tv_title).size() > 0);
		return activity;
	}

	private View row(int i) {
		// i counts data rows, so the header count is added to get the adapter position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private Intent click(int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private Intent tapRow(int i) {
		int position = list.getHeaderViewsCount() + i;
		// The position is also passed as the id, together with a row freshly built from the
		// adapter rather than a laid-out child.
		list.performItemClick(row(i), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Adds a work of member 2 with one photo to action 11, posted as AddPhotoActivity posts it. */
	static void upload(String title) throws Exception {
		// Posts directly to the server over HttpURLConnection, outside any activity, as a
		// multipart body with boundary xx.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8081/Interface/JoinAction.ashx")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		String body = "";
		// Each field becomes its own part: aid 11, Mid 2, the title and Tid 1. The photo part
		// follows with a fixed file name and a short body, and --xx-- closes the message.
		for (String[] f : new String[][] { { "aid", "11" }, { "Mid", "2" }, { "Title", title }, { "Tid", "1" } }) {
			body += "--xx\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
		}
		body += "--xx\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"a.jpg\"\r\n\r\njpeg\r\n--xx--\r\n";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The JSON answer has to contain State true, so a refused upload fails the test before the
		// screen is opened.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"State\":true"));
	}

	/** Job 8: an action under way lists its works newest or most praised; follow, sign up, share, detail, a work. */
	@Test
	public void listsSortsFollowsSignsUpSharesAndOpensDetail() throws Exception {
		// Member 4 is logged in so that following and signing up do not send the user to the login
		// screen.
		login("4", "13800000004", "摄影师李", "456789");
		openWorks(action(1, "11"));
		assertEquals("春日花海", text(screen, R.id.tv_title));
		assertEquals("3", text(screen, R.id.tv_works));
		assertEquals(List.of("油菜花田", "花中人", "花海"), rows(list, R.id.tv_title));
		// After the refresh, the list has to return to the same three rows.
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
		// The praise tab reorders the rows by praise count 3, 2, 1, and the time tab below
		// restores the first order.
		screen.findViewById(R.id.rbtn_action_works_activity_tab_praise).performClick();
		waitFor(() -> rows(list, R.id.tv_title).equals(List.of("油菜花田", "花海", "花中人")));
		assertEquals(List.of("3", "2", "1"), rows(list, R.id.tv_praise));
		screen.findViewById(R.id.rbtn_action_works_activity_tab_time).performClick();
		waitFor(() -> rows(list, R.id.tv_title).equals(List.of("油菜花田", "花中人", "花海")));

		// Row 2's follow button is disabled from the start. Row 0's starts enabled and becomes
		// disabled once the server records that member 4 follows member 3.
		assertFalse(row(2).findViewById(R.id.iv_attention).isEnabled());
		View follow = row(0).findViewById(R.id.iv_attention);
		assertTrue(follow.isEnabled());
		follow.performClick();
		waitFor(() -> !follow.isEnabled());
		assertTrue(serverData("IsAttention.ashx?Mid=4&beAttentionMid=3").contains("true"));
		// Row 1 stays enabled, so the follow state is kept per row.
		assertTrue(row(1).findViewById(R.id.iv_attention).isEnabled());

		// Sign-up passes the action's id and name to AddPhotoActivity as aid and aname; the title
		// bar's right button opens the same screen.
		Intent intent = click(R.id.tv_action_work_signup);
		assertOpens(AddPhotoActivity.class, intent);
		assertEquals("11", intent.getStringExtra("aid"));
		assertEquals("春日花海", intent.getStringExtra("aname"));
		assertEquals("上传", text(screen, R.id.tv_title_right));
		assertOpens(AddPhotoActivity.class, click(R.id.tv_title_right));

		// Sharing puts an ACTION_SEND intent inside a chooser, with the action name as subject and
		// a link that ends in the action's id.
		screen.findViewById(R.id.tv_action_work_share).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("春日花海", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("shareTemp.htm?id=11"));

		// Detail opens ActionActivity with the action carried as a NewsModel that keeps ID 11.
		intent = click(R.id.tv_action_work_detail);
		assertOpens(ActionActivity.class, intent);
		assertEquals("11", ((NewsModel) intent.getSerializableExtra(Intents.MODEL)).ID);
		intent = tapRow(0);
		assertOpens(PhotoViewPagerActivity.class, intent);
		assertEquals("103", ((PhotoModel) intent.getSerializableExtra(Intents.MODEL)).ID);
	}

	/** An action without images shares its works page without an image. */
	@Test
	public void sharesAnActionWithoutImages() throws Exception {
		// imgList is emptied on the model before it is sent, so the share has to build a chooser
		// without any image.
		ActionModel model = action(1, "11");
		model.imgList.clear();
		openWorks(model);
		screen.findViewById(R.id.tv_action_work_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** With nobody logged in, signing up, uploading and following open the login screen. */
	@Test
	public void signUpUploadAndFollowAskForLoginFirst() throws Exception {
		// @Before cleared the user, so each guarded action queues LoginActivity instead of doing
		// its work.
		openWorks(action(1, "11"));
		assertOpens(LoginActivity.class, click(R.id.tv_action_work_signup));
		assertOpens(LoginActivity.class, click(R.id.tv_title_right));
		// The click goes to a freshly built row, so that row's listener has to check for a login
		// too.
		row(0).findViewById(R.id.iv_attention).performClick();
		assertOpens(LoginActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	/** Job 9 and the rank rule: an ended action offers its rank, which lists its works by praise. */
	@Test
	public void endedActionOpensRankByPraise() throws Exception {
		// Action 15 is taken from the T=3 list. On this screen sign-up is disabled and the title
		// bar's right button is the rank button.
		openWorks(action(3, "15"));
		assertFalse(screen.findViewById(R.id.tv_action_work_signup).isEnabled());
		assertEquals("排行", text(screen, R.id.tv_title_right));
		Intent intent = click(R.id.tv_title_right);
		assertOpens(RankListActivity.class, intent);
		assertEquals("15", intent.getStringExtra("aid"));

		// The intent from the previous screen is launched here, and show() moves screen and list
		// over to the rank list.
		show(RankListActivity.class, intent, R.id.list_view);
		assertEquals(List.of("窗花", "雪山", "雪中少女"), rows(list, R.id.tv_title));
		// tv_num holds the ranks 1 to 3, next to praise counts 3, 1 and 0, highest first; tapping
		// row 1 opens photo 106.
		assertEquals(List.of("1", "2", "3"), rows(list, R.id.tv_num));
		assertEquals(List.of("3", "1", "0"), rows(list, R.id.tv_praise));
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 3);
		intent = tapRow(1);
		assertOpens(PhotoViewPagerActivity.class, intent);
		assertEquals("106", ((PhotoModel) intent.getSerializableExtra(Intents.MODEL)).ID);
	}

	/** A list longer than a page loads the next page from the footer, again after a failed try, then shows no more. */
	@Test
	public void loadsMoreAcrossPages() throws Exception {
		// Twenty new works plus the three already there make 23. The first page shows 21, and the
		// load-more page brings the two oldest.
		for (int i = 1; i <= 20; i++) {
			upload("新作" + i);
		}
		openWorks(action(1, "11"));
		assertEquals(21, rows(list, R.id.tv_title).size());
		// The single footer is the load-more bar, present while more pages may remain.
		assertEquals(1, list.getFooterViewsCount());
		loadMoreAfterAFailure(screen, "GetWorksByActionID");
		waitFor(() -> rows(list, R.id.tv_title).size() == 23);
		assertEquals(List.of("花中人", "花海"), rows(list, R.id.tv_title).subList(21, 23));
		// After the short second page the footer is removed, so the list offers no more loading.
		assertEquals(0, list.getFooterViewsCount());
	}
}
