/*
 * Keeps the last game-entry time in a one-row SQLite table named tongjiinfo, reached through
 * BPDBUtil's shared database. createTable must already have run on that database before the other
 * methods are used. updateRecords empties the table and writes the current time, while hasRecords
 * and getEnterTime read it back.
 */
package com.bp.sdkplatform.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.db.BPDBUtil;

/**
 * 用户行为统计类
 */
public class BPTongJi {
    private static final String DBNAME = "tongjiinfo";


    /**
     * 清空旧记录后储存当前进入时间
     */

    public static void updateRecords() {
        // Clearing first keeps the table to a single row, which getEnterTime relies on when it
        // reads only the first row.
        clearRecords();
        ContentValues values = new ContentValues();
        // Stored as whole seconds in text: 12,345,678 ms becomes "12345" by integer division.
        values.put("entertime", "" + System.currentTimeMillis() / 1000);
        // The row gives no id and the table was just emptied, so replace acts as a plain insert
        // and leaves at most one row.
        BPDBUtil.getInstance().getSqLiteDatabase().replace(DBNAME, null, values);
    }

    /**
     * 判断数据库中有没有缓存信息
     */
    public static boolean hasRecords() {
        Cursor cursor = null;
        boolean hasRecord = false;
        try {
            cursor = BPDBUtil.getInstance().getSqLiteDatabase().query(DBNAME, null, null, null, null, null, null);
            // An empty table, a null cursor and a failed query all give false.
            if (cursor != null && cursor.moveToNext()) {
                hasRecord = true;
            } else {
                hasRecord = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasRecord;
    }

    /**
     * 获取上次进入游戏的时间
     */
    public static String getEnterTime() {
        Cursor cursor = null;
        String enterTime = null;
        try {
            cursor = BPDBUtil.getInstance().getSqLiteDatabase().query(DBNAME, null, null, null, null, null, null);
            // The result is the first row's entertime text, or null when the table is empty or the
            // query fails.
            if (cursor != null && cursor.moveToNext()) {
                cursor.moveToFirst();
                enterTime = cursor.getString(cursor.getColumnIndex("entertime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return enterTime;
    }

    public static void clearRecords() {
        // A null where clause deletes every row.
        BPDBUtil.getInstance().getSqLiteDatabase().delete(DBNAME, null, null);
    }

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS makes repeated calls leave an existing table and its row untouched, so
        // this can run on every database open.
        sql.append(
                "create table if not exists " + DBNAME);
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("entertime varchar(30),");
        sql.append("content varchar(2))");
        sqLiteDatabase.execSQL(sql.toString());
    }

}
