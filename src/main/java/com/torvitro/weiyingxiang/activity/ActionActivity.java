/*
 * Shows one news or activity item: a banner gallery that loops on its own, a title bar with share,
 * a WebView with the HTML body and an optional join button. onCreate reads a NewsModel from the
 * Intent and fills every view from it. The banner height comes from the screen width. onResume
 * starts a Timer and onPause stops it. Its background thread asks the gallery to advance through a
 * Handler, so the view is never touched off the main thread.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.NewsAdapter;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.NoticeGallery;
import com.torvitro.widget.SelectionView;
import com.torvitro.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

public class ActionActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
AdapterView.OnItemClickListener{

	Context mContext;
	private FrameLayout fl_notice;
	private TextView tv_notice_title;
	Button bt_go;
	WebView webView;
	private NoticeGallery gl_notice;
	private SelectionView selection_view;
	/**
	 * Set to true on the first onItemSelected. That first call only moves the gallery to its
	 * looping start point; later calls update the dot indicator.
	 */
	private boolean hasInitSelected = false;//是否已经初始化选中
	private NewsAdapter mNewsAdapter;
	/**
	 * Non-null only while the activity is resumed; startNoticeTimer and endNoticeTimer keep this
	 * pairing.
	 */
	private Timer mNoticeTimer;
	NewsModel model;
	TitleBar title_bar;
	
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
		setContentView(R.layout.action_activity);
		mContext=this;
		initView();
	}

	private void initTitle(String titleName) {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(titleName);
		title_bar.setLeftButtonToBackButton(this);
		title_bar.setRightButton(R.drawable.icon_title_share_selector, this);
	}
	
	private void initView(){
		fl_notice = (FrameLayout) findViewById(R.id.fl_notice);
		gl_notice = (NoticeGallery) findViewById(R.id.gl_notice);
		selection_view = (SelectionView) findViewById(R.id.selection_view);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		bt_go = (Button) findViewById(R.id.bt_go);
		webView = (WebView) findViewById(R.id.webView);
		

		bt_go.setOnClickListener(this);
		
		// The launching Intent must carry a NewsModel under Intents.MODEL, because model.Title and
		// the other fields are read straight away.
		model = (NewsModel) getIntent().getSerializableExtra(Intents.MODEL);
		
	
		
		
		initTitle(model.Title);

		// Only Class 1 items can be joined; any other value hides the button.
		if (model.Class!=1) {
			bt_go.setVisibility(View.GONE);
		}
		gl_notice.setOnItemSelectedListener(this);
		gl_notice.setOnItemClickListener(this);
		
		
		DimenUtil util=DimenUtil.from(this);
		
		int noticeWidth = util.getWidthPx();
		// Example: a 1080 px wide screen gives 1080 * 0.5 = 540 px of banner height.
		int noticeHeight = (int) (noticeWidth * Constants.NOTICE_ASPECT_RATIO);
	
		
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_notice.getLayoutParams();
		params.height = noticeHeight;
		fl_notice.setLayoutParams(params);

		// The adapter gets the same width and height that the frame was given, so its images fit
		// the banner area.
		mNewsAdapter = new NewsAdapter(this, model.imgList, noticeWidth,noticeHeight);
		gl_notice.setAdapter(mNewsAdapter);
		// A null base URL means the HTML body is loaded as a string and is not tied to a page
		// origin.
		webView.loadDataWithBaseURL(null, model.Content, "text/html", "UTF-8", null);
	
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_title_right:
			// Shares the first image, or none when the action has no images.
			MyApplication.getInstance().showShare(false,null,"http://api.photoapp.example:8081/ShareTemp/shareTemp.htm?id="+model.ID, model.imgList!=null&&model.imgList.size()>0 ? model.imgList.get(0).Url : null,  model.Title,  model.NoHtmlContent);

			break;
			
		case R.id.bt_go://参与活动
		

			// Guests are sent to login, and the early return stops the join screen from opening
			// behind it.
			if (UserData.getInstance(mContext).isEmpty()) {
				startActivity(new Intent(mContext,LoginActivity.class));
				return;	
			}
			
			
			intent=new Intent(this,AddPhotoActivity.class);
			// The join screen receives only the item ID, under the key "aid".
			intent.putExtra("aid",model.ID);
			break;

		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Example: getCount 1000 and getRealCount 3 gives 500, and 500 % 3 = 2, so position 498 is
		// selected. That is a multiple of the real count, so it shows the first real image, with
		// many positions to scroll either way.
		if(!hasInitSelected) {//初始化显示的位置和选择点的数量
			hasInitSelected = true;
			//不能设置第一张图片，返回相对的真实下标，因为初始值如果设置为最大值的一半，可能不是第一张。可能是第N张，
			position = mNewsAdapter.getCount() / 2;
			int realP = position % mNewsAdapter.getRealCount();
			position -= realP;
			
			gl_notice.setSelection(position);
		} else {
			// Runs on every later selection. It resets the dot count to the real image count, then
			// marks the dot for the real index behind the looping position.
			selection_view.initSelectionView(mNewsAdapter.getRealCount());
			selection_view.setSelectedPosition(mNewsAdapter.getListPosition(position));
		}
		
	
	
	
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}

	/**
	 * 用于控制广角自动滚动
	 */
	private boolean noticeTouch = false;
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * safely call gl_notice.next().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			gl_notice.next();
		};
	};

	private void startNoticeTimer() {
		// The null check stops a second timer being created if onResume runs twice without
		// onPause.
		if(mNoticeTimer == null) {
			mNoticeTimer = new Timer();
			// Fires at once and then every 4000 ms. While the user touches the gallery it only
			// sets noticeTouch. On the first tick after the touch ends it clears the flag and
			// skips, so auto-advance waits one more full period after the user lets go.
			mNoticeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!gl_notice.isOnTouch()) {
						if(noticeTouch) {
							noticeTouch = false;
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} else {
						noticeTouch = true;
					}
				}
			}, 0, 4000);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is set to null and the next
	 * onResume builds a new one.
	 */
	private void endNoticeTimer() {
		if(mNoticeTimer != null) {
			mNoticeTimer.cancel();
			mNoticeTimer = null;
		}
	}
	
	
	
}
