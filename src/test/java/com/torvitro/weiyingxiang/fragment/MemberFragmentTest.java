/*
 * Covers the Member tab of MainActivity for a logged-in user: its counts and avatar, the pages its
 * rows open, and logout after confirmation. memberTab reads the user from the server's login
 * answer and saves its fields into UserData before MainActivity starts, so the tab finds a user
 * without going through a login screen. open reduces the next started intent to its simple class
 * name and TYPE extra, so one string shows both the target screen and its mode.
 */
package com.torvitro.weiyingxiang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.MainActivity;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest extends AppTestSupport {

	/** The Member tab shows the user's nickname, avatar and counts, and opens each of its pages. */
	@Test
	public void showsMemberAndOpensItsPages() throws Exception {
		MainActivity main = memberTab();
		// The attention count arrives with the member's data, so this wait holds until the tab is
		// filled.
		waitFor(() -> "2".equals(text(main, R.id.tv_attention)));
		assertEquals("小明", text(main, R.id.tv_nickname));
		assertEquals("3", text(main, R.id.tv_fans));
		assertEquals("3", text(main, R.id.tv_msg_count));
		assertEquals("2", text(main, R.id.tv_fans_count));
		assertEquals("1", text(main, R.id.tv_attention_count));
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_user_icon);
		// The avatar loads later than the texts, so the wait holds until the drawable is a bitmap
		// of the expected width.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);

		assertEquals("FriendActivity ATTENTION", open(main, R.id.ll_attention));
		assertEquals("FriendActivity FANS", open(main, R.id.ll_fans));
		assertEquals("MessageActivity null", open(main, R.id.ll_msg));
		assertEquals("MyWorksListActivity null", open(main, R.id.ll_my_works));
		assertEquals("MyLikeWorksListActivity null", open(main, R.id.ll_like_works));
		assertEquals("SettingActivity null", open(main, R.id.ll_set));
	}

	/** Logging out, once confirmed, clears the user and goes to the Piazza tab. */
	@Test
	public void logoutClearsUser() throws Exception {
		// The piazza is loaded first because logout ends on the Piazza tab.
		loadPiazza();
		MainActivity main = memberTab();
		main.findViewById(R.id.tv_bar_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确定要退出当前账号？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof PiazzaFragment);
		assertTrue(UserData.getInstance(main).isEmpty());
		assertTrue(MainActivity.rb_piazza.isChecked());
	}

	private static MainActivity memberTab() throws Exception {
		UserModel user = JSON.parseObject(serverData(
				"Member.ashx?T=Login&loginname=13800000001&password=123456"), UserModel.class);
		UserData.getInstance(RuntimeEnvironment.getApplication()).save(
				new String[] { "ID", "LOGIN_NAME", "NICK_NAME", "PASSWORD", "ICON", "WEIBO", "QQ" },
				new String[] { user.ID, user.LoginName, user.Nickname, "123456", user.HeadUrl,
						user.Weibo, user.QQ });
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.rb_member.performClick();
		waitFor(() -> main.findViewById(R.id.tv_nickname) != null);
		return main;
	}

	private static String open(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The regex keeps only what follows the last dot, so a name ending in
		// .activity.FriendActivity gives FriendActivity; a missing TYPE extra prints as null.
		return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " "
				+ intent.getStringExtra("TYPE");
	}

	private static String text(MainActivity main, int id) {
		View view = main.findViewById(id);
		// A hidden view reads as null, so a count the tab hides fails the equality checks instead
		// of matching old text.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}
}
