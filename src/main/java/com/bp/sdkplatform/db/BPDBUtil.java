/*
 * Stores and reads the SDK's local SQLite data: system messages and their ids, one-to-one chat
 * messages, conversation summaries with counts, notice tips, share notices and the sensitive-word
 * list. getInstance returns a single BPDBUtil, and all its methods share one static open helper
 * and one lazily opened writable database. Chat messages go to personalchat through
 * saveChatMsgToDB, which then calls saveMessageCenter to update that conversation's summary row.
 * Most summary writers follow the same pattern: query a row by fid, uid and type, then either
 * update it with an incremented count or insert it with count 1.
 */
package com.bp.sdkplatform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BPDBUtil {

	/**
	 * Created on the first getInstance call from the application context. getSqLiteDatabase relies
	 * on it, so getInstance must run before any database access.
	 */
	private static BPSQLiteOpenHelper dbHelper = null;
	/**
	 * Opened once and reused. Each method reassigns this field from getSqLiteDatabase, which
	 * returns the same cached handle after the first call.
	 */
	private static SQLiteDatabase db = null;
	private static BPDBUtil bpdbUtil = null;

	private BPDBUtil() {

	}

	public static BPDBUtil getInstance() {

		if (dbHelper == null) {
			dbHelper = new BPSQLiteOpenHelper(BPApplication.getInstance());
		}
		if (bpdbUtil == null) {
			bpdbUtil = new BPDBUtil();
		}
		return bpdbUtil;
	}

	public SQLiteDatabase getSqLiteDatabase() {

		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Inserts the message into sysmsginfo and then records its msgid in msgidinfo, so a later
	 * getMsgId returns this message's id.
	 */
	public void saveSystemMsg(HashMap<String, String> msg) {

		ContentValues values = new ContentValues();

		values.put("fid", msg.get("fid"));
		values.put("msgid", msg.get("msgid"));
		values.put("title", msg.get("title"));
		values.put("type", msg.get("type"));
		values.put("time", msg.get("time"));
		values.put("content", msg.get("content"));

		db = getSqLiteDatabase();

		db.insert("sysmsginfo", null, values);

		saveMsgId(msg.get("msgid"));
	}

	/**
	 * 保存MessageId
	 * 
	 * @param msgId
	 */
	public void saveMsgId(String msgId) {

		db = getSqLiteDatabase();

		ContentValues values = new ContentValues();

		values.put("msgid", msgId);

		db.insert("msgidinfo", null, values);

	}

	/**
	 * 获取保存的MessageId
	 * 
	 * @return
	 */
	public String getMsgId() {

		// Selects the newest row by id. The loop reads at most this one row, and msgId stays null
		// when the table is empty.
		String sql = "select * from msgidinfo order by id desc LIMIT 1";

		db = getSqLiteDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		String msgId = null;

		while (cursor.moveToNext()) {
			msgId = cursor.getString(cursor.getColumnIndex("msgid"));
		}

		cursor.close();

		return msgId;
	}

	/**
	 * 获取最后一条系统消息的时间
	 * 
	 * @return
	 */
	public String getSystemMsgLastTime() {

		// Returns the time of the most recently inserted system message, or null when there is
		// none.
		String sql = "select * from sysmsginfo order by id desc LIMIT 1";

		db = getSqLiteDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		String msgTime = null;

		while (cursor.moveToNext()) {
			msgTime = cursor.getString(cursor.getColumnIndex("time"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return msgTime;
	}

	/**
	 * Updates or inserts the conversation summary in messagecenter, keyed by fid, the map's tid
	 * stored as uid, and messageType. The stored time is the current time in seconds, not the
	 * message's own time.
	 */
	public void saveMessageCenter(HashMap<String, String> serverInfoMap,
			String messageType) {

		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("type", messageType);
		cv.put("fid", serverInfoMap.get("fid"));
		cv.put("uid", serverInfoMap.get("tid"));
		cv.put("time", System.currentTimeMillis() / 1000 + "");
		cv.put("image", BPUserInfo.getInstance().getGameIconUrl());

		// msgtype is parsed outside the try block, so a missing or non-numeric value throws out of
		// this method before anything is written. Types 2 to 4 store a fixed label instead of the
		// content, and other values leave content unset.
		switch (Integer.parseInt(serverInfoMap.get("msgtype"))) {
		case 1:
			cv.put("content", serverInfoMap.get("content"));
			break;
		case 2:
			cv.put("content", "图片");
			break;
		case 3:
			cv.put("content", "声音");
			break;
		case 4:
			cv.put("content", "地图");
			break;
		default:
			break;
		}

		cv.put("status", "0");
		cv.put("nickname", serverInfoMap.get("nickname"));

		Cursor cur = null;
		try {
			cur = db.query("messagecenter", new String[] { "count" },
					"fid=? and uid=?" + " and type=?", new String[] {
							serverInfoMap.get("fid"),
							serverInfoMap.get("tid"), messageType }, null,
					null, null);

			if (cur != null && cur.moveToNext()) {

				String count = cur.getString(cur.getColumnIndex("count"));

				// Only type "1" accumulates: an existing count of 4 becomes 5, while any other
				// type resets the count to 1.
				if (!"1".equals(messageType)) {
					cv.put("count", "1");
				} else {
					int c = Integer.parseInt(count) + 1;
					cv.put("count", c + "");
				}
				// 执行更新操作
				db.update("messagecenter", cv, "fid=? and uid=?" + " and type=?",
						new String[] { serverInfoMap.get("fid"),
								serverInfoMap.get("tid"),
								messageType });
			} else {
				// 执行插入操作
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closes the cursor when an exception skipped the close inside the try.
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Works like saveMessageCenter but takes time, image and content from the map and increments
	 * the count for every type. The later puts of type and status replace the earlier ones, so the
	 * row is stored with status "0".
	 */
	public void saveGamemessage(HashMap<String, String> serverInfoMap,
			String messageType) {

		ContentValues cv = new ContentValues();
		cv.put("type", messageType);
		cv.put("fid", serverInfoMap.get("fid"));
		cv.put("uid", serverInfoMap.get("tid"));
		cv.put("time", serverInfoMap.get("time"));
		cv.put("image", serverInfoMap.get("image"));
		cv.put("content", serverInfoMap.get("content"));
		cv.put("status", "1");
		cv.put("nickname", serverInfoMap.get("nickname"));

		Cursor cur = null;
		db = getSqLiteDatabase();
		cv.put("type", messageType);
		cv.put("status", "0");
		try {
			cur = db.query("messagecenter", new String[] { "count" },
					"fid=? and uid=?" + " and type=?", new String[] {
							serverInfoMap.get("fid"),
							serverInfoMap.get("tid"), messageType }, null,
					null, null);

			if (cur != null && cur.moveToNext()) {

				String count = cur.getString(cur.getColumnIndex("count"));
				int c = Integer.parseInt(count) + 1;
				cv.put("count", c + "");

				// 执行更新操作
				db.update("messagecenter", cv, "fid=? and uid=?" + " and type=?",
						new String[] { serverInfoMap.get("fid"),
								serverInfoMap.get("tid"),
								messageType });

			} else {

				// 执行插入操作
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Performs the same update-or-insert as saveGamemessage but without an image column.
	 * Exceptions here are swallowed without logging.
	 */
	public void savePlatformInfo(HashMap<String, String> serverInfoMap,
			String messageType) {

		ContentValues cv = new ContentValues();
		cv.put("type", messageType);
		cv.put("fid", serverInfoMap.get("fid"));
		cv.put("uid", serverInfoMap.get("tid"));
		cv.put("time", serverInfoMap.get("time"));
		cv.put("content", serverInfoMap.get("content"));
		cv.put("status", "1");
		cv.put("nickname", serverInfoMap.get("nickname"));

		Cursor cur = null;
		db = getSqLiteDatabase();
		cv.put("type", messageType);
		cv.put("status", "0");
		try {
			cur = db.query("messagecenter", new String[] { "count" },
					"fid=? and uid=?" + " and type=?", new String[] {
							serverInfoMap.get("fid"),
							serverInfoMap.get("tid"), messageType }, null,
					null, null);
			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				int c = Integer.parseInt(count) + 1;
				cv.put("count", c + "");
				// 执行更新操作
				db.update("messagecenter", cv, "fid=? and uid=?" + " and type=?",
						new String[] { serverInfoMap.get("fid"),
								serverInfoMap.get("tid"),
								messageType });

			} else {
				// 执行插入操作
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}

			cur.close();
		} catch (Exception e) {
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Writes in two steps. First it updates or inserts the tip in messagenoticetips, keyed by fid,
	 * uid and type, with status "1". Then it reuses the same values to update or insert a
	 * messagecenter row of type "2".
	 */
	public void saveNoticeTipsCenter(HashMap<String, String> serverInfoMap,
			String messageType) {

		ContentValues cv = new ContentValues();
		cv.put("type", messageType);
		cv.put("fid", serverInfoMap.get("fid"));
		cv.put("uid", serverInfoMap.get("tid"));
		cv.put("time", serverInfoMap.get("time"));
		cv.put("image", serverInfoMap.get("image"));
		cv.put("content", serverInfoMap.get("content"));
		cv.put("status", "1");
		cv.put("nickname", serverInfoMap.get("nickname"));

		Cursor cur = null;
		db = getSqLiteDatabase();
		try {
			cur = db.query("messagenoticetips", new String[] { "count" },
					"fid=? and uid=?" + " and type=?", new String[] {
							serverInfoMap.get("fid"),
							serverInfoMap.get("tid"), messageType }, null,
					null, null);
			if (cur != null && cur.moveToNext()) {

				String count = cur.getString(cur.getColumnIndex("count"));
				int c = Integer.parseInt(count) + 1;
				cv.put("count", c + "");
				db.update("messagenoticetips", cv, "fid=? and uid=?"
						+ " and type=?", new String[] {
						serverInfoMap.get("fid"), serverInfoMap.get("tid"),
						messageType });
			} else {
				// 执行插入操作
				cv.put("count", "1");
				db.insert("messagenoticetips", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null) {
			cur.close();
		}
		db = getSqLiteDatabase();
		// From here the values carry type "2" and status "0". The count put in the first step is
		// replaced by the one derived from messagecenter.
		cv.put("type", "2");
		cv.put("status", "0");
		try {
			// This row is matched by uid and type only, so notices from different fid values share
			// one summary row per user. For example, an existing count of 2 becomes 3.
			cur = db.query("messagecenter", new String[] { "count" }, "uid=?"
					+ " and type=?", new String[] { serverInfoMap.get("tid"),
					"2" }, null, null, null);
			if (cur != null && cur.moveToNext()) {

				String count = cur.getString(cur.getColumnIndex("count"));
				int c = Integer.parseInt(count) + 1;
				cv.put("count", c + "");
				// 执行更新操作
				db.update("messagecenter", cv, "uid=?" + " and type=?",
						new String[] { serverInfoMap.get("tid"), "2" });
			} else {
				// 执行插入操作
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);

			}

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			cur.close();
		}

	}

	/**
	 * Saves each message in list order through saveChatMsgToDB, so each one gets its own showTime
	 * decision against the message stored just before it.
	 */
	public void saveOfflineChatMsgToDB(
			ArrayList<HashMap<String, String>> msgList) {

		for (HashMap<String, String> chatMap : msgList) {

			saveChatMsgToDB(chatMap);
		}
	}

	/**
	 * 聊天消息写入Sqlite
	 */
	public void saveChatMsgToDB(HashMap<String, String> msg) {

		String msgType = msg.get("msgtype");

		// Messages without msgtype are skipped entirely: they are neither stored nor counted in
		// the conversation summary.
		if (msgType != null) {
			ContentValues values = new ContentValues();

			values.put("fid", msg.get("fid"));
			values.put("tid", msg.get("tid"));
			
			values.put("image", BPUserInfo.getInstance().getGameIconUrl());
			values.put("nickname",  msg.get("nickname"));
			
			values.put("msgstatus", 0);
			values.put("ismyMsg", "N");
			
			String msgTime = msg.get("time");
			values.put("time", msgTime);
			values.put("msgtype", msgType);
			// 消息类型 1文本 2图片 3语音 4地图
			if (msgType.equals("1")) {
				values.put("content", msg.get("content"));
			} else if (msgType.equals("2")) {
				values.put("picname", msg.get("picname"));
			} else if (msgType.equals("3")) {
				values.put("soundfile", msg.get("soundfile"));
				values.put("soundlength", msg.get("soundlength"));
			} else if (msgType.equals("4")) {
				values.put("gps", msg.get("gps"));
				values.put("position", msg.get("position"));
			}

			// Read before the insert below, so it is the time of the previously stored chat
			// message.
			String lastMsgTime = getLastMsgTime();

			// When the chat table is empty, the message time is replaced by the current time in
			// seconds, both in the row and in the caller's map, and the time header is shown.
			if (lastMsgTime == null) {
				long currentTime = System.currentTimeMillis() / 1000;
				String showTime = String.valueOf(currentTime);
				
				values.put("time", showTime);
				msg.put("time", showTime);
				
				values.put("showTime", "Y");
				
			} else {
				// Both times must be numeric strings of seconds; a null or non-numeric message
				// time throws here. Example: last 1000 and current 1200 differ by 200, which is at
				// least 180, so showTime is Y. A current time of 1100 gives 100 and N.
				long currentMsgTime = Long.parseLong(msgTime.trim());
				long lastTime = Long.parseLong(lastMsgTime.trim());

				long timeInter = currentMsgTime - lastTime;

				if (timeInter >= 3 * 60) {
					values.put("showTime", "Y");

				} else {
					values.put("showTime", "N");
				}
			}

			db = getSqLiteDatabase();
			db.insert("personalchat", null, values);

			// 保存到会话列表
			saveMessageCenter(msg, "1");
		}
	}

	/**
	 * 获取最后一条聊天消息的时间
	 * 
	 * @return
	 */
	public String getLastMsgTime() {

		String sql = "select * from personalchat order by id desc LIMIT 1";

		db = getSqLiteDatabase();

		Cursor cursor = db.rawQuery(sql, null);

		String msgTime = null;

		while (cursor.moveToNext()) {
			msgTime = cursor.getString(cursor.getColumnIndex("time"));
		}

		if (cursor != null) {
			cursor.close();
		}

		return msgTime;
	}

	/**
	 * Marks messages with msgstatus "1" in both directions between the two users as status "3".
	 * SQL binds AND before OR, so the clause reads as (fid, tid, status) or (swapped fid, tid,
	 * status).
	 */
	public void updatePersonalDBToMakeReaded(String fid, String tid) {

		ContentValues values = new ContentValues();

		values.put("msgstatus", "3");

		db = getSqLiteDatabase();

		db.update("personalchat", values, "fid = ? and tid = ?"
				+ " and msgstatus = ?" + " or fid = ? and tid = ?"
				+ " and msgstatus = ?", new String[] { fid, tid, "1", tid, fid,
				"1" });
	}

	/**
	 * Unlike the other summary writers, this keys on the map's uid rather than tid and keeps no
	 * count. An existing row is overwritten with the new values; otherwise one is inserted.
	 */
	public void saveShareInfo(HashMap<String, String> serverInfoMap,
			String messageType) {

		Cursor cur = null;
		db =  getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fid", serverInfoMap.get("fid"));
		cv.put("uid", serverInfoMap.get("uid"));

		cv.put("uid", serverInfoMap.get("uid"));
		cv.put("time", serverInfoMap.get("time"));
		cv.put("image", serverInfoMap.get("image"));
		cv.put("content", serverInfoMap.get("content"));
		cv.put("status", "1");
		cv.put("operateid", serverInfoMap.get("operateid"));
		cv.put("nickname", serverInfoMap.get("nickname"));
		cv.put("type", messageType);
		try {
			cur = db.query("messageshareinfo", new String[] { "count" },
					"fid=? and uid=?" + " and type=?", new String[] {
							serverInfoMap.get("fid"),
							serverInfoMap.get("uid") , messageType}, null,
					null, null);

			if (cur != null && cur.moveToNext()) {
				db.update("messageshareinfo", cv, "fid=? and uid=?"
						+ " and type=?", new String[] {
						serverInfoMap.get("fid"), serverInfoMap.get("uid"), messageType});
			} else {
				db.insert("messageshareinfo", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * 此方法用于敏感词的存储 (文件)名,文件(敏感词内容)
	 * 
	 * @param filename
	 * @param content
	 */
	public void saveSentiveContent(String filename, String content) {

		// Each call inserts a new row rather than replacing the old one, so the readers below
		// return the last row the cursor yields.
		db = getSqLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("name", filename);
		values.put("content", content);
		db.insert("filterinfo", null, values);
	}

	public String getSentiveContent() {

		db = getSqLiteDatabase();
		// 查询list中所有列
		Cursor cursor = db.query("filterinfo", null, null, null, null, null,
				null);

		// Scans every filterinfo row and keeps the content of the last one, or null when the table
		// is empty.
		String content = null;
		while (cursor.moveToNext()) {

			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return content;
	}

	/**
	 * 返回文件名称
	 * 
	 * @return
	 */
	private String getSentiveFileName() {

		db = getSqLiteDatabase();

		Cursor cursor = db.query("filterinfo", null, null, null, null, null,
				null);

		// Keeps the name from the last row the cursor yields, or null when the table is empty.
		String name = null;
		while (cursor.moveToNext()) {

			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();

		return name;
	}

	/**
	 * 此方法用于从服务端得到敏感词库,并返回到本地
	 */
	public void getSentiveWordFormServer() {

		// Runs on a new thread because it calls the server and downloads a file. The caller
		// returns immediately, and the new list appears in filterinfo later.
		new Thread(new Runnable() {
			public void run() {
				try {

					HashMap<String, String> hashMap = new HashMap<String, String>();
					String filename = getSentiveFileName();

					if (filename == null) {

						// When no word file is stored, "a" is sent as the file name.
						filename = "a";
					}

					hashMap.put("fileName", filename);

					String path = BPConstant.SDK_SERVER_URL + "/index.php/sensitiveWord/sensitiveWords";

					String result = BPChatHelper.sendMsgToServer(path, hashMap);

					// A result of "0" leaves the stored list untouched. Any other result is used
					// as the address to download, and its last path segment becomes the stored
					// file name.
					if (!result.equals("0")) {

						BPChatHelper bpChatHelper = new BPChatHelper();
						String data = bpChatHelper.download(result);

						int offset = result.lastIndexOf("/");
						filename = result.substring(offset + 1);

						// Turns the 、-separated list into a |-separated one and drops one trailing
						// separator, e.g. x、y、 becomes x|y.
						data = data.trim().replace("、", "|");
						int lastIndex = data.lastIndexOf("|");

						// 去掉末尾多余的分隔符
						if (lastIndex >= 0 && data.substring(lastIndex).equals("|")) {
							data = data.substring(0, lastIndex);
						}

						// 存数据到数据库
						saveSentiveContent(filename, data);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
