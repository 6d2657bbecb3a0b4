/*
 * Lists the stored user's messages in a pull-to-refresh list and lets the user delete them.
 * Loading and paging belong to MessageAdapter, driven by the list's refresh and load-more actions.
 * Deleting everything goes through a confirmation dialog and clears the adapter only when the
 * server agrees. A swipe instead sends one delete request per dismissed row and removes the row at
 * once. Tapping a message of type 1 or 2 opens the attached member's profile in
 * FriendInfoActivity.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.MessageAdapter;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.listener.SwipeDismissListViewTouchListener;
import com.torvitro.weiyingxiang.model.MessageModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.PullListView;
import com.torvitro.widget.PullListView.OnActionListener;
import com.torvitro.widget.TitleBar;

public class MessageActivity extends Activity {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;

	TitleBar title_bar;
	PullListView list_view;

	MessageAdapter mAdapter;
	MyProgressDialog progressDialog;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		mContext = this;

		title_bar = (TitleBar) findViewById(R.id.title_bar);

		title_bar.setTitle(R.string.message);
		title_bar.setLeftButtonToBackButton(this);
		// The delete icon asks for confirmation before removing every message of the stored user.
		title_bar.setRightButton(R.drawable.ic_delete, new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("")
						.setMessage("是否删除全部消息？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								AsyncHttpClient client = new AsyncHttpClient();
								client.get(
										"http://api.example:8081/Interface/"
												+ "DelMessager.ashx?Memid="
												+ UserData
														.getInstance(mContext)
														.getId(),
										handler = new AsyncHttpResponseHandler() {

											@Override
											public void onStart() {
												super.onStart();
												// A new dialog is created for each request and
												// dismissed in onFinish, whether the request
												// succeeded or failed.
												progressDialog = new MyProgressDialog(
														mContext);
												progressDialog.show();
											}

											@Override
											public void onFinish() {
												progressDialog.dismiss();
											}

											@Override
											public void onSuccess(String content) {
												System.out.println(content);
												if (content != null
														&& !content.equals("")) {
													ResultModel result = JSON
															.parseObject(content,
																	ResultModel.class);
													if (result.State) {
														// The local list is emptied only after the server
														// reports State true; otherwise every row stays.
														mAdapter.clear();
														mAdapter.notifyDataSetChanged();
													}
												}
											}
										});
							}
						}).setNegativeButton("取消", null).create().show();

			}
		});

		list_view = (PullListView) findViewById(R.id.list_view);
		mAdapter = new MessageAdapter(this, list_view);
		list_view.setAdapter(mAdapter);
		// Pull-down and scrolling to the end both hand the work to the adapter.
		list_view.setOnActionListener(new OnActionListener() {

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

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list_view,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						Log.e("canDismiss", position + "");
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Positions arrive highest first, so removing each one leaves the lower
						// positions pointing at the same items. The code maps each list position
						// to adapter index position - 1, both for the message ID and for the
						// removal.
						for (int position : reverseSortedPositions) {
							Log.e("for",position + "---"+"http://api.example:8081/Interface/"
									+ "DelMessager.ashx?mesid="
									+ mAdapter
											.getItem(
													position -1).ID);
							// Sends the user's id and the message's ID. Its reply is ignored, and
							// the row is removed without waiting for it.
							AsyncHttpClient client = new AsyncHttpClient();
							client.get(
									"http://api.example:8081/Interface/"
											+ "DelMessager.ashx?Memid="
											+ UserData
													.getInstance(mContext)
													.getId()
											+ "&mesid="
											+ mAdapter
													.getItem(
															position -1).ID,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String content) {
										}
									});
							mAdapter.remove(position -1);
						}
						// One notify covers all the removals made in the loop.
						mAdapter.notifyDataSetChanged();
					}
				});
		// The same listener handles touches and, through its scroll listener, the list's scroll
		// state.
		list_view.setOnTouchListener(touchListener);
		list_view.setOnScrollListener(touchListener.makeScrollListener());
		list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter.getCount() > 0) {
					MessageModel model = (MessageModel) parent
							.getItemAtPosition(position);
					// Only types 1 and 2 link to a member. FriendInfoActivity reads this extra
					// back as a FriendModel.
					if (model.Type == 1 || model.Type == 2) {
						Intent intent = new Intent(mContext,
								FriendInfoActivity.class);
						intent.putExtra(Intents.MODEL,
								model.Member);
						startActivity(intent);
					}
				}
			}

		});
	}
}
