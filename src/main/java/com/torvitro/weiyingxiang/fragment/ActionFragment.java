/*
 * Shows a pull-to-refresh list of action items for one of three type codes, chosen through a radio
 * group of tabs. The adapter does all the loading: the list's pull gestures call its refresh and
 * loadMore, and a tab change builds a fresh adapter for the new type and refreshes it. Tapping a
 * row opens ActionActivity with the item copied into a NewsModel when type is 2, and
 * ActionWorksActivity with the item itself otherwise.
 */
package com.torvitro.weiyingxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ActionActivity;
import com.torvitro.weiyingxiang.activity.ActionWorksActivity;
import com.torvitro.weiyingxiang.adapter.ActionListAdapter;
import com.torvitro.weiyingxiang.model.ActionModel;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.widget.PullListView;

public class ActionFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	
	PullListView list_view;
	ActionListAdapter mAdapter;
	/**
	 * Type of the adapter currently attached; starts at 1, the code the
	 * rbtn_action_fragment_tab_being tab selects.
	 */
	int type;
	
	public ActionFragment(){
		type = 1;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.action_fragment, container, false);
		
		list_view = (PullListView) view.findViewById(R.id.list_view);
		// Built from the current type, so a view recreated after a tab change reloads that tab
		// rather than type 1.
		mAdapter = new ActionListAdapter(getActivity(), list_view,type);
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
		// Starts the first load right after the listeners are wired, through refreshAction.
		list_view.startRefresh();
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Taps are ignored while the adapter holds no items.
				if (mAdapter.getCount() > 0) {
					ActionModel model = (ActionModel)adapterView.getItemAtPosition(position);
					if(type==2){
						Intent intent = new Intent(getActivity(), ActionActivity.class);
						// ActionActivity takes a NewsModel, so the fields it needs are copied over
						// with Type fixed at 2.
						NewsModel newsModel=new NewsModel();
						newsModel.ID=model.ID;
						newsModel.Type=2;
						newsModel.Class=model.Class;
						newsModel.Title=model.Title;
						newsModel.Content=model.Content;
						newsModel.NoHtmlContent=model.NoHtmlContent;
						newsModel.imgList=model.imgList;
						intent.putExtra(Intents.MODEL, newsModel);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), ActionWorksActivity.class);
						intent.putExtra(Intents.MODEL, model);
						startActivity(intent);
					}
				}
			}
		});
		
		RadioGroup rgroup=(RadioGroup)view.findViewById(R.id.rgroup_titlebar);
		rgroup.setOnCheckedChangeListener(this);
		return view;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_action_fragment_tab_await:
			// Reselecting the tab already shown keeps the adapter and its loaded rows; choosing
			// another tab replaces the adapter, so earlier pages are dropped and loading starts
			// over.
			if(type!=2){
				mAdapter = new ActionListAdapter(getActivity(), list_view,2);
				list_view.setAdapter(mAdapter);
				type=2;
				mAdapter.refresh();
			}
			break;
		case R.id.rbtn_action_fragment_tab_being:
			if(type!=1){
				mAdapter = new ActionListAdapter(getActivity(), list_view,1);
				list_view.setAdapter(mAdapter);
				type=1;
				mAdapter.refresh();
			}
			break;
		case R.id.rbtn_action_fragment_tab_over:
			if(type!=3){
				mAdapter = new ActionListAdapter(getActivity(), list_view,3);
				list_view.setAdapter(mAdapter);
				type=3;
				mAdapter.refresh();
			}
			break;
		default:
			break;
		}
	}
}
