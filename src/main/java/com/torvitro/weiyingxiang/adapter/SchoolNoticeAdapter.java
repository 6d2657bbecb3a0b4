/*
 * Supplies images for a Gallery that seems to scroll forever through a list of ArticleModel items.
 * getCount reports a huge count for a non-empty list, and getItem maps each position back into the
 * list through getListPosition, so getView always loads a real item's Url.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.model.ArticleModel;

import java.util.List;

public class SchoolNoticeAdapter extends BaseAdapter {

    Context mContext;
    List<ArticleModel> mItemList;
    private int width;
    private int height;

    public SchoolNoticeAdapter(Context context, int width, int height,List<ArticleModel> list) {
        mContext = context;
        // The caller's list is kept as given, so later changes to it show up here. width and
        // height size every image view.
        mItemList = list;
        this.width=width;
        this.height=height;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ArticleModel getItem(int position) {
        return mItemList.get(getListPosition(position));
    }

    public boolean isListEmpty() {
        return mItemList.isEmpty();
    }

    public int getRealCount() {
        return mItemList.size();
    }

    // 为实现无限循环，列表非空时返回极大的数量，实际位置由 getListPosition 取余得到
    @Override
    public int getCount() {
        return isListEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /*
     用这种取余的方式达到集合的循环，只有在list.size > 1 时才会起得到效果
     */
    public int getListPosition(int position) {
        // E.g. with 3 items, position 7 maps to 1; with a single item, every position maps to 0.
        return (mItemList.size() > 1) ? position % mItemList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null ;
        if (convertView == null) {

            imageView = new ImageView(mContext);
            // Gallery layout params fix each image at the given size, and CENTER_CROP fills it by
            // cropping.
            Gallery.LayoutParams params = new Gallery.LayoutParams(width, height);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = imageView;
        } else {
            imageView = (ImageView)convertView ;
        }
        final ArticleModel item = getItem(position);
        ImageLoader.getInstance().displayImage(item.Url, imageView);
        return convertView;
    }

}
