package com.bp.sdkplatform.chat;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.TYFindPwdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 在线客服：按时间顺序显示本地保存的客服消息（BPDBUtil 的 personalchat），可拨打客服电话。
 * extra "enterFlag"：进入来源，只记录。
 */
public class TYChatActivity extends Activity {

	private static final String TAG = "TYChatActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(this, "bp_chat_activity"));
		Log.d(TAG, "enterFlag = " + getIntent().getStringExtra("enterFlag"));

		((TextView) findViewById(MResource.findViewId(this, "tv_title")))
				.setText(MResource.findString(this, "bp_chat_title"));
		((ImageView) findViewById(MResource.findViewId(this, "iv_left_btn"))).setOnClickListener(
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

		ListView listView = (ListView) findViewById(MResource.findViewId(this, "bp_chat_list"));
		listView.setEmptyView(findViewById(MResource.findViewId(this, "bp_chat_empty")));
		listView.setAdapter(new SimpleAdapter(this, loadMessages(), android.R.layout.simple_list_item_2,
				new String[] { "from", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));

		// 消息已看到，去掉挂件上的 new
		BPPendantUtil.getInstance().BPPendantDestroyNew(this);
	}

	private ArrayList<HashMap<String, String>> loadMessages() {
		ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Cursor cursor = BPDBUtil.getInstance().getSqLiteDatabase()
				.query("personalchat", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			String from = cursor.getString(cursor.getColumnIndex("nickname"));
			if (from == null) {
				from = getString(MResource.findString(this, "bp_chat_service"));
			}
			String time = cursor.getString(cursor.getColumnIndex("time"));
			if ("Y".equals(cursor.getString(cursor.getColumnIndex("showTime"))) && time != null) {
				from += "  " + format.format(new Date(Long.parseLong(time.trim()) * 1000));
			}
			// 消息类型 1文本 2图片 3语音 4地图
			String msgType = cursor.getString(cursor.getColumnIndex("msgtype"));
			String content;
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
