/*
 * Registration form that checks the phone number, nickname, password and confirmation on the
 * device before posting to the member endpoint. Only when every check passes is an asynchronous
 * POST sent. Its handler shows a progress dialog for the duration, parses the reply into
 * ResultModel, and closes the screen on success or shows the server's message otherwise.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.MyToast;
import com.torvitro.widget.TitleBar;

import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	Context mContext;
	TitleBar title_bar;
	EditText et_username, et_nickname, et_password, et_confirm_password;
	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.register_activity);

		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.register);
		title_bar.setLeftButtonToBackButton(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

		findViewById(R.id.bt_register).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All four inputs are trimmed, so leading or trailing spaces never count
						// toward the 6-character password minimum.
						String username = et_username.getText().toString()
								.trim();
						String password = et_password.getText().toString()
								.trim();
						String confirm_password = et_confirm_password.getText()
								.toString().trim();
						String nickname = et_nickname.getText().toString()
								.trim();
						// Checks run in a fixed order (phone number, nickname, password length,
						// confirmation), and only the first failing field gets an error and focus.
						if (!(username.equals("")) && isMobile(username)) {
							if((nickname.equals(""))){
								et_nickname.setError("请输入昵称");
								et_nickname.requestFocus();
							}else if (password.length()<6) {
								et_password.setError("密码不能少于6位");
								et_password.requestFocus();
							}else {
								if(!password.equals(confirm_password)){
									et_confirm_password.setError("两次密码输入不一致");
									et_confirm_password.requestFocus();
								}else {
									AsyncHttpClient client = new AsyncHttpClient();
									Log.e("",
											"http://app.example:8081"
													+ "/Interface/Member.ashx?T=region&loginname="
													+ username + "&Nickname="
													+ nickname);
									// The password goes in the POST body, not the URL.
									client.post(
											"http://app.example:8081"
													+ "/Interface/Member.ashx?T=region&loginname="
													+ username + "&Nickname="
													+ Uri.encode(nickname),
											new RequestParams("password", password),
											handler = new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														String content) {
													System.out.println(content);
													if (content != null
															&& !content
																	.equals("")) {
														ResultModel result = JSON
																.parseObject(
																		content,
																		ResultModel.class);
														if (result.State) {
															MyToast.makeText(
																	mContext,
																	"注册成功",
																	Toast.LENGTH_SHORT)
																	.show();
															finish();
														}else {
															Toast.makeText(mContext,
																	result.Msg,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}else {
														// An empty or null reply body is reported as a
														// network error, while a parsed reply with State
														// false shows the server's Msg.
														Toast.makeText(mContext,
																"网络异常",
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onStart() {
													// The dialog is created when the request starts and
													// dismissed in onFinish.
													progressDialog = new MyProgressDialog(
															mContext);
													progressDialog.show();
												}

												@Override
												public void onFinish() {
													progressDialog.dismiss();
												}
											});
								}
							}
						} else {
							et_username.setError("请输入正确的11位手机号");
							et_username.requestFocus();
						}
					}
				});
	}

	/**
	 * Accepts exactly 11 characters: '1', one character from the class after it, then nine digits.
	 * For example, "13812345678" matches, but "12812345678" and the 10-character "1381234567" do
	 * not.
	 */
	public static boolean isMobile(String str) {
		return Pattern.compile("^[1][3,4,5,8][0-9]{9}$").matcher(str).matches(); // 验证手机号
	}
}
