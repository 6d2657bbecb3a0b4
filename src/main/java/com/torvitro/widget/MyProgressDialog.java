/*
 * A dialog with no title that shows the mydialog layout and is ready to show once it is
 * constructed.
 */
package com.torvitro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.torvitro.weiyingxiang.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mydialog);
    }
}
