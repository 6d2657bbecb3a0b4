package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;

/**
 * 赞助商页：显示StartActivity下载的赞助商图片，2秒后进入MainActivity
 */
public class SponsorsActivity extends Activity {

	private static final long SPONSORS_DURATION_IN_MILLIS = 2000;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable goMain = new Runnable() {

		@Override
		public void run() {
			startActivity(new Intent(SponsorsActivity.this, MainActivity.class));
			SponsorsActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsors_activity);
		ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_img.setImageBitmap(MyApplication.getInstance().mSponsorsBitmap);
		handler.postDelayed(goMain, SPONSORS_DURATION_IN_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前退出时不再打开主页
		handler.removeCallbacks(goMain);
	}
}
