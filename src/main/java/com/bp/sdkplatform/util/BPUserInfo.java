/*
 * Process-wide singleton holding the logged-in user's identity, session token, device and game
 * identifiers, location and profile. Every field is volatile, so a single read sees the latest
 * write from any thread, but groups of fields are not updated atomically. Most fields have plain
 * getters and setters. The package-private game and profile fields are also written directly by
 * same-package code such as BPUserHttpUtil.
 */
package com.bp.sdkplatform.util;

/**
 * 当前用户信息（单例），登录后由各登录流程填写，也交给游戏读取。
 */
public class BPUserInfo {

	private static BPUserInfo instance;

	private volatile String uid;
	private volatile String token;
	private volatile String userName;
	/**
	 * Starts as "" rather than null, as do IWYAcc, gameId and email, so getters return an empty
	 * string before anything is set.
	 */
	private volatile String phone = "";
	private volatile String createTime;
	private volatile String channelId;
	private volatile String gameVersion;
	private volatile String macAddress;
	private volatile String advertiseId;
	private volatile String gameIconUrl;
	private volatile String IWYAcc = "";
	private volatile String IWYPwd;
	private volatile String qqOpenId;
	private volatile String sinaUserId;
	private volatile String FBOpenId;
	private volatile String googleId;
	/**
	 * Package-private, with a getter but no setter in this class, so it changes only through
	 * direct field access.
	 */
	volatile String gameId = "";
	// 游戏名：SDK 初始化时取应用名
	volatile String gameName;
	volatile String clientId;
	volatile String city;
	/**
	 * latitude and longitude default to 0.0, which cannot be told apart from an unset position.
	 */
	volatile double latitude;
	volatile double longitude;
	// 以下资料由 BPUserHttpUtil.parseResult 填写
	volatile String nickName;
	volatile String sex;
	volatile String email = "";
	volatile String userPicUrl;
	private volatile int status;
	private volatile int registerType;
	private volatile int loginBy;
	private volatile boolean isLogin;
	private volatile boolean guest;
	private volatile boolean auth;

	/**
	 * Synchronized so that two threads cannot each create their own instance.
	 */
	public static synchronized BPUserInfo getInstance() {
		if (instance == null) {
			instance = new BPUserInfo();
		}
		return instance;
	}

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }

	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }

	public String getGameVersion() { return gameVersion; }
	public void setGameVersion(String gameVersion) { this.gameVersion = gameVersion; }

	/** 设备标识；未设置时取本机的设备 id。 */
	public String getMacAddress() {
		// Lazily filled: a null or empty value is replaced by UUIDFactory.id() and kept, so later
		// calls return the same id until setMacAddress changes it. Setting "" makes the next call
		// generate a new one.
		if (macAddress == null || "".equals(macAddress)) {
			macAddress = UUIDFactory.id();
		}
		return macAddress;
	}
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

	public String getAdvertiseId() { return advertiseId; }
	public void setAdvertiseId(String advertiseId) { this.advertiseId = advertiseId; }

	public String getGameIconUrl() { return gameIconUrl; }
	public void setGameIconUrl(String gameIconUrl) { this.gameIconUrl = gameIconUrl; }

	public String getIWYAcc() { return IWYAcc; }
	public void setIWYAcc(String acc) { this.IWYAcc = acc; }

	public String getIWYPwd() { return IWYPwd; }
	public void setIWYPwd(String pwd) { this.IWYPwd = pwd; }

	public void setQqOpenId(String qqOpenId) { this.qqOpenId = qqOpenId; }
	public void setSinaUserId(String sinaUserId) { this.sinaUserId = sinaUserId; }
	public void setFBOpenId(String FBOpenId) { this.FBOpenId = FBOpenId; }
	public void setGoogleId(String googleId) { this.googleId = googleId; }

	public String getGameId() { return gameId; }
	public String getGameName() { return gameName; }
	public void setGameName(String gameName) { this.gameName = gameName; }
	public String getClientId() { return clientId; }
	public String getCity() { return city; }
	public String getNickName() { return nickName; }
	public String getSex() { return sex; }
	public String getEmail() { return email; }
	public String getUserPicUrl() { return userPicUrl; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }

	/** 0、2 为游客；2、4、5 需提示绑定手机。 */
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public void setRegisterType(int registerType) { this.registerType = registerType; }

	/** 0 账号或游客，1 新浪，3 QQ/miniSDK，4 FB，5 微信，6 Google */
	public int getLoginBy() { return loginBy; }
	public void setLoginBy(int loginBy) { this.loginBy = loginBy; }

	/**
	 * isLogin, guest and auth are independent flags; setting one, or calling setStatus, does not
	 * update the others.
	 */
	public boolean isLogin() { return isLogin; }
	public void setIsLogin(boolean isLogin) { this.isLogin = isLogin; }

	public boolean isGuest() { return guest; }
	public void setGuest(boolean guest) { this.guest = guest; }

	public boolean isAuth() { return auth; }
	public void setAuth(boolean auth) { this.auth = auth; }
}
