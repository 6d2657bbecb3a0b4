/*
 * Shows one photo work as a swipeable full-screen gallery with its title, author, introduction,
 * comment and praise counts, and actions to open comments, praise, share or view the author's
 * works. onCreate reads the PhotoModel from the intent. It then fills the labels and attaches
 * MyPagerAdapter, which builds one PhotoView per image URL. Tapping a photo slides the top bar and
 * info panel out of view or back in, and the shared is_hide flag records which state they are in.
 * Praising sends an asynchronous GET whose handler shows a progress dialog and bumps the praise
 * label on success.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyProgressDialog;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerActivity extends Activity implements
		View.OnClickListener {
	/**
	 * View references are looked up once in onCreate and used afterwards by the click handlers,
	 * the page listener and the adapter's tap listener.
	 */
	ViewPager view_pager;
	TextView tv_page_num;
	TextView tv_works_name;
	TextView tv_author_works;
	TextView tv_author;
	TextView tv_content;
	TextView tv_comment;
	TextView tv_praise;
	LinearLayout ll_info;
	ImageView iv_head;
	LinearLayout ll_share;
	LinearLayout ll_comment;
	LinearLayout ll_praise;
	LinearLayout ll_top_bar;
	LinearLayout ll_main;
	ImageView iv_back;
	MyProgressDialog progressDialog;
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;

	Context mContext;
	/**
	 * The work being shown; every handler and the pager adapter read it, so it must be set before
	 * the adapter is attached.
	 */
	PhotoModel model;
	/**
	 * False while the top bar and info panel are on screen; each photo tap flips it after starting
	 * the matching slide animation.
	 */
	boolean is_hide;
	/**
	 * Total shown in the page counter; it is at least 1, so an empty image list still reads "1/1".
	 */
	int page_count;//总页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_pager);
		mContext = this;

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_page_num = (TextView) findViewById(R.id.tv_page_num);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_top_bar = (LinearLayout) findViewById(R.id.ll_top_bar);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("onClick", "onClick");
			}
		});
		tv_works_name = (TextView) findViewById(R.id.tv_works_name);
		tv_author_works = (TextView) findViewById(R.id.tv_author_works);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_praise = (TextView) findViewById(R.id.tv_praise);

		// The caller must pass a PhotoModel under Intents.MODEL; every later line dereferences it.
		model = (PhotoModel) getIntent().getSerializableExtra(Intents.MODEL);
		view_pager.setAdapter(new MyPagerAdapter(this));// 绑定适配器
		tv_works_name.setText(model.Title);
		tv_author.setText("作者：" + model.AuthorName);
		tv_content.setText(model.Introduction);
		// Example: 3 images give "1/3" and later "2/3" and "3/3"; 0 images gives 1, so the label
		// reads "1/1" even though the pager has no pages.
		page_count=model.imgList.size()==0?1:model.imgList.size();
		tv_page_num.setText(1 + "/" + (page_count));
		//当前作品为自己上传的作品或is_show为false时，隐藏查看Ta所有作品按钮
		if (!UserData.getInstance(mContext).isEmpty()
				&& UserData.getInstance(mContext).getId()
						.equals(model.AuthorID)
				|| !getIntent().getBooleanExtra("is_show", true)) {
			// Because && binds tighter than ||, the button is hidden when a logged-in user is the
			// author, or when the caller passed is_show=false; visibility is INVISIBLE, so it
			// still takes up layout space.
			tv_author_works.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(model.HeadUrl, iv_head);
		tv_comment.setText(model.CommentCount);
		tv_praise.setText(model.PraiseCount);

		ll_comment.setOnClickListener(this);
		ll_praise.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_author_works.setOnClickListener(this);

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// ViewPager pages are zero-based, so page 0 is shown as "1/N".
				tv_page_num.setText((page + 1) + "/" + (page_count));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_author_works:
			// Builds a FriendModel from the author fields carried on the work, so
			// FriendInfoActivity can open without first fetching the author.
			FriendModel friend_model = new FriendModel();
			friend_model.Nickname = model.AuthorName;
			friend_model.ID = model.AuthorID;
			friend_model.FansNum = model.AuthorFansNo;
			friend_model.HeadUrl = model.HeadUrl;
			friend_model.IsNew = false;
			friend_model.IsAttention = model.IsAttention;
			Intent intent = new Intent(this, FriendInfoActivity.class);
			intent.putExtra(Intents.MODEL, friend_model);
			startActivity(intent);
			break;
		case R.id.ll_comment:
			Intent commentIntent = new Intent(this, CommentListActivity.class);
			commentIntent.putExtra("wid", model.ID);
			startActivity(commentIntent);
			break;
		case R.id.ll_praise:
			// Praising needs a member id, so a user who is not logged in is sent to LoginActivity
			// instead, and nothing is retried after login.
			if (UserData.getInstance(this).isEmpty()) {
				Intent intent_login = new Intent(this, LoginActivity.class);
				startActivity(intent_login);
			} else {
				addPraise();
			}
			break;
		case R.id.ll_share:
			// Shares a page link for the work, using the first image as the thumbnail when there
			// is one and null otherwise; the title and the text are both built from the title and
			// author name.
			MyApplication.getInstance().showShare(false,null,
					"http://app.example:8081/ShareTemp/worksTemp.htm?id="+model.ID,
					model.imgList.size()>0 ? model.imgList.get(0).Url : null,
					"《"+model.Title+"》 作者："+model.AuthorName,
					"《"+model.Title+"》 作者："+model.AuthorName+" "+model.Introduction);
			break;
		default:
			break;
		}
	}

	/**
	 * Only reached when a user is logged in. The server is asked to praise only when the author is
	 * someone else, so authors get a toast instead of a request.
	 */
	private void addPraise(){
		if (model.AuthorID.equals(UserData.getInstance(this).getId())) {
			Toast.makeText(mContext, "不能给自己的作品赞哦", Toast.LENGTH_SHORT).show();
		}else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get("http://app.example:8081"
					+ "/Interface/AddPraiseToWorks.ashx?wid="+model.ID
					+"&Mid="+UserData.getInstance(this).getId(),
					handler = new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The dialog is created in onStart and dismissed in onFinish, so each request
					// owns its own dialog, and onFinish relies on onStart having run first.
					progressDialog = new MyProgressDialog(mContext);
					progressDialog.show();
				}

				@Override
				public void onSuccess(String content) {
					System.out.println(content);
					// A null or empty body is ignored silently, with no toast.
					if (content != null && !content.equals("")) {
						ResultModel result = JSON.parseObject(content,
								ResultModel.class);
						if (result.State) {
							// The new count is the model's original count plus one, and the model
							// itself is never updated, so a second successful praise would still
							// show the same number.
							tv_praise.setText((Integer.valueOf(model.PraiseCount)+1)+"");
						}else {
							Toast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT)
							.show();
						}
					}
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Pager adapter that creates a fresh PhotoView for each position and uses the view itself as
	 * the page key, which is why isViewFromObject compares for equality and destroyItem removes
	 * the same object.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		Context mContext;

		public MyPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getCount() {
			return model.imgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(mContext);
			ImageLoader.getInstance().displayImage(
					model.imgList.get(position).Url, view);
			container.addView(view);
			// Each page gets its own tap listener, but all of them share the activity's is_hide
			// flag, so a tap on any page toggles the same bars.
			view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Log.e("onPhotoTap", "onPhotoTap");
					// Hidden state: each bar starts offset by the same distances used to hide it
					// and animates back to offset 0.
					if (is_hide) {
						int[] top_location = new int[2];
						ll_top_bar.getLocationOnScreen(top_location);

						// Distance from the screen top to the bar's bottom edge; moving up by this
						// much takes the whole bar past the top. For example, a bar at y=50 with
						// height 100 is moved up by 150.
						int top_offset_y = top_location[1] + ll_top_bar.getHeight();
						Animation top_animation = new TranslateAnimation(0f, 0f,
								-(top_offset_y), 0f);
						// A view animation does not move the real layout, so setFillAfter keeps
						// the bar at its end position after the 500 ms run.
						top_animation.setFillAfter(true);
						top_animation.setDuration(500);
						ll_top_bar.startAnimation(top_animation);

						int[] info_location = new int[2];
						ll_info.getLocationOnScreen(info_location);

						// The info panel is moved down by a distance equal to its own on-screen
						// top y, and the same value is used to bring it back.
						int info_offset_y = info_location[1];
						Animation animation = new TranslateAnimation(0f, 0f,
								info_offset_y, 0f);
						animation.setFillAfter(true);
						animation.setDuration(500);
						ll_info.startAnimation(animation);

						is_hide = false;
					} else {
						int[] top_location = new int[2];
						ll_top_bar.getLocationOnScreen(top_location);

						int top_offset_y = top_location[1] + ll_top_bar.getHeight();
						Animation top_animation = new TranslateAnimation(0f, 0f,
								 0f,-(top_offset_y));
						top_animation.setFillAfter(true);
						top_animation.setDuration(500);
						ll_top_bar.startAnimation(top_animation);

						int[] info_location = new int[2];
						ll_info.getLocationOnScreen(info_location);

						int info_offset_y = info_location[1];
						Animation animation = new TranslateAnimation(0f, 0f,
								0f,info_offset_y);
						animation.setFillAfter(true);
						animation.setDuration(500);
						ll_info.startAnimation(animation);
						is_hide = true;
					}
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
	}

	/**
	 * Measures a view that has not been laid out yet, so that its measured size can be read
	 * afterwards.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// A view with no layout params is treated as full width and wrap-content height.
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height (e.g. 120) is measured EXACTLY at that size. MATCH_PARENT,
		// WRAP_CONTENT and 0 use UNSPECIFIED, so the child reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
