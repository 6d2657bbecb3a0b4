/*
 * Robolectric tests of LoginActivity and RegisterActivity against StubServer: field checks, the
 * server's error message, what is stored in UserData and what the login request carries. logIn and
 * register type into the fields and press the button. Each test then waits for or reads the
 * outcome: a toast, a field error, isFinishing or the stored user.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends AppTestSupport {

	/** The Member tab asks for a login; after it the user is stored and the Member tab shows. */
	@Test
	public void logsInFromMemberTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// rb_member is a static field of MainActivity, read after setup so that it refers to this
		// activity's button.
		MainActivity.rb_member.performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The login intent carries TYPE 1; a missing extra would read as 0.
		assertEquals(1, intent.getIntExtra("TYPE", 0));
		// MainActivity is paused and stopped while login is shown and restarted below, so its
		// restart path has to pick up the stored user.
		main.pause().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		logIn(login, "13800000001", "123456");
		waitFor(login::isFinishing);
		// The last Member request must not carry password in its query.
		assertFalse(StubServer.lastQuery("Member").contains("password"));
		UserData user = UserData.getInstance(login);
		assertEquals("1", user.getId());
		assertEquals("小明", user.getString(UserData.NICK_NAME));

		main.restart().start().resume();
		// Waits until the restart has put a view with tv_nickname on the screen.
		waitFor(() -> main.get().findViewById(R.id.tv_nickname) != null);
		assertTrue(MainActivity.rb_member.isChecked());
		assertEquals("小明", text(main.get(), R.id.tv_nickname));
	}

	/** Empty fields are refused; a wrong password shows the server's Msg and stores nothing. */
	@Test
	public void refusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty password is refused at once with a toast. The wrong password's message comes
		// back from the server, so the test waits for it.
		logIn(login, "13800000001", "");
		assertEquals("请输入账号和密码", toastText());
		logIn(login, "13800000001", "654321");
		waitFor(() -> "用户名或密码错误".equals(toastText()));
		assertTrue(UserData.getInstance(login).isEmpty());
		assertFalse(login.isFinishing());
	}

	/** Registering from the login screen; the new member can then log in. */
	@Test
	public void registersThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register screen is built from the intent that login queued, so the login screen
		// stays available for the login that follows.
		login.findViewById(R.id.bt_register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// Registering finishes the register screen and shows a success toast; the new member then
		// logs in on the first login screen.
		register(register, "13912345678", "新会员", "abc123", "abc123");
		waitFor(register::isFinishing);
		assertEquals("注册成功", toastText());
		assertFalse(StubServer.lastQuery("Member").contains("password"));

		logIn(login, "13912345678", "abc123");
		waitFor(login::isFinishing);
		assertEquals("新会员", UserData.getInstance(login).getString(UserData.NICK_NAME));
	}

	/** A bad phone number, no nickname, a short password and an unconfirmed one are refused. */
	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case changes one field of a valid set and reads the error from that field: ten
		// digits, an empty nickname, five characters, then two passwords that differ.
		register(register, "1391234567", "新会员", "abc123", "abc123");
		assertEquals("请输入正确的11位手机号", error(register, R.id.et_username));
		register(register, "13912345678", "", "abc123", "abc123");
		assertEquals("请输入昵称", error(register, R.id.et_nickname));
		register(register, "13912345678", "新会员", "abc12", "abc12");
		assertEquals("密码不能少于6位", error(register, R.id.et_password));
		register(register, "13912345678", "新会员", "abc123", "abc124");
		assertEquals("两次密码输入不一致", error(register, R.id.et_confirm_password));
		// None of the refused cases finishes the screen.
		assertFalse(register.isFinishing());
	}

	/**
	 * Typing and clicking do not run the looper, so any result that needs a request has to be
	 * waited for afterwards.
	 */
	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.iv_login).performClick();
	}

	private static void register(RegisterActivity register, String phone, String nickname,
			String password, String confirm) {
		type(register, R.id.et_username, phone);
		type(register, R.id.et_nickname, nickname);
		type(register, R.id.et_password, password);
		type(register, R.id.et_confirm_password, confirm);
		register.findViewById(R.id.bt_register).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String error(Activity activity, int id) {
		// String.valueOf turns a missing error into the text null, so a missing error fails as an
		// ordinary unequal string.
		return String.valueOf(((EditText) activity.findViewById(id)).getError());
	}
}
