/*
 * Lazily created singleton for customer-service messages. registerSystemBroadcast hooks
 * MessageBroadcastReceiver to the application for ACTION_MESSAGE. downLoadOfflineServiceChatMsg
 * fetches missed messages on a background thread, stores them through BPDBUtil, then sends
 * ACTION_MESSAGE with systype personalChat, which that receiver gets once registered.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.application.MessageBroadcastReceiver;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.util.BPUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 客服消息：接收平台消息广播，下载离线时的客服消息。
 */
public class BPChatUtil {

	/** MessageBroadcastReceiver 接收的平台消息广播（extra systype、msgcontent、title） */
	public static final String ACTION_MESSAGE = "com.bp.sdkplatform.action.MESSAGE";

	private static BPChatUtil instance;
	/** 已注册接收器的 Application */
	private static Context registeredOn;

	public static synchronized BPChatUtil getInstance() {
		if (instance == null) {
			instance = new BPChatUtil();
		}
		return instance;
	}

	/**
	 * 以 Application 注册 MessageBroadcastReceiver，每个 Application 只注册一次。
	 */
	public static synchronized void registerSystemBroadcast() {
		// Compares by identity, so a second call with the same application does nothing, while a
		// new application instance gets its own registration.
		if (registeredOn != BPApplication.getInstance()) {
			BPApplication.getInstance().registerReceiver(MessageBroadcastReceiver.getInstance(),
					new IntentFilter(ACTION_MESSAGE));
			// Recorded only after registerReceiver returns, so a registration that throws leaves
			// it unset and the next call tries again.
			registeredOn = BPApplication.getInstance();
		}
	}

	/**
	 * 在后台下载离线期间的客服消息，存入聊天记录（personalchat）；有新消息时发出 personalChat 广播，挂件显示 new。
	 * 回复：{"result":0,"list":[{"fid","tid","nickname","time","msgtype","content",...}]}，每条的键同 BPDBUtil.saveChatMsgToDB。
	 */
	public void downLoadOfflineServiceChatMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userChat");
					params.put("operation", "getOfflineServiceMsg");
					params.put("macAddress", BPUserInfo.getInstance().getMacAddress());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					String result = BPChatHelper.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					JSONObject json = new JSONObject(result);
					// Any non-zero result ends the thread quietly, with nothing stored or
					// broadcast.
					if (json.getInt("result") != 0) {
						return;
					}
					JSONArray list = json.getJSONArray("list");
					ArrayList<HashMap<String, String>> msgList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						HashMap<String, String> msg = new HashMap<String, String>();
						// Copies every key of the item as a string, so each map holds whatever
						// fields the server sent rather than a fixed set.
						Iterator<String> keys = item.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							msg.put(key, item.getString(key));
						}
						msgList.add(msg);
					}
					// An empty list writes nothing and sends no broadcast, so the pendant's new
					// mark is not raised.
					if (msgList.isEmpty()) {
						return;
					}
					BPDBUtil.getInstance().saveOfflineChatMsgToDB(msgList);
					Context context = BPApplication.getInstance();
					Intent intent = new Intent(ACTION_MESSAGE);
					// Restricting the broadcast to this package keeps it from reaching other apps.
					intent.setPackage(context.getPackageName());
					intent.putExtra("systype", "personalChat");
					context.sendBroadcast(intent);
				} catch (Exception e) {
					// Network, JSON and database failures all end here and are only printed; the
					// caller never learns of them.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
