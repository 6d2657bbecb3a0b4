/*
 * Splash screen that fades in a background image, stores the screen size in the application
 * singleton and, on each resume with a network, starts a worker thread running run(). The worker
 * creates the upload folder, fetches the piazza data and then the sponsor data and bitmap, waits
 * until the splash has shown for at least START_DURATION_IN_MILLIS, and posts message 0 to the
 * handler. If no piazza data is held, it posts message 1 instead. The handler then either opens
 * the next screen or offers a reload. onDestroy sets is_destroy, which the worker reads, and
 * isGoNextPage stops a second navigation.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.PiazzaModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.ImageGetFromHttp;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class StartActivity extends Activity implements Runnable {

	private boolean isGoNextPage = false;
	boolean is_destroy;
	private static final long START_DURATION_IN_MILLIS = 2000;

	/**
	 * Created in a field initializer on the main thread, so messages from the worker thread are
	 * handled on the main thread, where starting activities and showing dialogs is done.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each resume with a network and each reload starts another worker, so several can
				// send message 0; only the first one navigates.
				if (!isGoNextPage) {
					isGoNextPage = true;
					// The sponsor screen is shown only when the worker managed to load a sponsor
					// bitmap; otherwise the app goes straight to the main screen.
					if (MyApplication.getInstance().mSponsorsBitmap == null) {
						Intent intent = new Intent(StartActivity.this,
								MainActivity.class);
						startActivity(intent);
						StartActivity.this.finish();
					} else {
						Intent intent = new Intent(StartActivity.this,
								SponsorsActivity.class);
						startActivity(intent);
						StartActivity.this.finish();
					}
				}
				break;
			// Sent when no piazza data is held; reloading runs the whole fetch again on a new
			// thread, and cancelling closes the splash.
			case 1:
				new AlertDialog.Builder(StartActivity.this)
						.setTitle("")
						.setMessage("数据加载失败，是否重新加载？")
						.setPositiveButton("重新加载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new Thread(StartActivity.this).start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										StartActivity.this.finish();
									}
								}).create().show();

				break;
			default:
				break;
			}
		};

	};

	ImageView iv_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		MyApplication.getInstance().mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		MyApplication.getInstance().mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		setContentView(R.layout.start_activity);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		// Fades from transparent to opaque over the same duration that run() waits for, so the
		// fade ends about when navigation happens.
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(START_DURATION_IN_MILLIS);
		iv_bg.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the worker thread so it sends no navigation message after the activity is gone.
		is_destroy = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		// With no usable network no worker starts; the settings button leaves the splash open, so
		// coming back calls onResume again and checks once more.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage("无网络连接，请开启您的网络")
					.setPositiveButton("网络设置",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StartActivity.this.finish();
								}
							}).create().show();
		} else {
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		long startTime = System.currentTimeMillis();
		File upload_file_path = new File(Constants.UPLOAD_FILE_DIR_PATH);
		if (!upload_file_path.exists()) {
			upload_file_path.mkdirs();
		}
		String piazza = requestGet("http://app.example:8081/Interface/Piazza.ashx");
		// A null or empty body is skipped, leaving mPiazza with whatever value it already held.
		if (piazza != null && !piazza.equals("")) {
			ResultModel result = JSON.parseObject(piazza, ResultModel.class);
			MyApplication.getInstance().mPiazza = JSON.parseObject(
					result.Data, PiazzaModel.class);
		}
		// mPiazza is not cleared beforehand, so data from an earlier run still counts as success
		// here.
		if (MyApplication.getInstance().mPiazza != null) {
			String sponsors = requestGet("http://app.example:8081/Interface/Sponsors.ashx");
			if (sponsors != null && !sponsors.equals("")) {
				ResultModel result = JSON.parseObject(sponsors,
						ResultModel.class);
				// Cleared before parsing so an empty Data field leads to the main screen; if the
				// sponsor request itself fails, the earlier bitmap stays.
				MyApplication.getInstance().mSponsorsBitmap = null;
				if (result.Data != null && !result.Data.equals("")) {
					JSONObject obj = JSON
							.parseObject(result.Data);
					MyApplication.getInstance().mSponsorsBitmap = ImageGetFromHttp
							.downloadBitmap(obj.getString("Url"));
				}
			}
		} else {
			handler.sendEmptyMessage(1);
			return;
		}
		long endTime = System.currentTimeMillis();
		long diffTime = endTime - startTime;
		// Makes the splash last just over 2000 ms in total: if the requests took 500 ms, this
		// spins about 1500 ms more; if they took 3000 ms, the body never runs.
		while (diffTime <= START_DURATION_IN_MILLIS) {
			diffTime = System.currentTimeMillis() - startTime;
			Thread.yield();
		}
		if (!is_destroy){
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Returns the response body only for status 200; any other status, or an exception, gives
	 * null. The connection timeout is 10 seconds.
	 */
	public String requestGet(String url) {
		// 获取HttpGet对象
		String result = null;
		HttpGet httpget = new HttpGet(url);
		try {
			httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			// 获取DefaultHttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			// Closes the client's connections, whatever the status.
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
