/*
 * Shows a row of non-clickable radio dots, one per position, for a count set through
 * initSelectionView; setSelectedPosition then checks the dot whose id equals that position. init
 * builds a single LayoutParams that every dot shares, so all dots get the same size and spacing.
 * The count is stored even when no dots are built.
 */
package com.torvitro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.utils.DimenUtil;

public class SelectionView extends RadioGroup {

    /**
     * Starts at 1 so a fresh view has no dots, and initSelectionView(1) returns false and leaves
     * the view unchanged.
     */
    private int mSelectionCount=1;
    Context mContext;
    private LayoutParams mParams;

    public SelectionView(Context context) {
        super(context);
        mContext = context;
        init(context,null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 10dp converted to pixels is used as width, height and right margin; on a density-2
        // screen that gives 20px dots spaced 20px apart.
        int w = (int) DimenUtil.from(mContext).dipToPx(10);
        mParams = new LayoutParams(w,w);
        mParams.rightMargin = w;
    }

    public int getSelectionCount() {
        return mSelectionCount;
    }

    /**
     * Returns true only if num differs from the current count and lies in 2..6; asking for the
     * current count keeps the existing dots. A count outside 2..6 is kept too, with no dots.
     */
    public boolean initSelectionView(int num) {
        boolean result = false;
        if(num!=mSelectionCount) {
            removeAllViews();
            mSelectionCount=num;
            if(num<=1 || num>6) {
            }else {
                removeAllViews();
                for (int i = 0; i <num; i++) {
                    RadioButton rbt = new RadioButton(getContext());
                    rbt.setLayoutParams(mParams);
                    // Ids run 0..num-1 so setSelectedPosition can pass its position straight to
                    // check.
                    rbt.setId(i);
                    rbt.setClickable(false);
                    rbt.setBackgroundColor(Color.TRANSPARENT);
                    rbt.setButtonDrawable(R.drawable.selectionview_radiobutton);
                    addView(rbt);
                }
                result = true;
            }
        }
        return result;
    }

    public void setSelectedPosition(int position) {
        // Positions outside 0..count-1 are ignored and the current check stays as it is.
        if(position<0 || position>=mSelectionCount) {
        }else {
            check(position);
        }
    }

}
