/*
 * Feeds a Gallery an endlessly repeating strip of fixed-size images from a given ImgModel list.
 * getCount reports Integer.MAX_VALUE for any non-empty list, and getListPosition folds each
 * gallery position back into the list, so scrolling never reaches an end.
 */
package com.torvitro.weiyingxiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.model.ImgModel;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    Context mContext;
    List<ImgModel> mItemList;
    private int width;
    private int height;

    public NewsAdapter(Context mContext, List<ImgModel> itemList, int width, int height) {
        this.mContext = mContext;
        // The caller's list object is kept, not copied, so later changes to it appear after
        // notifyDataSetChanged.
        this.mItemList = itemList;
        this.width = width;
        this.height = height;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ImgModel getItem(int position) {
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
        // Position modulo size: with 3 images, position 7 maps to 1; a single image always maps to
        // 0.
        return mItemList.size() > 1 ? position % mItemList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView iv;
        // Recycled views are taken to be the ImageViews created here, sized width × height with
        // Gallery layout params and center-cropped.
        if (convertView == null) {
            iv = new ImageView(mContext);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(width, height);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = iv;
        } else {
            iv = (ImageView) convertView;
        }
        ImgModel model = getItem(position);
        ImageLoader.getInstance().displayImage(model.Url, iv);
        return convertView;
    }

}
