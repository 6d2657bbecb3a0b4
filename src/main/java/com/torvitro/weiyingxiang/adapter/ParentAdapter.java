package com.torvitro.weiyingxiang.adapter;

import android.widget.BaseAdapter;

public abstract class ParentAdapter extends BaseAdapter {
    protected boolean isRequest = false;

    protected int total = 1;
    protected int page = 1;

    public abstract void refresh();

    public abstract void loadMore();

    public abstract void getDataForNet();
}
