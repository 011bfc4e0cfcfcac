/*
 * Sends the SDK's server requests (login, register, account changes, gift codes, role data,
 * config, social actions and app-switch reports) without blocking the caller. Each method builds a
 * map of string parameters from its arguments and from the BPUserInfo singleton, then posts it
 * through BPBasicHttp.sendMsgToServer on a worker thread. The raw response string goes back to the
 * caller's Handler as the obj of a message with a fixed what code, and most methods send a
 * separate empty message when an exception is thrown. BPUserInfo values such as uid and token are
 * read when the worker runs, not when the method is called. Some requests also carry an MD5 sign
 * built over several of the same fields.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.BPResult;

import java.util.HashMap;
import java.util.Map;

/**
 * DESC：访问cgi请求都集中在这里
 */
public class BPHttpAction {
	
	/**
	 * Username and password login; also sends the device id, channel and device type "1" taken
	 * from or alongside BPUserInfo.
	 */
	public static void normalLogin(final String userName,final String password,final Handler handler){
		// A new thread is started for each call, so two quick calls run in parallel and their
		// replies can reach the handler in either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("username", userName);
					params.put("password",password);
					// The device id is whatever BPUserInfo.getMacAddress returns when this thread
					// runs.
					params.put("deviceId", BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					// sendMsgToServer blocks this worker thread until the server answers or
					// throws; any exception skips the success message below.
					String result= BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					// obtainMessage plus sendToTarget queues the reply on the handler's own
					// thread, so the handler can touch UI that this worker thread must not.
					handler.obtainMessage(22,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// The same failure code 23 is used by the register and third-party login
					// methods below, so the handler cannot tell from the code alone which request
					// failed.
					handler.sendEmptyMessage(23);
				}
			}
		}).start();
	}
	
	
	/**
	 * 自动注册。
	 * @param handler
	 */
	public static void autoRegister(final Handler handler){
		
		// Registers without a username: the server gets only device id, channel and device type,
		// and its reply is delivered with code 27.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					// Prints the device id to standard output on every call.
					System.out.println("getMacAddress():"+BPUserInfo.getInstance().getMacAddress());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_FAST_ENTER, params);
		            handler.obtainMessage(27,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}
				                                      
			}
		}).start();
	}
	
	
	/**
	 * 手动注册。
	 * @param handler
	 */
	public static void manualRegister(final String userName,final String passwd,final String registerType,final String verification_code, final Handler handler) {
		// Explicit registration; success is code 28 and failure is code 23, as for login.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,String> params=new HashMap<String,String>();
					params.put("username", userName);
					params.put("password", passwd);
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("registerType",registerType);
					// The verification code is sent only when registerType is "3"; with any other
					// type it is left out even if given. A null registerType throws here, so the
					// caller gets code 23 and no request is made.
					if(registerType.equals("3")){
						params.put("vcode",verification_code);
					}
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_REGISTER, params);
					handler.obtainMessage(28, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}
			}
		}).start();
	}
	/**
	 * 游客转普通用户
	 */
	public static void gusetTONormal(final String vcode,final String username,final String password,final String registerType,final Handler handler){
		// Turns the current guest session, identified by the stored uid and token, into a named
		// account; success is 39 and failure is 40.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token",BPUserInfo.getInstance().getToken());
					params.put("username", username);
					// Without braces this if guards only the vcode line, so type and password are
					// always sent and vcode only when registerType is "1".
					if(registerType.equals("1"))
					params.put("vcode", vcode);
					// The register type goes to the server under the key "type", not
					// "registerType" as in the other register calls.
					params.put("type", registerType);
					params.put("password", password);
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_GUEST_ENROLL, params);
					handler.obtainMessage(39,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(40);
				}
			}
		}).start();		
	}
	
	/**
	 * 私有API接口：接口为新浪授权登录
	 */
	public static void sinaLogin(Context context, final String userSinaId, final String sinaNickName, final Handler handler) {
		
		// All five third-party logins post to the same path and differ only in registerType and
		// the what code; this one sends registerType "6" and replies with 20. The context and
		// nickname arguments are not sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					// The provider's user id is sent as openId; the server tells the providers
					// apart by registerType alone.
					params.put("openId", userSinaId);
					params.put("registerType","6");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_THIRD_LOGIN, params);
					handler.obtainMessage(20,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}

			}
		}).start();
	}
	
	/**
	 * 私有API接口：接口为腾讯授权登录
	 * */
	public static void qqLogin(Context context, final String qqSdkId,
			final String qqNickName, final Handler handler) {

		// Same request as sinaLogin with registerType "5"; the reply comes back as code 21.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("openId", qqSdkId);
					params.put("registerType","5");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_THIRD_LOGIN, params);
					handler.obtainMessage(21,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}
			}
		}).start();
	}
	
	/**
	 * 私有API接口：接口为FaceBook授权登录
	 * */
	public static void fbLogin(Context context, final String fbId,
			final String fbNickName, final Handler handler) {

		// Same request with registerType "8"; the reply comes back as code 44.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("openId", fbId);
					params.put("registerType","8");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_THIRD_LOGIN, params);
					handler.obtainMessage(44,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}

			}
		}).start();
	}
	/**
	 * 私有API接口：接口为谷歌授权登录
	 * */
	public static void googleLogin(Context context, final String openId, final Handler handler) {

		// Same request with registerType "9"; the reply comes back as code 48.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("openId", openId);
					params.put("registerType","9");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_THIRD_LOGIN, params);
					handler.obtainMessage(48,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}

			}
		}).start();
	}

	/**
	 * 私有API接口：接口为微信授权登录
	 * */
	public static void wxLogin(Context context, final String wxOpenId,
			final String wxNickName, final Handler handler) {

		// Same request with registerType "7"; the reply comes back as code 45.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("openId", wxOpenId);
					params.put("registerType","7");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("deviceId",BPUserInfo.getInstance().getMacAddress());
					params.put("deviceType","1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_THIRD_LOGIN, params);
					handler.obtainMessage(45,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}

			}
		}).start();
	}
	
	
	
	/**
	 * 更改账号
	 */
	public static void updateUserName(final String oldUserName,final String newUserName,final Handler handler) {
		// Sends old and new usernames together with the stored uid and token; success is code 24
		// and failure is code 25.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token",BPUserInfo.getInstance().getToken());
					params.put("oldUsername",oldUserName);
					params.put("newUsername",newUserName);
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					handler.obtainMessage(24,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(25);
				}
			}
		}).start();
	}
	
	/**
	 * 更改密码
	 */
	public static void updatePasswd(final String oldPassword,final String uid,final String newPassword,final String newPasswordAgain,final Handler handler) {
		// Password change; the uid comes from the caller rather than BPUserInfo, while the token
		// is still read from BPUserInfo.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", uid);
					params.put("token",BPUserInfo.getInstance().getToken());
					params.put("password",oldPassword);
					params.put("newPassword",newPassword);
					// Both copies of the new password are sent as given; this method does not
					// compare them.
					params.put("newPassword2",newPasswordAgain);
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_CHANGE_PASSWORD, params);
					handler.obtainMessage(26,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(25);
				}
			}
		}).start();
	}
	
	
	/**
	 * 礼包列表
	 */
	public static void getGiftCodeInfo(final Handler handler) {
		// Gift code list for the stored uid and token; this call and useGiftCode send the channel
		// under "channel_id" instead of "channelId".
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token",BPUserInfo.getInstance().getToken());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_GIFTCODE_LIST, params);
					// The full response is printed to standard output before it is handed to the
					// handler.
					System.out.println("===getGiftCode === result=" + result);
					handler.obtainMessage(44, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(46);
				}
			}
		}).start();
	}
	/**
	 * 礼品领取
	 */
	public static void useGiftCode(final Handler handler,final String codeId) {
		// Claims one gift code by its id; success is code 45 and failure is code 47.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token",BPUserInfo.getInstance().getToken());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("id",codeId);
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APPLY_GIFTCODE, params);
					System.out.println("===useGiftCode === result=" + result);
					handler.obtainMessage(45, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(47);
				}
			}
		}).start();
	}
	
	/**************************************************************************
            以下部分为发表动态相关
    ***************************************************************************/
	
	/**
	 * 发表动态
	 */
	public static void updateContent(final String content, final Handler handler) {
		// Posts a text update tagged with the stored coordinates, city, client id and game id; the
		// server picks the operation from the action and operation fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("action", "userDynamic");
					params.put("operation", "postedDynamic");
					params.put("uid", BPUserInfo.getInstance().getUid());
			        params.put("content", content);
			        // Prefixing with an empty string turns each coordinate value into text,
			        // whatever type the getter returns.
			        params.put("locationlng",""+BPUserInfo.getInstance().getLongitude());
			        params.put("locationlat", ""+BPUserInfo.getInstance().getLatitude());
			        params.put("location",BPUserInfo.getInstance().getCity());
			        params.put("type","0");
			        params.put("cmsmid",BPUserInfo.getInstance().getClientId());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					handler.obtainMessage(29,result).sendToTarget();
				} catch (Exception e) {
					// Unlike most methods here, failure is not printed; the handler only gets the
					// empty code 25 message.
					handler.sendEmptyMessage(25);
				}


			}
		}).start();
	}
	
	
	/**************************************************************************
    以下部分为角色相关
***************************************************************************/
	
	/**
	 * 角色信息
	 */
	public static void uploadRoleInfo(final String serverId, final String serverName, final String roleId, final String roleName, final String roleLevel,
									  final String balance, final String partyName, final String vipLevel, final String ctime, final String mtime) {
		// Reports role details without a handler: the caller gets no reply, and the result or any
		// exception is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("server_id", serverId);
					params.put("server_name", serverName);
                    params.put("role_id", roleId);
					params.put("role_name", roleName);
                    params.put("role_level", roleLevel);
					params.put("balance", balance);
                    params.put("party_name", partyName);
                    params.put("vip_level", vipLevel);
                    params.put("ctime", ctime);
					params.put("mtime", mtime);
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_UPLOAD_ROLE_INFO, params);
					// The response is written to the debug log under the tag "joe".
					Log.d("joe", "===upload UserInfo === result=" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 角色信息
	 */
	public static void updateUserInfo(final BPRoleInfo roleInfo, final boolean isCreatRole,final Handler handler) {
		// Creates or updates a role record; the flag decides which operation is sent and which
		// extra fields go with it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();

					// A new role sends only "addRole"; an update also sends the fixed
					// is_change_icon "0" plus the role's money and level.
					if(isCreatRole){
						params.put("operation","addRole");
					}else{
						params.put("operation","updateRole");
						params.put("is_change_icon","0");
						params.put("role_money",""+roleInfo.getRole_money());
						params.put("role_level", ""+roleInfo.getRole_level());
					}

                    // The fields from here on are sent in both the create and the update case,
                    // including game id under both "game_id" and "gameId".
                    params.put("action", "game");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
                    params.put("roleid", ""+roleInfo.getRoleId());
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("server_id", ""+roleInfo.getServerId());
                    params.put("name", roleInfo.getRoleName());
					
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("cmsmid", BPUserInfo.getInstance().getClientId());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					handler.obtainMessage(30,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(25);
				}
			}
		}).start();
	}
	
	/**
	 * 获取配置文件(获取登录方式配置、合作方参数、礼包、论坛等配置)。
	 */
	public static void getSysConfig(final Handler handler) {
		// Fetches channel configuration from the base server URL with only action, operation and
		// channel id; success is code 31 and failure is code 42.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("action","channel");
					params.put("operation", "getChannelInfo");
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					String result=BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					handler.obtainMessage(31,result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(42);
				}
			}
		}).start();
	}
	
	
	/**
	 * 获取代金券的详情
	 */
	public static void getVoucherDetail(final Handler handler) {
		// Voucher list for the stored uid and token; success is code 43.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The parameters are built outside the try, so an exception while reading
				// BPUserInfo here ends the thread without reaching the catch.
				HashMap<String,String> params=new HashMap<String,String>();
				params.put("uid", BPUserInfo.getInstance().getUid());
				params.put("channel_id",BPUserInfo.getInstance().getChannelId());
				params.put("token", BPUserInfo.getInstance().getToken());
				// On failure the exception is only printed and the handler gets no message.
				try {
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_GET_VOUCHER_LIST,params);
					handler.obtainMessage(43, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * 获取充值记录的情况。 
	 * @param handler
	 */
	public static void getPurshaseRecord(final Handler handler) {
		// Purchase records are asked for in one page: perPage 40 with pageNum 1 gives at most the
		// first 40 records.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("perPage","40");
					params.put("pageNum", "1");
					String result=BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					handler.obtainMessage(42, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * 注销
	 */
	public static void logout(final Handler handler) {
		// Ends the session on the server using the stored uid and token; the handler is optional.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("uid",BPUserInfo.getInstance().getUid());
					params.put("token",BPUserInfo.getInstance().getToken());
					String result=BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGOUT, params);
					// A null handler is allowed: the request is still sent and the reply is
					// dropped.
					if (handler!= null) {
						handler.obtainMessage(32, result)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 上报按下Home键（进入和离开时间）
	 */
	public static void onHome(final String enterTime) {
		// Reports that the app went to the background, queued on BPThreadPool instead of a new
		// thread; no handler is involved.
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
					String uid = BPUserInfo.getInstance().getUid();
					// A missing or empty uid is sent as "0", so the report is made even before
					// login.
					if (uid == null || "".equals(uid))
						uid = "0";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "pressHome");
					params.put("uid", uid);
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("platform","2");
					params.put("macAddress", BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					params.put("inTime", enterTime);
					// The leave time is the current time in whole seconds; for example, 12345678
					// ms becomes "12345". inTime is passed through as the caller gives it.
					params.put("outTime", (System.currentTimeMillis()/1000)+"");

					String result = BPBasicHttp.sendMsgToServer(
							BPConstant.BP_PATH_LOGIN, params);
					
					System.err.println(result);
					Log.e("bptime", "--------------onHome----result--------:: "+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Reads the recorded enter time, falls back to "0" when none is stored, clears the records and
	 * then queues the background report.
	 */
	public static void backPressed() {
		String enterTime = BPTongJi.getEnterTime();
		if (enterTime == null) {
			enterTime = "0";
		}
		// The enter time is read before clearRecords is called, so the value passed to onHome is
		// the one stored before the clear.
		BPTongJi.clearRecords();
		onHome(enterTime);
	}
	/**
	 * Reports that the app came back to the foreground through BPThreadPool, with the same device
	 * and game fields as onHome but no times.
	 */
	public static void backToApp() {
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
					String uid = BPUserInfo.getInstance().getUid();
					// Unlike onHome, a missing or empty uid stops the report entirely instead of
					// sending "0".
					if (uid == null || "".equals(uid))
						return;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "backToApp");
					params.put("uid", uid);
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("platform","2");
					params.put("macAddress", BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());

					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					System.err.println(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 第三方账号自动登录
	 * 
	 */
	public static void miniSDKLogin(final Handler handler,final String thirdUid) {
		// Logs in with a third-party uid; success is code 33, and any exception gives code 8. The
		// handler may be null, and then nothing is delivered.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "thirdLogin");
					String channelId = BPUserInfo.getInstance().getChannelId();
					params.put("channelId", channelId);
					params.put("thirdUid", thirdUid);
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String mac = BPUserInfo.getInstance().getMacAddress();
					params.put("mac", mac);
					String deviceType = "1";
					params.put("deviceType", deviceType);
					// The sign is the MD5 of channel, uid, mac and device type joined by "@" and
					// wrapped in fixed markers; for example, channel "c1", uid "u9", mac "m" and
					// type "1" hash the text "!@#c1@u9@m@1#@!". Changing any of these fields means
					// the sign must be rebuilt in the same order.
					params.put("sign", MD5Utils.toMD5("!@#" + channelId + "@"+ thirdUid + "@" + mac + "@" + deviceType + "#@!"));

					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_LOGIN, params);
					if (handler != null) {
						handler.obtainMessage(33, result).sendToTarget();
					}
				} catch (Exception e) {
					// The null check is needed here too, because this path runs when the request
					// failed, and it is what gives code 8 to the caller.
					if (handler != null) {
						handler.sendEmptyMessage(8);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * 获取相关游戏的动态 0 || 1
	 */

	public static void getDynamic(final String type,final String dynamicId,final Handler handler) {
		// Fetches game posts by type and post id; success is code 34 and failure is code 8.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userDynamic");
					params.put("operation", "getGameTopicGroupDynamic");
					String mac = BPUserInfo.getInstance().getMacAddress();
					params.put("macAddress", mac);
					String gameId = BPUserInfo.getInstance().getGameId();
					params.put("gameId",gameId);
					params.put("type",type);
					params.put("dynamicId",dynamicId);
					
					
					// The sign hashes mac, game id, type and post id, each followed by ";",
					// including the last; for example, "m", "g", "0" and "15" hash "m;g;0;15;".
					String sign = MD5Utils.toMD5(mac+";"+gameId+";"+type+";"+dynamicId+";");
					params.put("sign", sign);
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					if (handler != null) {
						handler.obtainMessage(34, result).sendToTarget();
					}
				} catch (Exception e) {
					if (handler != null) {
						handler.sendEmptyMessage(8);
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * 获取关注列表 
	 * 
	 */
	public static void getRelation(final Handler handler) {
		// Fetches the user's relation list with fixed paging: type "2", from index 0, at most 200
		// rows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userRelation");
					params.put("operation", "getUserRelationList");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("type", "2");
					params.put("uptime", "0");
					params.put("start", "0");
					params.put("rows", "200");

					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					if (handler != null) {
						handler.obtainMessage(35, result).sendToTarget();
					}
				} catch (Exception e) {
					if (handler != null) {
						handler.sendEmptyMessage(8);
					}
				}
			}
		}).start();
	}
	/**
	 * 添加关注
	 * 
	 */
	public static void addAttention(final String rid,final Handler handler) {
		// Follows the user with the given rid; this call, praiseDyn and getLoginAd send code 8 on
		// failure without a null check on the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userRelation");
					params.put("operation", "attentionUser");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("rid", rid);
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					// The reply is wrapped together with the rid so the handler can tell which
					// user each answer belongs to when several follow calls are in flight.
					BPResult fResult = new BPResult();
					fResult.setResult(result);
					fResult.setRid(rid);
					handler.obtainMessage(36, fResult).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
	/**
	 * 点赞动态
	 * 
	 */
	public static void praiseDyn(final String dynamicId,final Handler handler) {
		// Likes a post for the stored user; success is code 37.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userDynamic");
					params.put("operation", "praise");
					String uid = BPUserInfo.getInstance().getUid();
					String token = BPUserInfo.getInstance().getToken();
					
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("dynamicId", dynamicId);
					params.put("token", token);
					// The sign hashes uid, token and post id, each followed by ";". The uid and
					// token are read once for the sign, while the uid parameter reads BPUserInfo
					// again.
					params.put("sign", MD5Utils.toMD5(uid+";"+token+";"+dynamicId+";"));
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					handler.obtainMessage(37, result).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
	/**
	 * 获取登录广告
	 * 
	 */
	public static void getLoginAd(final Handler handler) {
		// Asks for the login ad for this device and channel, sending a fixed version string;
		// success is code 38.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "ad");
					params.put("operation", "getLoginAdInfo");
					String mac = BPUserInfo.getInstance().getMacAddress();
					String channelId = BPUserInfo.getInstance().getChannelId();
					String version = "3.3.0";
					
					params.put("macAddress", mac);
					params.put("channelId", channelId);
					params.put("version", version);
					// The sign order is channel, version, mac, each followed by ";", which differs
					// from the order the fields are put into the map.
					params.put("sign", MD5Utils.toMD5(channelId+";"+version+";"+mac+";"));
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.SDK_SERVER_URL, params);
					// If this call throws, for example because the handler is null, the catch
					// below sends code 8 through the same handler.
					handler.obtainMessage(38, result).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
}
