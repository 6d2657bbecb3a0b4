package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.FriendListAdapter;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.widget.PullListView;
import com.torvitro.widget.TitleBar;

/**
 * 关注 / 粉丝列表
 */
public class FriendActivity extends Activity {
	Context mContext;
	TitleBar title_bar;
	PullListView list_view;
	FriendListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_activity);
		mContext = this;
		String type = getIntent().getStringExtra(Intents.TYPE);

		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(Constants.FANS.equals(type) ? R.string.fans
				: R.string.attention);
		title_bar.setLeftButtonToBackButton(this);

		list_view = (PullListView) findViewById(R.id.list_view);
		mAdapter = new FriendListAdapter(mContext, list_view, type);
		list_view.setAdapter(mAdapter);
		list_view.setOnActionListener(new PullListView.OnActionListener() {

			@Override
			public void refreshAction() {
				mAdapter.refresh();
			}

			@Override
			public void loadMoreAction() {
				mAdapter.loadMore();
			}
		});
		list_view.startRefresh();
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头部、底部没有数据
				Object item = parent.getItemAtPosition(position);
				if (item instanceof FriendModel) {
					Intent intent = new Intent(mContext, FriendInfoActivity.class);
					intent.putExtra(Intents.MODEL, (FriendModel) item);
					startActivity(intent);
				}
			}
		});
	}
}
