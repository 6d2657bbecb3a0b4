/*
 * Shows the signed-in member's liked works as rows of a pull-to-refresh list, filled page by page
 * from a GET request. refresh and loadMore set the inherited page counter and call getDataForNet.
 * Its response handler appends the parsed rows to mItemList, tells pullListView whether more pages
 * remain, and redraws the list. The inherited isRequest flag is raised in the handler's onStart
 * and lowered in onFinish, so a second refresh or load-more cannot start while one is running.
 * getView reads each row's nested Works photo and sizes its cover image to the loaded bitmap's
 * proportions.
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
import com.torvitro.weiyingxiang.model.MyLikeWorksModel;
import com.torvitro.weiyingxiang.model.PhotoModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class MyLikeWorksListAdapter extends ParentAdapter {
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler handler;
    private Context mContext;
    /**
     * Rows in display order: refresh clears this list and each successful page load appends to it;
     * it is never replaced.
     */
    List<MyLikeWorksModel> mItemList;
    /**
     * The handler updates this list view's load-more footer and stops its refresh and load-more
     * spinners.
     */
    PullListView pullListView;

    public MyLikeWorksListAdapter(Context mContext, PullListView pullListView) {
        this.mContext = mContext;
        mItemList = new ArrayList<>();
        this.pullListView = pullListView;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public MyLikeWorksModel getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise the row
        // layout is inflated and its child views are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_like_works, null);
            vh.iv_bg_img = (ImageView) convertView.findViewById(R.id.iv_bg_img);
            vh.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            vh.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            vh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            vh.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            vh.tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);
            vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vh.lineAddress = convertView.findViewById(R.id.v_item_works_line);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Log.e("position", "" + position);
        final MyLikeWorksModel model = mItemList.get(position);
        // Every displayed field comes from the nested Works model, not from the liked-works record
        // itself.
        PhotoModel photo = model.Works;
        vh.tv_title.setText(photo.Title);
        vh.tv_author.setText(photo.AuthorName);
        vh.tv_introduction.setText(photo.Introduction);
        vh.tv_comment.setText(photo.CommentCount);
        vh.tv_praise.setText(photo.PraiseCount);
        // 图片数量
        vh.tv_pic_num.setText(photo.imgCount == null ? "1" : photo.imgCount);
        // 地址
        if (photo.address != null && !"".equals(photo.address)) {
            // Reached only for a non-null, non-empty address; the divider line is shown with it,
            // and the else branch hides both so a recycled row drops an earlier row's address.
            vh.tv_address.setText(photo.address);
            vh.tv_address.setVisibility(View.VISIBLE);
            vh.lineAddress.setVisibility(View.VISIBLE);
        } else {
            vh.tv_address.setVisibility(View.GONE);
            vh.lineAddress.setVisibility(View.GONE);
        }
        // 时间
        vh.tv_time.setText(photo.Time);
        // 大图
        if (photo.imgList != null && photo.imgList.size() > 0) {
            // The loading placeholder is set first so a recycled view does not show the previous
            // row's picture while the new URL loads; only the first entry of imgList is displayed.
            vh.iv_bg_img.setImageResource(R.drawable.ic_loading);
            ImageLoader.getInstance().displayImage(photo.imgList.get(0).Url, vh.iv_bg_img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Height over width of the decoded bitmap, e.g. 600 / 800 = 0.75.
                    double aspectRatio = (double) loadedImage.getHeight() / loadedImage.getWidth();
                    int ivCommonWidth = DimenUtil.from(mContext).getWidthPx() - (int) DimenUtil.from(mContext).dipToPx(20);
                    // The view's height follows the bitmap's proportions at the row width: with
                    // getWidthPx 1080 and dipToPx(20) 60, the width is 1020, and 1020 × 0.75 gives
                    // 765 pixels.
                    view.getLayoutParams().height = (int) (ivCommonWidth * aspectRatio);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Without images the view is cleared and reset to the fixed height, so it keeps
            // neither a picture nor a height from a recycled row.
            showNoImage(vh.iv_bg_img);
        }
        // 头像
        vh.iv_head.setImageResource(R.drawable.user_icon);
        // user_icon was set just before this call, so a recycled row shows it instead of the
        // previous avatar until this load completes.
        ImageLoader.getInstance().displayImage(photo.HeadUrl, vh.iv_head);
        return convertView;
    }

    @Override
    public void refresh() {
        // Ignored while a request is running; otherwise it restarts at page 1 and empties the list
        // first, so old rows vanish before the new ones arrive.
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
            // The page counter advances before the request is sent; onFailure steps it back.
            page++;
            getDataForNet();
        }
    }

    @Override
    public void getDataForNet() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Asks for 21 rows per page for the member id from UserData; the handler is stored in the
        // field before the call runs.
        client.get("http://api.example:8081/Interface/GetMyLikeWorks.ashx?page=" + page + "&Size="
                        + 21 + "&Mid=" + UserData.getInstance(mContext).getId(),
                handler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        System.out.println(content);
                        if (content != null && !content.equals("")) {
                            // Total is taken from the response; Data holds the JSON array of rows,
                            // which are appended after those already loaded.
                            ResultModel rs = JSON.parseObject(content, ResultModel.class);
                            total = rs.Total;
                            mItemList.addAll(JSON.parseArray(rs.Data, MyLikeWorksModel.class));

                            // Total is compared with the page number, so it is treated as a page
                            // count: Total 3 keeps load-more on at pages 1 and 2 and turns it off
                            // at page 3.
                            if (total > page) {
                                pullListView.loadmoreEnable(true, false, null);
                            } else {
                                // With no pages left, an empty list shows the no-data message in
                                // the footer; a non-empty list shows the all-shown message and
                                // removes the load-more footer.
                                if (getCount() == 0) {
                                    pullListView.loadmoreEnable(false, true, "暂无数据");
                                } else {
                                    pullListView.loadmoreEnable(false, false, "已显示所有数据");
                                    pullListView.removeLoadmore();
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Raised here rather than in getDataForNet, and lowered in onFinish;
                        // refresh and loadMore both check it.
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
                        // Both spinners are stopped because this one handler serves refresh and
                        // load-more alike; loopj calls onFinish after success or failure, so
                        // isRequest is cleared either way.
                        pullListView.completeRefresh();
                        pullListView.completeLoadmore();
                        isRequest = false;
                    }
                }
        );
    }

    /**
     * Holds a row's looked-up views; it is stored as the row view's tag so getView can skip
     * findViewById when the view is reused.
     */
    class ViewHolder {
        ImageView iv_bg_img;
        ImageView iv_head;       //头像
        TextView tv_title;       //标题
        TextView tv_author;      //作者
        TextView tv_introduction;//简介
        TextView tv_comment;     //评论数
        TextView tv_praise;      //点赞数
        TextView tv_pic_num;     //图片数
        TextView tv_address;     //地址
        View lineAddress;
        TextView tv_time;       //时间

    }
}
