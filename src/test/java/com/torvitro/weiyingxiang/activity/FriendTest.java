/*
 * Robolectric tests of FriendActivity in its fans and follows modes, chosen by the Intents.TYPE
 * extra, and of FriendInfoActivity opened from a fan row. Each test logs in a member and waits for
 * the list to fill from StubServer. It then checks the rows, the new-fan marker, the intent a row
 * starts, and what the server holds after a follow. friends() builds the screen for a given type.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.FriendModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends AppTestSupport {

	/** The user's fans (new ones marked) and follows; a row opens that member's page. */
	@Test
	public void listsFansAndFollowsAndOpensAMember() throws Exception {
		login("1", "13800000001", "小明", "123456");
		FriendActivity fans = friends(Constants.FANS);
		ListView list = (ListView) fans.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_nickname).size() == 3);
		assertEquals("粉丝", text(fans, R.id.tv_bar_title));
		assertEquals(Arrays.asList("摄影师李", "老张", "阿花"), rows(list, R.id.tv_nickname));
		// Child indexes include one header view at 0, so child 2 is the second fan, whose new
		// marker shows, and child 3 is the third, whose marker is hidden.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_is_new).getVisibility());
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.iv_is_new).getVisibility());

		// With one header, position 2 is the second fan, member 3, carried as a FriendModel.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(fans).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), intent.getComponent().getClassName());
		FriendModel model = (FriendModel) intent.getSerializableExtra(Intents.MODEL);
		assertEquals("3", model.ID);
		assertEquals("老张", model.Nickname);

		FriendActivity follows = friends(Constants.ATTENTION);
		ListView followList = (ListView) follows.findViewById(R.id.list_view);
		waitFor(() -> rows(followList, R.id.tv_nickname).size() == 2);
		// The follows list has two members; refreshing has to notify the list and bring back the
		// same two.
		assertRefreshNotifies(followList);
		waitFor(() -> rows(followList, R.id.tv_nickname).size() == 2);
		assertEquals("关注", text(follows, R.id.tv_bar_title));
		assertEquals(Arrays.asList("老张", "阿花"), rows(followList, R.id.tv_nickname));
	}

	/** A fan's page shows the member and their works; following them is held by the server. */
	@Test
	public void memberPageShowsWorksAndFollows() throws Exception {
		login("3", "13800000003", "老张", "345678");
		FriendActivity fans = friends(Constants.FANS);
		ListView list = (ListView) fans.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_nickname).size() == 2);
		// As member 3, the fans list has two rows. Position 1 is the first fan, and that fan's
		// page is built from the queued intent.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		FriendInfoActivity page = Robolectric.buildActivity(FriendInfoActivity.class,
				shadowOf(fans).getNextStartedActivity()).setup().get();
		assertEquals("阿花", text(page, R.id.tv_nickname));
		// The page shows the fan's own counts: one fan and two follows.
		assertEquals("1", text(page, R.id.tv_fans));
		assertEquals("2", text(page, R.id.tv_attention));
		ListView works = (ListView) page.findViewById(R.id.mlv_works);
		// The works load after the page opens, so they are waited for on their own list.
		waitFor(() -> rows(works, R.id.tv_title).size() == 4);
		assertEquals(Arrays.asList("江边夜景", "花中人", "雪中少女", "旧门环"), rows(works, R.id.tv_title));

		TextView follow = (TextView) page.findViewById(R.id.tv_bar_right);
		// Both the label and the enabled state are waited for, because the button may start in a
		// different state.
		waitFor(() -> "关注".equals(follow.getText().toString()) && follow.isEnabled());
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		// The whole answer is compared, so its exact JSON form is part of the check.
		assertEquals("{\"IsAttention\":true}", serverData("IsAttention.ashx?Mid=3&beAttentionMid=2"));
	}

	/** A load-more that failed asks for the same page again, so the 22nd fan still comes. */
	@Test
	public void loadMoreAfterAFailureLoadsThatPage() throws Exception {
		login("1", "13800000001", "小明", "123456");
		// Registers 19 members; i runs from 10 to 28 so each login name has 11 digits. Each new
		// member then follows member 1. With the fans already there that makes 22, one past the
		// 21-row first page.
		for (int i = 10; i < 29; i++) {
			// The answer's Data holds the new member, whose ID is then used as the follower.
			String fan = JSON.parseObject(serverData("Member.ashx?T=region&loginname=139000000" + i
					+ "&password=x&Nickname=f" + i), FriendModel.class).ID;
			serverData("Attention.ashx?Aid=1&Mid=" + fan);
		}
		FriendActivity fans = friends(Constants.FANS);
		ListView list = (ListView) fans.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_nickname).size() == 21);
		loadMoreAfterAFailure(fans, "GetFans");
		waitFor(() -> rows(list, R.id.tv_nickname).size() == 22);
	}

	private static FriendActivity friends(String type) {
		// The list kind is the TYPE extra, Constants.FANS or Constants.ATTENTION, and the bar
		// title follows it.
		return Robolectric.buildActivity(FriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)
						.putExtra(Intents.TYPE, type)).setup().get();
	}
}
