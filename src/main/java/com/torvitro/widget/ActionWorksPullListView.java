/*
 * Extends ListView with a pull-down refresh header and a load-more footer, driven by a single
 * status field that only updateStatus writes. Finger moves while the top row is visible grow or
 * shrink the header's top padding. A release hands that padding to a background settle thread,
 * which posts each step to mHandler; the final status change is also applied there. The list is
 * its own scroll listener, so reaching the last row starts loading more when that is enabled.
 * Callers learn of both actions through OnActionListener and must end them with completeRefresh or
 * completeLoadmore so the status returns to NONE.
 */
package com.torvitro.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitro.weiyingxiang.R;

/**
 * 下拉刷新 上划加载更多的ListView
 */
public class ActionWorksPullListView extends ListView implements AbsListView.OnScrollListener {

    //正常状态
    private static final int NONE = 0;
    //正在释放刷新的状态（松开刷新）
    private static final int RELEASE_TO_REFRESH = 1;
    //正在刷新的状态
    private static final int REFRESHING = 2;
    //往下滑动刷新的状态（回退到刷新状态）
    private static final int REFRESH_NORMAL = 3;
    //刷新结束的状态（refreshing结束后，催化到正常状态）
    private static final int REFRESH_NONE = 4;
    //正在加载更多的状态
    private static final int LOADINGMORE = 5;
    //正在加载更多结束的状态
    private static final int LOADMORE_NONE = 6;

    /**
     * What values for the two messages mHandler handles; AUTO_SCROLL_DISTANCE is the base step in
     * pixels, scaled by the interpolator in the settle loop.
     */
    private static final int AUTO_REFRESH_SCROLL = 0;
    private static final int AUTO_SCROLL_UPDATE = 2;
    private static final int AUTO_SCROLL_DISTANCE = 100;
    //添加到listView的刷新栏距离视图顶部的高度padding
    private int refreshBarPadding = 0;
    //最大下滑距离
    private int mMaxPadding;

    //刷新栏隐藏时的padding
    private int mMinPadding;

    //进入松开刷新的临界padding
    private int mRefreshingPadding;

    //手指滑动距离与刷新栏移动距离的比例
    private static final float OFFSET_RATIO = 1.8f;

    //listView的刷新栏
    private View header;
    //listView的加载栏
    private View footer;
    //刷新箭头
    private ImageView iv_refresh_arrow;
    private ProgressBar pb_refresh;
    private TextView tv_refresh_msg;
    private ProgressBar pb_loadmore;
    private RelativeLayout rl_loadmore;
    private TextView tv_load_msg;

    /*
     * 用来记录当前控件的状态,初始化为NONE-正常状态
     */
    private int status = NONE;

    //用来标识状态切换的标识以及最后的恢复正常状态
    private int lastStatus = NONE;
    /**
     * Receives refreshAction and loadMoreAction from updateStatus; may stay null, in which case
     * the status still changes but nobody is told.
     */
    private OnActionListener mListener;

    //箭头向上旋转的动画
    private Animation mRotateUpAnim;
    //箭头向下旋转的动画
    private Animation mRotateDownAnim;
    //上一次触摸的y坐标
    private float lastY;

    //记录列表的第一行是否可见
    private boolean isFirstItemVisible = false;
    //是否为列表添加过footerView
    private boolean hasSetFooter = false;
    //标识是否在自动滑动
    private boolean isAutoScroll = false;
    //标识滚动到底的加载更多是否可用
    private boolean isLoadmoreEnable = false;
    //标识点击加载栏时是否执行刷新
    private boolean isClickLoadmoreToRefresh = false;
    /**
     * Optional bar slid out and back by vertical finger moves; while null, the bottom-bar branches
     * in onTouchEvent do nothing.
     */
    private LinearLayout ll_bottom;

    public ActionWorksPullListView(Context context) {
        super(context);
        init(context, null);
    }

