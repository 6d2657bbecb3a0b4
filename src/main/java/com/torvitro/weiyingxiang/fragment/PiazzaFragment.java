/*
 * Builds a screen with a full-width image that opens the photo list, an auto-advancing headline
 * gallery with a caption and position marker, and a grid of categories. onCreateView sizes the
 * views from the screen width and attaches both adapters. onStart and onStop start and cancel a
 * Timer whose ticks are passed to mHandler, so the gallery advances on the handler's thread rather
 * than the timer's. Selection callbacks keep the caption and marker in step with the gallery, and
 * item clicks pass each model to its screen under Intents.MODEL.
 */
package com.torvitro.weiyingxiang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ActionActivity;
import com.torvitro.weiyingxiang.activity.NewsActivity;
import com.torvitro.weiyingxiang.activity.PhotoListActivity;
import com.torvitro.weiyingxiang.adapter.NoticeAdapter;
import com.torvitro.weiyingxiang.adapter.TypeAdapter;
import com.torvitro.weiyingxiang.model.NewsModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.NoticeGallery;
import com.torvitro.widget.SelectionView;
import com.torvitro.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广场
 */
public class PiazzaFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    Context mContext;

    TitleBar title_bar;

    private FrameLayout fl_notice;

    private NoticeGallery gl_notice;

    private SelectionView selection_view;

    private TextView tv_notice_title;

    ImageView iv_gallery;

    GridView grid_view;

    private NoticeAdapter mNoticeAdapter;

    private TypeAdapter mTypeAdapter;

    /**
     * False until the first selection callback, which recentres the gallery instead of updating
     * the caption; nothing here sets it back, so this happens once per fragment instance.
     */
    private boolean hasInitSelected = false;

    /**
     * Non-null only between startNoticeTimer and endNoticeTimer; the null check there stops a
     * second onStart from scheduling a second timer.
     */
    private Timer mNoticeTimer;

    /**
     * Read and written only inside the timer task; set while the gallery is touched so that the
     * first untouched tick after a touch skips its advance.
     */
    private boolean noticeTouch = false;

    @Override
    public void onStart() {
        // Started on each onStart and cancelled on each onStop, so the gallery only auto-advances
        // while the fragment is started.
        startNoticeTimer();
        super.onStart();
    }

    @Override
    public void onStop() {
        endNoticeTimer();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.piazza_fragment, container, false);
        mContext = getActivity();
        title_bar = (TitleBar) view.findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.piazza);
        fl_notice = (FrameLayout) view.findViewById(R.id.fl_notice);
        gl_notice = (NoticeGallery) view.findViewById(R.id.gl_notice);
        selection_view = (SelectionView) view.findViewById(R.id.selection_view);
        tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
        iv_gallery = (ImageView) view.findViewById(R.id.iv_gallery);
        iv_gallery.setOnClickListener(this);
        gl_notice.setOnItemSelectedListener(this);
        gl_notice.setOnItemClickListener(this);
        grid_view = (GridView) view.findViewById(R.id.grid_view);
        grid_view.setOnItemClickListener(this);

        DimenUtil util = DimenUtil.from(mContext);
        // Scale the gallery image to the screen width, keeping its aspect ratio
        Bitmap galleryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bt_gallery);
        // Height-to-width ratio of the bundled image, e.g. a 720x360 drawable gives 0.5, so on a
        // 1080-pixel-wide screen the view gets a height of 540. It is set here before the first
        // layout pass.
        double hw = ((double) galleryBitmap.getHeight()) / ((double) galleryBitmap.getWidth());
        iv_gallery.getLayoutParams().height = (int) (MyApplication.getInstance().mScreenWidth * hw);
        // A null or empty tkimg keeps the bundled drawable and its height; otherwise the loader
        // shows that image and onLoadingComplete resizes the view to it.
        if (MyApplication.getInstance().mPiazza.tkimg != null
                && !MyApplication.getInstance().mPiazza.tkimg.equals("")) {
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().mPiazza.tkimg,
                    iv_gallery, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Same width-times-ratio rule as above, now using the downloaded
                            // bitmap, whose shape may differ from the bundled one.
                            double hw = ((double) bitmap.getHeight()) / ((double) bitmap.getWidth());
                            iv_gallery.getLayoutParams().height = (int) (MyApplication.getInstance().mScreenWidth * hw);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        }

        // ====新闻广播====
        int noticeWidth = util.getWidthPx();
        // The headline frame is half as tall as the screen is wide, e.g. 1080 wide gives 540, and
        // the adapter gets the same width and height.
        int noticeHeight = (int) (0.50f * noticeWidth);
        LinearLayout.LayoutParams noticeParams = (LinearLayout.LayoutParams) fl_notice
                .getLayoutParams();
        noticeParams.height = noticeHeight;
        fl_notice.setLayoutParams(noticeParams);
        mNoticeAdapter = new NoticeAdapter(mContext, noticeWidth, noticeHeight);
        gl_notice.setAdapter(mNoticeAdapter);

        mTypeAdapter = new TypeAdapter(mContext);
        grid_view.setAdapter(mTypeAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the gallery image has a target; any other id leaves intent null and nothing starts.
        switch (v.getId()) {
            case R.id.iv_gallery:
                intent = new Intent(mContext, PhotoListActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gl_notice:
                NewsModel model = mNoticeAdapter.getItem(position);
                // Type 1 opens the news screen and type 2 the action screen; a model of any other
                // type ignores the click.
                if (model.Type == 1) {
                    Intent intent = new Intent(mContext, NewsActivity.class);
                    intent.putExtra(Intents.MODEL, model);
                    startActivity(intent);
                } else if (model.Type == 2) {
                    Intent intent = new Intent(mContext, ActionActivity.class);
                    intent.putExtra(Intents.MODEL, model);
                    startActivity(intent);
                }
                break;
            case R.id.grid_view:
                NewsModel tmodel = mTypeAdapter.getItem(position);
                Intent intent = new Intent(mContext, PhotoListActivity.class);
                intent.putExtra(Intents.MODEL, tmodel);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!hasInitSelected) {
            hasInitSelected = true;
            // On the first callback, jump to a position near the middle of getCount() that is a
            // multiple of getRealCount(). E.g. getCount() 1000 and getRealCount() 3 give 500 - 500
            // % 3 = 498. getRealCount() must be non-zero here, since it is a divisor.
            int initP = mNoticeAdapter.getCount() / 2;
            initP = initP - initP % mNoticeAdapter.getRealCount();
            gl_notice.setSelection(initP);
        } else {
            // Later selections, including one caused by the jump above, show the item's title and
            // move the marker; getListPosition converts the gallery position into the index the
            // marker is given.
            NewsModel model = mNoticeAdapter.getItem(position);
            tv_notice_title.setText(model.Title);
            selection_view.initSelectionView(mNoticeAdapter.getRealCount());
            selection_view.setSelectedPosition(mNoticeAdapter.getListPosition(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void startNoticeTimer() {
        if (mNoticeTimer == null) {
            mNoticeTimer = new Timer();
            // Runs on the Timer's own thread every 4000 ms, starting at once, and only checks
            // touch state and posts message 0. Trace: a tick during a touch sets noticeTouch, the
            // next untouched tick clears it without advancing, and the tick after that advances,
            // so the gallery rests at least one full period after a touch.
            mNoticeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!gl_notice.isOnTouch()) {
                        if (noticeTouch) {
                            noticeTouch = false;
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        noticeTouch = true;
                    }
                }
            }, 0, 4000);
        }
    }

    private void endNoticeTimer() {
        if (mNoticeTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and the next
            // startNoticeTimer creates a new one.
            mNoticeTimer.cancel();
            mNoticeTimer = null;
        }
    }

    /**
     * Built by the no-argument constructor while the fragment is constructed, so it uses that
     * thread's looper; each message, whatever its content, advances the gallery by one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            gl_notice.next();
        }

    };
}
