/*
 * Backs a pull-to-refresh list of friends, either fans or followed members depending on the type
 * passed in, fetched page by page from a web service. refresh and loadMore set the inherited page
 * counter and call getDataForNet. getDataForNet appends each parsed page to mItemList, tells the
 * PullListView whether more pages remain, and then sends a separate request whose response is
 * ignored. The inherited isRequest flag is set in onStart and cleared in onFinish, so no second
 * request starts while one is in flight and page only changes between requests.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.FriendModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends ParentAdapter {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	private Context mContext;
	/**
	 * Rows in display order; refresh empties it and each successful response appends one page, so
	 * it only grows between refreshes.
	 */
	List<FriendModel> mItemList;
	PullListView pullListView;
	/**
	 * Compared with Constants.FANS to pick the fans endpoints; any other value selects the
	 * followed-members endpoints. It must not be null, because equals is called on it.
	 */
	String type;

	public FriendListAdapter(Context context, PullListView pullListView,
			String type) {
		this.mContext = context;
		this.mItemList = new ArrayList<FriendModel>();
		this.pullListView = pullListView;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row without a ViewHolder tag is treated like no row and inflated afresh, so
		// the cast in the else branch always finds a holder.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend, null);
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.iv_is_new = (ImageView) convertView
					.findViewById(R.id.iv_is_new);
			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FriendModel model = mItemList.get(position);
		ImageLoader.getInstance().displayImage(model.HeadUrl,
				viewHolder.iv_head);
		// Visibility must be set in both directions because rows are reused; GONE also frees the
		// badge's space.
		viewHolder.iv_is_new.setVisibility(model.IsNew ? View.VISIBLE
				: View.GONE);
		viewHolder.tv_nickname.setText(model.Nickname);
		return convertView;
	}

	@Override
	public void refresh() {
		if (!isRequest) {
			// Clearing and notifying before the request empties the list on screen at once, rather
			// than leaving old rows until the first page arrives.
			page = 1;
			mItemList.clear();
			notifyDataSetChanged();
			getDataForNet();
		}
	}

	@Override
	public void loadMore() {
		if (!isRequest) {
			// Advanced before the request is sent, so the URL built in getDataForNet already
			// carries the next page number.
			page++;
			getDataForNet();
		}
	}

	@Override
	public void getDataForNet() {
		AsyncHttpClient client = new AsyncHttpClient();
		String path;
		if (type.equals(Constants.FANS)) {
			path = "http://api.example:8081/Interface/GetFans.ashx";
		} else {
			path = "http://api.example:8081/Interface/GetAttentionInfo.ashx";
		}
		// Asks for 21 entries per page for the signed-in user: page 1 after refresh, page n+1
		// after loadMore.
		String url = path + "?page=" + page + "&mid="
				+ UserData.getInstance(mContext).getId() + "&Size=21";
		client.get(url, handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				if (content != null && !content.equals("")) {
					ResultModel resultModel = JSON.parseObject(content,
							ResultModel.class);
					// total is compared with page below, so it acts as a page count: with total 3,
					// pages 1 and 2 keep load-more on and page 3 turns it off.
					total = resultModel.Total;

					mItemList.addAll(JSON.parseArray(resultModel.Data,
							FriendModel.class));

					if (total > page) {
						pullListView.loadmoreEnable(true, false, null);
					} else if (getCount() == 0) {
						pullListView.loadmoreEnable(false, true, "暂无数据");
					} else {
						pullListView.loadmoreEnable(false, false, "已显示所有数据");
						pullListView.removeLoadmore();
					}
					notifyDataSetChanged();
					// Runs only after a non-empty response has been parsed, and picks the
					// follow-up endpoint by the same type test as the list request.
					if (type.equals(Constants.FANS)) {
						AsyncHttpClient client1 = new AsyncHttpClient();
						client1.get(
								"http://api.example:8081/Interface/UpdateNewFans.ashx?Mid="
										+ UserData.getInstance(mContext).getId(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
									}
								});
					} else {
						AsyncHttpClient client1 = new AsyncHttpClient();
						client1.get(
								"http://api.example:8081/Interface/UpdateAttention.ashx?Mid="
										+ UserData.getInstance(mContext).getId(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
									}
								});
					}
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
		ImageView iv_head;
		ImageView iv_is_new;
		TextView tv_nickname;
	}
}
