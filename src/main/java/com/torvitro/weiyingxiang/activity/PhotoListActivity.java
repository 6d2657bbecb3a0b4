/*
 * Lists photo works in a pull-to-refresh list, filtered by type and, when a NewsModel arrives in
 * the intent, by that event's ID, and sorted by time or by praise. Every change of filter or sort
 * builds a fresh PhotoListAdapter from typeId, eventId and currIndex, sets it on the list and
 * calls startRefresh, so those three fields hold the whole query. Type buttons are created at run
 * time from the application's type list, while the title-bar sort tabs report through
 * onCheckedChanged.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.PhotoListAdapter;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.TypeModel;
import com.torvitro.widget.PullListView;

import java.util.List;

/**
 * 作品列表，可按类型筛选并按时间或点赞排序
 */
public class PhotoListActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	Context mContext;
	NewsModel model;
	TextView btn_bar_right;
	PullListView list_view;
	PhotoListAdapter mAdapter;
	/**
	 * Sort mode passed to the adapter: 1 for the time tab and 2 for the praise tab.
	 */
	int currIndex = 1;
	String eventId = "";
	/**
	 * An empty value means no type filter, which the all button restores; eventId likewise stays
	 * empty when no event model was passed.
	 */
	String typeId = "";
	RadioGroup rg_type_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_list_activity);
		model = (NewsModel) getIntent().getSerializableExtra(Intents.MODEL);
		mContext = this;
		initTitlebar();
		rg_type_tab = (RadioGroup) findViewById(R.id.rg_type_tab);
		if (model != null) {// 从某一个活动过来
			eventId = model.ID;
		} else {
			// Without an event model the right title button is hidden, since its click passes this
			// model on to ActionActivity.
			btn_bar_right.setVisibility(View.INVISIBLE);
		}
		list_view = (PullListView) findViewById(R.id.list_view);
		mAdapter = new PhotoListAdapter(PhotoListActivity.this, list_view,
				typeId, eventId, currIndex);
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
				if (mAdapter.getCount() > 0) {
					PhotoModel model = (PhotoModel) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(mContext,
							PhotoViewPagerActivity.class);
					intent.putExtra(Intents.MODEL, model);
					startActivity(intent);
				}
			}
		});
		List<TypeModel> typeList = MyApplication.getInstance().mPiazza.typeList;
		int rbtnColor = Color.parseColor("#a1a1a1");
		RadioButton rb_all = getPhotoTypeButton(rbtnColor);
		rb_all.setText("全部");
		Log.e("rg_type_tab.getChildCount()", "" + rg_type_tab.getChildCount());
		rg_type_tab.addView(rb_all);
		// check comes after addView because RadioGroup gives an id to a child that has none when
		// the child is added.
		rg_type_tab.check(rb_all.getId());
		rb_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type buttons react to clicks rather than to group changes, so tapping the
				// already selected type still rebuilds the adapter and reloads.
				typeId = "";
				mAdapter = new PhotoListAdapter(mContext, list_view, typeId,
						eventId, currIndex);
				list_view.setAdapter(mAdapter);
				list_view.startRefresh();
			}
		});
		for (int i = 0; i < typeList.size(); i++) {
			// This model is the button's TypeModel and shadows the NewsModel field; it is final so
			// the click listener can capture it.
			final TypeModel model = typeList.get(i);
			RadioButton rb = getPhotoTypeButton(rbtnColor);
			rb.setText(model.Name);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					typeId = model.ID;
					mAdapter = new PhotoListAdapter(mContext, list_view, typeId,
							eventId, currIndex);
					list_view.setAdapter(mAdapter);
					list_view.startRefresh();
				}
			});
			rg_type_tab.addView(rb);
		}
	}

	private RadioButton getPhotoTypeButton(int txtColor) {
		RadioButton rb = new RadioButton(this);
		// A transparent button drawable hides the radio circle, leaving the rbtn_photo_type
		// background to show the checked state.
		rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		rb.setBackgroundResource(R.drawable.rbtn_photo_type);
		rb.setTextColor(txtColor);
		rb.setGravity(Gravity.CENTER);
		return rb;
	}

	private void initTitlebar() {
		RadioGroup rgroup = (RadioGroup) findViewById(R.id.rgroup_titlebar);
		rgroup.setOnCheckedChangeListener(this);
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		findViewById(R.id.tv_title_right).setOnClickListener(this);
		btn_bar_right = (TextView) findViewById(R.id.tv_title_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			startActivity(new Intent(this, ActionActivity.class).putExtra(
					Intents.MODEL, model));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_action_works_activity_tab_time:
			// currIndex is compared first so that re-checking the active sort does nothing.
			// Switching from time to praise assigns 2 inside the constructor call, which keeps the
			// field and the new adapter in step.
			if (currIndex != 1) {
				mAdapter = new PhotoListAdapter(mContext, list_view, typeId,
						eventId, currIndex = 1);
				list_view.setAdapter(mAdapter);
				list_view.startRefresh();
			}
			break;
		case R.id.rbtn_action_works_activity_tab_praise:
			if (currIndex != 2) {
				mAdapter = new PhotoListAdapter(mContext, list_view, typeId,
						eventId, currIndex = 2);
				list_view.setAdapter(mAdapter);
				list_view.startRefresh();
			}
			break;
		default:
			break;
		}
	}
}
