/*
 * Opens the bpsdk.db SQLite database at version 1 and creates the SDK tables when the database is
 * first created; BPTongJi adds its own tables in the same call.
 */
package com.bp.sdkplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bp.sdkplatform.util.BPTongJi;

/**
 * SDK 本地数据库：系统消息、消息中心、私聊、分享、敏感词与统计表。
 */
public class BPSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bpsdk.db";
	private static final int DB_VERSION = 1;

	public BPSQLiteOpenHelper(Context context) {
		// A null cursor factory means the default cursor is used.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, so on a database that already has some of these
		// tables only the missing ones are created.
		db.execSQL("create table if not exists sysmsginfo(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fid varchar(30),msgid varchar(30),title varchar(100),type varchar(10),time varchar(30),content text)");
		db.execSQL("create table if not exists msgidinfo(id INTEGER PRIMARY KEY AUTOINCREMENT,msgid varchar(30))");
		// messagecenter and messagenoticetips share this one column list, so a change here alters
		// both tables.
		String center = "(id INTEGER PRIMARY KEY AUTOINCREMENT,type varchar(10),fid varchar(30),uid varchar(30),"
				+ "time varchar(30),image varchar(200),content text,status varchar(10),nickname varchar(50),count INTEGER)";
		db.execSQL("create table if not exists messagecenter" + center);
		db.execSQL("create table if not exists messagenoticetips" + center);
		// TYChatActivity inserts into this table and reads it ordered by id; time holds seconds as
		// text and showTime holds Y or N.
		db.execSQL("create table if not exists personalchat(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fid varchar(30),tid varchar(30),image varchar(200),nickname varchar(50),msgstatus varchar(10),"
				+ "ismyMsg varchar(10),time varchar(30),msgtype varchar(10),content text,picname varchar(200),"
				+ "soundfile varchar(200),soundlength varchar(20),gps varchar(50),position varchar(100),showTime varchar(10))");
		db.execSQL("create table if not exists messageshareinfo(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fid varchar(30),uid varchar(30),time varchar(30),image varchar(200),content text,status varchar(10),"
				+ "operateid varchar(30),nickname varchar(50),type varchar(10),count INTEGER)");
		db.execSQL("create table if not exists filterinfo(id INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(100),content text)");
		BPTongJi.createTable(db);
	}

	/**
	 * Empty, and onCreate runs only for a new database file, so a table or column added to
	 * onCreate never appears on a device that already has bpsdk.db at version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
