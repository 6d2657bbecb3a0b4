package com.torvitro.weiyingxiang;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvitro.weiyingxiang.model.PiazzaModel;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication mInstance;

	/** 屏幕宽高（像素），由StartActivity设置 */
	public int mScreenWidth;
	public int mScreenHeight;
	/** 广场数据 */
	public PiazzaModel mPiazza;
	/** 赞助商图片 */
	public Bitmap mSponsorsBitmap;
	/** 已选择的照片路径 */
	public List<String> mSelectList = new ArrayList<String>();

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 分享：没有第三方分享SDK，使用系统的ACTION_SEND选择器分享标题、内容和链接。
	 */
	public void showShare(boolean silent, String platform, String url,
			String imageUrl, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n")
				+ url);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}
}
