/*
 * Signs a user in and stores the result. onCreate reads the caller's type flag and wires the login
 * and register buttons. onClick checks the typed fields and posts them. On a successful reply it
 * saves the returned profile together with the typed password into UserData, then finishes. When
 * the caller was MainActivity's member tab, it also raises MainActivity.is_login_back, so that
 * activity opens the member tab when it resumes.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.model.UserModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.MyToast;
import com.torvitro.widget.TitleBar;

public class LoginActivity extends Activity implements OnClickListener {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;

	Context mContext;
	TitleBar title_bar;
	EditText et_username;
	EditText et_password;
	ImageView bt_login;
	Button bt_register;
	/**
	 * Defaults to 0 when the intent carries no type, and is compared against
	 * Intents.Login.MAIN_MEMBER after a successful login.
	 */
	private int type;// 标志：0普通，1主界面（返回后要刷新）
	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		type = getIntent().getIntExtra(Intents.TYPE, 0);
		setContentView(R.layout.login_activity);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.login);
		title_bar.setLeftButtonToBackButton(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (ImageView) findViewById(R.id.iv_login);
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.iv_login:
			// Both fields are trimmed, so input made only of spaces counts as empty and
			// surrounding spaces are never sent.
			final String username = et_username.getText().toString().trim();
			final String password = et_password.getText().toString().trim();
			if (username.equals("") || password.equals("")) {
				MyToast.makeText(mContext, "请输入账号和密码", Toast.LENGTH_SHORT).show();
				// Leaves the switch without sending any request.
				break;
			}
			final AsyncHttpClient client = new AsyncHttpClient();
			// The login name and password go in the POST body, not the URL.
			client.post("http://api.example:8081/Interface/Member.ashx?T=Login",
					new RequestParams("loginname", username, "password", password),
					handler = new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							// A fresh dialog is created for each request and dismissed in
							// onFinish, which loopj calls after both success and failure.
							progressDialog = new MyProgressDialog(mContext);
							progressDialog.show();
						}

						@Override
						public void onFinish() {
							progressDialog.dismiss();
						}

						@Override
						public void onSuccess(String content) {
							System.out.println(content);
							if (content != null && !content.equals("")) {
								ResultModel result = JSON.parseObject(content,
										ResultModel.class);
								if (result.State) {
									// Data is a JSON string that maps onto UserModel.
									UserModel userModel = JSON.parseObject(
											result.Data, UserModel.class);
									// Keys and values are matched by position, so both arrays must
									// keep the same order. The password saved is the one typed
									// here, since the reply's profile is not used for it.
									UserData.getInstance(mContext).save(
											new String[] { UserData.ID,
													UserData.LOGIN_NAME, UserData.NICK_NAME,
													UserData.PASSWORD, UserData.ICON, UserData.WEIBO, UserData.QQ },
											new String[] { userModel.ID,
													userModel.LoginName,
													userModel.Nickname,
													password, 
													userModel.HeadUrl, userModel.Weibo, userModel.QQ});
									// MainActivity reads this flag in onResume to open the member
									// tab once this activity has finished.
									if (type == Intents.Login.MAIN_MEMBER) {
										MainActivity.is_login_back = true;
									}
									finish();
								} else {
									MyToast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// Reached only for a null or empty body; a non-empty reply with
								// State false shows the server's own message above instead.
								MyToast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		}
	}
}
