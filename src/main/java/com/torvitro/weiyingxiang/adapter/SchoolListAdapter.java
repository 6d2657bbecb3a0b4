package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ArticleModel;

import java.util.List;

/**
 * 小学堂文章列表
 */
public class SchoolListAdapter extends BaseAdapter {

    Context mContext;
    List<ArticleModel> mItemList;

    public SchoolListAdapter(Context context, List<ArticleModel> list) {
        mContext = context;
        mItemList = list;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ArticleModel getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school, null);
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

    class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_content;
    }
}
