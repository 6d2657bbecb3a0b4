/*
 * Lets the user change their password. onClick checks the three fields in order and stops at the
 * first failure. updateInfo then posts the new password to the member update endpoint for the
 * stored user id. The request's onStart and onFinish callbacks show and hide the progress dialog.
 * On a successful reply, the new password is written back to UserData, so the next change compares
 * against it.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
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
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.TitleBar;

/**
 * 修改密码
 */
public class ModifyPasswdActivity extends Activity implements View.OnClickListener{
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	private TitleBar title_bar;
	private EditText etOriPasswd,etNewPasswd,etConfirmPasswd;
	private MyProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_passwd_activity);
		initTitle();
		initView();
	}
	private void initTitle() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setLeftButtonToBackButton(this);
		title_bar.setTitle("修改密码");
	}

	private void initView() {
		etOriPasswd = (EditText) findViewById(R.id.et_modify_password_ori);
		etNewPasswd =(EditText) findViewById(R.id.et_modify_password_new);
		etConfirmPasswd = (EditText) findViewById(R.id.et_modify_password_confirm);
		mProgressDialog = new MyProgressDialog(this);
		findViewById(R.id.btn_modify_passwd_confirm).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// All three inputs are trimmed, so leading and trailing spaces never count; "  abc123  "
		// is checked and sent as the six characters abc123.
		String old_password = etOriPasswd.getText().toString().trim();
		String new_password = etNewPasswd.getText().toString().trim();
		String confirm_password = etConfirmPasswd.getText().toString().trim();

		// The old password is checked only against the copy kept in UserData, with no server round
		// trip; on a mismatch the field is marked and nothing is sent.
		if (!old_password.equals(UserData.getInstance(this).getString(UserData.PASSWORD))) {
			etOriPasswd.setError("原始密码不正确");
			etOriPasswd.requestFocus();
		} else if (new_password.length() < 6 || new_password.length() > 16) {
			etNewPasswd.setError("密码不能少于6位且不能大于16位");
			etNewPasswd.requestFocus();
		} else if (!new_password.equals(confirm_password)) {
			etConfirmPasswd.setError("两次密码输入不一致");
			etConfirmPasswd.requestFocus();
		} else {
			// By this point confirm_password equals new_password, so either could be sent.
			updateInfo(confirm_password);
		}
	}

	private void updateInfo(final String password) {
		String url = "http://app.example:8081/Interface/Member.ashx?T=Update&id="
				+ UserData.getInstance(this).getId();
		// The password goes in the POST body, not the URL.
		RequestParams params = new RequestParams();
		if(password != null){
			params.put("password", password);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 日志中不输出密码
		Log.e("url",""+url.replaceAll("&password=[^&]*", "&password=***"));
		client.post(url, params, handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				if (response != null && !response.equals("")) {
					ResultModel result = JSON.parseObject(response, ResultModel.class);
					// State decides the outcome. On false, the server's Msg text is shown and the
					// screen stays open so the user can try again.
					if(result.State){
						Toast.makeText(ModifyPasswdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						if(password != null){
							// The password is saved locally only after the server accepts it,
							// which keeps UserData.PASSWORD in step with the account for the
							// old-password check in onClick.
							UserData.getInstance(ModifyPasswdActivity.this).save(UserData.PASSWORD, password);
						}
						ModifyPasswdActivity.this.finish();
					}else{
                        Toast.makeText(ModifyPasswdActivity.this, result.Msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ModifyPasswdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.show();
			}

			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
			}
		});
	}
}
