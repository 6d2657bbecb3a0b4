/*
 * Lists works through MyWorksListAdapter in a pull-to-refresh list titled from R.string.my_works.
 * Refresh and load-more gestures are delegated to the adapter, and a tap opens the tapped
 * PhotoModel in PhotoViewPagerActivity.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.MyWorksListAdapter;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.widget.PullListView;
import com.torvitro.widget.TitleBar;

public class MyWorksListActivity extends Activity {
	Context mContext;
	TitleBar title_bar;
	PullListView list_view;
	MyWorksListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_list_activity);
		mContext = this;
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.my_works);
		title_bar.setLeftButtonToBackButton(this);
		list_view = (PullListView) findViewById(R.id.list_view);
		mAdapter = new MyWorksListAdapter(MyWorksListActivity.this, list_view);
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
		// Set after the action listener, so the first load it starts is routed to
		// mAdapter.refresh().
		list_view.startRefresh();
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the adapter is empty, and the row is read through
				// parent.getItemAtPosition so the list view resolves the position.
				if (mAdapter.getCount() > 0) {
					PhotoModel model = (PhotoModel) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(mContext,
							PhotoViewPagerActivity.class);
					// The whole PhotoModel row is passed as the extra, so the viewer receives
					// exactly the item shown in the list.
					intent.putExtra(Intents.MODEL, model);
					startActivity(intent);
				}
			}
		});
	}
}
