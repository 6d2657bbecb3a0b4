/*
 * Feeds a PullListView with pages of photo works fetched from the server, and lets the user follow
 * a work's author from each row. refresh and loadMore move the inherited page counter and call
 * getDataForNet. Its handler appends parsed PhotoModel items to mItemList and tells the list
 * whether more pages remain, while the inherited isRequest flag blocks a second fetch. getView
 * binds each row through a ViewHolder, starts image loads and wires the follow button. A
 * successful follow updates every item by the same author through replaceAttentionedUserStatus,
 * then rebinds the rows.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.LoginActivity;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends ParentAdapter {

    private Context mContext;
    /**
     * Rows in display order. refresh empties it and each successful page appends to it, so list
     * indexes are the positions getView receives.
     */
    List<PhotoModel> mItemList;
    /**
     * Query values sent unchanged with every page request: typeid as Tid, eventid as Eid and order
     * as the t parameter.
     */
    String typeid;
    String eventid;
    /**
     * The list this adapter feeds. getDataForNet sets its load-more footer and ends its refresh
     * and load-more spinners.
     */
    PullListView pullListView;
    int order;
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler handler, attentionHandler;

    /**
     * Starts with no rows; nothing is fetched until refresh or loadMore is called.
     */
    public PhotoListAdapter(Context context,PullListView pullListView,String typeid,String eventid,int ordertype) {
        mContext = context;
        mItemList = new ArrayList<PhotoModel>();
        this.typeid=typeid;
        this.eventid=eventid;
        this.pullListView=pullListView;
        order=ordertype;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A view with no tag carries no ViewHolder, so it is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
            viewHolder.iv_bg_img = (ImageView) convertView.findViewById(R.id.iv_bg_img);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            viewHolder.tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.lineAddress = convertView.findViewById(R.id.v_item_works_line);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.e("position", ""+position);
        final PhotoModel model = mItemList.get(position);
        viewHolder.tv_title.setText(model.Title);
        viewHolder.tv_author.setText(model.AuthorName);
        viewHolder.tv_introduction.setText(model.Introduction);
        viewHolder.tv_comment.setText(model.CommentCount);
        viewHolder.tv_praise.setText(model.PraiseCount);
        // A missing image count shows as 1.
        viewHolder.tv_pic_num.setText(model.imgCount == null ? "1" : model.imgCount);
        // Both branches set visibility because a recycled row may still show the previous item's
        // address and separator line.
        if (model.address != null && !"".equals(model.address)) {
            viewHolder.tv_address.setText(model.address);
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.lineAddress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_address.setVisibility(View.GONE);
            viewHolder.lineAddress.setVisibility(View.GONE);
        }
        viewHolder.tv_time.setText(model.Time);
        
        // 设置tag 用于关注, 以及在第一次加载view时, 是否要是进度条
        viewHolder.iv_attention.setTag(Integer.valueOf(position));
        viewHolder.progressBar.setTag(Integer.valueOf(position));
        
        // The model's progress flag, not the view, decides between spinner and button, because the
        // view may have been recycled from another row.
        if(model.isProgressShowing()) {
        	viewHolder.iv_attention.setVisibility(View.GONE);
        	viewHolder.progressBar.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_attention.setVisibility(View.VISIBLE);
        	viewHolder.progressBar.setVisibility(View.GONE);
        	
        	// Only unfollowed authors get an enabled button with a click listener. Followed ones
        	// are disabled, which also stops a listener left on a recycled view from firing.
        	if(!model.IsAttention) {
	        	viewHolder.iv_attention.setEnabled(true);
	        	// Captured as finals so the async callbacks can reach this row's views. The
	        	// position tags set above tell those callbacks whether the views still belong to
	        	// this row.
	        	final ImageView attentionIcon = viewHolder.iv_attention;
	        	final ProgressBar progress = viewHolder.progressBar;
	        	
	        	// 关注
                viewHolder.iv_attention.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With no stored user, the tap opens the login screen instead of sending a
						// request.
						if(UserData.getInstance(mContext).isEmpty()) {
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
						} else {
							// The request carries the current user's id as Mid and the work's
							// author id as Aid.
							String url = "http://api.example:8081/Interface/Attention.ashx?Mid=" + UserData.getInstance(mContext).getId()+"&Aid=" + model.AuthorID;
							Log.e("url", url);
					        AsyncHttpClient client = new AsyncHttpClient();
					        client.get(url, attentionHandler = new AsyncHttpResponseHandler() {

					            @Override
					            public void onStart() {
					                super.onStart();
					                // The button is swapped for the spinner while the request
					                // runs.
					                progress.setVisibility(View.VISIBLE);
									attentionIcon.setVisibility(View.GONE);
					            }

					            @Override
					            public void onSuccess(String data) {
					            	// The flag is cleared whatever the response says.
					            	model.setProgressShowing(false);
					                System.out.println(data);
					                // An empty response changes no data but still reaches the view
					                // restore below.
					                if (data==null||data.equals("")) {
									} else {
										ResultModel result = JSON.parseObject(data, ResultModel.class);
										// A false State means the server refused. Its message is
										// shown as a toast and the author stays unfollowed.
										if(!result.State) {
											Toast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT).show();
										} else {
											model.IsAttention = true;
											// Other works by the same author are marked too, and
											// the rebind shows all of them as disabled.
											replaceAttentionedUserStatus(model);
											notifyDataSetChanged();
										
										}
									}
					                
									// 保证在最初加载的UI视图 或者 还没刷新 能够能将失去焦点的控件, 恢复获得焦点
									if(attentionIcon.getTag().equals(position)) {
										progress.setVisibility(View.GONE);
										attentionIcon.setVisibility(View.VISIBLE);
										// The button stays enabled only if the follow did not
										// take, so the user can try again.
										attentionIcon.setEnabled(!model.IsAttention);
									}
					                
					            }

					            @Override
					            public void onFailure(Throwable error, String content) {
									// A failed request puts the follow button back, still enabled, in place of the spinner.
									if(attentionIcon.getTag().equals(position)) {
										progress.setVisibility(View.GONE);
										attentionIcon.setVisibility(View.VISIBLE);
									}
					            }

					        });
						}
						
					}
				});
        	} else {
        		viewHolder.iv_attention.setEnabled(false);
        	}
        }
        
        
        if (model.imgList!=null&&model.imgList.size()>0) {
            viewHolder.iv_bg_img.setImageResource(R.drawable.ic_loading);
            // The placeholder is set first so a recycled row does not keep showing the previous
            // item's picture while this item's first image loads.
            ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, viewHolder.iv_bg_img, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Height keeps the bitmap's shape at a width of screen width minus 20dp. E.g.
                    // on a 1080px screen where dipToPx(20) is 60, the width is 1020, and an
                    // 800-wide, 600-high image gets 1020 * 0.75 = 765px.
                    double aspectRatio = (double) loadedImage.getHeight() / loadedImage.getWidth();
                    int targetWidth = DimenUtil.from(mContext).getWidthPx()-(int)DimenUtil.from(mContext).dipToPx(20);
                    int targetHeight = (int) (targetWidth * aspectRatio);

                    view.getLayoutParams().height = targetHeight;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Items without images fall back to the inherited showNoImage.
            showNoImage(viewHolder.iv_bg_img);
        }
        
        // The default icon shows until the author's avatar loads over it.
        viewHolder.iv_head.setImageResource(R.drawable.user_icon);
        ImageLoader.getInstance().displayImage(model.HeadUrl,viewHolder.iv_head);
        convertView.invalidate();
        return convertView;
    }

    // 将关注的用户状态更新
    private void replaceAttentionedUserStatus(PhotoModel model) {
    	boolean isAttention = model.IsAttention;
    	String authorID = model.AuthorID;
    	if(mItemList == null || TextUtils.isEmpty(authorID)) return;
    	
    	for(PhotoModel item: mItemList) {
    		if(authorID.equals(item.AuthorID)) {
    			item.IsAttention = isAttention;
    		}
    	}
	}

	/**
	 * Row views looked up once per inflated row and stored as the view's tag, so recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
        ImageView iv_bg_img;
        ImageView iv_head;
        ImageView iv_attention;
        TextView tv_title;
        TextView tv_author;
        TextView tv_introduction;
        TextView tv_comment;
        TextView tv_praise;
        TextView tv_pic_num;
        TextView tv_time;
        TextView tv_address;
        View lineAddress;
        ProgressBar progressBar;
    }
    

    @Override
    public void refresh() {
        // Ignored while a request is in flight. The list is cleared and redrawn before the fetch,
        // so old rows vanish at once.
        if (!isRequest){
            page=1;
            mItemList.clear();
            notifyDataSetChanged();
            getDataForNet();
        }
    }

    @Override
    public void loadMore() {
        if (!isRequest){
            // Advanced before the request, because getDataForNet reads page when it builds the
            // query.
            page++;
            getDataForNet();
        }
    }
    @Override
    public void getDataForNet() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request asks for 21 works of the current page, filtered by type and event, in the
        // given order, along with the current user id.
        Log.e("","http://api.example:8081/Interface/GetWorksByTypeID.ashx?page="+page+"&Tid="+typeid+"&Eid="+eventid+"&t="+order+"&Size=21&mid="+UserData.getInstance(mContext).getId());
        client.get("http://api.example:8081/Interface/GetWorksByTypeID.ashx?page="+page+"&Tid="+typeid+"&Eid="+eventid+"&t="+order+"&Size=21&mid="+UserData.getInstance(mContext).getId(), handler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Set when the request starts and cleared in onFinish, which follows success and
                // failure alike, so refresh and loadMore do nothing in between.
                isRequest=true;
            }

            @Override
            public void onSuccess(String data) {
                System.out.println(data);
                if (data==null||data.equals("")) {
                } else {
                    ResultModel result = JSON.parseObject(data, ResultModel.class);
                    // total is compared with page, so it counts pages, not items.
                    total=result.Total;
                    // Appends rather than replaces, relying on refresh to have cleared the list
                    // before page 1.
                    mItemList.addAll(JSON.parseArray(result.Data, PhotoModel.class));
                    // Three outcomes. If more pages remain (e.g. total 3, page 2), load-more stays
                    // on. If there are no rows at all, the empty message shows. Otherwise the last
                    // page is in and the footer is removed.
                    if (total>page){
                        pullListView.loadmoreEnable(true, false,null);
                    }else if(getCount()==0){
                        pullListView.loadmoreEnable(false, true, "暂无数据");
                    }else {
                        pullListView.loadmoreEnable(false, false, "已显示所有数据");
                        pullListView.removeLoadmore();
                    }
                    notifyDataSetChanged();
                }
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
                // Both spinners are stopped, since either a pull refresh or a load-more may have
                // started this request.
                pullListView.completeRefresh();
                pullListView.completeLoadmore();
                isRequest=false;
            }
        });
    }
}
