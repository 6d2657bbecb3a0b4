/*
 * Displays one NewsModel taken from the intent: its title in the title bar, its images in an
 * auto-advancing gallery sized to the screen width, and its HTML content in a WebView. initView
 * reads the model before initTitle runs, because the title comes from it. A Timer started in
 * onResume and cancelled in onPause ticks every four seconds, and mHandler turns each tick into
 * gl_notice.next().
 */
package com.torvitro.weiyingxiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.NewsAdapter;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.NoticeGallery;
import com.torvitro.widget.SelectionView;
import com.torvitro.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 新闻详情
 */
public class NewsActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	Context mContext;
	TitleBar title_bar;
	private FrameLayout fl_notice;
	private NoticeGallery gl_notice;
	private SelectionView selection_view;
	private TextView tv_notice_title;
	WebView webView;
	NewsModel model;
	private NewsAdapter mNewsAdapter;
	/**
	 * Stays false until the gallery's first selection event, which is spent jumping to the middle
	 * start position instead of updating the indicator.
	 */
	private boolean hasInitSelected = false;

	private Timer mNoticeTimer;
	/**
	 * Set by a tick that finds a finger on the gallery, so the next untouched tick is skipped and
	 * auto-advance waits a full period after release.
	 */
	private boolean noticeTouch = false;

	@Override
	protected void onResume() {
		startNoticeTimer();
		super.onResume();
	}
	@Override
	protected void onPause() {
		endNoticeTimer();
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		mContext = this;
		initView();
	}

	private void initTitle() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(model.Title);
		title_bar.setLeftButtonToBackButton(this);
		title_bar.setRightButton(R.drawable.icon_title_share_selector, this);
	}

	private void initView() {
		model = (NewsModel) getIntent().getSerializableExtra(Intents.MODEL);
		initTitle();
		fl_notice = (FrameLayout) findViewById(R.id.fl_notice);
		gl_notice = (NoticeGallery) findViewById(R.id.gl_notice);
		selection_view = (SelectionView) findViewById(R.id.selection_view);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		webView = (WebView) findViewById(R.id.webView);
		gl_notice.setOnItemSelectedListener(this);
		gl_notice.setOnItemClickListener(this);
		DimenUtil util = DimenUtil.from(this);
		int noticeWidth = util.getWidthPx();
		// Height follows width by NOTICE_ASPECT_RATIO, so the banner keeps its shape on any
		// screen; NewsAdapter receives the same sizes.
		int noticeHeight = (int) (noticeWidth * Constants.NOTICE_ASPECT_RATIO);
		LinearLayout.LayoutParams noticeParams = (LinearLayout.LayoutParams) fl_notice
				.getLayoutParams();
		noticeParams.height = noticeHeight;
		fl_notice.setLayoutParams(noticeParams);

		mNewsAdapter = new NewsAdapter(this, model.imgList,
				noticeWidth, noticeHeight);
		gl_notice.setAdapter(mNewsAdapter);
		webView.loadDataWithBaseURL(null, model.Content, "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean needStart = false;
		switch (v.getId()) {
		case R.id.iv_title_right:
			String url = "http://app.example:8081/ShareTemp/shareArticle.htm?id=" + model.ID;
			MyApplication.getInstance().showShare(false, null, url, null,
					model.Title, model.NoHtmlContent);
			break;
		default:
			break;
		}
		if (needStart) {
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (!hasInitSelected) {
			hasInitSelected = true;
			// The adapter reports more items than there are images. Starting near the middle and
			// rounding down to a multiple of the real count lands on the first image with room to
			// swipe both ways; for example, 1000 items and 3 images give 500 - 500 % 3 = 498,
			// which is image 0.
			int initP = mNewsAdapter.getCount() / 2;
			initP -= initP % mNewsAdapter.getRealCount();// 从中间位置开始并对齐到第一张，使能够向两侧滑动
			gl_notice.setSelection(initP);
		} else {
			// The indicator is rebuilt with the image count on each selection and then marked at
			// getListPosition(position), the real image index for the gallery's position.
			selection_view.initSelectionView(mNewsAdapter.getRealCount());
			selection_view.setSelectedPosition(mNewsAdapter
					.getListPosition(position));
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * This Handler is built during activity construction on the main thread, so messages sent from
	 * the timer thread run gl_notice.next() there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gl_notice.next();
		};
	};
	private void startNoticeTimer(){
		// The null check keeps repeated onResume calls from stacking timers. endNoticeTimer nulls
		// the field because a cancelled Timer cannot be scheduled again.
		if(mNoticeTimer == null){
			mNoticeTimer = new Timer();
			mNoticeTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(!gl_notice.isOnTouch()){
						if(noticeTouch){
							noticeTouch = false;
						}else{
							mHandler.sendEmptyMessage(0);
						}
					}else{
						noticeTouch = true;
					}
				}
			}, 0, 4000);//4秒滑动一次
		}
	}
	private void endNoticeTimer(){
		if(mNoticeTimer != null){
			mNoticeTimer.cancel();
			mNoticeTimer = null;
		}
	}
}
