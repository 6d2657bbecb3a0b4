/*
 * Feeds a PullListView with ranked works for the Aid given at construction, page by page, and
 * numbers each row by its place in the list. refresh resets to page 1 and clears the rows, and
 * loadMore advances the inherited page. Both then call getDataForNet, whose handler appends parsed
 * PhotoModel items and sets the load-more footer from the reported total. The inherited isRequest
 * flag, set in onStart and cleared in onFinish, keeps a second request from starting while one
 * runs. Rows show only text, a cover image and an avatar.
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
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends ParentAdapter {

    private Context mContext;
    /**
     * Rows in rank order; index plus one is the rank shown.
     */
    List<PhotoModel> mItemList;
    /**
     * Sent as the Aid parameter on every page request.
     */
    String Aid;
    PullListView pullListView;
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler mHandler;

    /**
     * Starts empty; rows arrive only after refresh or loadMore.
     */
    public RankListAdapter(Context context,PullListView pullListView,String Aid) {
        mContext = context;
        mItemList = new ArrayList<PhotoModel>();
        this.Aid=Aid;
        this.pullListView=pullListView;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    /**
     * Declared to return PhotoModel, so callers need no cast.
     */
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
        ViewHolder viewHolder;
        // A view with no tag carries no ViewHolder, so it is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rank, null);
            viewHolder.iv_bg_img = (ImageView) convertView.findViewById(R.id.iv_bg_img);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_num= (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            viewHolder.tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.lineAddress = convertView.findViewById(R.id.v_item_works_line);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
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
        // The picture count is the size of imgList, or 1 when the list is null; an empty list
        // shows 0.
        viewHolder.tv_pic_num.setText(model.imgList == null ? "1" : String.valueOf(model.imgList.size()));
        // The rank is list position plus one, e.g. position 0 shows 1, so it depends on rows
        // staying in the order the server sent them.
        viewHolder.tv_num.setText(position+1+"");
        // Both branches set visibility because a recycled row may still show the previous item's
        // address and separator.
        if (model.address != null && !"".equals(model.address)) {
            viewHolder.tv_address.setText(model.address);
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.lineAddress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_address.setVisibility(View.GONE);
            viewHolder.lineAddress.setVisibility(View.GONE);
        }
        viewHolder.tv_time.setText(model.Time);
        

        if (model.imgList!=null&&model.imgList.size()>0) {
            // The placeholder replaces any picture left from a recycled row while the first image
            // loads.
            viewHolder.iv_bg_img.setImageResource(R.drawable.ic_loading);
            ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, viewHolder.iv_bg_img, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Height keeps the bitmap's shape at screen width minus 20dp. E.g. with a
                    // 1020px target width, a 400-wide, 300-high image gets 1020 * 0.75 = 765px.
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

        viewHolder.iv_head.setImageResource(R.drawable.user_icon);
        ImageLoader.getInstance().displayImage(model.HeadUrl,viewHolder.iv_head);
        return convertView;
    }


    /**
     * Row views looked up once per inflated row and kept as the view's tag.
     */
    class ViewHolder {
        ImageView iv_bg_img;
        ImageView iv_head;
        TextView tv_title;
        TextView tv_author;
        TextView tv_introduction;
        TextView tv_comment;
        TextView tv_praise;
        TextView tv_pic_num;
        TextView tv_time;
        TextView tv_address;
        TextView tv_num;
        View lineAddress;
    }
    

    @Override
    public void refresh() {
        // Ignored while a request is in flight. Clearing and redrawing first removes old rows
        // before page 1 arrives.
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
        // Asks for 21 ranked works of the current page for Aid, along with the current user id.
        Log.e("","http://api.example:8081/Interface/GetRank.ashx?page="+page+"&Aid="+Aid+"&Size=21&mid="+UserData.getInstance(mContext).getId());
        client.get("http://api.example:8081/Interface/GetRank.ashx?page="+page+"&Aid="+Aid+"&Size=21&mid="+UserData.getInstance(mContext).getId(), mHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Cleared in onFinish after success or failure, so refresh and loadMore are
                // blocked only while this request runs.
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
                    mItemList.addAll(JSON.parseArray(result.Data, PhotoModel.class));
                    // If more pages remain (e.g. total 3, page 2), load-more stays on. If there
                    // are no rows, the empty message shows. Otherwise the last page is in and the
                    // footer is removed.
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
                // Both spinners are stopped, since either gesture may have started this request.
                pullListView.completeRefresh();
                pullListView.completeLoadmore();
                isRequest=false;
            }
        });
    }
}
