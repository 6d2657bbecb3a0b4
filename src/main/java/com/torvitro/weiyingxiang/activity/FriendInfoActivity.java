/*
 * Shows another member's profile and works, and lets the stored user follow that member. onCreate
 * reads the FriendModel passed under Intents.MODEL and fills the header. It hands the member's ID
 * to FriendWorksListAdapter, then asks the server whether the stored user already follows this
 * member. That reply decides what the title bar's right button shows. onClick then sends the
 * follow request, or opens LoginActivity when no user is stored, and on success swaps the button's
 * listener for one that does nothing.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.FriendWorksListAdapter;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyListView;
import com.torvitro.widget.TitleBar;

public class FriendInfoActivity extends Activity implements OnClickListener {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler, attentionHandler;

	MyListView mlv_works;
	TextView tv_nickname;
	TextView tv_fans;
	ImageView iv_head;
	ProgressBar pb;
	TitleBar title_bar;
	RelativeLayout ll_user_bg;
	TextView tv_attention;

	FriendWorksListAdapter mAdapter;
	Context mContext;

	/**
	 * Must be present in the starting intent: onCreate dereferences it at once. Its IsAttention
	 * field is overwritten by the attention-status reply and later read by onClick.
	 */
	FriendModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info_activity);
		mContext = this;
		model = (FriendModel) getIntent().getSerializableExtra(Intents.MODEL);

		mlv_works = (MyListView) findViewById(R.id.mlv_works);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		ll_user_bg = (RelativeLayout) findViewById(R.id.ll_user_bg);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		title_bar.setTitle(R.string.friend_info);
		title_bar.setLeftButtonToBackButton(this);

		// Keeps the header at a 340:720 ratio to the screen width. Multiplying before dividing
		// keeps integer precision: a 1080-wide screen gives 1080 * 340 / 720 = 510.
		ll_user_bg.getLayoutParams().height = MyApplication.getInstance().mScreenWidth
				* 340 / 720;
		tv_nickname.setText(model.Nickname);
		tv_fans.setText(model.FansNum);
		tv_attention.setText(model.AttentionNum);
		ImageLoader.getInstance().displayImage(model.HeadUrl, iv_head);

		// The adapter is given only the member's ID and loads that member's works itself;
		// refresh() starts the first load.
		mAdapter = new FriendWorksListAdapter(mContext, model.ID);
		mlv_works.setAdapter(mAdapter);
		mAdapter.refresh();

		mlv_works.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while the adapter holds no items.
				if (mAdapter.getCount() > 0) {
					PhotoModel model = (PhotoModel) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(mContext,
							PhotoViewPagerActivity.class);
					// Opens the photo viewer on the tapped work with the is_show flag turned off.
					intent.putExtra("is_show", false);
					intent.putExtra(Intents.MODEL, model);
					startActivity(intent);
				}
			}
		});

		// 是否已关注
		AsyncHttpClient client = new AsyncHttpClient();
		Log.e("url", "http://api.example:8081/Interface/IsAttention.ashx?Mid="
				+ UserData.getInstance(mContext).getId()
				+ "&beAttentionMid="+model.ID);
		// Sends the stored user's id and this member's ID; onStart and onFinish show the progress
		// bar for the length of this request.
		client.get("http://api.example:8081/Interface/IsAttention.ashx?Mid="
				+ UserData.getInstance(mContext).getId()
				+ "&beAttentionMid="+model.ID, handler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				// A null or empty body is ignored, which leaves the right button as it was.
				if (content != null && !content.equals("")) {
					ResultModel result = JSON.parseObject(content,
							ResultModel.class);
					if (result.State) {
						// Data is itself a JSON string carrying the IsAttention flag. Storing the
						// flag on the model lets onClick skip the follow request when the member
						// is already followed.
						model.IsAttention = JSON.parseObject(result.Data).getBoolean("IsAttention");
						if (model.IsAttention) {
	            			// Both button variants route taps to this activity's onClick, which
	            			// checks model.IsAttention before acting.
	            			title_bar.setRightButton("已关注", FriendInfoActivity.this, false);
						}else {
							title_bar.setRightButton("关注", FriendInfoActivity.this, true);
						}
					} else {
						Toast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bar_right:
			// With no stored user, a tap opens login instead of following.
			if (UserData.getInstance(mContext).isEmpty()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// The follow request is only sent when the status reply said the member is not yet
				// followed.
				if (!model.IsAttention) {
					Log.e("url", "http://api.example:8081/Interface/Attention.ashx?Mid="
							+ UserData.getInstance(mContext).getId() + "&Aid="
							+ model.ID);
					final AsyncHttpClient client = new AsyncHttpClient();
					client.get("http://api.example:8081/Interface/"
							+ "Attention.ashx?Mid="
							+ UserData.getInstance(mContext).getId() + "&Aid="
							+ model.ID, attentionHandler = new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							System.out.println(content);
							if (content != null && !content.equals("")) {
								ResultModel result = JSON.parseObject(content,
										ResultModel.class);
								if (result.State) {
			                    	// After a successful follow, the button shows the followed
			                    	// label with a do-nothing listener. Later taps therefore no
			                    	// longer reach onClick, and the request is not repeated.
			                    	OnClickListener listener = new OnClickListener() {
										public void onClick(View v) {
										}
									};
			                    	title_bar.setRightButton("已关注", listener , false);
								} else {
									// A rejection shows the server's message, and the button keeps
									// routing to onClick so the user can try again.
									Toast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					});
				}
			}
			break;

		}
	}
}
