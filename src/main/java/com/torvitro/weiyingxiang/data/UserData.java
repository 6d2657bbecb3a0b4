/*
 * Keeps the signed-in user's profile fields in a private SharedPreferences file, exposed through
 * one process-wide instance from getInstance. Values are written with the save overloads, each
 * committing synchronously, and read back with getString, getInt or getId. The public constants
 * are the keys for these fields; cleanData wipes them all, which makes isEmpty report true again.
 */
package com.torvitro.weiyingxiang.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class UserData {
	private static final String DATA_NAME = "UserData";
	
	public final static String ID = "ID";
	public final static String QQ = "QQ";
	public final static String WEIBO = "WEIBO";
	public final static String LOGIN_NAME = "LOGIN_NAME";
	public final static String NICK_NAME = "NICK_NAME";
	public final static String PASSWORD = "PASSWORD";
	public final static String ICON = "ICON";
	
	private static UserData mUserData;
	private SharedPreferences mPreferences;
	private UserData(Context context) {
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
	}
	/**
	 * The first call's Context decides which preferences are opened; later calls return the same
	 * object and ignore their argument.
	 */
	public static UserData getInstance(Context context) {
		if (mUserData == null) {
			mUserData = new UserData(context);
		}
		return mUserData;
	}
	
	public boolean isEmpty() {
		// A user counts as present once an ID string has been saved.
		return getString(ID) == null;
	}
	
	public void save(String key, String value) {
		if (key != null && value != null) {
			Editor mEditor = mPreferences.edit();
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}
	
	/**
	 * Nothing is written when the arrays are empty or differ in length; otherwise all pairs go in
	 * a single commit.
	 */
	public void save(String[] keys, String[] values) {
		if (keys.length > 0 && keys.length == values.length) {
			Editor mEditor = mPreferences.edit();
			for (int i=0; i < keys.length; i++) {
				Log.i("save", keys[i]);
				mEditor.putString(keys[i], values[i]);
			}
			mEditor.commit();
		}
	}
	
	public void save(String key, int value) {
		if (key != null) {
			Editor mEditor = mPreferences.edit();
			mEditor.putInt(key, value);
			mEditor.commit();
		}
	}
	
	public void save(String[] keys, int[] values) {
		if (keys.length > 0 && keys.length == values.length) {
			Editor mEditor = mPreferences.edit();
			for (int i=0; i < keys.length; i++) {
				mEditor.putInt(keys[i], values[i]);
			}
			mEditor.commit();
		}
	}
	
	public String getString(String key) {
		String value = null;
		if (key != null) {
			value = mPreferences.getString(key, null);
		}
		return value;
	}
	
	public String getId() {
		// Unlike getString, a missing ID yields an empty string rather than null.
		String value = mPreferences.getString(ID, "");
		return value;
	}
	
	public int getInt(String key) {
		// -1 comes back for a null key or an unset value, so a stored -1 reads the same as no
		// value.
		int value = -1;
		if (key != null) {
			value = mPreferences.getInt(key, -1);
		}
		return value;
	}
	
	public void cleanData() {
		Editor mEditor = mPreferences.edit();
		mEditor.clear();
		mEditor.commit();
	}
}
