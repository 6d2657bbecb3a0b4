/*
 * Builds, but does not show, a Toast whose custom my_toast view holds the text in tv_msg; the
 * caller starts it with show().
 */
package com.torvitro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvitro.weiyingxiang.R;

public class MyToast {

    public static Toast makeText(Context context, CharSequence text,
            int duration) {
        // With a null root, the layout params declared on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.my_toast,
                null);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
