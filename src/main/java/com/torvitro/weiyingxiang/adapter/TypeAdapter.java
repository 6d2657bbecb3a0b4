package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.NewsModel;

import java.util.List;

/**
 * 广场页的活动宫格
 */
public class TypeAdapter extends BaseAdapter {

    Context mContext;
    List<NewsModel> mItemList;

    public TypeAdapter(Context mContext) {
        this.mContext = mContext;
        this.mItemList = MyApplication.getInstance().mPiazza.eventsInfoList;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public NewsModel getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type, null);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewsModel model = getItem(position);
        viewHolder.tv_title.setText(model.Title);
        // 只显示第一张图片
        if (model.imgList != null && model.imgList.size() > 0) {
            ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, viewHolder.iv_img);
        } else {
            viewHolder.iv_img.setImageDrawable(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
    }
}
