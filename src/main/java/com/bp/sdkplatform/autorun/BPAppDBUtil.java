/*
 * Stores auto-run times in a one-table SQLite database, opened once through a lazily created
 * singleton on the application context. Times are kept as text: insert adds one, getFirstTime
 * reads the smallest by numeric value, and delete removes rows with that exact text.
 */
package com.bp.sdkplatform.autorun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bp.sdkplatform.application.BPApplication;

/**
 * 游戏自动启动的时间表（秒级时间戳，文本），由 BPAppAutoRun 写入、BPActionService 取用。
 */
public class BPAppDBUtil {

	private static BPAppDBUtil instance;
	private SQLiteDatabase db;

	private BPAppDBUtil(Context context) {
		db = new SQLiteOpenHelper(context, "bp_autorun.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE autorun (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot create two instances. It relies on BPApplication.onCreate
	 * having run, since that instance is the context.
	 */
	public static synchronized BPAppDBUtil getInstance() {
		if (instance == null) {
			instance = new BPAppDBUtil(BPApplication.getInstance());
		}
		return instance;
	}

	public void insert(String time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		db.insert("autorun", null, values);
	}

	/**
	 * 最早的启动时间；没有时返回 null。
	 */
	public String getFirstTime() {
		// The cast sorts numerically; as plain text, "100" would come before "99".
		Cursor cursor = db.rawQuery("SELECT time FROM autorun ORDER BY CAST(time AS INTEGER) LIMIT 1", null);
		String time = null;
		if (cursor.moveToFirst()) {
			time = cursor.getString(0);
		}
		cursor.close();
		return time;
	}

	public void delete(String time) {
		// Matches the text exactly, so all rows holding the same time are removed together.
		db.delete("autorun", "time = ?", new String[] { time });
	}
}
