/*
 * Fills a pull-to-refresh list with the works of one activity. Pages of 21 come from the server
 * and are appended to mItemList. refresh starts over at page 1 and loadMore asks for the next
 * page. Both do nothing while the inherited isRequest flag shows a fetch is running. Each response
 * sets the inherited total, extends the list and tells pullListView whether more pages remain.
 * getView binds each PhotoModel to a recycled row and wires a follow button; when the user is
 * logged in, it calls the attention endpoint and, on success, marks every item by the same author
 * as followed.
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
import com.torvitro.widget.ActionWorksPullListView;

import java.util.ArrayList;
import java.util.List;

public class ActionWorksListAdapter extends ParentAdapter {
    String Aid;//活动id
    int order;//排序标示
    /**
     * Rows in display order. It is created empty in the constructor, cleared by refresh and
     * extended by each successful page.
     */
    List<PhotoModel> mItemList = null;
    private Context mContext;
    /**
     * Told after each page whether more can be loaded. Its refresh and load-more spinners are
     * stopped when a request finishes.
     */
    ActionWorksPullListView pullListView;
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler mHandler, mAttentionHandler;

    /**
     * Starts with an empty list, and nothing is fetched until refresh, loadMore or getDataForNet
     * runs. Aid and order go into every page request as the Aid and t parameters.
     */
    public ActionWorksListAdapter(Context mContext,String Aid,int order,ActionWorksPullListView pullListView) {
        this.mContext = mContext;
        this.mItemList = new ArrayList<>();
        this.Aid=Aid;
        this.order=order;
        this.pullListView=pullListView;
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
        // The position is used as the id, so an id names a different item once refresh clears and
        // reloads the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row is reused only if it carries a holder tag. Otherwise the item layout is
        // inflated and its child views are looked up once.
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
        Log.e("position", position + "");
        final PhotoModel model = mItemList.get(position);
        viewHolder.tv_title.setText(model.Title);
        viewHolder.tv_author.setText(model.AuthorName);
        viewHolder.tv_introduction.setText(model.Introduction);
        viewHolder.tv_comment.setText(model.CommentCount);//评论
        viewHolder.tv_praise.setText(model.PraiseCount);//赞
        // With no image count from the server, the row shows 1.
        viewHolder.tv_pic_num.setText((model.imgCount == null ? "1" : model.imgCount) );
        // A null or empty address hides both the address text and its divider. Otherwise both are
        // made visible again, since a recycled row may have hidden them.
        if (model.address == null||"".equals(model.address)) {
            viewHolder.tv_address.setVisibility(View.GONE);
            viewHolder.lineAddress.setVisibility(View.GONE);
        } else {
            viewHolder.tv_address.setText(model.address);
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.lineAddress.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_time.setText( model.Time);
        // Both tags record the position this row now shows. A late follow response compares them
        // with the position it captured before it touches the views.
        viewHolder.iv_attention.setTag(position);
        viewHolder.progressBar.setTag(position);
        // A model marked as in progress shows the spinner in place of the follow button.
        if (model.isProgressShowing()) {
            viewHolder.iv_attention.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_attention.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            //关注
            if (!model.IsAttention) {
                viewHolder.iv_attention.setEnabled(true);
                final ImageView iv = viewHolder.iv_attention;
                final ProgressBar pb = viewHolder.progressBar;
                viewHolder.iv_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user with no stored login is sent to the login screen, and no request
                        // is made.
                        if (UserData.getInstance(mContext).isEmpty()) {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        } else {
                            // Mid is the logged-in user's id and Aid is the author's id, both read
                            // when the button is clicked.
                            String url = "http://api.example:8081/Interface/Attention.ashx"
                                        + "?" + "Mid=" + UserData.getInstance(mContext).getId() + "&"
                                        + "Aid=" + model.AuthorID;
                                Log.e("url", url);
                                AsyncHttpClient client = new AsyncHttpClient();
                                // The field keeps only the latest follow request's handler, so
                                // each click replaces the previous one.
                                client.get(url, mAttentionHandler = new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        pb.setVisibility(View.VISIBLE);
                                        iv.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        model.setProgressShowing(false);
                                        System.out.println(s);
                                        // An empty body changes no follow state. A body whose
                                        // State is false shows its Msg in a toast and leaves the
                                        // author unfollowed.
                                        if (s != null && !s.equals("")) {
                                            ResultModel re = JSON.parseObject(s, ResultModel.class);
                                            if (!re.State) {
                                                Toast.makeText(mContext, re.Msg, Toast.LENGTH_SHORT)
                                                        .show();
                                            }else {
                                                // The follow is copied to every row by the same
                                                // author, so their buttons come out disabled when
                                                // those rows are next bound.
                                                model.IsAttention=true;
                                                replaceAttentionedUserStatus(model);
                                            }
                                        }

                                        // If the row has since been rebound to another position,
                                        // it is left alone. Otherwise the spinner is hidden, and
                                        // the button stays enabled only while the author is still
                                        // unfollowed.
                                        if (iv.getTag().equals(position)) {
                                            pb.setVisibility(View.GONE);
                                            iv.setVisibility(View.VISIBLE);
                                            iv.setEnabled(!model.IsAttention);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        // A failed request puts the follow button back, still
                                        // enabled, in place of the spinner.
                                        if (iv.getTag().equals(position)) {
                                            pb.setVisibility(View.GONE);
                                            iv.setVisibility(View.VISIBLE);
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

        if (model.imgList != null && model.imgList.size() > 0) {
            // The placeholder is set first, so a recycled row does not keep the previous item's
            // picture while the first image loads.
            viewHolder.iv_bg_img.setImageResource(R.drawable.ic_loading);//设置加载前默认图
            ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, viewHolder.iv_bg_img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The row height fits the image's aspect ratio across the screen width minus
                    // 20dp. For example, a 600x400 bitmap on a 1080px-wide screen where 20dp is
                    // 60px gives (1080-60) * 0.667 = 680px.
                    double aspectRatio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                    int screenWidth = DimenUtil.from(mContext).getWidthPx();
                    int horizontalPadding = (int) DimenUtil.from(mContext).dipToPx(20);
                    int h = (int) ((screenWidth - horizontalPadding) * aspectRatio);
                    view.getLayoutParams().height = h;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        // The default avatar is set before the load, so a recycled row does not show another
        // author's head meanwhile.
        viewHolder.iv_head.setImageResource(R.drawable.user_icon);
        ImageLoader.getInstance().displayImage(model.HeadUrl, viewHolder.iv_head);
        return convertView;
    }

    /**
     * Copies currentModel's follow state onto every item with the same AuthorID, currentModel
     * included. An empty AuthorID changes nothing, and no views are redrawn here.
     */
    private	void replaceAttentionedUserStatus(PhotoModel currentModel) {
        boolean isAttention = currentModel.IsAttention;
        String attentionAuthorId = currentModel.AuthorID;
        if (mItemList != null && !TextUtils.isEmpty(attentionAuthorId)) {
            for (PhotoModel photoModel : mItemList) {
                if (attentionAuthorId.equals(photoModel.AuthorID)) {
                    photoModel.IsAttention = isAttention;
                }
            }
        }
    }

    //下拉刷新
    @Override
    public void refresh() {
        // Ignored while a request is running. The list is cleared, and the list view told of it,
        // before page 1 is fetched, so it stays empty until the response arrives.
        if (!isRequest) {
            page = 1;
            mItemList.clear();
            notifyDataSetChanged();
            getDataForNet();
        }
    }

    //加载更多
    @Override
    public void loadMore() {
        // The page advances only when no request is running; a failed request steps it back.
        if (!isRequest) {
            page++;
            getDataForNet();
        }
    }

    @Override
    public void getDataForNet() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The query sends the inherited page counter, Aid and t from the constructor, a fixed Size
        // of 21 and mid as the current user's id.
        String url = "http://api.example:8081/Interface/GetWorksByActionID.ashx"
                    + "?" + "page=" + page + "&"
                    + "Aid=" + Aid + "&"
                    + "t=" + order + "&"
                    + "Size=" + "21" + "&"
                    + "mid=" + UserData.getInstance(mContext).getId();
        client.get(url, mHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Set in onStart and cleared in onFinish, this flag makes refresh and loadMore
                // ignore calls while a page is loading.
                isRequest = true;
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                if (s != null && !s.equals("")) {
                    ResultModel re = JSON.parseObject(s, ResultModel.class);
                    // total is compared with page as a page count. With total 3, pages 1 and 2
                    // leave load-more on, and page 3 turns it off.
                    total = re.Total;
                    List<PhotoModel> list = JSON.parseArray(re.Data,PhotoModel.class);
                    // Rows are appended, which is why refresh clears the list before it asks for
                    // page 1.
                    mItemList.addAll(list);
                    if (total > page) {
                        pullListView.loadmoreEnable(true, false, null);
                    } else {
                        // Once no pages remain, an empty list shows the no-data message. A
                        // non-empty list shows the all-shown message and has its load-more footer
                        // removed.
                        if(getCount()==0){
                            pullListView.loadmoreEnable(false, true, "暂无数据");
                        }else {
                            pullListView.loadmoreEnable(false, false, "已显示所有数据");
                            pullListView.removeLoadmore();
                        }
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
                // loopj calls onFinish after both success and failure. So the flag is cleared and
                // both spinners stop, whichever gesture started the request.
                isRequest = false;
                pullListView.completeRefresh();
                pullListView.completeLoadmore();
            }
        });
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips
     * findViewById.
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
        TextView tv_address;
        View lineAddress;
        TextView tv_time;
        ImageView iv_attention;
        ProgressBar progressBar;
    }
}
