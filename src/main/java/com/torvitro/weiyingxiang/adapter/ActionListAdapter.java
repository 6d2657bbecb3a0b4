/*
 * Adapter for a paged list of actions of one type, shown in a PullListView. refresh() and
 * loadMore() set the page and call getDataForNet(), which requests 21 items per page with loopj
 * and appends the parsed items. The response callbacks set the list view's load-more state and
 * notify the list. page, total, isRequest and showNoImage come from ParentAdapter. isRequest is
 * set in onStart and cleared in onFinish, and it blocks a new refresh or load-more while a request
 * is in flight.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ActionModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends ParentAdapter {

	List<ActionModel> mItemList;
	private Context mContext;
	PullListView pullListView;
	int type;
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler mHandler;

	public ActionListAdapter(Context context, PullListView pullListView, int type) {
		this.mContext = context;
		this.mItemList = new ArrayList<ActionModel>();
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
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_action, null);
			holder.iv_bg_img = (ImageView) convertView
					.findViewById(R.id.iv_bg_img);
			holder.tv_people = (TextView) convertView
					.findViewById(R.id.tv_people);
			holder.tv_works = (TextView) convertView.findViewById(R.id.tv_works);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_introduction = (TextView) convertView
					.findViewById(R.id.tv_introduction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActionModel action = mItemList.get(position);
		holder.tv_people.setText(action.Mcount);
		holder.tv_works.setText(action.Wcount);
		holder.tv_title.setText(action.Title);
		holder.tv_introduction.setText(action.Brief);
		holder.tv_time.setText(action.BeginTime + "~" + action.EndTime);
		if(action.imgList != null && action.imgList.size() > 0){
			// The placeholder replaces any image left from the row's earlier use while the new one
			// loads.
			holder.iv_bg_img.setImageResource(R.drawable.ic_loading);
			ImageLoader.getInstance().displayImage(action.imgList.get(0).Url, 
					holder.iv_bg_img, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Keeps the image's proportions at a row width of getWidthPx minus 20 dip:
					// with that width at 1020 px and a 400 by 300 image, the ratio is 0.75 and the
					// height becomes 765 px.
					double aspectRatio = (double)loadedImage.getHeight()/loadedImage.getWidth();
					int width = DimenUtil.from(mContext).getWidthPx()-(int)DimenUtil.from(mContext).dipToPx(20);
					view.getLayoutParams().height = (int)(width*aspectRatio);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			// With no image URL the inherited showNoImage handles the view.
			showNoImage(holder.iv_bg_img);
		}
		
		return convertView;
	}

	@Override
	public void refresh() {
		// Ignored while a request is in flight; otherwise starts again from page 1 with an empty
		// list, which the list view is told of at once.
		if (!this.isRequest) {
			this.page = 1;
			this.mItemList.clear();
			notifyDataSetChanged();
			getDataForNet();
		}
	};

	@Override
	public void loadMore() {
		if (!this.isRequest) {
			// The page advances before the request is sent; a failed request steps it back.
			this.page++;
			getDataForNet();
		}
	};

	@Override
	public void getDataForNet() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The type passed to the constructor picks the list, and page comes from refresh or
		// loadMore.
		client.get("http://app.example:8081/Interface/GetAction.ashx" + "?T=" + type + "&page="
				+ this.page + "&Size=" + 21,
				mHandler = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						// An empty body adds nothing and leaves the load-more state as it was;
						// onFinish still runs.
						if (s != null && !s.equals("")) {
							System.out.println(s);
							ResultModel result = JSON.parseObject(s,
									ResultModel.class);
							total = result.Total;
							mItemList.addAll(JSON.parseArray(result.Data,
									ActionModel.class));
							// Total is compared with the page number, so it counts pages: with
							// Total 3, pages 1 and 2 keep load-more on, and page 3 turns it off.
							if (total > page) {
								pullListView.loadmoreEnable(true, false, null);
							} else {
								// With no items at all the list shows the no-data text; otherwise
								// it shows that everything is loaded and removes the load-more
								// footer.
								if (getCount() == 0) {
									pullListView.loadmoreEnable(false, true,
											"暂无数据");
								} else {
									pullListView.loadmoreEnable(false, false,
											"已显示所有数据");
									pullListView.removeLoadmore();
								}
							}
							notifyDataSetChanged();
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

						// Runs after success and after failure, so both indicators always stop and
						// new requests are allowed again.
						pullListView.completeRefresh();
						pullListView.completeLoadmore();
						isRequest = false;
					}
				});
	};

	class ViewHolder {
		ImageView iv_bg_img;
		TextView tv_people;
		TextView tv_works;
		TextView tv_title;
		TextView tv_time;
		TextView tv_introduction;
	}

}
