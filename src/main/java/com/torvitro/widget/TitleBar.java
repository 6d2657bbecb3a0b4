/*
 * Inflates widget_title_bar into itself and offers setters for the centre title, a left image
 * button, and a right image or text button. Each side view is looked up on its first setter call
 * and made visible. The cached reference then marks that button as shown. The cancel methods hide
 * the view, drop its listener and clear the reference, so the next setter looks the view up and
 * shows it again. setLeftButtonToBackButton stores an activity and finishes it when the left
 * button is tapped.
 */
package com.torvitro.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitro.weiyingxiang.R;

/**
 * 标题栏
 */
public class TitleBar extends RelativeLayout {

    /**
     * These constants expose the child view ids so a caller can tell which child a shared
     * OnClickListener received.
     */
    public static final int ID_TITLE_LEFT = R.id.iv_title_left;   //标题栏左边图片的ID
    public static final int ID_TITLE_RIGHT_IV = R.id.iv_title_right;  //标题栏右边图片的ID
    public static final int ID_TITLE_RIGHT_TV = R.id.tv_bar_right;    //标题栏右边TV的ID
    /**
     * 标题栏中间的TextView
     */
    private TextView tv_bar_title;
    private TextView tvRight;

    private ImageView ivLeft;

    private ImageView ivRight;

    /**
     * Used only by the back button listener and replaced on each setLeftButtonToBackButton call,
     * so the tap finishes whichever activity was passed last.
     */
    private Activity mActivity;

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_title_bar, this);
        // Only the title view is looked up here; the side buttons keep the visibility the layout
        // gives them until a setter finds and shows them.
        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
    }

    /**
     * 设置表头的标题
     *
     * @param title 代表标题的字符串
     */
    public void setTitle(String title) {
        tv_bar_title.setText(title);
    }

    public void setTitle(int resId) {
        tv_bar_title.setText(resId);
    }

    /**
     * 设置左边的按钮
     *
     * @param res      按钮的资源id
     * @param listener 点击事件处理接口
     */
    public void setLeftButton(int res, OnClickListener listener) {
        if (ivLeft == null) {
            ivLeft = (ImageView) findViewById(R.id.iv_title_left);
            ivLeft.setVisibility(View.VISIBLE);
        }
        ivLeft.setImageResource(res);
        // A null listener keeps any listener set earlier rather than clearing it; cancelLeftButton
        // is what removes it.
        if (listener != null) {
            ivLeft.setOnClickListener(listener);
        }
    }

    /**
     * 设置右边的按钮
     *
     * @param res      按钮的资源id
     * @param listener 点击事件处理接口
     */
    public void setRightButton(int res, OnClickListener listener) {
        if (ivRight == null) {
            ivRight = (ImageView) findViewById(R.id.iv_title_right);
            ivRight.setVisibility(View.VISIBLE);
        }
        ivRight.setImageResource(res);
        if (listener != null) {
            ivRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置右边的按钮
     */
    public void setRightButton(String msg, OnClickListener listener) {
        if (tvRight == null) {
            tvRight = (TextView) findViewById(R.id.tv_bar_right);
            tvRight.setVisibility(View.VISIBLE);
        }
        // Null text becomes an empty string, so the button stays visible with no label.
        if (msg == null) {
            msg = "";
        }
        tvRight.setText(msg);
        if (listener != null) {
            tvRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置右边的按钮
     */
    public void setRightButton(String msg, OnClickListener listener, boolean clickable) {
        if (tvRight == null) {
            tvRight = (TextView) findViewById(R.id.tv_bar_right);
            tvRight.setVisibility(View.VISIBLE);
        }
        if (msg == null) {
            msg = "";
        }
        tvRight.setText(msg);
        if (listener != null) {
            tvRight.setOnClickListener(listener);
        }
        // Passing false only disables the view; the text stays visible and the listener stays
        // attached.
        tvRight.setEnabled(clickable);
    }

    /**
     * 取消左边的按钮
     */
    public void cancelLeftButton() {
        if (ivLeft != null) {
            ivLeft.setVisibility(View.GONE);
            ivLeft.setOnClickListener(null);
            ivLeft = null;
        }
    }

    /**
     * 取消右边的按钮
     */
    public void cancelRightButton() {
        // Both right-side views are hidden here, so a right image button and a right text button
        // are removed together.
        if (ivRight != null) {
            ivRight.setVisibility(View.GONE);
            // The image is cleared so the hidden view no longer holds the old drawable.
            ivRight.setImageBitmap(null);
            ivRight.setOnClickListener(null);
            ivRight = null;
        }
        if (tvRight != null) {
            tvRight.setVisibility(View.GONE);
            tvRight.setOnClickListener(null);
            tvRight = null;
        }
    }

    /**
     * 设置左边的按钮为返回按钮
     *
     * @param activity 上下文activity
     */
    public void setLeftButtonToBackButton(Activity activity) {
        this.mActivity = activity;
        if (ivLeft == null) {
            ivLeft = (ImageView) findViewById(R.id.iv_title_left);
            ivLeft.setVisibility(View.VISIBLE);
        }
        ivLeft.setImageResource(R.drawable.icon_title_back_selector);
        // A new listener is set on each call, replacing any listener set through setLeftButton.
        ivLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mActivity is null only if null was passed in, and then the tap does nothing.
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
    }

}
