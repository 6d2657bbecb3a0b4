/*
 * Builds a tabbed school screen in which four tabs, types 3 to 6, each fetch a JSON answer. The
 * top articles in that answer fill an auto-advancing headline gallery, and its list fills a list
 * view below. The type comes from the fragment arguments; a tab click changes it and calls getData
 * and change, and onResume restyles the tabs and scrolls to the top. getData shows a progress
 * dialog, parses the response in two stages and rebuilds both adapters, ignoring any answer for a
 * tab that is no longer chosen. The headline timer, selection handling and touch pause follow the
 * same scheme as PiazzaFragment, and every tapped article opens ArticleDetailActivity.
 */
package com.torvitro.weiyingxiang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ArticleDetailActivity;
import com.torvitro.weiyingxiang.adapter.SchoolListAdapter;
import com.torvitro.weiyingxiang.adapter.SchoolNoticeAdapter;
import com.torvitro.weiyingxiang.model.ArticleModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.model.SchoolModel;
import com.torvitro.weiyingxiang.utils.DimenUtil;
import com.torvitro.widget.MyListView;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.MyScrollView;
import com.torvitro.widget.NoticeGallery;
import com.torvitro.widget.SelectionView;
import com.torvitro.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 校园
 */
public class SchoolFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    Context mContext;

    TitleBar title_bar;

    private FrameLayout fl_notice;

    private NoticeGallery gl_notice;

    private SelectionView selection_view;

    private TextView tv_notice_title;

    TextView tv_jq;

    TextView tv_zb;

    TextView tv_rj;

    TextView tv_xh;

    MyScrollView myScrollView;

    MyListView my_list_view;

    MyProgressDialog myProgressDialog;

    // loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
    AsyncHttpResponseHandler handler;

    private SchoolNoticeAdapter mNoticeAdapter;

    private SchoolListAdapter mSchoolListAdapter;

    /**
     * Cleared each time a new headline adapter is set, so onItemSelected recentres every adapter.
     */
    private boolean hasInitSelected = false;

    private Timer mNoticeTimer;

    private boolean noticeTouch = false;

    /**
     * Current tab: 3 to 6 for tv_jq, tv_zb, tv_rj and tv_xh. It stays 0 when there are no
     * arguments; then no tab is highlighted and 0 is sent as the query value.
     */
    int type;

    /**
     * Used by the system to recreate the fragment: onCreate reads type back from the arguments.
     */
    public SchoolFragment() {
    }

    public SchoolFragment(int type) {
        // Kept in the arguments, which the system hands again to a recreated fragment.
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent.
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onStart() {
        // The timer runs only between onStart and onStop, so the headlines do not advance while
        // the fragment is stopped.
        startNoticeTimer();
        super.onStart();
    }

    @Override
    public void onStop() {
        endNoticeTimer();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // change() needs the views bound in onCreateView; calling it on every resume reapplies the
        // style for the current type.
        myScrollView.smoothScrollTo(0, 0);
        change();
        Log.e("resume", "resume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_fragment, container, false);
        myScrollView = (MyScrollView) view.findViewById(R.id.scroll_view);
        mContext = getActivity();
        title_bar = (TitleBar) view.findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.school);
        fl_notice = (FrameLayout) view.findViewById(R.id.fl_notice);
        gl_notice = (NoticeGallery) view.findViewById(R.id.gl_notice);
        selection_view = (SelectionView) view.findViewById(R.id.selection_view);
        tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);

        tv_jq = (TextView) view.findViewById(R.id.tv_jq);
        tv_zb = (TextView) view.findViewById(R.id.tv_zb);
        tv_rj = (TextView) view.findViewById(R.id.tv_rj);
        tv_xh = (TextView) view.findViewById(R.id.tv_xh);
        tv_jq.setOnClickListener(this);
        tv_zb.setOnClickListener(this);
        tv_rj.setOnClickListener(this);
        tv_xh.setOnClickListener(this);

        gl_notice.setOnItemSelectedListener(this);
        gl_notice.setOnItemClickListener(this);

        my_list_view = (MyListView) view.findViewById(R.id.my_list_view);
        my_list_view.setOnItemClickListener(this);

        // The first request starts before the view is returned; every view field its callbacks use
        // is bound above.
        getData();

        return view;
    }

    private void change() {
        // setCompoundDrawables draws each drawable within its own bounds, so both get their
        // minimum size first; with empty bounds nothing would be drawn.
        Drawable draCheck = mContext.getResources().getDrawable(R.drawable.tab_line_checked);
        draCheck.setBounds(0, 0, draCheck.getMinimumWidth(), draCheck.getMinimumHeight()); // 设置边界
        Drawable draNormal = mContext.getResources().getDrawable(R.drawable.tab_line_normal);
        draNormal.setBounds(0, 0, draNormal.getMinimumWidth(), draNormal.getMinimumHeight()); // 设置边界

        // Exactly one tab gets the checked style and underline and the other three get the normal
        // ones; a type outside 3 to 6 leaves all four as they were.
        switch (type) {
            case 3:
                tv_jq.setTextAppearance(mContext, R.style.school_tab_checked);
                tv_jq.setCompoundDrawables(null, null, null, draCheck);

                tv_zb.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_zb.setCompoundDrawables(null, null, null, draNormal);

                tv_rj.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_rj.setCompoundDrawables(null, null, null, draNormal);

                tv_xh.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_xh.setCompoundDrawables(null, null, null, draNormal);
                break;
            case 4:
                tv_jq.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_jq.setCompoundDrawables(null, null, null, draNormal);

                tv_zb.setTextAppearance(mContext, R.style.school_tab_checked);
                tv_zb.setCompoundDrawables(null, null, null, draCheck);

                tv_rj.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_rj.setCompoundDrawables(null, null, null, draNormal);

                tv_xh.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_xh.setCompoundDrawables(null, null, null, draNormal);
                break;
            case 5:
                tv_jq.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_jq.setCompoundDrawables(null, null, null, draNormal);

                tv_zb.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_zb.setCompoundDrawables(null, null, null, draNormal);

                tv_rj.setTextAppearance(mContext, R.style.school_tab_checked);
                tv_rj.setCompoundDrawables(null, null, null, draCheck);

                tv_xh.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_xh.setCompoundDrawables(null, null, null, draNormal);
                break;
            case 6:
                tv_jq.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_jq.setCompoundDrawables(null, null, null, draNormal);

                tv_zb.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_zb.setCompoundDrawables(null, null, null, draNormal);

                tv_rj.setTextAppearance(mContext, R.style.school_tab_normal);
                tv_rj.setCompoundDrawables(null, null, null, draNormal);

                tv_xh.setTextAppearance(mContext, R.style.school_tab_checked);
                tv_xh.setCompoundDrawables(null, null, null, draCheck);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any tab click scrolls to the top, even on the tab already chosen; only a different tab
        // refetches and restyles, so repeated taps send no request.
        myScrollView.smoothScrollTo(0, 0);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_jq:
                if (type != 3) {
                    // type is set before getData so that the request and its captured
                    // requestedType both use the new tab.
                    type = 3;
                    getData();
                    change();
                }
                break;
            case R.id.tv_zb:
                if (type != 4) {
                    type = 4;
                    getData();
                    change();
                }
                break;
            case R.id.tv_rj:
                if (type != 5) {
                    type = 5;
                    getData();
                    change();
                }
                break;
            case R.id.tv_xh:
                if (type != 6) {
                    type = 6;
                    getData();
                    change();
                }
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
                // Headline and list items both open the article detail screen with the tapped
                // ArticleModel.
                ArticleModel model = mNoticeAdapter.getItem(position);
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtra(Intents.MODEL, model);
                startActivity(intent);
                break;
            case R.id.my_list_view:
                ArticleModel model1 = mSchoolListAdapter.getItem(position);
                Intent intent1 = new Intent(mContext, ArticleDetailActivity.class);
                intent1.putExtra(Intents.MODEL, model1);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!hasInitSelected) {
            hasInitSelected = true;
            // Same recentring as in PiazzaFragment: half of getCount(), rounded down to a multiple
            // of getRealCount(). E.g. 600 and 7 give 300 - 300 % 7 = 294. Because getData clears
            // hasInitSelected, this runs again for every new headline adapter.
            int initP = mNoticeAdapter.getCount() / 2;
            initP = initP - initP % mNoticeAdapter.getRealCount();
            gl_notice.setSelection(initP);
        } else {
            ArticleModel model = mNoticeAdapter.getItem(position);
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
            mNoticeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs every 4000 ms on the timer thread; a touch sets noticeTouch, the first
                    // untouched tick after it only clears the flag, and later ticks post message 0
                    // so mHandler advances the gallery.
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
            // A cancelled Timer cannot schedule again, so the field is nulled and onStart creates
            // a new one.
            mNoticeTimer.cancel();
            mNoticeTimer = null;
        }
    }

    /**
     * Uses the looper of the thread that constructs the fragment; any message advances the gallery
     * by one item.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            gl_notice.next();
        }

    };

    private void getData() {
        // Captured when the request is sent, so onSuccess can tell whether the tab changed in the
        // meantime. E.g. a request for 3 followed by a tap on tv_zb: the answer for 3 sees type 4
        // and is ignored, while the request for 4 fills the screen.
        final int requestedType = type;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example:8081/Interface/GetSchoolInfo.ashx?t=" + type, handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // A dialog still open for an earlier request is closed before the field is reused.
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                // Each request opens a new dialog over the activity and stores it in the field
                // that onFinish dismisses.
                myProgressDialog = new MyProgressDialog(getActivity());
                myProgressDialog.show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s);
                // An empty or null body, or the answer for a tab no longer chosen, leaves the
                // current adapters untouched. onFinish still closes the dialog.
                if (s == null || s.equals("") || requestedType != type) {
                    return;
                }
                // Two-stage parse: the envelope's Data field holds JSON text that is parsed again
                // into a SchoolModel, whose top feeds the gallery and whose list feeds the list
                // view.
                ResultModel resultModel = JSON.parseObject(s, ResultModel.class);
                SchoolModel model = JSON.parseObject(resultModel.Data, SchoolModel.class);

                DimenUtil util = DimenUtil.from(mContext);
                // ====新闻头条====
                int noticeWidth = util.getWidthPx();
                // Half as tall as the screen is wide, e.g. 720 gives 360, and the adapter gets the
                // same size.
                int noticeHeight = (int) (0.50f * noticeWidth);
                LinearLayout.LayoutParams noticeParams = (LinearLayout.LayoutParams) fl_notice
                        .getLayoutParams();
                noticeParams.height = noticeHeight;
                fl_notice.setLayoutParams(noticeParams);
                mNoticeAdapter = new SchoolNoticeAdapter(mContext, noticeWidth, noticeHeight, model.top);
                // Cleared before setAdapter so the next selection callback recentres the new
                // adapter rather than using a position from the old one.
                hasInitSelected = false;
                gl_notice.setAdapter(mNoticeAdapter);

                // ====新闻列表====
                mSchoolListAdapter = new SchoolListAdapter(mContext, model.list);
                my_list_view.setAdapter(mSchoolListAdapter);

                // Blank until the next selection callback writes the new headline's title, so the
                // previous tab's title does not stay on screen.
                tv_notice_title.setText("");
            }

            @Override
            public void onFinish() {//关闭等待框
                // Runs after success and after failure, so the dialog closes even when the answer
                // was ignored or the request failed.
                myProgressDialog.dismiss();
            }
        });

    }
}
