/*
 * Paging base for the list adapters: subclasses implement refresh, loadMore and getDataForNet
 * around the shared isRequest, page and total fields, and showNoImage resets an image view for
 * rows with no picture.
 */
package com.torvitro.weiyingxiang.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.utils.DimenUtil;

public abstract class ParentAdapter extends BaseAdapter {
    protected boolean isRequest = false;

    protected int total = 1;
    protected int page = 1;

    public abstract void refresh();

    public abstract void loadMore();

    public abstract void getDataForNet();

    /** No image: a recycled row's view drops the last picture, its load and height (layout: 180dp). */
    protected static void showNoImage(ImageView iv) {
        ImageLoader.getInstance().cancelDisplayTask(iv);
        iv.setImageDrawable(null);
        iv.getLayoutParams().height = (int) DimenUtil.from(iv.getContext()).dipToPx(180);
    }
}
