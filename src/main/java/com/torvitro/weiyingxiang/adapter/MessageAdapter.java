/*
 * Backs a paged pull-to-refresh list of the signed-in user's messages, with alternating row
 * backgrounds and a reply shortcut on messages of Type 2. refresh and loadMore set the inherited
 * page and call getDataForNet. getDataForNet appends each parsed page to mItemList, sets the
 * PullListView's load-more state from the page count, and then sends a follow-up request whose
 * response is ignored. The inherited isRequest flag, set in onStart and cleared in onFinish,
 * prevents overlapping requests. clear and remove change mItemList without notifying, so their
 * callers must call notifyDataSetChanged.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.CommentListActivity;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.MessageModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ParentAdapter {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	private Context mContext;
	List<MessageModel> mItemList;
	PullListView pullListView;

	public MessageAdapter(Context context, PullListView pullListView) {
		this.mContext = context;
		this.mItemList = new ArrayList<MessageModel>();
		this.pullListView = pullListView;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	public void clear() {
		mItemList.clear();
	}

	/**
	 * Removes by index, so later positions shift down by one; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		mItemList.remove(position);
	}

	@Override
	public MessageModel getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message, null);
			viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			viewHolder.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			viewHolder.iv_is_read = (ImageView) convertView
					.findViewById(R.id.iv_is_read);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get msg_bg and even ones are reset to no background, e.g. rows 1 and 3 are
		// shaded. The reset matters because a recycled row may come from the other parity.
		if (position % 2 != 0) {
			viewHolder.ll.setBackgroundResource(R.color.msg_bg);
		} else {
			viewHolder.ll.setBackgroundResource(0);
		}
		final MessageModel model = mItemList.get(position);
		viewHolder.tv_content.setText(model.Content);
		viewHolder.tv_time.setText(model.Time);
		viewHolder.iv_is_read
				.setImageResource(model.IsRead ? R.drawable.ic_msg_old
						: R.drawable.ic_msg_new);
		// Only Type 2 shows the reply button; other types hide it with INVISIBLE, so the icon's
		// space stays reserved.
		if (model.Type == 2) {
			viewHolder.iv_comment.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind so it captures this row's model; a reused
			// row therefore never opens the previous message's works.
			viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentListActivity.class);
					intent.putExtra("wid", model.WorksID);
					// The reply is prefilled with an @-mention of the sender, e.g. nickname abc
					// gives "@abc " with a trailing space. model.Member must be non-null when the
					// button is tapped.
					intent.putExtra("reply", "@" + model.Member.Nickname + " ");
					mContext.startActivity(intent);
				}
			});
		} else {
			viewHolder.iv_comment.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void refresh() {
		if (!isRequest) {
			page = 1;
			mItemList.clear();
			notifyDataSetChanged();
			getDataForNet();
		}
	}

	@Override
	public void loadMore() {
		if (!isRequest) {
			page++;
			getDataForNet();
		}
	}

	@Override
	public void getDataForNet() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Asks for 21 messages per page for the signed-in user.
		String url = "http://api.example:8081/Interface/GetMessager.ashx?page=" + page
				+ "&Size=21&Mid="
				+ UserData.getInstance(mContext).getId();
		client.get(url, handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				if (content != null && !content.equals("")) {
					ResultModel resultModel = JSON.parseObject(content,
							ResultModel.class);
					total = resultModel.Total;

					mItemList.addAll(JSON.parseArray(resultModel.Data,
							MessageModel.class));

					// total works as a page count: with total 2, page 1 keeps load-more on and
					// page 2 ends it with either the no-data text or the end-of-list text.
					if (total > page) {
						pullListView.loadmoreEnable(true, false, null);
					} else if (getCount() == 0) {
						pullListView.loadmoreEnable(false, true, "暂无数据");
					} else {
						pullListView.loadmoreEnable(false, false, "已显示所有数据");
						pullListView.removeLoadmore();
					}
					notifyDataSetChanged();
					// Sent after every non-empty page, including later loadMore pages; its
					// response is ignored.
					AsyncHttpClient client1 = new AsyncHttpClient();
					client1.get(
							"http://api.example:8081/Interface/UpdateNewMessager.ashx?Mid="
									+ UserData.getInstance(mContext).getId(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
								}
							});
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				isRequest = true;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed load-more asks for the same page again the next time.
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onFinish() {
				// Both completion calls are made because onFinish cannot tell whether refresh or
				// loadMore started the request.
				pullListView.completeRefresh();
				pullListView.completeLoadmore();
				isRequest = false;
			}
		});
	}

	class ViewHolder {
		LinearLayout ll;
		ImageView iv_comment;
		ImageView iv_is_read;
		TextView tv_content;
		TextView tv_time;
	}
}
