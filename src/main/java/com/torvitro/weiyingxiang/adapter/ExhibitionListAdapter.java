/*
 * Fills a pull-to-refresh list of exhibition articles. Each row shows an image, a title and the
 * article text with its HTML removed. Pages of 21 come from the server and are appended to
 * mItemList. refresh clears the list and starts at page 1, and loadMore asks for the next page.
 * Both are ignored while the inherited isRequest flag marks a running request. Each response
 * stores the inherited total and tells pullListView whether load-more stays available.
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
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ArticleModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionListAdapter extends ParentAdapter {
    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler handler;

    /**
     * Rows in display order, cleared by refresh and extended by each successful page.
     */
    List<ArticleModel> mItemList=null;
    private Context mContext;
    PullListView pullListView;

    /**
     * Starts empty; the list fills only after refresh, loadMore or getDataForNet runs.
     */
    public ExhibitionListAdapter(Context mContext,PullListView pullListView) {
        this.mContext = mContext;
        this.mItemList=new ArrayList<>();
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
        // A new row is inflated only when there is no recycled view carrying a holder tag.
        if (convertView == null || convertView.getTag()==null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exhibition, null);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArticleModel model = mItemList.get(position);
        ImageLoader.getInstance().displayImage(model.Url, viewHolder.iv_img);
        viewHolder.tv_title.setText(model.Title);
        viewHolder.tv_content.setText(model.NoHtmlContent);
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
        // The query has no filter: only the inherited page and a fixed size of 21.
        String url="http://api.example:8081/Interface/GetExhibition.ashx"+
                "?"+"page="+page+"&"
                +"Size="+"21";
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
                    // total is read as a page count. With total 4, pages 1 to 3 leave load-more
                    // on, and page 4 turns it off.
                    total=re.Total;
                    List<ArticleModel> list=JSON.parseArray(re.Data,ArticleModel.class);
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
                // Runs after success or failure, so both spinners stop and the busy flag is
                // cleared for the next refresh or loadMore.
                pullListView.completeRefresh();
                pullListView.completeLoadmore();
                isRequest=false;
            }
        });
    }

    /**
     * Holds the row's image and two text views and is stored as its tag, so a recycled row skips
     * the lookups.
     */
    class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_content;
    }
}
