package com.torvitro.weiyingxiang.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕尺寸与单位换算
 */
public class DimenUtil {

	private DisplayMetrics mMetrics;

	private DimenUtil(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static DimenUtil from(Context context) {
		return new DimenUtil(context);
	}

	/** 屏幕宽度（像素） */
	public int getWidthPx() {
		return mMetrics.widthPixels;
	}

	public float dipToPx(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				mMetrics);
	}
}
