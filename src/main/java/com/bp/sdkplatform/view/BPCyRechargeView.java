package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.AuthResult;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.payplatform.PayResult;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MD5Utils;
import com.bp.sdkplatform.util.MResource;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class BPCyRechargeView extends LinearLayout {

	// Must be an Activity: closePayActivity, colse and several URL branches cast it to Activity
	// and call finish.
	private Context mContext = null;
	private View mView = null;
	// Created only by init once the network check passes, so it stays null if init returned early;
	// the WebViewClient null-checks it, but VerifyJob uses it directly.
	private DialogUtil mDialogUtil = null;
	
	// Copied from the global entry when the view is constructed; shouldOverrideUrlLoading and
	// VerifyJob.onPostExecute later update both this copy and the global value.
	private boolean isWechatPaying = BPPlatformEntry.getInstance().isWechatPaying();
	private String mWechatOrderId = BPPlatformEntry.getInstance().getWechatOrderId();

	/** 支付宝支付结果 */
	private static final int SDK_PAY_FLAG = 1;
	/** 授权 */
	private static final int SDK_AUTH_FLAG = 2;
	/** 支付订单没查到 */
	private static final int PAY_ORDER_ID_NOT_FOUND = 3;
	/** 微信支付结果验证 **/
	private static final int VERIFY_WECHAT_PAY = 4;
	/** 支付宝支付结果验证 **/
	private static final int VERIFY_ALIPAY_PAY = 5;
	
	/** 支付宝支付平台硬编码，不要进行改动 **/
	private static final String PMCID = "pmcId";
	
	/** 用户唯一标识 **/
	private String uid;
	/** 用户令牌 **/
	private String token;
	/** 用户mac地址 **/
	private String mac;
	private String gameid;
	/** 用户昵称 **/
	private String nickName;
	/** 渠道id **/
	private String channel_id;
	/** 支付平台ID **/
	private String pmcId;
	
	// "1" when init got isInGame true, otherwise "0"; in most result-URL branches "1" finishes the
	// Activity and anything else goes back with BPViewHelper.showPrevious.
	private String showdwj;

	// Taken from the recharge callback in init and receives every outcome code through sendMsg; it
	// stays null when init stopped early, and sendMsg then does nothing.
	private Handler mHandler;
	private BPOrderInfo mOrderInfo;
	private WebView mWebView;
	private Message msg;
	private static final String TAG = "ChargeView";

	private static final String CALL_PHONE = "tel:";
	
	//充值成功
	private static final String REC_SUCCESS_Url = "paySucc";
	//充值失败
	private static final String REC_FAIL_Url = "payFail";
	//微信支付返回
	private static final String WX_SUCCESS_String = "wxPaySucc";
	//充值中间界面假成功
	private static final String REC_FAKE_SUCCESS_URL = "://wapcashier.alipay.com/cashier/asyn_payment_result.htm";

	//微信支付返回ORDERID
	private static final String WX_ORDER_ID = "wx_return_url.php%3F";
	
	
	//兑换成功
	private static final String EXC_SUCCESS_Url = BPConstant.BP_PATH_PAY
			+ "action=exchange&method=exchangeSuccess";
	//兑换失败
	private static final String EXC_FAIL_Url = BPConstant.BP_PATH_PAY
			+ "action=exchange&method=exchangeFail";
	//支付服务器错误
	private static final String EXC_SERVER_ERROR = BPConstant.BP_PATH_PAY
			+ "action=exchange&method=throwErr";
	
	//返回游戏
	private static final String GO_BACK_Url = BPConstant.BP_PATH_PAY
			+ "action=webpay&method=goBackGame";
	/** 支付宝订单号 **/
	private String mAliPayOrderId;	

	private boolean isInGame;
	// The no-argument Handler binds to the Looper of the constructing thread, so the view must be
	// built on a thread with a Looper; VerifyJob is started from handleMessage, so it starts on
	// that thread.
	@SuppressLint("HandlerLeak")
	private Handler mAliPayHandler = new Handler() {
		@SuppressWarnings("unused")
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be a Map<String, String> of the Alipay SDK result; the cast is
			// unchecked and fails only when PayResult reads it.
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if ( TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// 验证支付宝支付结果
					verifyAliPayResult();
					
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付已取消", Toast.LENGTH_SHORT)
							.show();
					// The outer handler receives 4 (VERIFY_WECHAT_PAY) here, the same what that
					// sendCancleMsg sends.
					closePayActivity();
					sendMsg(VERIFY_WECHAT_PAY, null);
					
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					closePayActivity();
					// Any status other than the two above ends up as what 1 at the outer handler,
					// the same code the failure URLs send.
					sendMsg(SDK_PAY_FLAG, null);
				}
				break;
			}
			// Authorization results only show a toast; no field or outer message changes.
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult(
						(Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
				if (TextUtils.equals(resultStatus, "9000")
						&& TextUtils.equals(authResult.getResultCode(), "200")) {
					// 获取alipay_open_id，调支付时作为参数extern_token 的value
					// 传入，则支付账户为该授权账户
					Toast.makeText(
							mContext,
							"授权成功\n"
									+ String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
							.show();

				} else {
					// 其他状态值则为授权失败
					Toast.makeText(
							mContext,
							"授权失败"
									+ String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case PAY_ORDER_ID_NOT_FOUND: {
				BPToast.makeText(mContext, "未查询到支付订单号！");
				break;
			}
			// Each message creates a new VerifyJob because an AsyncTask instance can execute only
			// once.
			case VERIFY_WECHAT_PAY: {
				VerifyJob task = new VerifyJob();
				task.execute(mWechatOrderId);
				break;
			}
			case VERIFY_ALIPAY_PAY: {
				VerifyJob task = new VerifyJob();
				task.execute(mAliPayOrderId);
				break;
			}
			default:
				break;
			}
		};
	};
	

	private String mUrl = null;
	// Every URL passed to shouldOverrideUrlLoading, in order, kept for the life of the view;
	// checkUrl scans it.
	private ArrayList<String> urls = new ArrayList<String>();
	
	// Sent with the first loadUrl in initView; this header is not sent on the 4.4.3/4.4.4 path.
	Map extraHeaders = new HashMap();
	
	private boolean isFirstLoad = false;

	// The constructors only keep the context; nothing is usable until init is called.
	public BPCyRechargeView(Context context) {
		super(context);
		Log.d("joe", "BPCyRechargeView()---->>");
		mContext = context;
	}

	public BPCyRechargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BPCyRechargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public DialogUtil getmDialogUtil() {
		return mDialogUtil;
	}

	// If there is no network, or the recharge callback is missing, only a toast is shown and no
	// URL, handler or WebView is set up. Otherwise the order matters: initUserInfo fills uid,
	// token and channel_id for initUrl, and initUrl sets mUrl for initView to load.
	public void init(BPOrderInfo orderInfo, boolean isInGame) {
		if (!checkNetWorkStatus(mContext)) {
			Toast.makeText(
					mContext,
					mContext.getString(MResource.findString(mContext,
									"bp_cy_toast_net_unavailable")),
					Toast.LENGTH_SHORT).show();
		} else {
			extraHeaders.put("Referer",BPConstant.BP_PATH_PAY);
			mDialogUtil = new DialogUtil();
			mOrderInfo = orderInfo;
			this.isInGame = isInGame;
			showdwj = isInGame ? "1" : "0";
			BPRechargeCallBack rechargeCallBack = BPCallBackUtil.getInstance().getRechargeCallBack();
			if (rechargeCallBack == null) {
				Toast.makeText(
						mContext,
						mContext.getString(MResource.findString(mContext, "bp_cy_toast_please_refresh")), Toast.LENGTH_SHORT).show();
			} else {
				mHandler = BPCallBackUtil.getInstance().getRechargeCallBack().getHandler();
				initUserInfo();
				initUrl();
				initView();
			}
		}
	}
	
	private void initUserInfo() {
		BPUserInfo userInfo = BPUserInfo.getInstance();
		uid = userInfo.getUid();
		token = userInfo.getToken();
		mac = userInfo.getMacAddress();
		gameid = userInfo.getGameId();
		nickName = userInfo.getNickName();
		channel_id = userInfo.getChannelId();
	}

	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView() {

		// inflate with a root attaches the layout to this view and returns this view, so the
		// lookup below searches the inflated children.
		mView = LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_currency_recharge_view"),
				this);

		mWebView = (WebView) mView.findViewById(MResource.findViewId(mContext,
				"currency_recharge_webview"));

		WebSettings webSettings = mWebView.getSettings();
		
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density, for
		// example 320 dpi, keeps the MEDIUM default.
		int density = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		
		switch (density) {
	        case DisplayMetrics.DENSITY_LOW:
	        	zoomDensity = WebSettings.ZoomDensity.CLOSE;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	zoomDensity = WebSettings.ZoomDensity.FAR;
	            break;	        
		}
		
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setJavaScriptEnabled(true);
		// Every page load goes to the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//支持屏幕缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        
		mWebView.requestFocus();
		// The client is set before the first load so the page's first navigations already go
		// through BPPayWebViewClient.
		mWebView.setWebViewClient(new BPPayWebViewClient());
		
		//4.4.3系统问题兼容性代码
		if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
			Log.d("Joe", "os=4.4.3 || os=4.4.4");
			mWebView.loadDataWithBaseURL(BPConstant.BP_PATH_PAY, "<script>window.location.href=\"" + mUrl + "\";</script>", "text/html", "utf-8", null);
		}else{
			mWebView.loadUrl(mUrl, extraHeaders);
		}
		
		
	}

	// Orientation 2 (landscape) gives screen "0" and 1 (portrait) gives "1"; any other value keeps
	// "0".
	private void initUrl() {
		try {
			String screen = "0";
			// 判断横竖屏 landscape 为横屏，posrait为竖屏
			Configuration config = getResources().getConfiguration();
			if (config.orientation == 2) { // ORIENTATION_LANDSCAPE（横屏）
				screen = "0";
			} else if (config.orientation == 1) { // （竖屏）
				screen = "1";
			}
			
			int serverId = mOrderInfo.getServerId();

			// The query string follows HashMap iteration order, not the order of the put calls, so
			// parameter order in mUrl can vary.
			HashMap<String, String> params = new HashMap<String, String>();

			params.clear();
			params.put("action", "pay");
			params.put("operation", "paycenter");
			params.put("uid", uid);
			params.put("token", token);
			params.put("total", "" + mOrderInfo.getTotalNum());
			params.put("callback", mOrderInfo.getCallBackUrl());
			params.put("channelId", channel_id);
			params.put("device", "1");
			
			params.put("productId", mOrderInfo.getProductId());
			params.put("productName", mOrderInfo.getProductName());
			params.put("deviceId", BPUserInfo.getInstance().getMacAddress());
			params.put("gameOrderId", mOrderInfo.getGameOrderID());
			
			params.put("screen", ""+screen);
			params.put("serverId", "" + serverId);
			params.put("type", "1");
			
			params.put("quantity", "" + mOrderInfo.getQuantity());
			params.put("roleId", mOrderInfo.getRoleId());
			
			//版本号
			params.put("version", "3.3.0");
			
			params.put("attach", mOrderInfo.getAttach());
			params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
			
			//UrlEncode
			
			Set<Map.Entry<String, String>> entrys = params.entrySet();
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> entry : entrys) {
				String key = entry.getKey();
				String keyV = entry.getValue();
				// A null value or the text "null" in any letter case is sent as an empty value,
				// for example a missing roleId becomes "roleId=&".
				if(keyV == null || "null".equalsIgnoreCase(keyV)){
					keyV = "";
				}
				// Only values are URL-encoded, for example "a b" becomes "a+b"; keys are appended
				// as they are.
				String value = URLEncoder.encode(keyV, "UTF-8");
				builder.append(key).append("=").append(value).append("&");
			}
			String sign = MD5Utils.getSign(params);
			
			// The loop leaves a trailing "&", so sign is always the last parameter and the URL
			// does not end in "&".
			builder.append("sign").append("=").append(sign);
			
			mUrl = BPConstant.BP_PATH_PAY + builder.toString();
			Log.d("joe", "-----Pay Url: " + mUrl);
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mWebView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用于截取到参数字符串
	 * 
	 * @param strURL
	 * @return
	 */
	private static String TruncateUrlPage(String strURL) {
		// Returns the text between the first '?' and the next one, for example "p?x=1&y=2" gives
		// "x=1&y=2". A URL with no '?', or one that ends with '?', gives null because split drops
		// the empty trailing part.
		String strAllParam = null;
		String[] arrSplit = strURL.split("[?]");
		if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
			strAllParam = arrSplit[1];
		}
		return strAllParam;
	}

	/**
	 * 将获取到的参数放入Map集合中
	 * 
	 * @param URL
	 * @return
	 */
	public static Map<String, String> URLRequest(String URL) {
		// The map is empty when the URL has no query part, since splitUrlParams handles null.
		String strUrlParam = TruncateUrlPage(URL);
		Map<String, String> mapRequest = splitUrlParams(strUrlParam);
		return mapRequest;

	}

	/**
	 * 通过分割，将参数放入到Map集合
	 * 
	 * @param strUrlParam
	 * @return
	 */
	public static Map<String, String> splitUrlParams(String strUrlParam) {
		// Splits on '&' and then '=', keeping only the first two pieces: "pmcId=7&flag&a=b=c"
		// gives pmcId→"7", flag→"" and a→"b". Values are not URL-decoded, and a repeated key keeps
		// its last value.
		Map<String, String> mapRequest = new HashMap<String, String>();

		if (strUrlParam != null) {
			String[] arrSplit = strUrlParam.split("[&]");

			for (String strSplit : arrSplit) {
				String[] arrSplitEqual = strSplit.split("[=]");
				if (arrSplitEqual.length > 1) {

					mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
				} else {
					// Skips empty segments, such as the one produced by "&&".
					if (!"".equals(arrSplitEqual[0])) {

						mapRequest.put(arrSplitEqual[0], "");
					}
				}
			}
		}
		return mapRequest;
	}

	
	
	/**
	 * 解析得到中间封装的请求账单单号，用以在异步处理完成后由用户主动查询账单状态
	 * 
	 * @param bizContent
	 * @return
	 */
	public static String parseOrderNum(String bizContent) {

		// Returns "" for null input and null when the JSON cannot be parsed or has no
		// out_trade_no.
		if (bizContent == null) {
			return "";
		}
		String orderNum = null;

		try {
			JSONObject JSON = new JSONObject(bizContent);
			orderNum = JSON.getString("out_trade_no");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return orderNum;
	}

	
	/**
	 * 判断支付宝是否安装
	 * @param context
	 * @return
	 */
	public static boolean checkAliPayInstalled(Context context) {
		// True when any installed activity can handle the alipays scheme, not only the Alipay app.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		if(componentName != null){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
     * 判断微信是否安装
     * 
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package and returns true at the first whose name equals WeChat's
        // package name.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                	return true;
                }
            }
        }
        return false;
    }
    
    // Shared by every VerifyJob run of this view and never reset: it starts at 3 and drops by one
    // for each reply whose order_status is below 2.
    int wechatCheckCount = 3;
    // doInBackground runs the status query off the main thread; onPreExecute and onPostExecute run
    // on the thread that started it, and there they show and hide the dialog and act on the reply.
    public class VerifyJob extends AsyncTask<String, Void, String> {

    	@Override
    	protected String doInBackground(String... params) {
    		Log.d("joe", "count: " + wechatCheckCount);
    		
    		String result = BPCyRechargeView.this.HttpRequest(params[0]);
    		try {
    			// Holds the result for 2 seconds after the reply, so the loading dialog stays up
    			// at least that long.
    			Thread.sleep(2000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Needs mDialogUtil from init, so a verification can only start after a successful
    		// init.
    		mDialogUtil.showLoading(mContext,
    				mContext.getString(MResource. findString(mContext, "bp_cy_verify_pay_result")));
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		
    		
    		try {
    			// A failed request returns "", which fails to parse here; the catch then only
    			// hides the dialog, so no code is sent and the Activity stays open.
    			JSONObject jsonObject = new JSONObject(result);
    			int resultCode = jsonObject.getInt("result");
    			// Any reply that parses clears the WeChat-paying state, both here and globally,
    			// before the result code is checked.
    			isWechatPaying = false;
    			BPPlatformEntry.getInstance().setWechatPaying(false);//设置为非微信支付状态
    			BPPlatformEntry.getInstance().setWechatOrderId(null);
    			if (resultCode == 0) {
    				mDialogUtil.hideLoading();
    				// An order_status of 2 or more closes the page and sends what 0, the same code
    				// the success URLs send.
    				if (2 <= Integer.parseInt(jsonObject.getString("order_status"))) {
    					closePayActivity();
    					sendMsg(0, null);
    				} else {
    					// Worked count: starting at 3, the first unfinished reply leaves 2 and
    					// retries, the second leaves 1 and retries, and the third leaves 0, closes
    					// the page and sends 4. A retry does nothing when the network is down or
    					// mWechatOrderId is empty.
    					wechatCheckCount--;
    					if((wechatCheckCount)>0){
    						verifyWechatPayResult();
    					}else{
    						closePayActivity();
    						sendMsg(VERIFY_WECHAT_PAY, null);
    					}
    					
    				}
    			} else {
    				mDialogUtil.hideLoading();
    				// A non-zero result shows a toast through the handler and closes the page
    				// without sending an outcome code.
    				mAliPayHandler.sendEmptyMessage(PAY_ORDER_ID_NOT_FOUND);
    				//未查询到支付订单号，关闭
    				closePayActivity();
    			}
    		
    		} catch (JSONException e1) {
    			mDialogUtil.hideLoading();
    			e1.printStackTrace();
    		}
    	}
    }
	

    // Posts a message instead of starting the task directly, so VerifyJob starts on
    // mAliPayHandler's thread.
    public void verifyWechatPayResult(){
    	if(HttpUtil.checkNetWorkStatus(mContext)){
    		if((mWechatOrderId!=null)&&(!"".equals(mWechatOrderId))){
    			/** 启动微信支付线程验证支付结果 **/
        		mAliPayHandler.sendEmptyMessage(VERIFY_WECHAT_PAY);
    		}
    	}
    }
    
    /** 
	 * 完成支付宝支付结果验证发送数据
	 */
	private void verifyAliPayResult(){
		// Only checks the network; the order id is read when the VERIFY_ALIPAY_PAY message is
		// handled.
		if(HttpUtil.checkNetWorkStatus(mContext)){
			mAliPayHandler.sendEmptyMessage(VERIFY_ALIPAY_PAY);
		}
	}
	
	// Runs on VerifyJob's background thread. It posts action, operation, uid and token to the
	// status URL with the order id appended, and returns the response body, or "" after any
	// exception.
	private String HttpRequest(String orderId) {
		
		HashMap<String, String> params = new HashMap<String, String>();

		params.clear();
		params.put("action", "pay");
		params.put("operation", "queryOrderStatus");
		params.put("uid", BPUserInfo.getInstance().getUid());
		params.put("token", BPUserInfo.getInstance().getToken());
		String ret = "";
		
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
					BPConstant.BP_PATH_PAY_QUERY_ORDER_STATUS + orderId,
					params, null);
			InputStream inputStream = conn.getInputStream();
			ret = HttpUtil.read2String(inputStream).toString();
			
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		return ret;
	}

	private void parseOrderStatus(){
		
	}
	
	/**
	 * 关闭整个支付工作
	 */
	private void closePayActivity(){
		((Activity) mContext).finish();
		// finish only schedules the Activity's teardown, so the WebView can still be destroyed
		// here; any exception from destroy is printed and ignored.
		if(mWebView != null){
			try {
				mWebView.destroy();
				
			} catch (Exception e) {
				System.out.println("后台no kills");
			}
		}
	}


	// info becomes msg.obj; the last Message sent is kept in the msg field.
	private void sendMsg(int what, String info) {
		
		if(mHandler != null){
			msg = mHandler.obtainMessage(what, info);
			mHandler.sendMessage(msg);
		}
		
	}
	
	// True when any recorded URL contains the asynchronous-payment result page path; null entries
	// are skipped.
	public boolean checkUrl() {
		boolean isoutSucc = false;
		final int m = urls.size();
		for (int y = 0; y < m; y++) {
			String ReUrl = urls.get(y);
			if(ReUrl!=null){
				if (ReUrl.contains(REC_FAKE_SUCCESS_URL)) {
					isoutSucc = true;
					break;
				}
			}
		}
		return isoutSucc;
	}

	
	/**
	 * 关闭充值界面
	 */
	private void colse(){
		// In game it finishes the Activity; otherwise it returns to the previous view. Unlike
		// closePayActivity, it does not destroy the WebView.
		if(isInGame){
			((Activity) mContext).finish();
		}else{
			BPViewHelper.showPrevious(mContext);
		}
		
	}

	// Connected means an active network exists and reports isConnected; the verification paths use
	// HttpUtil.checkNetWorkStatus instead.
	private boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		return netinfo != null && netinfo.isConnected();
	}
	
	class BPPayWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with a string resource shown as HTML, with no base URL.
			String errorHtml = mContext
					.getString(MResource.findString(mContext,
							"bp_cy_toast_intro_net_error"));
			mWebView.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8",
					null);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Hides the dialog shown in onPageStarted; the null check covers page events that fire
			// before init creates mDialogUtil.
			if (mDialogUtil != null) {
				mDialogUtil.hideLoading();
			}
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			try {
				if (mDialogUtil != null){
					mDialogUtil.showLoading(mContext, mContext.getString(MResource.findString(mContext,"bp_cy_loading")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Built again for each navigation and sent only by the loadUrl at the end of this
			// method.
			Map<String, String> headers = new HashMap<String, String>();
			// Recorded before any branch returns, so checkUrl also sees URLs this method handles
			// itself.
			urls.add(url);
			Log.d("joe", url);
			
			// Example: "...?pmcId=5&x=1" stores "5"; if "pmcId" appears only outside the query
			// string, setPmcId receives null.
			if (url != null && url.contains("pmcId")) {
	                Map<String, String> mapRequest = URLRequest(url);
	                try {
	                	String pmcid = mapRequest.get(PMCID);
						Log.d("pmcId", "pmcid: " + pmcid);
	                	BPCyRechargeView.this.setPmcId(pmcid);
	                	mapRequest.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
	                
	                
			}
			
			if (url.contains("wx.tenpay.com")) {
				 headers.put("Referer",BPConstant.BP_PATH_PAY);
				// The order id is everything after "wx_return_url.php%3F" to the end, for example
				// "...wx_return_url.php%3Fabc123" gives "abc123". It is also stored globally, and
				// this branch then falls through to the final load.
				mWechatOrderId = url.substring(url.indexOf(WX_ORDER_ID) + WX_ORDER_ID.length(), url.length());
				BPPlatformEntry.getInstance().setWechatOrderId(mWechatOrderId);
				Log.d("Joe", "wechatpay orderId: " + mWechatOrderId);
				
			}else{
				if(!isFirstLoad){
					headers.put("Referer", BPConstant.BP_PATH_PAY);
					isFirstLoad = true;
				}else{
					headers.put("Referer", BPConstant.BP_PATH_PAY);
				}
				
				// In game this hides the dialog, finishes, destroys the WebView and sends 0;
				// otherwise it only goes back, with no code sent. Returning true keeps the WebView
				// from loading the URL.
				if (url != null && url.contains(REC_SUCCESS_Url)) {
					if("1".equals(showdwj)){
						mDialogUtil.hideLoading();
						((Activity) mContext).finish();
						if(mWebView != null){
							try {
								mWebView.destroy();
								
							} catch (Exception e) {
								System.out.println("后台no kills");
							}
						}
						sendMsg(0, null);
					}else{
						BPViewHelper.showPrevious(mContext);
					}
					
					return true;
				}else if (url != null && url.contains(REC_FAIL_Url)) {
					Log.d(TAG, "支付失败");
					if("1".equals(showdwj)){
						((Activity) mContext).finish();
						if(mWebView != null){
							try {
								mWebView.destroy();
							} catch (Exception e) {
								System.out.println("后台no kills");
							}
						}
						sendMsg(1, null);
					}else{
						BPViewHelper.showPrevious(mContext);
					}
					
					return true;
				}else if(url.contains("alipays://platformapi")){
					if("1".equals(showdwj)){
						/** 开始启动并切换到支付宝平台 **/
						if(checkAliPayInstalled(mContext)){
							Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							mContext.startActivity(intent);
						}else{
							Log.i("AliPay","未发现支付宝客户端");
							BPToast.makeText(mContext, "检测到您未安装支付宝客户端，即将跳转到支付宝网页版支付..");
						}
					}else{
						BPViewHelper.showPrevious(mContext);
					}
					return true;
				}else if(url.startsWith("weixin://wap/pay?")){
					if (isWeixinAvilible(mContext)) {
						isWechatPaying = true;
		    			BPPlatformEntry.getInstance().setWechatPaying(true);//设置为微信支付状态
		    			Log.d("joe", "start weixin pay, set iswechatPaying: " + isWechatPaying);
			            Intent intent = new Intent();
			            intent.setAction(Intent.ACTION_VIEW);
			            intent.setData(Uri.parse(url));
			            mContext.startActivity(intent);
			        }else{
			            Log.i("WXPay","未发现微信应用");
			            BPToast.makeText(mContext, "未发现微信应用");
			        }
					return true;
				}else if (url.contains(WX_ORDER_ID) && !isWechatPaying) {
					if("1".equals(showdwj)){
						mWechatOrderId = url.substring(url.indexOf(WX_ORDER_ID) + WX_ORDER_ID.length(), url.length());
						Log.d("Joe", "wechatpay orderId: " + mWechatOrderId);
					}else{
						BPViewHelper.showPrevious(mContext);
					}
					
				}else if (EXC_SUCCESS_Url.equals(url)) {
					sendMsg(0, null);
					if("1".equals(showdwj)){
						((Activity) mContext).finish();
						if(mWebView != null){
							try {
								mWebView.destroy();
								
							} catch (Exception e) {
								System.out.println("后台no kills");
							}
						}
					}else{
						BPViewHelper.showPrevious(mContext);
					}
					
					return true;
				}else if (EXC_FAIL_Url.equals(url)) {
					sendMsg(1, "");
					colse();
					return true;
				}else if (url != null && url.startsWith(EXC_SERVER_ERROR)) {
					sendMsg(1, "");
					colse();
					return true;
				}else if (GO_BACK_Url.equals(url)) {
					// Sends 0 if the recorded history passed through the asynchronous-payment
					// result page, otherwise 4, and then closes.
					if(checkUrl()){
						sendMsg(0, null);
					}else{
						sendMsg(VERIFY_WECHAT_PAY, null);
					}
					colse();
					return true;
				}else if (url != null && url.startsWith(CALL_PHONE)) {   
					/**
					 * 检测到拨打电话链接执行拨打电话事件
					 * url:tel:<Phone Number>
					 */
					String phoneNumber = url.replace("tel:", "");
					BPTradeUtils.getInstance().phoneCall(phoneNumber, mContext);
					return true;
				}
			}
			
			// Any other URL is loaded by the WebView itself without custom headers on these two
			// releases; elsewhere it is loaded here with the Referer header.
			if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
				return false;
			}else{
				view.loadUrl(url, headers);

			}
			return true;
		}
	}
	
	
	// Sends 0, the same what the success URLs send.
	public void sendSuccessMsg(){
		sendMsg(0, null);
	}
	
	// Sends 4 (VERIFY_WECHAT_PAY), the same what the Alipay cancel branch sends to the outer
	// handler.
	public void sendCancleMsg(){
		sendMsg(VERIFY_WECHAT_PAY, null);
	}
	
	// Set from the pmcId query value in shouldOverrideUrlLoading; it can be null.
	public void setPmcId(String pmcId){
		this.pmcId = pmcId;
	}
	
	public String getPmcId() {
		return pmcId;
	}

}
