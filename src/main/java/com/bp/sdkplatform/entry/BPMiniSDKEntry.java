/*
 * Exposes the SDK's public entry points through one lazily created instance whose state lives only
 * in static fields. Both initMiniSDK overloads resolve a channel id, copy the app's version name
 * and label into the shared BPUserInfo singleton, start operations reporting for that channel and
 * then start the background alarm service. initAccount runs chat, sensitive-word and statistics
 * setup before logging in with a third-party uid. Most other methods start SDK screens with a
 * new-task Intent or delegate to helper classes, and the getters read back whatever BPUserInfo
 * currently holds.
 */
package com.bp.sdkplatform.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.chat.BPChatUtil;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.download.BPAppMiniUpdateAsyncTask;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPMemoryUtil;
import com.bp.sdkplatform.util.BPRoleHelper;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPTongJi;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BpBindPhoneDialog;
import com.bp.sdkplatform.view.BpPhoneVerifyListener;

/**
 * Every field is static, so any instance, and any number of getInstance calls, sees the same
 * orientation and auto-start flag.
 */
public class BPMiniSDKEntry {
    public static final int BP_LANG_CHINESE = 0x1;
    public static final int BP_LANG_ENGLISH = 0x2;
    public static final int LOGOUT_BY_DEFAULT = 0x0;
    public static final int LOGOUT_BY_BP = 0x1;
    public static final int LOGIN_SUCCESSED = 0x0;
    public static final int LOGIN_FAIL = 0x1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0x0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0x1;
    public static final int SCREEN_ORIENTATION_AUTO = 0x2;
    /**
     * Kept locally as well as forwarded to BPPlatformEntry, so BPGetScreenOrientation returns the
     * last value set here (landscape until then), not one read from BPPlatformEntry.
     */
    private static int mScreenOrientation = BPMiniSDKEntry.SCREEN_ORIENTATION_LANDSCAPE;
    private static BPMiniSDKEntry mBPEnterPlatform = null;
    /**
     * Set only by BPFlagInitInLaunchActivity and stays false until that method has run.
     */
    private static boolean mIsAutoStart = false;

    public static BPMiniSDKEntry getInstance() {
        // Creates the instance on the first call and returns that same object on every later call.
        if (mBPEnterPlatform == null) {
            mBPEnterPlatform = new BPMiniSDKEntry();
        }
        return mBPEnterPlatform;
    }

    /**
     * 设置标记，表明本活动是启动sdk的活动
     *
     * @param act application入口活动
     */
    public void BPFlagInitInLaunchActivity(Activity act) {
        // getStringExtra returns null when the launching Intent has no "openType" extra; the
        // constant-first equals below then yields false instead of throwing.
        String name = act.getIntent().getStringExtra("openType");
        Log.e("bpsdk", "openType = " + name);
        mIsAutoStart = "bpsdk".equals(name);
    }

    public boolean BPIsAutoStart() {
        return mIsAutoStart;
    }

