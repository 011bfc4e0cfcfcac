/*
 * Customer-service chat screen. onCreate wires the title, back, call and send buttons and fills
 * the list from the personalchat table. Sending filters the text and posts it to the server on a
 * worker thread. The reply goes to mHandler on the main thread, which stores the sent text as the
 * user's own row and reloads the list. Each reload rebuilds the list from the database, so the
 * table is the only source of what is shown.
 */
package com.bp.sdkplatform.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.TYFindPwdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 在线客服：按时间顺序显示本地保存的客服消息（BPDBUtil 的 personalchat），可拨打客服电话，
 * 可给客服发文本消息。extra "enterFlag"：进入来源，只记录。
 */
public class TYChatActivity extends Activity {

	private static final String TAG = "TYChatActivity";

	private ListView mListView;
	private EditText mInput;

	/** obj：发送消息的服务端回复，网络失败时为 null */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper the handler was built with, so the list and input can be touched
		// here even though the message comes from the worker thread.
		@Override
		public void handleMessage(Message msg) {
			try {
				// Success needs a non-null reply that parses as JSON with result 0. A null reply,
				// unparsable text, a missing result key or any other value all fall through to the
				// failure toast.
				if (msg.obj != null && new JSONObject(msg.obj.toString()).getInt("result") == 0) {
					// Saved before showMessages so the new row appears in the reloaded list; the
					// input is cleared only on success, so after a failure the text stays for
					// resending.
					saveMyMessage(msg.getData().getString("content"));
					mInput.setText("");
					showMessages();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			BPToast.makeText(TYChatActivity.this, MResource.findString(TYChatActivity.this, "bp_chat_send_failed"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(this, "bp_chat_activity"));
		Log.d(TAG, "enterFlag = " + getIntent().getStringExtra("enterFlag"));

		((TextView) findViewById(MResource.findViewId(this, "tv_title")))
				.setText(MResource.findString(this, "bp_chat_title"));
		findViewById(MResource.findViewId(this, "iv_left_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(MResource.findViewId(this, "bp_chat_call_service")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TYFindPwdView.showDialogCall(TYChatActivity.this, null,
								PrefUtil.getCsPhone(TYChatActivity.this));
					}
				});

		mInput = (EditText) findViewById(MResource.findViewId(this, "bp_chat_input"));
		findViewById(MResource.findViewId(this, "bp_chat_send")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = mInput.getText().toString().trim();
						// Input that is empty after trimming is never sent, so pressing send on
						// blank text does nothing.
						if (content.length() > 0) {
							sendMessage(content);
						}
					}
				});

		mListView = (ListView) findViewById(MResource.findViewId(this, "bp_chat_list"));
		mListView.setEmptyView(findViewById(MResource.findViewId(this, "bp_chat_empty")));
		// The empty view set just above shows while the table has no rows.
		showMessages();

		// 消息已看到，去掉挂件上的 new
		BPPendantUtil.getInstance().BPPendantDestroyNew(this);
	}

	private void showMessages() {
		// A new adapter is built on every call, turning each row into a two-line item with from on
		// the first line and content on the second.
		mListView.setAdapter(new SimpleAdapter(this, loadMessages(), android.R.layout.simple_list_item_2,
				new String[] { "from", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * 后台把文本消息发给客服：SDK_SERVER_URL，action userChat、operation sendServiceMsg，
	 * 参数同离线消息的下载（BPChatUtil）加 uid、token 和消息的 msgtype、content；敏感词（BPDBUtil
	 * 保存的 "词|词"）换成 *。回复 {"result":0} 为成功。
	 */
	private void sendMessage(String text) {
		String words = BPDBUtil.getInstance().getSentiveContent();
		// The saved words string is used as a regular expression, so its | separators act as
		// alternation and each matched word becomes one *; words "ab|cd" turn "xabycd" into
		// "x*y*". With no saved words the text goes out unchanged.
		final String content = words == null || words.length() == 0 ? text : text.replaceAll(words, "*");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when sending throws, which mHandler treats as failure.
				String result = null;
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userChat");
					params.put("operation", "sendServiceMsg");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("macAddress", BPUserInfo.getInstance().getMacAddress());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					params.put("msgtype", "1");
					params.put("content", content);
					result = BPChatHelper.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the request succeeded, so every send ends in either a saved
				// row or a toast.
				Message msg = mHandler.obtainMessage(0, result);
				// The filtered text travels in the message bundle, so the stored row matches what
				// the server received, not what was typed.
				msg.getData().putString("content", content);
				msg.sendToTarget();
			}
		}).start();
	}

	/** 自己发出的消息存入聊天记录：ismyMsg Y，msgstatus 1（已发送，对方未读） */
	private void saveMyMessage(String content) {
		ContentValues values = new ContentValues();
		values.put("fid", BPUserInfo.getInstance().getUid());
		values.put("nickname", BPUserInfo.getInstance().getUserName());
		values.put("msgstatus", "1");
		values.put("ismyMsg", "Y");
		// Seconds since the epoch, the unit that loadMessages multiplies by 1000.
		values.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		values.put("msgtype", "1");
		values.put("content", content);
		// N means no time is ever appended to this row in loadMessages.
		values.put("showTime", "N");
		BPDBUtil.getInstance().getSqLiteDatabase().insert("personalchat", null, values);
	}

	private ArrayList<HashMap<String, String>> loadMessages() {
		ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		// Ordered by the autoincrement id, so rows appear in insertion order.
		Cursor cursor = BPDBUtil.getInstance().getSqLiteDatabase()
				.query("personalchat", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			String from = cursor.getString(cursor.getColumnIndex("nickname"));
			// Rows with no nickname are labelled with the service string.
			if (from == null) {
				from = getString(MResource.findString(this, "bp_chat_service"));
			}
			String time = cursor.getString(cursor.getColumnIndex("time"));
			// A time is appended only for rows flagged Y with a non-null time; stored seconds are
			// multiplied by 1000 for Date, so "90" becomes 90000 ms, and a non-numeric time throws
			// NumberFormatException.
			if ("Y".equals(cursor.getString(cursor.getColumnIndex("showTime"))) && time != null) {
				from += "  " + format.format(new Date(Long.parseLong(time.trim()) * 1000));
			}
			// 消息类型 1文本 2图片 3语音 4地图
			String msgType = cursor.getString(cursor.getColumnIndex("msgtype"));
			String content;
			// Picture, sound and map rows show a fixed label instead of their content; any other
			// or missing type shows the raw content column.
			if ("2".equals(msgType)) {
				content = getString(MResource.findString(this, "bp_chat_msg_picture"));
			} else if ("3".equals(msgType)) {
				content = getString(MResource.findString(this, "bp_chat_msg_sound"));
			} else if ("4".equals(msgType)) {
				content = getString(MResource.findString(this, "bp_chat_msg_map"));
			} else {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("from", from);
			item.put("content", content);
			messages.add(item);
		}
		cursor.close();
		return messages;
	}
}
