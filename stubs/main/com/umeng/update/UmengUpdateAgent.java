/*
 * update returns at once, unlike the real agent, which checks a server for a newer version.
 */
package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update SDK, which no registry serves: it looks for no update and finds none.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
