/*
 * A Gallery that callers can step forward one item and can ask whether a touch is in progress;
 * onTouchEvent keeps that flag up to date.
 */
package com.torvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 公告轮播：next()切换到下一项，isOnTouch()在手指按下时为true
 */
public class NoticeGallery extends Gallery {

    private boolean isOnTouch = false;

    public NoticeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void next() {
        // With no selection the position is -1, so this selects item 0.
        setSelection(getSelectedItemPosition() + 1);
    }

    public boolean isOnTouch() {
        return isOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets the flag and UP or CANCEL clears it; moves leave it unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isOnTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isOnTouch = false;
                break;
        }
        return super.onTouchEvent(event);
    }
}