    public ActionWorksPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionWorksPullListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Supplies the bar the touch handler slides; it is stored as is and not added to this list.
     */
    public void setLLBottom(LinearLayout ll_bottom) {
        this.ll_bottom = ll_bottom;
    }

    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At a density of 2 this gives -120 px, a header hidden above the list top by its own 60
        // dp.
        mMinPadding = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, dm);
        // At density 2 this is 220 px, the largest padding a drag can reach.
        mMaxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                110, dm);
        // The release threshold is 110 dp - 60 dp = 50 dp, so at density 2 the header must pass
        // 100 px before status becomes RELEASE_TO_REFRESH.
        mRefreshingPadding = mMaxPadding + mMinPadding;

        refreshBarPadding = mMinPadding;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = mInflater.inflate(R.layout.pull_listview_header, null);
        tv_refresh_msg = (TextView) header.findViewById(R.id.tv_refresh_msg);
        iv_refresh_arrow = (ImageView) header.findViewById(R.id.iv_refresh_arrow);
        pb_refresh = (ProgressBar) header.findViewById(R.id.pb_refresh);
        // Starts the header at mMinPadding, hidden; all later showing and hiding is done only by
        // changing this top padding.
        header.setPadding(0, refreshBarPadding, 0, 0);
        addHeaderView(header);

        footer = mInflater.inflate(R.layout.pull_listview_footer, null);
        tv_load_msg = (TextView) footer.findViewById(R.id.tv_load_msg);
        pb_loadmore = (ProgressBar) footer.findViewById(R.id.pb_loadmore);
        rl_loadmore = (RelativeLayout) footer.findViewById(R.id.rl_loadmore);
        // A click refreshes when click-to-refresh is set, even if loading more is also enabled;
        // with neither flag set the click does nothing.
        rl_loadmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickLoadmoreToRefresh) {
                    updateStatus(REFRESHING);
                } else if (isLoadmoreEnable) {
                    updateStatus(LOADINGMORE);
                }
            }
        });

        // Flips the arrow half a turn around its centre; fillAfter keeps it flipped until the
        // opposite animation or clearAnimation runs.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(200);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(200);
        mRotateDownAnim.setFillAfter(true);

        // Calls the super version because the override below ignores every listener, which keeps
        // this class the only scroll listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is first added ahead of super.setAdapter. On platform versions before 4.4,
        // footers must be added before setAdapter; loadmoreEnable later puts back a removed one.
        if (!hasSetFooter) {
            hasSetFooter = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    /**
     * Only mMaxPadding changes, so the release threshold stays as init computed it.
     */
    public void setOverScrollDistance(int inPx) {
        mMaxPadding = inPx;
    }

    public void setOnActionListener(OnActionListener l) {
        this.mListener = l;
    }

    /**
     * Accepted only from NONE; it skips the drag states and opens the header at once, which also
     * calls refreshAction.
     */
    public void startRefresh() {
        if (status == NONE) {
            updateStatus(REFRESHING);
        }
    }

    /**
     * While a settle pass is running, the end of the refresh is only recorded in lastStatus; the
     * settle thread applies it through mHandler when it stops.
     */
    public void completeRefresh() {
        if (status == REFRESHING) {
            if (isAutoScroll) {
                lastStatus = REFRESH_NONE;
            } else {
                updateStatus(REFRESH_NONE);
            }
        }
    }

    /**
     * Accepted only from NONE, so a load already running or a refresh in progress blocks it.
     */
    public void startLoadmore() {
        if (status == NONE) {
            updateStatus(LOADINGMORE);
        }
    }

    /**
     * Ignored unless a load is running, so a stray or repeated call does no harm to the status.
     */
    public void completeLoadmore() {
        if (status == LOADINGMORE) {
            updateStatus(LOADMORE_NONE);
        }
    }

    /**
     * The footer stays while loading more is enabled; a later loadmoreEnable call can add it back.
     */
    public void removeLoadmore() {
        if (!isLoadmoreEnable) {
            removeFooterView(footer);
        }
    }

    /**
     * 控制滚动到底部时的行为
     */
    public void loadmoreEnable(boolean enable, boolean clickRefresh, String msg) {
        isLoadmoreEnable = enable;
        isClickLoadmoreToRefresh = clickRefresh;
        // Puts back the footer that removeLoadmore took away once loading or a click needs it.
        if ((enable || clickRefresh) && hasSetFooter && getFooterViewsCount() == 0) {
            addFooterView(footer);
        }
        // A null message falls back to the fixed click prompt, so the footer text is always set.
        if (msg != null) {
            tv_load_msg.setText(msg);
        } else {
            tv_load_msg.setText("点击加载");
        }
    }

    /**
     * Left empty on purpose: outside listeners are dropped so they cannot replace the refresh and
     * load-more detection in onScroll.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a settle pass, touches go straight to ListView so a new drag cannot fight the
        // thread over refreshBarPadding.
        if (isAutoScroll) {
            return super.onTouchEvent(ev);
        }
        // Raw screen coordinates are used because the list scrolls under the finger, which would
        // skew view-relative y.
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release or cancel with the top row visible starts a settle pass only when the
                // header is off its resting padding (hidden, or open while refreshing), so a flick
                // up from the top keeps its fling.
                if (isFirstItemVisible && refreshBarPadding != (status == REFRESHING ? 0 : mMinPadding)) {
                    // The runnable's constructor sets isAutoScroll on this thread before the
                    // thread starts, so the next touch already bypasses the drag code.
                    new Thread(new AutoRefreshScrollRunnable()).start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("y", lastY + "  " + y);
                // lastY holds the previous event's y, so dY is only this event's movement, not the
                // total since the finger went down.
                float dY = y - lastY;
                if (isFirstItemVisible) {
                    updateRefreshBarHeight(dY / OFFSET_RATIO);
                }
                if (dY > 0) {
                    Log.e("a", "向下");
                    // The bottom bar slides only when setLLBottom gave one. is_anim_over keeps
                    // a new slide from starting while one is running.
                    if (ll_bottom != null && is_hide && is_anim_over) {
                        int[] info_location = new int[2];
                        ll_bottom.getLocationOnScreen(info_location);
                        int info_offset_y = info_location[1];

                        // Slides the bar from below by a distance equal to its on-screen top back
                        // to its place; fillAfter keeps the end position.
                        TranslateAnimation animation = new TranslateAnimation(0, 0, info_offset_y, 0);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                is_anim_over = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                is_anim_over = true;
                            }
                        });
                        ll_bottom.startAnimation(animation);
                        is_hide = false;
                    }
                } else {
                    // A dY of exactly zero also lands here and can start the hide slide.
                    Log.e("a", "向上");
                    if (ll_bottom != null && !is_hide && is_anim_over) {
                        int[] info_location = new int[2];
                        ll_bottom.getLocationOnScreen(info_location);
                        int info_offset_y = info_location[1];

                        // Moves the bar down by its on-screen top y over 500 ms and leaves it
                        // there because of fillAfter.
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, info_offset_y);
                        animation.setFillAfter(true);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                is_anim_over = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                is_anim_over = true;
                            }
                        });
                        ll_bottom.startAnimation(animation);
                        is_hide = true;
                    }
                }

                lastY = y;
                break;
        }
        // ListView still gets every event, so normal scrolling goes on while the header is
        // dragged.
        return super.onTouchEvent(ev);
    }

    /**
     * True while the bottom bar is slid away; is_anim_over is false only between the start and end
     * of a slide.
     */
    boolean is_hide;
    boolean is_anim_over = true;

    /**
     * The delta is already divided by OFFSET_RATIO. A 54 px finger move becomes 30 and is then
     * capped at 20 px per event.
     */
    private void updateRefreshBarHeight(float dY) {
        float clampedDY;
        if (Math.abs(dY) > 20) {
            clampedDY = 20 * dY / Math.abs(dY);
        } else {
            clampedDY = dY;
        }

        // The compound assignment truncates the float sum toward zero: -120 + 7.5 gives -112.
        this.refreshBarPadding += clampedDY;

        //当前状态下刷新栏收起时的padding
        int min;
        // Clamps the padding to a range that depends on the state. Crossing the threshold moves
        // between REFRESH_NORMAL and RELEASE_TO_REFRESH.
        switch (status) {
            // While refreshing, dragging can only move the header between fully open at 0 and
            // mMaxPadding; it never leaves REFRESHING.
            case REFRESHING:
                if (this.refreshBarPadding > mMaxPadding) {
                    this.refreshBarPadding = mMaxPadding;
                } else if (this.refreshBarPadding < 0) {
                    this.refreshBarPadding = 0;
                }
                min = 0;
                break;
            // Falling below the threshold flips to REFRESH_NORMAL without clamping; the next event
            // clamps in the default branch.
            case RELEASE_TO_REFRESH:
                if (this.refreshBarPadding > mMaxPadding) {
                    this.refreshBarPadding = mMaxPadding;
                } else if (this.refreshBarPadding < mRefreshingPadding) {
                    updateStatus(REFRESH_NORMAL);
                }
                min = mMinPadding;
                break;
            // Covers NONE and REFRESH_NORMAL. At density 2, eleven capped 20 px events lift -120
            // to 100, and a twelfth reaches 120, past the threshold.
            default:
                if (this.refreshBarPadding <= mMinPadding) {
                    this.refreshBarPadding = mMinPadding;
                    // A pull taken back to the hidden header leaves no pull state behind.
                    if (status == REFRESH_NORMAL) {
                        updateStatus(NONE);
                    }
                } else if (this.refreshBarPadding > mRefreshingPadding) {
                    updateStatus(RELEASE_TO_REFRESH);
                }
                min = mMinPadding;
                break;
        }
        header.setPadding(0, this.refreshBarPadding, 0, 0);
        // Pins the list to its first row whenever the header is out of its resting position, so
        // the header stays on screen.
        if (this.refreshBarPadding != min) {
            setSelection(0);
        }
    }

    /**
     * Repeated calls with the current status return at once, so listener callbacks and arrow
     * animations are not run twice.
     */
    public void updateStatus(int s) {
        if (status == s) {
            return;
        }
        status = s;
        switch (status) {
            case RELEASE_TO_REFRESH:
                tv_refresh_msg.setText("放开刷新");
                iv_refresh_arrow.startAnimation(mRotateUpAnim);
                break;
            case REFRESH_NORMAL:
                tv_refresh_msg.setText("再往下一点");
                iv_refresh_arrow.startAnimation(mRotateDownAnim);
                break;
            case REFRESHING:
                // The footer is hidden during a refresh, so load more cannot be clicked then;
                // REFRESH_NONE shows it again.
                setFooterDividersEnabled(false);
                footer.setVisibility(View.GONE);
                tv_refresh_msg.setText("正在刷新");
                iv_refresh_arrow.setVisibility(View.GONE);
                iv_refresh_arrow.clearAnimation();
                pb_refresh.setVisibility(View.VISIBLE);
                // Opens the header fully whatever the drag left, so the same state is reached from
                // a drag, a click or startRefresh.
                this.refreshBarPadding = 0;
                header.setPadding(0, this.refreshBarPadding, 0, 0);
                setSelection(0);
                if (mListener != null) {
                    mListener.refreshAction();
                }
                break;
            case REFRESH_NONE:
                setFooterDividersEnabled(true);
                footer.setVisibility(View.VISIBLE);
                tv_refresh_msg.setText("再往下一点");
                iv_refresh_arrow.setVisibility(View.VISIBLE);
                pb_refresh.setVisibility(View.GONE);
                this.refreshBarPadding = mMinPadding;
                header.setPadding(0, this.refreshBarPadding, 0, 0);
                setSelection(0);
                // REFRESH_NONE is only a passing state: after resetting the header, status rests
                // at NONE so new starts are accepted.
                status = NONE;
                break;
            case LOADINGMORE:
                pb_loadmore.setVisibility(View.VISIBLE);
                tv_load_msg.setText("正在加载...");
                if (mListener != null) {
                    mListener.loadMoreAction();
                }
                break;
            case LOADMORE_NONE:
                pb_loadmore.setVisibility(View.GONE);
                status = NONE;
                // status must be NONE before this runs, so a later load can start; the footer goes
                // only if loading more was disabled.
                removeLoadmore();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is switched off while a load runs by treating the first row as not
        // visible.
        isFirstItemVisible = status != LOADINGMORE && firstVisibleItem == 0;
        if (!isFirstItemVisible) {
            // Load more starts when the last adapter row, footer included, is on screen and no
            // refresh is running.
            if (isLoadmoreEnable && status != REFRESHING && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                updateStatus(LOADINGMORE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Catches the bottom being reached when the scroll state changes; startLoadmore ignores it
        // unless status is NONE.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (isLoadmoreEnable) {
                startLoadmore();
            }
        }
    }

    /**
     * Runs on its own thread, lowering refreshBarPadding in steps to a target, and hands each view
     * update to mHandler.
     */
    private class AutoRefreshScrollRunnable implements Runnable {

        public AutoRefreshScrollRunnable() {
            isAutoScroll = true;
        }

        @Override
        public void run() {
            int targetPadding;
            //需要滑动到的位置点
            switch (status) {
                case REFRESHING:
                    targetPadding = 0;
                    lastStatus = status;
                    break;
                default:
                    if (refreshBarPadding > mRefreshingPadding) {
                        targetPadding = 0;
                        lastStatus = REFRESHING;
                    } else {
                        targetPadding = mMinPadding;
                        lastStatus = REFRESH_NONE;
                    }
                    break;
            }

            int deltaPadding;
            AccelerateInterpolator interpolator = new AccelerateInterpolator();
            while (true) {
                // The default AccelerateInterpolator squares its input, so steps are 81 px above
                // the threshold and 25 px below. From 180 at density 2: 99, 74, 49, 24, then 0
                // after clamping.
                if (refreshBarPadding > mRefreshingPadding) {
                    deltaPadding = (int) ((AUTO_SCROLL_DISTANCE)
                            * interpolator.getInterpolation(0.9f));
                } else {
                    deltaPadding = (int) ((AUTO_SCROLL_DISTANCE)
                            * interpolator.getInterpolation(0.5f));
                }
                refreshBarPadding -= deltaPadding;
                // Overshooting is clamped to the target, so the loop always ends exactly on it.
                if (refreshBarPadding <= targetPadding) {
                    refreshBarPadding = targetPadding;
                }
                mHandler.sendEmptyMessage(AUTO_REFRESH_SCROLL);
                if (refreshBarPadding == targetPadding) {
                    // Sends a status change only when one is pending; a completeRefresh call made
                    // during the pass shows up here as REFRESH_NONE.
                    if (lastStatus != status) {
                        mHandler.sendEmptyMessage(AUTO_SCROLL_UPDATE);
                    }
                    isAutoScroll = false;
                    break;
                } else {
                    try {
                        // About 20 ms between steps paces the pass as an animation instead of one
                        // jump.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created with the view, so it runs on the thread that built the view; all header padding and
     * status changes from the settle thread are applied here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_REFRESH_SCROLL:
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);
                    break;
                case AUTO_SCROLL_UPDATE:
                    // Applies the status chosen by the settle pass, which may start a refresh and
                    // call refreshAction.
                    updateStatus(lastStatus);
                    break;
            }
        }
    };

    /**
     * 下拉刷新，点击加载回调
     */
    public interface OnActionListener {

        /**
         * Called from updateStatus when REFRESHING starts; the caller must later call
         * completeRefresh.
         */
        void refreshAction();

        /**
         * Called when LOADINGMORE starts; completeLoadmore must follow or loading stays blocked.
         */
        void loadMoreAction();
    }

}
