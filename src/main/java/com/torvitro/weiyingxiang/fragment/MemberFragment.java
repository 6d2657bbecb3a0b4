/*
 * Builds the member-center screen: the stored nickname and avatar, attention and fan counts,
 * badges for new messages, new fans and new attention, and entries leading to settings, friends,
 * messages and works lists. onCreateView binds the views and click targets. onResume refreshes the
 * header from UserData and fetches the center data over HTTP for the stored member id, so the
 * figures reload each time the fragment returns to view. The logout button in the title bar asks
 * for confirmation, clears all of UserData and switches MainActivity to its rb_piazza tab.
 */
package com.torvitro.weiyingxiang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.FriendActivity;
import com.torvitro.weiyingxiang.activity.MainActivity;
import com.torvitro.weiyingxiang.activity.MessageActivity;
import com.torvitro.weiyingxiang.activity.MyLikeWorksListActivity;
import com.torvitro.weiyingxiang.activity.MyWorksListActivity;
import com.torvitro.weiyingxiang.activity.SettingActivity;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.MemberCenterModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.CircleImageView;
import com.torvitro.widget.TitleBar;

public class MemberFragment extends Fragment implements View.OnClickListener {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	
	TitleBar title_bar;
	
	CircleImageView iv_user_icon;
	TextView tv_nickname;
	TextView tv_attention;
	TextView tv_fans;
	TextView tv_fans_count;
	TextView tv_attention_count;
	TextView tv_msg_count;
	RelativeLayout ll_user_bg;
	LinearLayout ll_attention;
	LinearLayout ll_fans;
	LinearLayout ll_msg;
	LinearLayout ll_set;
	LinearLayout ll_my_works;
	LinearLayout ll_like_works;
	
	/**
	 * Set in onCreateView and used for intents, UserData lookups and the dialog; onResume relies
	 * on onCreateView having run first.
	 */
	Context mContext;
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so the header reflects whatever UserData holds at that
		// moment.
		tv_nickname.setText(UserData.getInstance(getActivity()).getString(UserData.NICK_NAME));
		ImageLoader.getInstance().displayImage(UserData.getInstance(mContext).getString(UserData.ICON), iv_user_icon);
		
		// A new client is created on every resume, and the handler field is replaced each time, so
		// only the latest request's handler stays referenced.
		AsyncHttpClient client=new AsyncHttpClient();
		// getId returns an empty string when no ID is stored, so the request then goes out with an
		// empty Mid.
		client.get("http://api.example:8081/Interface/Center.ashx?&Mid="+UserData.getInstance(mContext).getId(), handler = new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				// A null or empty body leaves the previous figures on screen.
				if(result!=null && !result.equals("")){
					// The response wraps a State flag and a Data string that holds a second JSON
					// document, so parsing happens twice; when State is false nothing is updated.
					ResultModel resultModel=JSON.parseObject(result,ResultModel.class);
					if(resultModel.State){
						MemberCenterModel model=JSON.parseObject(resultModel.Data, MemberCenterModel.class);
						tv_attention.setText(model.AttentionNo+"");
						tv_fans.setText(model.FansNo+"");
						// Each badge is shown only for a positive count; zero or less hides it
						// with GONE, so it takes no layout space.
						if(model.NewMessagerNo>0){
							tv_msg_count.setVisibility(View.VISIBLE);
							tv_msg_count.setText(model.NewMessagerNo+"");
						}else
							tv_msg_count.setVisibility(View.GONE);
						if(model.NewFriendNo>0){
							tv_fans_count.setVisibility(View.VISIBLE);
							tv_fans_count.setText(model.NewFriendNo+"");
						}else
							tv_fans_count.setVisibility(View.GONE);
						if(model.NewAttentionNo>0){
							tv_attention_count.setVisibility(View.VISIBLE);
							tv_attention_count.setText(model.NewAttentionNo+"");
						}else
							tv_attention_count.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mContext = getActivity();
		
		View view = inflater.inflate(R.layout.member_fragment, container, false);
		
		title_bar = (TitleBar) view.findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.member_center);
		// The right button shares this fragment's listener; its view id is tv_bar_right, which is
		// handled at the end of onClick.
		title_bar.setRightButton("注销", this);
		
		iv_user_icon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_attention = (TextView) view.findViewById(R.id.tv_attention);
		tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		tv_fans_count = (TextView) view.findViewById(R.id.tv_fans_count);
		tv_attention_count = (TextView) view.findViewById(R.id.tv_attention_count);
		tv_msg_count = (TextView) view.findViewById(R.id.tv_msg_count);
		ll_user_bg = (RelativeLayout) view.findViewById(R.id.ll_user_bg);
		ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
		ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
		ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
		ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
		ll_my_works = (LinearLayout) view.findViewById(R.id.ll_my_works);
		ll_like_works = (LinearLayout) view.findViewById(R.id.ll_like_works);

		// Keeps the header at 340/720 of the screen width: a 1080-pixel screen gives 1080 * 340 /
		// 720 = 510 pixels, and multiplying before dividing keeps integer division from dropping
		// precision.
		ll_user_bg.getLayoutParams().height = MyApplication.getInstance().mScreenWidth * 340 / 720;
		
		ll_set.setOnClickListener(this);
		ll_attention.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		ll_my_works.setOnClickListener(this);
		ll_like_works.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_set:
			Intent intent_set = new Intent(mContext, SettingActivity.class);
			startActivity(intent_set);
			break;
			
		case R.id.ll_attention:
			Intent intent_attention = new Intent(mContext, FriendActivity.class);
			// ll_attention and ll_fans both open FriendActivity; the TYPE extra tells it which
			// list to show.
			intent_attention.putExtra(Intents.TYPE, Constants.ATTENTION);
			startActivity(intent_attention);
			break;
			
		case R.id.ll_fans:
			Intent intent_fans = new Intent(mContext, FriendActivity.class);
			intent_fans.putExtra(Intents.TYPE, Constants.FANS);
			startActivity(intent_fans);
			break;
			
		case R.id.ll_msg:
			Intent intent_msg = new Intent(mContext, MessageActivity.class);
			startActivity(intent_msg);
			break;
		
		case R.id.ll_my_works:
			Intent intent_works = new Intent(mContext, MyWorksListActivity.class);
			startActivity(intent_works);
			break;
			
		case R.id.ll_like_works:
			Intent intent_like_works = new Intent(mContext, MyLikeWorksListActivity.class);
			startActivity(intent_like_works);
			break;
			
		case R.id.tv_bar_right:
			
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("").setMessage("您确定要退出当前账号？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing removes the ID along with everything else, so UserData.isEmpty is
					// true for every later check.
					UserData.getInstance(mContext).cleanData();
					// callOnClick, covered by the NewApi suppression above, runs the tab's click
					// listener; setChecked then marks the tab as selected.
					MainActivity.rb_piazza.callOnClick();
					MainActivity.rb_piazza.setChecked(true);
				}
			}).setNegativeButton("取消", null).create();
			dialog.show();
			break;
		default:
			break;
		}
	}
}
