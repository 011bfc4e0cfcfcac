/*
 * Reports a game role's lifecycle to the SDK server: creation, login and logout each queue a task
 * on BPThreadPool and return at once. Each task builds a string map from the current BPUserInfo
 * session, the BPRoleInfo passed in and BPDeviceInfo, then sends it to
 * BPConstant.BP_PATH_APP_CONTENT with an "operation" naming the event and prints the reply.
 * roleLogin stores the server's "time" in PrefUtil under the role id, and roleLoginOut sends that
 * stored value back as login_time, which ties a logout to the last stored login of the same role.
 * Errors are only printed; callers get no result.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.constant.BPConstant;

import java.util.HashMap;

import org.json.JSONObject;

public class BPRoleHelper {

	@SuppressWarnings("unused")
	public static void createRole(final BPRoleInfo roleInfo) {
		// roleInfo is read inside the task on a pool thread, not at call time, so changes made to
		// it after this call returns can still reach the request.
		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> parames = new HashMap<String, String>();
					parames.put("action", "game");
					parames.put("operation", "addRole");
					parames.put("game_id", BPUserInfo.getInstance().getGameId());
					// Concatenating with "" turns the id into text, so a null id is sent as the
					// string "null" rather than left out.
					parames.put("role_id", "" + roleInfo.getRoleId());
					parames.put("uid", BPUserInfo.getInstance().getUid());
					parames.put("token", BPUserInfo.getInstance().getToken());
					parames.put("server_id", "" + roleInfo.getServerId());
					parames.put("name", roleInfo.getRoleName());
					parames.put("role_icon", roleInfo.getRoleIcon());
					parames.put("mac", BPUserInfo.getInstance().getMacAddress());
					parames.put("channel_id", BPUserInfo.getInstance().getChannelId());
					parames.put("version", roleInfo.getGameVersion());
					parames.put("device", BPDeviceInfo.getBrand());
					parames.put("deviceOS", "2");
					parames.put("OSVersion", BPDeviceInfo.getSystemVersion());
					parames.put("sex", roleInfo.getRoleSex());
					parames.put("career", roleInfo.getCareerId());
					parames.put("vip", roleInfo.getVipValue());
					parames.put("experience", roleInfo.getExperience());
					parames.put("role_level", "" + roleInfo.getRole_level());
					parames.put("role_money", "" + roleInfo.getRole_money());
					parames.put("coin", roleInfo.getCoin());
					parames.put("payment", roleInfo.getPayment());
					
					// The reply is only printed and logged; nothing from it is parsed or stored
					// for a created role.
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, parames);
					System.err.println(result);
					Log.d("bpsdk", "createRole: "+result);
				} catch (Exception e) {
					// Any failure, a failed request included, is printed on the pool thread and
					// goes no further, so the caller is never told the role was not recorded.
					e.printStackTrace();
				}
			}
		});


	}



	public static void roleLogin(final BPRoleInfo roleInfo) {

		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {

				try {
					HashMap<String, String> parames = new HashMap<String, String>();
					parames.put("action", "game");
					parames.put("operation", "updateRole");
					parames.put("game_id", BPUserInfo.getInstance().getGameId());
					// Read once so the same value is both sent as role_id and used as the PrefUtil
					// key below.
					String roleId = roleInfo.getRoleId();
					parames.put("role_id", "" + roleId);
					parames.put("uid", BPUserInfo.getInstance().getUid());
					parames.put("token", BPUserInfo.getInstance().getToken());
					parames.put("server_id", ""+roleInfo.getServerId());
					parames.put("name", roleInfo.getRoleName());
					// Among the three requests, only this update sends is_change_icon and
					// last_play_time.
					parames.put("is_change_icon", roleInfo.getIsChangeIcon());
					parames.put("role_icon", roleInfo.getRoleIcon());
					parames.put("role_money", ""+roleInfo.getRole_money());
					parames.put("role_level", ""+roleInfo.getRole_level());
					parames.put("last_play_time", roleInfo.getLastPlayTime());
					parames.put("mac", BPUserInfo.getInstance().getMacAddress());
					parames.put("channel_id", BPUserInfo.getInstance().getChannelId());
					parames.put("version", roleInfo.getGameVersion());
					parames.put("device", BPDeviceInfo.getBrand());
					parames.put("deviceOS", "2");
					parames.put("OSVersion", BPDeviceInfo.getSystemVersion());
					parames.put("sex", roleInfo.getRoleSex());
					parames.put("career", roleInfo.getCareerId());
					parames.put("vip", roleInfo.getVipValue());
					parames.put("experience", roleInfo.getExperience());
					parames.put("coin", roleInfo.getCoin());
					parames.put("payment", roleInfo.getPayment());

					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, parames);
					System.err.println(result);
					JSONObject jsonObject = new JSONObject(result);
					// isNull is true both for a missing key and for JSON null; then "0" is stored,
					// so no time of an earlier login is kept. A reply that is not JSON throws on
					// the line above, stores nothing, and skips the log.
					if(!jsonObject.isNull("time")){
						String time = jsonObject.getString("time");
						// Keyed by role id, so each role keeps its own login time for roleLoginOut
						// to read back.
						PrefUtil.setPref(roleId, time);
					} else {
						PrefUtil.setPref(roleId, "0");
					}
					Log.d("bpsdk", "roleLogin: "+result);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

	public static void roleLoginOut(final BPRoleInfo roleInfo) {

		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {


				try {
					HashMap<String, String> parames = new HashMap<String, String>();
					parames.put("action", "game");
					parames.put("operation", "roleLogout");
					parames.put("game_id", BPUserInfo.getInstance().getGameId());
					String roleId = roleInfo.getRoleId();
					parames.put("role_id", "" + roleId);
					parames.put("uid", BPUserInfo.getInstance().getUid());
					parames.put("token", BPUserInfo.getInstance().getToken());
					parames.put("server_id", ""+roleInfo.getServerId());
					parames.put("name", roleInfo.getRoleName());
					parames.put("mac", BPUserInfo.getInstance().getMacAddress());
					parames.put("channel_id", BPUserInfo.getInstance().getChannelId());
					parames.put("version", roleInfo.getGameVersion());
					parames.put("device", BPDeviceInfo.getBrand());
					parames.put("deviceOS", "2");
					parames.put("OSVersion", BPDeviceInfo.getSystemVersion());
					parames.put("sex", roleInfo.getRoleSex());
					parames.put("career", roleInfo.getCareerId());
					parames.put("vip", roleInfo.getVipValue());
					parames.put("experience", roleInfo.getExperience());
					parames.put("role_level", ""+roleInfo.getRole_level());
					parames.put("role_money", ""+roleInfo.getRole_money());
					parames.put("coin", roleInfo.getCoin());
					parames.put("payment", roleInfo.getPayment());
					// Gets whatever roleLogin last stored for this id, either the server's time or
					// "0", and "0" if nothing was ever stored. A roleLogin whose reply did not
					// parse leaves the earlier stored value in place, and that older time is sent.
					String roleLoginTime = PrefUtil.getPref(roleId, "0");
					parames.put("login_time", roleLoginTime);
					
					// As with createRole, the reply is only printed and logged, and the stored
					// time is left as it is.
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, parames);
					System.err.println(result);
					Log.d("bpsdk", "roleLoginOut: "+result);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});


	}
}
