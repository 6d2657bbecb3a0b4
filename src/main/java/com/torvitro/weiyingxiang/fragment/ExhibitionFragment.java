/*
 * Shows a pull-to-refresh list of exhibition articles under a title bar. The ExhibitionListAdapter
 * does the loading, driven by the list's refresh and load-more gestures, and a first refresh
 * starts as soon as the view is built. Tapping a row sends the ArticleModel at that position to
 * ArticleDetailActivity.
 */
package com.torvitro.weiyingxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ArticleDetailActivity;
import com.torvitro.weiyingxiang.adapter.ExhibitionListAdapter;
import com.torvitro.weiyingxiang.model.ArticleModel;
import com.torvitro.widget.PullListView;
import com.torvitro.widget.TitleBar;

public class ExhibitionFragment extends Fragment {
	
	TitleBar title_bar;
	PullListView list_view;
	ExhibitionListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Uses the generic pull_list_activity layout, which supplies both title_bar and list_view.
		View view = inflater.inflate(R.layout.pull_list_activity, container, false);
		
		title_bar = (TitleBar) view.findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.exhibition);
		list_view = (PullListView) view.findViewById(R.id.list_view);
		mAdapter = new ExhibitionListAdapter(getActivity(), list_view);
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
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row's item is passed on whole as the model extra.
				ArticleModel model = (ArticleModel) adapterView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
				intent.putExtra(Intents.MODEL, model);
				startActivity(intent);
			}
		});
		
		return view;
	}
}
