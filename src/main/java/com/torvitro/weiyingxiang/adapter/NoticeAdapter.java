/*
 * Feeds a Gallery an endlessly repeating strip of news images, taken from the news list held by
 * the application's mPiazza. A non-empty list reports Integer.MAX_VALUE rows, and getListPosition
 * wraps each position onto a real item. Each row shows the first image of its news entry.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.model.NewsModel;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    Context mContext;
    List<NewsModel> mItemList;
    private int width;
    private int height;

    public NoticeAdapter(Context mContext, int width, int height) {
        this.mContext = mContext;
        // Keeps the list object that newsList refers to at construction: items added to it later
        // appear after notifyDataSetChanged, but a new list assigned to newsList does not.
        this.mItemList = MyApplication.getInstance().mPiazza.newsList;
        this.width = width;
        this.height = height;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public NewsModel getItem(int position) {
        return mItemList.get(getListPosition(position));
    }

    public boolean isListEmpty() {
        return mItemList.isEmpty();
    }

    public int getRealCount() {
        return mItemList.size();
    }

    @Override
    public int getCount() {
        return isListEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public int getListPosition(int position) {
        // Wraps by modulo: with 4 items, position 9 lands on item 1; with one item, every position
        // is 0.
        return mItemList.size() > 1 ? position % mItemList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView iv;
        if (convertView == null) {
            iv = new ImageView(mContext);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(width, height);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = iv;
        } else {
            iv = (ImageView) convertView;
        }
        NewsModel model = getItem(position);
        // No load is started for news without images.
        if (model.imgList != null && model.imgList.size() > 0) {
            ImageLoader.getInstance().displayImage(model.imgList.get(0).Url, iv);
        }
        return convertView;
    }
}