    /**
     * 应用启动时候的首次初始化函数中调用
     *
     * @param context
     */
    public void initMiniSDK(Context context, String channcelId) {
        // A null or empty channel id falls back to BPCommonUtil.initChannelId with the built-in
        // default; any other value is stored on BPUserInfo as given.
        if (BPCheck.isNullOrEmpty(channcelId)) {
            BPCommonUtil.initChannelId(context, "10002");
        } else {
            BPUserInfo.getInstance().setChannelId(channcelId);
        }
        // Any failure while reading package info is only printed, so game version and name keep
        // their previous BPUserInfo values and initialisation still goes on to start reporting and
        // the service.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            BPUserInfo.getInstance().setGameVersion(versionName);
            BPUserInfo.getInstance().setGameName(String.valueOf(info.applicationInfo.loadLabel(manager)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取设备的mac
        String mMacAddress = BPUserInfo.getInstance().getMacAddress();
        BPUserInfo.getInstance().setMacAddress(mMacAddress);

        // 运维初始化
        BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());
        // 开启后台服务
        BPActionService.startAlarmService(context);
    }


    /**
     * 使用默认渠道号初始化
     *
     * @param context
     */
    public void initMiniSDK(Context context) {
        // Always applies the default channel, whatever channel id BPUserInfo held before.
        BPCommonUtil.initChannelId(context, "10002");
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            BPUserInfo.getInstance().setGameVersion(versionName);
            BPUserInfo.getInstance().setGameName(String.valueOf(info.applicationInfo.loadLabel(manager)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mMacAddress = BPUserInfo.getInstance().getMacAddress();
        BPUserInfo.getInstance().setMacAddress(mMacAddress);

        // 运维初始化
        BPCommonUtil.openBigCommit(BPUserInfo.getInstance().getChannelId());
        // 开启后台服务
        BPActionService.startAlarmService(context);
    }

    /**
     * 基础初始化并使用第三方用户id登录
     *
     * @param thirdUid 第三方用户id
     * @param listener 初始化完成的回调
     */
    public void initAccount(final Context context, final String thirdUid, final BPSDKInitListener listener) {
        // basicInit runs first and returns before the login call; the outcome of the whole call is
        // delivered only through the listener handed to BPLoginUtil.miniSDKLogin.
        this.basicInit(context);
        BPLoginUtil.miniSDKLogin(context, thirdUid, listener);
    }

    /**
     * Triggers four independent setup calls in a fixed order and reports nothing back to the
     * caller.
     */
    private void basicInit(final Context context) {
        // 获取敏感词
        HttpUtil.getSentiveWordsFormServer();
        //注册系统接收消息广播
        BPChatUtil.registerSystemBroadcast();
        //获取离线客服消息
        BPChatUtil.getInstance().downLoadOfflineServiceChatMsg();
        //更新数据统计配置
        BPTongJi.updateRecords();

    }

    /**
     * 是否显示sdk切换游戏欢迎语板面
     *
     * @param showOrNot false表示不显示
     */
    public void setWhetherShowWelcomeInfo(boolean showOrNot) {
        PrefUtil.setPref("whetherShowWelcomeInfo", showOrNot);
    }

    /**
     * 设置SDK语言环境
     *
     * @param context
     * @param languageId
     */
    public void BPSetLanguage(Context context, int languageId) {
        BPPlatformEntry.getInstance().BPSetLanguage(context, languageId);
    }

    public void BPEnterPlatform(Context context) {
    }

    public void BPAccessAccountManager(Context context) {
        Intent intent = new Intent();
        // 弹出启动会员
        intent.setClass(context, BPPlatformActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an Activity,
        // such as an Application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id extra 3 is the only thing that distinguishes this launch of BPPlatformActivity
        // from the forum, message and nearby launches below.
        intent.putExtra("id", 3);
        context.startActivity(intent);
        // 设置动画
        BPCommonUtil.setActivityAnim(context);
    }

    /**
     * 调用角色创建接口
     *
     * @param roleInfo
     */
    public void BPCreateRole(Context context, BPRoleInfo roleInfo) {
        BPRoleHelper.createRole(roleInfo);
    }

    /**
     * 调用角色登陆接口
     *
     * @param roleInfo
     */
    public void BPRoleLogin(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLogin(roleInfo);
    }

    /**
     * 调用角色登出接口
     *
     * @param roleInfo
     */
    public void BPRoleLoginOut(BPRoleInfo roleInfo) {
        BPRoleHelper.roleLoginOut(roleInfo);
    }

    /**
     * 监听物理按键back，去除权限弹窗
     */
    public void BPBackPressed() {
        BPHttpAction.backPressed();
    }

    /**
     * 游戏调用充值功能
     *
     * @param context     游戏Activity上下文
     * @param orderInfo   订单信息
     * @param rechargeCal 充值回调
     */
    public void BPAccessPay(Context context, BPOrderInfo orderInfo, BPRechargeCallBack rechargeCal) {
        Intent l_Intent = new Intent(context, BPPayActivity.class);
        // putExtra compiles only because BPOrderInfo matches one of the Serializable or Parcelable
        // overloads, so the order travels to BPPayActivity inside the Intent.
        l_Intent.putExtra("orderInfo", orderInfo);
        l_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback object cannot go into the Intent, so it is placed in the shared
        // BPCallBackUtil before the pay screen starts.
        BPCallBackUtil.getInstance().setRechargeCallBack(rechargeCal);
        context.startActivity(l_Intent);
        BPCommonUtil.setActivityAnim(context);
    }

    /**
     * Maps type 1, 2 and 3 to id 26, 27 and 28; for example BPAccessStrategy passes 2, giving id
     * 27 and forum_type 2. Any other type adds no id extra but still adds forum_type.
     */
    private void BPAccessFornum(Context context, int type) {
        Intent intent = new Intent();
        // 弹出启动会员
        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (type) {
            case 1:
                intent.putExtra("id", 26);
                break;
            case 2:
                intent.putExtra("id", 27);
                break;
            case 3:
                intent.putExtra("id", 28);
                break;
        }
        intent.putExtra("forum_type", type);
        context.startActivity(intent);

    }

    public void BPAccessForum(Context context) {
        BPAccessFornum(context, 1);
    }

    public void BPAccessStrategy(Context context) {
        BPAccessFornum(context, 2);
    }

    public void BPAccessDynamic(Context context) {
        // Starts BPDynActivity with no extras and, unlike the account and pay screens, without
        // setActivityAnim.
        Intent intent = new Intent(context, BPDynActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void BPAccessMsg(Context context) {
        Intent intent = new Intent();
        // 弹出启动会员
        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", 29);
        context.startActivity(intent);
    }


    /**
     * 访问附近的人
     *
     * @param context
     */
    public void bpAccessNearbyPerson(Context context) {
        Intent intent = new Intent();
        // 弹出启动会员
        intent.setClass(context, BPPlatformActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", 14);
        context.startActivity(intent);
    }

    /**
     * 启动在线客服聊天
     *
     * @param context 当前Activity上下文
     */
    public void bpStartChat(Context context) {
        // With a null context the method returns here, before any Intent is built.
        if (context == null) {
            BPToast.makeText(context, "参数不能为NULL");
            return;
        }
        Intent intent = new Intent(context, TYChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enterFlag", "");
        context.startActivity(intent);
    }

    /**
     * 启动认证
     *
     * @param context
     * @param listener
     */
    public void bpVerifyPhone(Context context, BpPhoneVerifyListener listener) {
        // The dialog is shown immediately, and the verification outcome goes only to the supplied
        // listener.
        BpBindPhoneDialog dialog = new BpBindPhoneDialog(context, listener);
        dialog.show();
    }

    /**
     * 检测升级
     *
     * @param context activity上下文
     */
    public void bpCheckUpdate(Context context, final BPInitDidFinishListener initDidListener) {
        // An AsyncTask instance can be executed only once, so every call builds a new task;
        // initDidListener is handed to that task.
        BPAppMiniUpdateAsyncTask updateTask = new BPAppMiniUpdateAsyncTask(context, initDidListener);
        updateTask.execute();
    }

    /**
     * 启动内存清理
     *
     * @param context
     */
    public void BPReleaseMemory(Context context) {
        BPMemoryUtil.clearSystemMemory(context);
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public String BPGetUid() {
        // Returns whatever uid BPUserInfo currently holds, so the value depends on a login having
        // stored one.
        return BPUserInfo.getInstance().getUid();
    }

    public String BPGetNickName() {
        return BPUserInfo.getInstance().getNickName();
    }

    public String BPGetToken() {
        return BPUserInfo.getInstance().getToken();
    }

    /**
     * 返回用户详细信息接口
     *
     * @return BPUserInfo
     */
    public BPUserInfo BPGetUserInfo() {
        // Returns the shared singleton itself, so the caller sees later changes to it.
        return BPUserInfo.getInstance();
    }

    /**
     * 设置sdk界面的屏幕方向
     *
     * @param id 屏幕方向
     */
    public void BPSetScreenOrientation(int id) {
        mScreenOrientation = id;
        // The local copy is written first, and BPPlatformEntry then receives the same id.
        BPPlatformEntry.getInstance().BPSetScreenOrientation(id);
    }

    /**
     * 获取sdk界面的屏幕方向
     *
     * @return 屏幕方向
     */
    public int BPGetScreenOrientation() {
        return mScreenOrientation;
    }
    public void BPSetLog(boolean isOpen){
        // Log.DEBUG is a static flag, so this switch affects every Log call in the process.
        Log.DEBUG = isOpen;
    }
}
