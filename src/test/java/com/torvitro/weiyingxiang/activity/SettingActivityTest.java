/*
 * Tests SettingActivity's display of the member's data, and ModifyPasswdActivity's password change
 * and its three refusals. The first test logs in through LoginActivity's form, so the settings
 * screen reads what a real login stored. Password results are checked in the stored user and by
 * logging in against the stub server through loginAs. That shows the old password stops working
 * only after a successful change.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestSupport {

	/** Job 24: the logged-in member's nickname, QQ, Weibo and version; the password row opens ModifyPasswdActivity. */
	@Test
	public void showsTheUsersDataAndOpensModifyPassword() throws Exception {
		// A real form login is used, so SettingActivity reads the fields LoginActivity saved, such
		// as QQ and Weibo.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800000002");
		((EditText) login.findViewById(R.id.et_password)).setText("234567");
		login.findViewById(R.id.iv_login).performClick();
		// LoginActivity finishes once the login succeeds; waiting on that makes the stored user
		// ready before the next screen is built.
		waitFor(login::isFinishing);

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("阿花", text(activity, R.id.tv_nickname));
		assertEquals("10002", text(activity, R.id.tv_qq));
		assertEquals("ahua", text(activity, R.id.tv_weibo));
		assertEquals("1.0", text(activity, R.id.tv_setting_activity_version));
		activity.findViewById(R.id.ll_edit_password).performClick();
		assertEquals(".activity.ModifyPasswdActivity", nextStarted(activity));
	}

	/** Job 25: the new password replaces the old one on the server and in the stored user. */
	@Test
	public void changesThePassword() throws Exception {
		login("1", "13800000001", "小明", "123456");
		ModifyPasswdActivity activity = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		fill(activity, "123456", "newpass7", "newpass7");
		// A successful change finishes the activity, which the refusals in the next test never do.
		waitFor(activity::isFinishing);
		assertEquals("修改成功", toastText());
		// The last Member request's query holds no password text, while the change itself is still
		// proven by the logins below.
		assertFalse(StubServer.lastQuery("Member").contains("password"));
		assertEquals("newpass7", UserData.getInstance(RuntimeEnvironment.getApplication()).getString("PASSWORD"));
		// The new password returns member 1 and the old one returns null, so the server has
		// replaced it.
		assertEquals("1", loginAs("13800000001", "newpass7").ID);
		assertNull(loginAs("13800000001", "123456"));
	}

	/** A wrong old password, a too-short new one and an unconfirmed one are refused and change nothing. */
	@Test
	public void refusesWrongOldShortAndUnconfirmedPasswords() throws Exception {
		login("1", "13800000001", "小明", "123456");
		ModifyPasswdActivity activity = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		// No waiting is needed here because each refusal is read from the field's error right
		// after fill submits.
		fill(activity, "654321", "newpass7", "newpass7");
		assertEquals("原始密码不正确", error(activity, R.id.et_modify_password_ori));
		// Five characters fall below the six-character minimum.
		fill(activity, "123456", "abc12", "abc12");
		assertEquals("密码不能少于6位且不能大于16位", error(activity, R.id.et_modify_password_new));
		fill(activity, "123456", "newpass7", "newpass8");
		assertEquals("两次密码输入不一致", error(activity, R.id.et_modify_password_confirm));
		// After all three refusals the old password still logs in and the new one does not.
		assertEquals("1", loginAs("13800000001", "123456").ID);
		assertNull(loginAs("13800000001", "newpass7"));
	}

	static void fill(Activity activity, String old, String fresh, String confirm) {
		((EditText) activity.findViewById(R.id.et_modify_password_ori)).setText(old);
		((EditText) activity.findViewById(R.id.et_modify_password_new)).setText(fresh);
		((EditText) activity.findViewById(R.id.et_modify_password_confirm)).setText(confirm);
		activity.findViewById(R.id.btn_modify_passwd_confirm).performClick();
	}

	static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Returns null when the field has no error, so a missing refusal fails as a plain mismatch
		// rather than a NullPointerException.
		return error == null ? null : error.toString();
	}

	static UserModel loginAs(String loginName, String password) {
		String data = serverData("Member.ashx?T=Login&loginname=" + loginName + "&password=" + password);
		// An empty reply means the login was refused and maps to null; otherwise the JSON is
		// parsed into a UserModel.
		return data.isEmpty() ? null : JSON.parseObject(data, UserModel.class);
	}
}
