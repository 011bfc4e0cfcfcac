/*
 * Builds the account management screen as a RelativeLayout that inflates one shared layout and
 * fills it from the BPUserInfo singleton. The single-argument constructor picks the guest or the
 * regular setup from BPUserInfo's guest flag, while the two constructors that take attributes
 * always run the regular setup. The regular setup wires each row to a BPViewHelper screen switch,
 * opens the charge record activity, and masks the bound phone and email before showing them. When
 * BPPasswordBindMailView's static isFixedMail flag is set, it asks BPUserHttpUtil for user info,
 * and mHandler takes the reply on the main thread to redraw the email row. Both setups send logout
 * through a confirmation dialog.
 */
package com.bp.sdkplatform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserHttpUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.account.BPPrivateFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面名称：账户管理主界面
 * 界面作用：账户管理主界面
 */
public class BPAccManagerView extends RelativeLayout {

    private static final String TAG = "BPACCMANGERVIEW";
    /**
     * Directory for the stored head image; initHeadImage appends the user name and ".jpg", so user
     * "abc" maps to headPath + "abc.jpg".
     */
    private static String headPath = "/sdcard/BPSDK/"; //头像路径

    /**
     * Bound to the main looper so the reply to BPUserHttpUtil.requestUserInfo, posted with what
     * code 1, may touch the views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is expected to carry the JSON reply; its toString text is what gets
                    // parsed.
                    String rst = msg.obj.toString();
                    try {
                        // Only a "result" of "0" counts as success; any other value leaves the
                        // email row and isFixedMail unchanged, and a reply that is not JSON or
                        // lacks the key ends in the JSONException branch.
                        if (new JSONObject(rst).getString("result").equals("0")) {
                            // Clearing the static flag on success keeps a later init from sending
                            // the same request again.
                            BPPasswordBindMailView.isFixedMail = false;
                            // Parsing runs before initEmail because initEmail reads the email from
                            // BPUserInfo.
                            BPUserHttpUtil.parseResult(rst);
                            initEmail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private Context mContext;
    private RelativeLayout mView;
    private ImageView mTitleLeftBtn;
    private TextView mTitleText;
    private RelativeLayout mUserProfileLayout;
    private ImageView mUserIcon;
    private ImageView mUserSex;
    private TextView mUserNickname;
    private TextView mUserName;
    private RelativeLayout mModifyPwdLayout;
    private RelativeLayout mBindPhoneLayout;
    private RelativeLayout mBindEmailLayout;
    private RelativeLayout mChargeRecord;
    private RelativeLayout mAppVersion;
    private RelativeLayout mLogoutLayout;
    private TextView mPhoneBinding;
    private TextView mEmailBinding;

    private TextView mAppVersionCode;
    private RelativeLayout mGuestToFormal;

    //游客头像的显示配置
    private DisplayImageOptions defaultUserIcon;
    //当前用户的本地头像
    private Bitmap head;

    /**
     * 默认构造函数
     *
     * @param context   上下文参数,一般使用当前Activity对象
     * @param attrs
     * @param defStyles
     */
    public BPAccManagerView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        mContext = context;
        // Unlike the single-argument constructor, this path ignores the guest flag and always runs
        // init.
        init();
    }

    /**
     * 默认构造函数
     *
     * @param context 一般使用当前Activity对象
     * @param attrs
     */
    public BPAccManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // As above, init runs whatever the guest flag says.
        init();
    }

    /**
     * 默认构造函数
     *
     * @param context 一般使用当前Activity对象
     */
    public BPAccManagerView(Context context) {
        super(context);
        mContext = context;
        // The guest flag is read once here, so it must already be set in BPUserInfo when the view
        // is built; it is not re-checked later.
        if(BPUserInfo.getInstance().isGuest()){
            initGuest();
        }else{
            init();
        }
    }

    /**
     * 初始化函数,完成对各组件的创建与监听
     */
    @SuppressWarnings("deprecation")
	private void init() {
        // Passing this as the root attaches the layout to the view itself, so mView is this view,
        // and every lookup uses MResource name-based ids.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource
                .findLayout(mContext, "bp_view_acc_manager"), this);

        mTitleLeftBtn = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_left_btn"));

        mTitleText = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_title"));

        mUserIcon = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_profile_photo"));
        // Runs only after mUserIcon is found, because initHeadImage writes to that field.
        initHeadImage();

        mUserSex = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_profile_sex"));
        initSex();

        mUserNickname = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_profile_nickname"));
        mUserNickname.setText(BPUserInfo.getInstance().getNickName());

        mUserName = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_profile_username"));
        mUserName.setText(BPUserInfo.getInstance().getUserName());
        System.out.println("----显示的账户名："+BPUserInfo.getInstance().getUserName());

        mPhoneBinding = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_acc_manager_phonebinding"));

        mEmailBinding = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_acc_manager_emailbinding"));

        mAppVersionCode = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_app_versioncode"));
        // Joins the game version from BPUserInfo with a fixed SDK label.
        mAppVersionCode.setText("Game:"+BPUserInfo.getInstance().getGameVersion()+"    SDK:3.3.0");
        System.out.println("Game："+BPUserInfo.getInstance().getGameVersion()+"SDK:3.3.0");

		// 点击返回按钮
        mTitleLeftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	//销毁挂件
            	BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
                BPViewHelper.cleanUp();
                BPLoginUtil.accLogout(mContext, 1);

            }
        });

        mUserProfileLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "rl_user_profile"));
        mUserProfileLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands off to BPViewHelper index 2; the guest setup uses the same index for this
                // row.
                BPViewHelper.showNext(2, mContext);

            }
        });

        mModifyPwdLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_fix_pwd"));
        // Status 2 hides the password row entirely instead of disabling it, so no listener is
        // attached in that case.
        if(BPUserInfo.getInstance().getStatus() == 2){
            mModifyPwdLayout.setVisibility(View.GONE);
        }else{
            mModifyPwdLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // showNext runs before getView so the instance fetched for index 8 is the one
                    // just shown; the cast assumes that index holds a BPFixPasswordView and throws
                    // ClassCastException otherwise.
                    BPViewHelper.showNext(8, mContext);
                    BPFixPasswordView view = (BPFixPasswordView) BPViewHelper
                            .getView(8);
                    view.cleanUp();
                    view.showKeyBoard();
                }
            });
        }


        mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_bind_phone"));
        mBindPhoneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern for index 6, whose view must be a BPPasswordBindPhoneView.
                BPViewHelper.showNext(6, mContext);
                BPPasswordBindPhoneView tview = (BPPasswordBindPhoneView) BPViewHelper
                        .getView(6);
                tview.showKeyBoard();

            }
        });
        
        mBindEmailLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_bind_email"));
        mBindEmailLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 7 must hold a BPPasswordBindMailView, the class that also owns the
                // isFixedMail flag read at the end of init.
                BPViewHelper.showNext(7, mContext);
                BPPasswordBindMailView tview = (BPPasswordBindMailView) BPViewHelper
                        .getView(7);
                tview.showKeyBoard();

            }
        });

        // 充值记录
        mChargeRecord = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "layout_charge_record"));

        mChargeRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The intent has no new-task flag, so mContext is expected to be an Activity here.
                Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 版本信息
        mAppVersion = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "layout_app_version"));

        // Disabled so the version row only displays its label.
        mAppVersion.setEnabled(false);

        mLogoutLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_logout"));
        mLogoutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout waits for confirmation in a dialog instead of acting on the first tap.
                showLogoutWarning();
            }
        });


        // initEmail runs before the isFixedMail check so the stored email shows at once; a
        // successful server reply redraws it through mHandler.
        initEmail();
        initPhone();
        
        //判断邮箱是否是固定邮箱
        if(BPPasswordBindMailView.isFixedMail){
        	Log.d("sam", "-----isFixedMail = true--------");
        	// Request code 1 matches the only case mHandler handles.
        	BPUserHttpUtil.requestUserInfo(mHandler, 1);
        }
    }
    
    //游客登陆
    @SuppressWarnings("deprecation")
	void initGuest(){

        // Guest setup inflates the same layout, but rows that need a formal account are disabled
        // and given a shared background instead of being hidden.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource
                .findLayout(mContext, "bp_view_acc_manager"), this);

        mTitleLeftBtn = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_left_btn"));

        mTitleText = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_title"));

        mUserIcon = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_profile_photo"));
        // The guest avatar is loaded by URL through ImageLoader, with the default head drawable in
        // the display options, instead of the local file read by initHeadImage.
        defaultUserIcon = BPImageOptions.initImageOptions(MResource.
				findDrawable(mContext, "bp_head_icon_default"));
        Log.d("sam", "iamge url = "+BPUserInfo.getInstance().getUserPicUrl());
        ImageLoader.getInstance().
        displayImage(BPUserInfo.getInstance().getUserPicUrl(),mUserIcon,defaultUserIcon);

        mUserSex = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_profile_sex"));
        initSex();

        mUserNickname = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_profile_nickname"));
        mUserNickname.setText(BPUserInfo.getInstance().getNickName());

        mUserName = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_profile_username"));
        mUserName.setText(BPUserInfo.getInstance().getUserName());

        mGuestToFormal = (RelativeLayout)mView.findViewById(MResource
                .findViewId(mContext, "rl_guest_to_formal"));

        // Only this path shows and enables the guest-to-formal row; init never touches it, so
        // there it keeps its layout defaults.
        mGuestToFormal.setVisibility(View.VISIBLE);
        mGuestToFormal.setEnabled(true);

        // initPhone and initEmail are not called on this path, so both binding labels keep their
        // layout text.
        mPhoneBinding = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_acc_manager_phonebinding"));

        mEmailBinding = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_acc_manager_emailbinding"));

        mAppVersionCode = (TextView) mView.findViewById(MResource
                .findViewId(mContext, "tv_app_versioncode"));
        mAppVersionCode.setText("Game:"+BPUserInfo.getInstance().getGameVersion()+"    SDK:3.3.0");
        System.out.println("Game"+BPUserInfo.getInstance().getGameVersion()+"SDK:3.3.0");

        mModifyPwdLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_fix_pwd"));
        // setEnabled(false) plus the shared background marks the row as unavailable; none of these
        // rows gets a click listener here.
        mModifyPwdLayout.setEnabled(false);
        mModifyPwdLayout.setBackgroundResource(R.drawable.bp_public_background);

        mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_bind_phone"));
        mBindPhoneLayout.setEnabled(false);
        mBindPhoneLayout.setBackgroundResource(R.drawable.bp_public_background);

        mBindEmailLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_bind_email"));
        mBindEmailLayout.setEnabled(false);
        mBindEmailLayout.setBackgroundResource(R.drawable.bp_public_background);

        // 充值记录
        mChargeRecord = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "layout_charge_record"));
        // The charge record row is blocked the same way, so guests cannot open the charge record
        // activity from here.
        mChargeRecord.setEnabled(false);
        mChargeRecord.setBackgroundResource(R.drawable.bp_public_background);

        // 版本信息
        mAppVersion = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "layout_app_version"));

        mAppVersion.setEnabled(false);

        mLogoutLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "layout_logout"));
        // Logout uses the same confirmation dialog as the regular setup.
        mLogoutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutWarning();
            }
        });

        mGuestToFormal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("------你点击了转正按钮，准备转正！----");
                // Guest-to-formal opens BPViewHelper index 31.
                BPViewHelper.showNext(31, mContext);
            }
        });

        // 点击返回按钮
        mTitleLeftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //销毁挂件
                BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
                BPViewHelper.cleanUp();
                BPLoginUtil.accLogout(mContext, 1);

            }
        });

        mUserProfileLayout = (RelativeLayout) mView.findViewById(MResource
                .findViewId(mContext, "rl_user_profile"));
        mUserProfileLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BPViewHelper.showNext(2, mContext);

            }
        });

    }

    /**
     * Confirming destroys the pendant and cleans BPViewHelper, then calls BPLogout, unlike the
     * back button, which uses accLogout; the negative button only lets the dialog dismiss itself.
     */
    private void showLogoutWarning() {
        new AlertDialog.Builder(mContext).setTitle("确认退出吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //销毁挂件
                    	BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
                        BPViewHelper.cleanUp();
                        BPPlatformEntry.getInstance().BPLogout(mContext);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded, and that case falls
     * back to the default head drawable.
     */
    public void initHeadImage() {

        String username = BPUserInfo.getInstance().getUserName();
        String filename = username + ".jpg";
        String filePath = headPath + filename;

        Bitmap bt = BitmapFactory.decodeFile(filePath);
        if(bt!=null){
            Drawable drawable = new BitmapDrawable(bt);
            mUserIcon.setImageDrawable(drawable);
        }else{

            mUserIcon.setImageDrawable(getResources().getDrawable(MResource.findDrawable(
                    mContext, "bp_head_icon_default")));
        }
    }

    /**
     * Reads and prints the sex value; the "2" branch changes no view.
     */
    public void initSex() {
        String userSex = BPUserInfo.getInstance().getSex();
        System.out.printf("----sex=%s\n",userSex);
        if ("2".equals(userSex)) {

        }
    }

    /**
     * An empty name keeps the label's current text; any other value, null included, goes straight
     * to setText.
     */
    public void initUserName() {
        String username = BPUserInfo.getInstance().getUserName();

        if (!"".equals(username)) {
            mUserName.setText(username);
        }
    }

    /**
     * Same rule as initUserName, applied to the nickname label.
     */
    public void initNickName() {
        String nickname = BPUserInfo.getInstance().getNickName();
        System.out.printf("----nickname=%s\n",nickname);
        if (!"".equals(nickname)) {
            mUserNickname.setText(nickname);
        }
    }

    /**
     * An empty phone keeps the label's layout text and colour.
     */
    public void initPhone() {

        String phoneString = BPUserInfo.getInstance().getPhone();

        if (!"".equals(phoneString)) {
            String tmp = phoneString;
            // Only characters 3 to 6 of a number of at least 11 characters are masked, for example
            // "13812345678" becomes "138****5678". A shorter number is shown as it is.
            if (phoneString.length() >= 11) {
                tmp = phoneString.substring(0, 3);
                tmp += "****";
                // Only indexes 7 to 10 follow the mask, so a longer value loses its tail:
                // "138123456789" becomes "138****5678".
                tmp += phoneString.substring(7, 11);
            }
            mPhoneBinding.setText(tmp);
            // Dark grey marks a bound value; the unbound case keeps the layout's colour.
            mPhoneBinding.setTextColor(Color.rgb(64, 64, 64));
        }
    }


    public void initEmail() {

        String email = BPUserInfo.getInstance().getEmail();

        // Reset to the bind-now text first, so an empty email never leaves masked text from an
        // earlier call.
        mEmailBinding.setText(MResource.findString(mContext,
                "bp_public_bind_now"));

        if (!"".equals(email)) {
            int len = email.length();
            String tmp = "";
            if (len > 7) {
                tmp = email.substring(0, 3);
                tmp += "****";
                tmp += email.substring(len - 4, len);
            } else {
                int atId = email.indexOf("@");
                int dotId = email.lastIndexOf(".");
                tmp = email.substring(0, atId);
                tmp += "****";
                tmp += email.substring(dotId, len);
            }
            mEmailBinding.setText(tmp);
            mEmailBinding.setTextColor(Color.rgb(64,64,64));

        }else {

        	   // With no bound email, a non-empty default email from BPPrivateFile switches the
        	   // label to the waiting-for-binding string; otherwise the bind-now text stays.
        	   String tmail = BPPrivateFile.getDefaultEmail(mContext);
        	   if(!"".equals(tmail)){
        		      mEmailBinding.setText(MResource.findString(mContext,"password_bind_mail_layout_string_wait_bind"));
        	   }
		}

    }
}
