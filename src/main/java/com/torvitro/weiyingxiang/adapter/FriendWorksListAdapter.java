/*
 * Backs a list of one member's works, chosen by the mid passed in, loaded 21 per page from a web
 * service. Each card shows the work's title, activity, rank, counts, optional address, time and
 * first image. refresh resets to page 1 and empties the list, loadMore advances the page, and both
 * call getDataForNet, which appends the parsed page and notifies the list. The inherited isRequest
 * flag is raised in onStart and dropped in onFinish, so refresh and loadMore do nothing while a
 * request is running. The adapter holds no PullListView, so it never changes any load-more footer.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendWorksListAdapter extends ParentAdapter {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;
	private Context mContext;
	List<PhotoModel> mItemList;
	/**
	 * Member whose works are listed; sent unchanged as the Mid query parameter.
	 */
	String mid;

	public FriendWorksListAdapter(Context context,String mid) {
		this.mContext = context;
		this.mItemList = new ArrayList<PhotoModel>();
		this.mid=mid;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public PhotoModel getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Rows are inflated only when no tagged recycled view is available; otherwise the holder
		// stored in the tag saves the findViewById lookups.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_friend_works, null);
			viewHolder.iv_bg_img = (ImageView) convertView
					.findViewById(R.id.iv_bg_img);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_action_name = (TextView) convertView
					.findViewById(R.id.tv_action_name);
			viewHolder.tv_rank = (TextView) convertView
					.findViewById(R.id.tv_rank);
			viewHolder.tv_introduction = (TextView) convertView
					.findViewById(R.id.tv_introduction);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			viewHolder.tv_pic_num = (TextView) convertView
					.findViewById(R.id.tv_pic_num);
			viewHolder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			viewHolder.lineAddress = convertView
					.findViewById(R.id.v_item_works_line);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.e("position", position + "");
		PhotoModel model = mItemList.get(position);
		viewHolder.tv_title.setText(model.Title);
		viewHolder.tv_action_name.setText(model.ActionName);
		viewHolder.tv_introduction.setText(model.Introduction);
		viewHolder.tv_comment.setText(model.CommentCount);
		viewHolder.tv_praise.setText(model.PraiseCount);
		viewHolder.tv_pic_num
				.setText(model.imgCount == null ? "1" : model.imgCount);
		// The address text and its divider line are shown or hidden together. Both branches must
		// set visibility because a reused row may still carry the previous work's state.
		if (model.address != null && !"".equals(model.address)) {
			viewHolder.tv_address.setText(model.address);
			viewHolder.tv_address.setVisibility(View.VISIBLE);
			viewHolder.lineAddress.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_address.setVisibility(View.GONE);
			viewHolder.lineAddress.setVisibility(View.GONE);
		}
		viewHolder.tv_time.setText(model.Time);
		// Num is wrapped into the rank label, e.g. Num 3 shows as 第3名.
		viewHolder.tv_rank.setText("第" + model.Num + "名");
		if (model.imgList != null && model.imgList.size() > 0) {
			// The placeholder is set first so a reused row does not show the previous work's
			// picture while the new one loads.
			viewHolder.iv_bg_img.setImageResource(R.drawable.ic_loading);
			ImageLoader.getInstance().displayImage(
					model.imgList.get(0).Url,
					viewHolder.iv_bg_img, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// scale the image height to the screen width minus 20dp padding
							double aspectRatio = (double) loadedImage.getHeight() / loadedImage.getWidth();
							int width = DimenUtil.from(mContext)
									.getWidthPx();
							int padding = (int) DimenUtil.from(mContext).dipToPx(
									20);
							// With a width of 1080 px, a padding of 60 px and a 400x300 image, the
							// ratio is 0.75 and the view's height becomes 1020 * 0.75 = 765 px;
							// only the height is changed.
							view.getLayoutParams().height = (int) ((width - padding) * aspectRatio);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {
			// Works with no image list, or an empty one, are passed to the inherited showNoImage
			// instead of starting a load.
			showNoImage(viewHolder.iv_bg_img);
		}
		return convertView;
	}

	@Override
	public void refresh() {
		if (!isRequest) {
			page = 1;
			// The list is cleared without notifying, so the old rows stay on screen until the
			// first page's notifyDataSetChanged.
			mItemList.clear();
			getDataForNet();
		}
	}

	@Override
	public void loadMore() {
		if (!isRequest) {
			// Advanced before getDataForNet, so the URL carries the new page number.
			page++;
			getDataForNet();
		}
	}

	@Override
	public void getDataForNet() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example:8081/Interface/GetWorksByMemberID.ashx?page=" + page
				+ "&Size=21&Mid="+mid;
		client.get(url, handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				// A null or empty body leaves the list unchanged and skips notifying.
				if (content != null && !content.equals("")) {
					ResultModel resultModel = JSON.parseObject(content,
							ResultModel.class);
					// Stored in the inherited field; nothing in this adapter reads it.
					total = resultModel.Total;
					List<PhotoModel> mPhotoList = JSON.parseArray(
							resultModel.Data, PhotoModel.class);
					mItemList.addAll(mPhotoList);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				isRequest = true;
			}

			@Override
			public void onFinish() {
				isRequest = false;
			}
		});
	}

	class ViewHolder {
		ImageView iv_bg_img;
		TextView tv_title;
		TextView tv_action_name;
		TextView tv_time;
		TextView tv_rank;
		TextView tv_introduction;
		TextView tv_address;
		View lineAddress;
		TextView tv_comment;
		TextView tv_praise;
		TextView tv_pic_num;
	}
}
