/*
 * Persists string payloads under a text key in one SQLite table, stamping each row with the time
 * of its last write. Callers write through updateCacheData, read the payload with getCacheData and
 * its timestamp with getCacheTime, and remove rows with deleteCacheData. Every method opens its
 * own database handle and closes it before returning, so no connection is held between calls.
 */
package com.torvitro.weiyingxiang.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDataBase extends SQLiteOpenHelper {
	
	private final static String TABLE_NAME = "data";

	public CacheDataBase(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising this number leaves the existing
		// table untouched.
		super(context, "cachedata.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ");
		buffer.append(TABLE_NAME);
		buffer.append(" (");
		// The id column is used only by updateCacheData, to test whether a key already has a row.
		buffer.append("id INTEGER PRIMARY key AUTOINCREMENT, ");
		buffer.append("key CHAR, ");
		buffer.append("cache_data VARCHAR, ");
		buffer.append("time LONG");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getCacheData(String dataKey) {
		String data = null;
		if (dataKey != null) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT cache_data FROM " + TABLE_NAME + " WHERE key = ?", new String[]{dataKey});
			// With no matching row the result stays null; with several rows, only the first one
			// the cursor yields is read.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = cursor.getString(cursor.getColumnIndex("cache_data"));
			}
			cursor.close();
			db.close();
		}
		return data;
	}
	
	public long getCacheTime(String dataKey) {
		// 0 is returned both for a null key and for a key with no row.
		long time = 0;
		if (dataKey != null) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT time FROM " + TABLE_NAME + " WHERE key = ?", new String[]{dataKey});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(cursor.getColumnIndex("time"));
			}
			cursor.close();
			db.close();
		}
		return time;
	}
	
	public boolean deleteCacheData(String dataKey) {
		if (dataKey != null) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TABLE_NAME, "key=?", new String[]{dataKey});
			db.close();
		} else {
			// Returns false only for a null key; a key with no row still yields true because the
			// delete is issued regardless.
			return false;
		}
		return true;
	}

	public boolean updateCacheData(String dataKey, String data) {
		if (dataKey != null && data != null) {
			SQLiteDatabase db = getWritableDatabase();
			// Looks the key up before writing so that it keeps a single row: an existing row is
			// updated in place, otherwise a new row is inserted.
			Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE_NAME + " WHERE key = ?", new String[]{dataKey});
			boolean exists = false;
			if (cursor.getCount() > 0) {
				exists = true;
			}
			cursor.close();
			
			ContentValues values = new ContentValues();
			values.put("cache_data", data);
			// Both branches refresh time, so getCacheTime reports the last write rather than the
			// first insert.
			values.put("time", System.currentTimeMillis());
			if (exists) {
				db.update(TABLE_NAME, values, "key=?", new String[]{dataKey});
			} else {
				values.put("key", dataKey);
				db.insert(TABLE_NAME, null, values);
			}
			db.close();
		} else {
			return false;
		}
		return true;
	}
}
