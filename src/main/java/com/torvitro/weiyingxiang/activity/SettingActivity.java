package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.widget.CircleImageView;
import com.torvitro.widget.TitleBar;

/**
 * 设置：用户资料、版本号、修改密码入口
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	TitleBar title_bar;
	CircleImageView iv_user_icon;
	TextView tv_nickname;
	TextView tv_qq;
	TextView tv_weibo;
	TextView tv_setting_activity_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.setting);
		title_bar.setLeftButtonToBackButton(this);

		iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_weibo = (TextView) findViewById(R.id.tv_weibo);
		tv_setting_activity_version = (TextView) findViewById(R.id.tv_setting_activity_version);
		findViewById(R.id.ll_edit_password).setOnClickListener(this);

		UserData userData = UserData.getInstance(this);
		tv_nickname.setText(userData.getString(UserData.NICK_NAME));
		tv_qq.setText(userData.getString(UserData.QQ));
		tv_weibo.setText(userData.getString(UserData.WEIBO));
		ImageLoader.getInstance().displayImage(userData.getString(UserData.ICON), iv_user_icon);
		try {
			tv_setting_activity_version.setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ModifyPasswdActivity.class));
	}
}
