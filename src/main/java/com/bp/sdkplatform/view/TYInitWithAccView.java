/*
 * A login screen for users who already have saved accounts. On construction it reads which
 * third-party logins are enabled from PrefUtil, inflates its layout and loads the stored accounts
 * from BPAccountHelper. It then shows the first account's decrypted name and wires the click
 * handlers. The login button sends the decrypted credentials held in fields, not the edit text's
 * content, to BPLoginUtil. The arrow opens the popup from BPAccListView.getInstance(), whose
 * select and delete callbacks update the account list and current credentials. The third-party
 * icons check the network before starting their login flow, and moves to other screens go through
 * BPLoginViewsHelper by child index.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.TYFacebookLoginActivity;
import com.bp.sdkplatform.activity.TYGoogleLoginActivity;
import com.bp.sdkplatform.activity.TYQQLoginActivity;
import com.bp.sdkplatform.activity.TYSinaLoginActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.WXAPI;
import com.bp.sdkplatform.widget.BPAccListView;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.util.DES;

import java.util.ArrayList;

/**
 * 有账号登录界面
 *
 */
public class TYInitWithAccView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout mView;
    private LinearLayout mUserNameLayout = null;

    /**
     * Decrypted name and password of the account now shown; only setAccountOnTextview assigns
     * them, and normalLogin sends them, so typing in the name box does not change what is
     * submitted.
     */
    private String mUserName = null;
    private String mPassword = null;

    private ImageView mUserIcon = null;
    private EditText mUsernameEditText = null;
    private ImageView iv_tringle = null;
    private Button mLoginBtn = null;
    private TextView mChangeOtherAccTv;//切换其他账号
    private TextView mRegisterAccTv;//注册账号
    /**
     * These defaults are overwritten by initConfig during construction, before any listener reads
     * them.
     */
    private boolean isSupportQQ = true;
    private boolean isSupportSina = true;
    private boolean isSupportFB = true;
    private boolean isSupportGoogle = true;
    private ImageView mLoginByQQ = null;
    private ImageView mLoginByFb = null;
    private ImageView mLoginBySina = null;
    private ImageView mLoginByTanYu = null;
    private ImageView mLoginByWx = null;
    private ImageView mLoginByGoolge = null;
    private boolean isSupportWechat = false;

    private String guestAccount = null;

    /**
     * Set by rotationBegin and cleared by rotationEnd; the public isAccDialogShown() method does
     * not read it.
     */
    private boolean isAccDialogShown = false;
    /**
     * Saved accounts in the order BPAccountHelper returns them; index 0 is shown at start-up,
     * popup positions index into this list, and deleteClick removes entries from it.
     */
    private ArrayList<BPAccount> mAccInfoList = null;

    /**
     * Reports whether the shared popup window is showing, and returns false while that popup has
     * not yet created its window.
     */
    public boolean isAccDialogShown() {
        if (BPAccListView.getInstance().mPopupWindow != null)
            return BPAccListView.getInstance().mPopupWindow.isShowing();
        else
            return false;

    }

    /**
     * Every constructor stores the context before setup, because each init step looks up resources
     * and preferences through mContext.
     */
    public TYInitWithAccView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setup();
    }

    public TYInitWithAccView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setup();
    }

    public TYInitWithAccView(Context context) {
        super(context);
        this.mContext = context;
        setup();
    }


    /**
     * The order matters: the flags from initConfig decide visibility in initListeners, and the
     * views must exist before initAccoutArray writes the name and hides the arrow.
     */
    private void setup() {
        initConfig();
        initViews();// 初始化所有view
        initAccoutArray();// 初始化账号信息
        initListeners();
    }

    private void initConfig() {
        isSupportQQ = PrefUtil.isLoginByQQ(mContext);
        isSupportSina = PrefUtil.isLoginByWEIBO(mContext);
        isSupportFB = PrefUtil.isLoginByFB(mContext);
        isSupportWechat = PrefUtil.isLoginByWx(mContext);
        isSupportGoogle = PrefUtil.isLoginByGoogle(mContext);
        guestAccount = PrefUtil.getGusetAccount(mContext);
    }



    private void initViews() {
        // With this view passed as root and attached, inflate returns the root itself, so mView is
        // this view and lookups through mView or this find the same children.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "ty_view_login_with_account"),
                this);
        mLoginBtn = (Button) mView
                .findViewById(MResource.findViewId(mContext, "btn_login_with_account_enter"));
        mUserNameLayout = (LinearLayout) findViewById(MResource.findViewId(mContext, "ll_ty_login_with_account_username"));
        mUsernameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_login_with_account_username"));
        mUserIcon = (ImageView) mView
                .findViewById(MResource.findViewId(mContext, "ty_login_with_acc_user_icon"));
        mChangeOtherAccTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_with_other_account"));
        mRegisterAccTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_with_account_register"));
        iv_tringle = (ImageView) mView
                .findViewById(MResource.findViewId(mContext, "ty_iv_tringle"));
        mLoginByFb = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_facebook"));
        mLoginBySina = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_sina"));
        mLoginByQQ = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_qq"));
        mLoginByTanYu = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_tanyu"));
        mLoginByWx = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_wechat"));

        mLoginByGoolge = (ImageView) mView.findViewById(MResource.findViewId(mContext,"iv_login_by_google"));
    }

    /**
     * 获取保存在本地的账号信息
     */
    private void initAccoutArray() {
        // When the list is null or empty the arrow is hidden, so the popup cannot open on an empty
        // list, and mUserName and mPassword stay null.
        mAccInfoList = BPAccountHelper.getAccounts(mContext);
        if (mAccInfoList != null && mAccInfoList.size() >= 1) {
            BPAccount account = mAccInfoList.get(0);
            setAccountOnTextview(account);
        } else {
            iv_tringle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置保存的账号信息
     *
     * @param account 要显示的账号
     */
    private void setAccountOnTextview(BPAccount account) {
        // Empty name or password strings are kept as they are, not passed to DES.decryptDES. An
        // empty name also leaves the edit text unchanged. The fields keep the decrypted values,
        // which normalLogin sends and deleteClick compares against. A value that cannot be
        // decrypted clears the password, so normalLogin's password check stops the login.
        try {
            mUserName = account.getUserName();
            mPassword = account.getPasswd();
            // If decrypting the name throws, mUserName keeps the raw stored value and the edit
            // text keeps its previous text.
            if (!"".equals(mUserName)) {
                mUserName = DES.decryptDES(mUserName);
                mUsernameEditText.setText(mUserName);// 设置缓存的用户名
            }

            if (!"".equals(mPassword)) {
                mPassword = DES.decryptDES(mPassword);
            }
        } catch (Exception e) {
            mPassword = "";
        }
    }

    private void initListeners() {
        iv_tringle.setOnClickListener(onClickListener);
        mLoginBtn.setOnClickListener(onClickListener);
        // Registers item and delete callbacks on the instance that getInstance() returns, so
        // choices made in the popup are routed to this view's list and fields.
        BPAccListView.getInstance().setOnListItemClickListener(onListItemClickListener);
        mChangeOtherAccTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处跳转至登录界面
                BPLoginViewsHelper.setDisplayedChild(3,true);
                TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper.getView(3);
                loginByAccountView.cleanUp();

            }
        });
        mRegisterAccTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处跳转到注册速度
                BPLoginViewsHelper.setDisplayedChild(1,true);
                // Child 1 must be a TYRegisterView for this cast, and its form is reset each time
                // the link is tapped.
                final TYRegisterView tyRegisterView = (TYRegisterView) BPLoginViewsHelper.getView(1);
                tyRegisterView.cleanUp();
            }
        });
        // Each third-party icon follows the same pattern: when its preference flag is set it is
        // shown with a network-checked click handler, otherwise it is removed from the layout with
        // GONE.
        if (isSupportQQ) {
            mLoginByQQ.setVisibility(View.VISIBLE);
            mLoginByQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                        "bp_public_net_unuse"));
                    } else {
                        // Starts the QQ login activity; the QQ result handling is in
                        // qqLoginListener below.
                        mContext.startActivity(new Intent(mContext, TYQQLoginActivity.class));
                    }
                }
            });
        } else {
            mLoginByQQ.setVisibility(View.GONE);
        }
        if (isSupportSina) {
            mLoginBySina.setVisibility(View.VISIBLE);
            mLoginBySina.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                        "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext, TYSinaLoginActivity.class));
                    }
                }
            });
        } else {
            mLoginBySina.setVisibility(View.GONE);
        }
        if (isSupportFB) {
            mLoginByFb.setVisibility(View.VISIBLE);
            mLoginByFb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                        "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext, TYFacebookLoginActivity.class));
                    }
                }
            });
        } else {
            mLoginByFb.setVisibility(View.GONE);
        }
        if (isSupportGoogle) {
            mLoginByGoolge.setVisibility(View.VISIBLE);
            mLoginByGoolge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                        "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext, TYGoogleLoginActivity.class));
                    }
                }
            });
        }else {
            mLoginByGoolge.setVisibility(View.GONE);
        }

        // 探域账号暂不判断，默认是设置为隐藏的
        mLoginByTanYu.setVisibility(View.GONE);
        // The icon was just hidden, so this handler only runs if something shows it again; it
        // opens child 3 without calling cleanUp.
        mLoginByTanYu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BPLoginViewsHelper.setDisplayedChild(
                        3,true);
            }
        });
        if (isSupportWechat) {
            // Sets the WeChat icon from R.drawable directly, while the other icons keep the images
            // from the layout.
            mLoginByWx.setImageDrawable(getResources().getDrawable(R.drawable.ty_login_by_wechat));
            mLoginByWx.setVisibility(View.VISIBLE);
            mLoginByWx.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext,
                                        "bp_public_net_unuse"));
                    } else {
                        // WeChat login needs an app id in BPConstant, and a toast is shown instead
                        // of calling WXAPI when it is empty.
                        if (TextUtils.isEmpty(BPConstant.WX_APP_ID)) {
                            BPToast.makeText(mContext,MResource.findString(mContext,"wx_app_id_is_null"));
                        } else {
                            WXAPI.WXLogin();
                        }
                    }
                }
            });
        } else {
            mLoginByWx.setVisibility(View.GONE);
        }
    }

    /**
     * 登录按钮点击事件
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both the login button and the arrow, dispatching on the clicked
            // view's identity.
            if (v == mLoginBtn) {
                normalLogin();
            }  else if (v == iv_tringle) {
                tringleClick();
            } 
        }
    };

    // 手动登陆
    private void normalLogin() {

        // The && short-circuits, so the password is checked only after the name passes. The
        // network is checked after validation, and the loading indicator is shown before
        // loginWithUser starts.
        if (BPCommonUtil.checkUserName(mContext, mUserName) && BPCommonUtil.checkPwd(mContext, mPassword)) {
            if (!HttpUtil.checkNetWorkStatus(mContext)) {
                BPToast.makeText(mContext, MResource.findString(
                        mContext, "bp_public_net_unuse"));
            } else {
                BPLoginUtil.showLoginLoading(mContext);
                BPLoginUtil.loginWithUser(mUserName, mPassword, mContext);
            }
        }
    }

    // 点击尖头后
    private void tringleClick() {
        // The arrow flips before the popup opens, and the dismiss callback flips it back, so each
        // popup opening is paired with one reverse rotation.
        rotationBegin();
         BPAccListView.getInstance().showWindow(mContext, mAccInfoList,
                 mUserNameLayout, new BPAccListView.OnPopWindowDismissClick() {
                     @Override
                     public void callback() {
                         rotationEnd();
                     }
                 });
    }

    /**
     * 创建账号列如表监听
     */
    private BPAccListView.OnListItemClickListener onListItemClickListener = new BPAccListView.OnListItemClickListener() {
        @Override
        public void itemClick(int position) {
            // The position comes from the popup and must index mAccInfoList. Choosing an entry
            // replaces both stored credentials and the displayed name.
            BPAccount account = mAccInfoList.get(position);
            setAccountOnTextview(account);
        }

        @Override
        public void deleteClick(int position) {
            try {
                // The name is decrypted before anything is removed. If decryption throws, the
                // catch below skips delAccount and the list removal, so storage and list stay in
                // step.
                String deleteUserName = mAccInfoList.get(position).getUserName();
                deleteUserName = DES.decryptDES(deleteUserName);
                BPAccountHelper.delAccount(mContext, mAccInfoList.get(position));
                mAccInfoList.remove(position);
                // After the last entry is removed, it switches to child 0 with the flag false,
                // because no saved account is left to show here.
                if (mAccInfoList.size() < 1) {// 全部删除完了
                    BPAccListView.getInstance().notifyDataSetChanged();
                    BPLoginViewsHelper.setDisplayedChild(
                            0,false);
                } else {
                    if (deleteUserName.equals(mUserName)) {// 如果删除的是当前显示的用户
                        // 让当前账号等于第一个账号
                        BPAccount account = mAccInfoList.get(0);
                        // Example: with accounts [A, B] and A shown, deleting position 0 leaves
                        // [B], and the names match, so B's credentials become current; deleting B
                        // instead leaves the fields on A.
                        setAccountOnTextview(account);
                    }
                    BPAccListView.getInstance().notifyDataSetChanged();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rotates the arrow 0 to 180 degrees about its centre over 400 ms, and fill-after keeps it
     * flipped until rotationEnd runs the reverse.
     */
    private void rotationBegin() {
            Animation rotationAni = new RotateAnimation(0f, 180f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotationAni.setDuration(400);
            rotationAni.setFillAfter(true);
            iv_tringle.startAnimation(rotationAni);
            // The listener is attached after startAnimation and all its callbacks are empty, so
            // nothing waits for the animation to end.
            rotationAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            isAccDialogShown = true;
    }

        /**
         * Public so the popup's dismiss callback in tringleClick can call it; it turns the arrow
         * from 180 back to 0 degrees.
         */
        public void rotationEnd() {

            Animation rotationAni = new RotateAnimation(180f, 0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotationAni.setDuration(400);
            rotationAni.setFillAfter(true);
            iv_tringle.startAnimation(rotationAni);

            rotationAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }
            });
            isAccDialogShown = false;


    }

    /**
     * 第三方登陆，新浪微博
     */
    public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
        // Stores the Weibo id in BPUserInfo before starting the platform login with the id and
        // nickname.
        @Override
        public void onComplete(String userSinaId, String sinaNickName) {
            BPUserInfo.getInstance().setSinaUserId(userSinaId);
            BPLoginUtil.sinaLogin(mContext, userSinaId, sinaNickName, null);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed(String exceptionReason) {
            // Logs a fixed tag and message, so exceptionReason is not recorded.
            Log.e("onFailed","onFailed");
        }
    };
    /**
     * Handles a QQ login result by recording the open id in BPUserInfo and then starting the
     * platform login with that id and nickname.
     */
    public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {
        @Override
        public void onComplete(String openSdkId,String nickName) {
            BPUserInfo.getInstance().setQqOpenId(openSdkId);
            BPLoginUtil.qqLogin(mContext, openSdkId,nickName, null);
        }

        @Override
        public void onFailed(String exceptionReasion) {
            // Unlike the Weibo handler, this logs the failure reason it receives.
            Log.e("onFailed",exceptionReasion);

        }
    };
}
