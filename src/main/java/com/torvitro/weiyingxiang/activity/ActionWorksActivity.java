/*
 * Shows one activity's photo entries in a pull-to-refresh list. A header shows the activity's
 * banner, counts, title, dates and brief. A bottom bar holds sign-up, share and detail actions.
 * The title-bar radio tabs choose sort order 1 (newest) or 2 (most praised). Each change builds a
 * new ActionWorksListAdapter for that order and starts a refresh, and the list's pull and
 * load-more gestures go to the current adapter. Tapping the header opens ActionActivity with a
 * NewsModel copied from this ActionModel; tapping an entry opens the photo pager.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.ActionWorksListAdapter;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.ActionModel;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.ActionWorksPullListView;

public class ActionWorksActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	TextView tv_people;
	TextView tv_works;
	TextView tv_title;
	TextView tv_time;
	TextView tv_introduction;

	TextView bt_apply;
	TextView bt_share;

	TextView bt_detail;

	ActionWorksPullListView pull_list_view;
	ImageView iv_bg_img;
	ActionWorksListAdapter mAdapter;

	Context mContext;
	ActionModel model;

	LinearLayout ll_bottom;
	/**
	 * Also guards the tab handler, so tapping the tab that is already selected does not rebuild
	 * the adapter.
	 */
	int currIndex = 1;// 1作品最新，2作品最热
	TextView btn_bar_right;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_works_activity);
		mContext = this;

		// The Intent must carry an ActionModel under Intents.MODEL; every view below reads from
		// it.
		model = (ActionModel) getIntent().getSerializableExtra(Intents.MODEL);
		pull_list_view = (ActionWorksPullListView) findViewById(R.id.pull_list_view);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		bt_apply = (TextView) findViewById(R.id.tv_action_work_signup);
		bt_share = (TextView) findViewById(R.id.tv_action_work_share);
		bt_detail = (TextView) findViewById(R.id.tv_action_work_detail);

		bt_apply.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_detail.setOnClickListener(this);

		// Sign-up is only possible for Class 1; for other classes the button stays visible but
		// ignores taps.
		bt_apply.setEnabled(model.Class == 1);

		pull_list_view.setLLBottom(ll_bottom);
		// initTitlebar must come before setHeader, because setHeader reads btn_bar_right, which is
		// assigned there.
		initTitlebar();
		setHeader();

		mAdapter = new ActionWorksListAdapter(mContext, model.ID, currIndex,
				pull_list_view);
		pull_list_view.setAdapter(mAdapter);
		// The list calls refreshAction and loadMoreAction on the field mAdapter, so after a tab
		// switch they reach the new adapter and not the first one.
		pull_list_view
				.setOnActionListener(new ActionWorksPullListView.OnActionListener() {
					public void refreshAction() {
						mAdapter.refresh();
					}

					public void loadMoreAction() {
						mAdapter.loadMore();
					}
				});
		// Starts the first load; the adapter starts out with no data.
		pull_list_view.startRefresh();
		pull_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Position 1 is treated as the activity header added in setHeader. List entries
				// are read with an offset of 2, so position 5 maps to adapter item 3.
				if(position==1){
					Intent intent=new Intent(mContext,ActionActivity.class);
					NewsModel newsModel=new NewsModel();
					newsModel.ID=model.ID;
					// Type 2 is set on the copy; the other fields are copied one by one from the
					// ActionModel, because ActionActivity only reads a NewsModel.
					newsModel.Type=2;
					newsModel.Class=model.Class;
					newsModel.Title=model.Title;
					newsModel.Content=model.Content;
					newsModel.NoHtmlContent=model.NoHtmlContent;
					newsModel.imgList=model.imgList;
					intent.putExtra(Intents.MODEL,newsModel);
					startActivity(intent);
				}else {
					PhotoModel model=mAdapter.getItem(position-2);
					// getItem may return null, in which case the tap is ignored.
					if (model!=null) {
						Intent intent=new Intent(mContext,PhotoViewPagerActivity.class);
						intent.putExtra(Intents.MODEL, model);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initTitlebar() {
		RadioGroup rgroup = (RadioGroup) findViewById(R.id.rgroup_titlebar);
		rgroup.setOnCheckedChangeListener(this);
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		findViewById(R.id.tv_title_right).setOnClickListener(this);
		btn_bar_right = (TextView) findViewById(R.id.tv_title_right);
	}

	/**
	 * Inflates the header view, fills it and adds it to the list. It also sets the title-bar right
	 * button by class: Class 1 opens photo upload, Class 2 hides it, Class 3 relabels it and opens
	 * the ranking list.
	 */
	private void setHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.item_action, null);

		iv_bg_img = (ImageView) v.findViewById(R.id.iv_bg_img);
		tv_people = (TextView) v.findViewById(R.id.tv_people);
		tv_works = (TextView) v.findViewById(R.id.tv_works);
		tv_title = (TextView) v.findViewById(R.id.tv_title);

		tv_time = (TextView) v.findViewById(R.id.tv_time);
		tv_introduction = (TextView) v.findViewById(R.id.tv_introduction);
		if (model.Class == 1) {
			btn_bar_right.setOnClickListener(this);
		} else if (model.Class == 2) {
			btn_bar_right.setVisibility(View.INVISIBLE);
		} else if (model.Class == 3) {
			btn_bar_right.setText("排行");
			btn_bar_right.setOnClickListener(this);
		}

		tv_people.setText(model.Mcount);
		tv_works.setText(model.Wcount);
		tv_title.setText(model.Title);
		tv_introduction.setText(model.Brief);

		// Shown as begin and end time joined by "~", exactly as the model holds them, with no date
		// formatting.
		tv_time.setText(model.BeginTime+"~"+model.EndTime);

		Log.e("iv_bg_img", iv_bg_img.getWidth()+"");
		if (model.imgList!=null&&model.imgList.size()>0) {
			// The loading drawable shows until the first image arrives; with no images the view
			// keeps its layout default.
			iv_bg_img.setImageResource(R.drawable.ic_loading);
			ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, iv_bg_img,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String imgUrl, View view,
								Bitmap loadedImage) {

							// Example: an 800 x 600 image gives a ratio of 0.75. On a 1080 px
							// screen at density 3, the 20 dp margin is 60 px, so the view is 1020
							// px wide and 0.75 * 1020 = 765 px high.
							double aspectRatio=(double) loadedImage.getHeight()/loadedImage.getWidth();

							int screenWidth=DimenUtil.from(mContext).getWidthPx();
							
							//图片宽度-20左右margin
							int viewWidth=screenWidth-(int)DimenUtil.from(mContext).dipToPx(20);
							// Only the existing layout params are changed; no requestLayout or
							// setLayoutParams call follows here.
							view.getLayoutParams().height=(int) (aspectRatio*viewWidth);

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}

		// Called in onCreate before setAdapter, so the header is in place before the list's first
		// layout.
		pull_list_view.addHeaderView(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left://返回
				finish();
				break;
			case R.id.tv_title_right:
				// Class 1 sends guests to login first; otherwise it opens upload with the activity
				// ID and title under "aid" and "aname". Class 3 opens the ranking list with the ID
				// only.
				if (model.Class == 1) {
					if (UserData.getInstance(mContext).isEmpty()) {
						startActivity(new Intent(mContext, LoginActivity.class));
						return;
					}
					startActivity(new Intent(mContext, AddPhotoActivity.class)
							.putExtra("aid", model.ID).putExtra("aname",
									model.Title));
				} else if (model.Class == 3) {
					startActivity(new Intent(mContext, RankListActivity.class)
							.putExtra("aid", model.ID));
				}
				break;

			case R.id.tv_action_work_signup:
				// Repeats the Class 1 title-button path, including the login check.
				if (model.Class == 1) {
					if (UserData.getInstance(mContext).isEmpty()) {
						startActivity(new Intent(mContext, LoginActivity.class));
						return;
					}
					startActivity(new Intent(mContext, AddPhotoActivity.class)
							.putExtra("aid", model.ID).putExtra("aname",
									model.Title));
				}
				break;
			case R.id.tv_action_work_share:

				// Shares the first image, or none when the action has no images.
				MyApplication.getInstance().showShare(false,null,"http://api.photoapp.example:8081/ShareTemp/shareTemp.htm?id="+model.ID, model.imgList!=null&&model.imgList.size()>0 ? model.imgList.get(0).Url : null,  model.Title,  model.NoHtmlContent);

				break;
			case R.id.tv_action_work_detail:
				// Builds the same NewsModel copy as the header tap, with Type 2.
				Intent intent=new Intent(mContext,ActionActivity.class);
				NewsModel newsModel=new NewsModel();
				newsModel.ID=model.ID;
				newsModel.Type=2;
				newsModel.Class=model.Class;
				newsModel.Title=model.Title;
				newsModel.Content=model.Content;
				newsModel.NoHtmlContent=model.NoHtmlContent;
				newsModel.imgList=model.imgList;
				intent.putExtra(Intents.MODEL,newsModel);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_action_works_activity_tab_time:
			// A fresh adapter replaces the old one, so no entries from the other sort order
			// remain. startRefresh then reloads from the beginning.
			if (currIndex != 1) {
				currIndex = 1;
				mAdapter = new ActionWorksListAdapter(mContext, model.ID,
						currIndex, pull_list_view);
				pull_list_view.setAdapter(mAdapter);
				pull_list_view.startRefresh();

			}
			break;
		case R.id.rbtn_action_works_activity_tab_praise:
			if (currIndex != 2) {
				currIndex = 2;
				mAdapter = new ActionWorksListAdapter(mContext, model.ID,
						currIndex, pull_list_view);
				pull_list_view.setAdapter(mAdapter);
				pull_list_view.startRefresh();

			}
			break;
		}
	}


}
