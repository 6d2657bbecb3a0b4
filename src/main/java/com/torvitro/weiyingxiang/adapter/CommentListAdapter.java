/*
 * Fills a pull-to-refresh list with the comments on one work. Pages of 21 come from the server and
 * are appended to mItemList. refresh clears the list and starts at page 1, and loadMore asks for
 * the next page. Both do nothing while the inherited isRequest flag is set, which lasts from the
 * handler's onStart to its onFinish. Each response sets the inherited total, extends the list and
 * tells pullListView whether more pages remain. getView binds a comment's avatar, author, text and
 * time to a recycled row.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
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
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.CommentModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends ParentAdapter {
    String wid;//作品id

    /**
     * Rows in display order, cleared by refresh and extended by each successful page.
     */
    List<CommentModel> mItemList=null;
    private Context mContext;
    PullListView pullListView;
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler handler;

    /**
     * Starts empty. wid goes into every request and selects the work whose comments are listed.
     */
    public CommentListAdapter(Context mContext,PullListView pullListView,String wid) {
        this.mContext = mContext;
        this.mItemList=new ArrayList<>();
        this.wid=wid;
        this.pullListView=pullListView;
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
        ViewHolder viewHolder;
        // The comment row is inflated only when there is no recycled view carrying a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentModel model = mItemList.get(position);
        ImageLoader.getInstance().displayImage(model.HeadUrl, viewHolder.iv_head);
        viewHolder.tv_author.setText(model.Author);
        viewHolder.tv_content.setText(model.Content);
        viewHolder.tv_time.setText(model.Time);
        return convertView;
    }

    //下拉刷新
    @Override
    public void refresh() {
        // Ignored while a request is running. The list is cleared, and the list view told of it,
        // before page 1 is fetched; it stays empty until the response arrives.
        if(!isRequest) {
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
        if(!isRequest) {
            page++;
            getDataForNet();
        }
    }

    @Override
    public void getDataForNet() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The query sends the inherited page, the work id and a fixed page size of 21.
        String url= "http://api.example:8081/Interface/GetCommentByWorksID.ashx"+
                "?"+"page="+page+"&"
                +"wid="+wid+"&"
                +"Size="+"21";
        Log.e("url",url);
        client.get(url, handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                isRequest=true;
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                if (s != null && !s.equals("")) {
                    ResultModel re=JSON.parseObject(s,ResultModel.class);
                    // total is read as a page count. With total 2, page 1 keeps load-more enabled
                    // and page 2 disables it.
                    total=re.Total;
                    List<CommentModel> list=JSON.parseArray(re.Data,CommentModel.class);
                    mItemList.addAll(list);
                    if(total>page){
                        pullListView.loadmoreEnable(true,false,null);
                    }else {
                        // Once no pages remain, an empty list shows the no-data message. A
                        // non-empty list shows the all-shown message and loses its load-more
                        // footer.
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
                // Runs after success or failure. Both spinners stop, and the busy flag clears so
                // the next refresh or loadMore is accepted.
                pullListView.completeRefresh();
                pullListView.completeLoadmore();
                isRequest=false;
            }
        });
    }

    /**
     * Holds the row's child views and is stored as its tag, so a recycled row skips the lookups.
     */
    class ViewHolder {
        ImageView iv_head;
        TextView tv_author;
        TextView tv_content;
        TextView tv_time;
    }
}
