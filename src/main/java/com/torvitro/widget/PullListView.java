/*
 * Provides the pull-to-refresh and load-more list of ActionWorksPullListView under this name, with
 * a listener type that adds nothing to the parent's.
 */
package com.torvitro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新 上划加载更多的ListView（不带底部栏）
 */
public class PullListView extends ActionWorksPullListView {

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnActionListener extends ActionWorksPullListView.OnActionListener {
    }
}
