/*
 * Inflates the first login screen, finds its buttons and sign-in icons by resource name through
 * MResource, and attaches click handlers to them. The fast-enter, account and register controls
 * ask BPLoginViewsHelper to switch the shown child, then fetch the view at that index and call a
 * method on it, so the helper must already hold views of the cast types at those indices. Each
 * third-party icon is handled according to a PrefUtil flag read once at construction, and its
 * click handler checks the network before starting a login activity or WeChat login. The two
 * public listener fields take QQ and Sina auth results, store the ID in BPUserInfo and pass it to
 * BPLoginUtil.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.WXAPI;
import com.sdk.account.BPAccountHelper;

public class TYLoginInitView extends RelativeLayout {
    private Context mContext;
    /**
     * Holds the same object as this, because inflating with a non-null root attaches the layout to
     * that root and returns the root.
     */
    private RelativeLayout mView;

    private Button mFastEnterBtn;
    private Button mSafeEnterBtn;
    private TextView mRegisterTv;

    private ImageView mTanYu;
    private ImageView mFaceBook;
    private ImageView mQQ;
    private ImageView mSina;
    private ImageView mWechat;
    private ImageView mGoogle;

    /**
     * Each constructor stores the context before calling init, because init reads mContext for
     * every preference, layout and id lookup; so the view works the same when built from code or
     * from XML.
     */
    public TYLoginInitView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TYLoginInitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TYLoginInitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * The provider flags are read only here, so a preference changed later has no effect on an
     * existing instance until it is rebuilt.
     */
    void init() {
        boolean isSupportQQ = PrefUtil.isLoginByQQ(mContext);
        boolean isSupportSina = PrefUtil.isLoginByWEIBO(mContext);
        boolean isSupportFB = PrefUtil.isLoginByFB(mContext);
        boolean isSupportWx = PrefUtil.isLoginByWx(mContext);
        boolean isSupportGoogle = PrefUtil.isLoginByGoogle(mContext);

        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_init"), this);
        // Ids are resolved by name at run time; findViewById returns null when a name is not in
        // the inflated layout, and every view found here is used without a null check below.
        mFastEnterBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_by_fastenter"));
        mSafeEnterBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_by_safeenter"));
        mRegisterTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_init_register"));

        mFaceBook = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_facebook"));
        mQQ = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_qq"));
        mSina = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_sina"));
        mTanYu = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_tanyu"));
        mWechat = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_wechat"));
        mGoogle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_google"));

        mFastEnterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child is switched before getView and submit, and the cast requires index 6
                // to hold a BPFastEnterView.
                BPLoginViewsHelper.setDisplayedChild(6, true);
                BPFastEnterView fv = (BPFastEnterView) BPLoginViewsHelper.getView(6);
                fv.submit();
            }
        });
        mSafeEnterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // cleanUp runs on each entry from this button, after the switch, on the view held
                // at index 3.
                BPLoginViewsHelper.setDisplayedChild(3, true);
                TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper
                        .getView(3);
                loginByAccountView.cleanUp();
            }
        });
        mRegisterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the account button: switch to index 1, then call cleanUp on the
                // TYRegisterView held there.
                BPLoginViewsHelper.setDisplayedChild(1, true);
                TYRegisterView tyRegisterView = (TYRegisterView) BPLoginViewsHelper
                        .getView(1);
                tyRegisterView.cleanUp();
            }
        });
        // An icon whose flag is false is set to GONE and gets no listener, so it can neither be
        // seen nor clicked.
        if (isSupportQQ) {
            mQQ.setVisibility(VISIBLE);
            mQQ.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Connectivity is checked at click time rather than at construction, so losing
                    // the network after the screen opens still gives the toast instead of starting
                    // the activity.
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext, "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext,
                                TYQQLoginActivity.class));
                    }
                }
            });
        } else {
            mQQ.setVisibility(GONE);
        }
        if (isSupportFB) {
            mFaceBook.setVisibility(VISIBLE);
            mFaceBook.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext, "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext,
                                TYFacebookLoginActivity.class));
                    }
                }
            });
        } else {
            mFaceBook.setVisibility(GONE);
        }
        if(isSupportGoogle) {
            mGoogle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext, "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext,
                                TYGoogleLoginActivity.class));
                    }
                }
            });
        } else {
            mGoogle.setVisibility(GONE);
        }
        if (isSupportSina) {
            mSina.setVisibility(VISIBLE);
            mSina.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext, "bp_public_net_unuse"));
                    } else {
                        mContext.startActivity(new Intent(mContext,
                                TYSinaLoginActivity.class));
                    }
                }
            });
        } else {
            mSina.setVisibility(GONE);
        }
        if (isSupportWx) {
            mWechat.setVisibility(VISIBLE);
            // The WeChat image comes from the compiled R drawable rather than from an MResource
            // name lookup.
            mWechat.setImageDrawable(getResources().getDrawable(R.drawable.ty_login_by_wechat));
            mWechat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtil.checkNetWorkStatus(mContext)) {
                        BPToast.makeText(mContext,
                                MResource.findString(mContext, "bp_public_net_unuse"));
                    } else {
                        // WeChat login is only started when BPConstant.WX_APP_ID is non-empty; an
                        // empty or null id gives a toast and WXAPI.WXLogin is not called.
                        if (TextUtils.isEmpty(BPConstant.WX_APP_ID)) {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext, "wx_app_id_is_null"));
                        } else {
                            WXAPI.WXLogin();
                        }
                    }
                }
            });
        } else {
            mWechat.setVisibility(GONE);
        }
        // This icon is wired whatever the preferences say: with no saved account it shows index 3
        // and passes false as the second argument, otherwise it shows index 7 and passes true.
        mTanYu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BPAccountHelper.isAccountEmpty(mContext)) {
                    BPLoginViewsHelper.setDisplayedChild(3, false);
                } else {
                    BPLoginViewsHelper.setDisplayedChild(7, true);
                }
            }

        });
    }

    /**
     * A public field, so the code running the Sina flow has to take this listener from the view;
     * on success the Sina id is stored in BPUserInfo before BPLoginUtil.sinaLogin is called with a
     * null last argument, failure only logs, and cancel does nothing.
     */
    public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
        @Override
        public void onComplete(String userSinaId, String sinaNickName) {
            BPUserInfo.getInstance().setSinaUserId(userSinaId);
            BPLoginUtil.sinaLogin(mContext, userSinaId, sinaNickName, null);
        }

        @Override
        public void onFailed(String exceptionReason) {
            Log.e("onFailed", "onFailed");

        }

        @Override
        public void onCancel() {
        }

    };

    /**
     * Works like the Sina listener: onComplete stores the QQ open id in BPUserInfo and calls
     * BPLoginUtil.qqLogin with a null last argument, while onFailed only logs the reason.
     */
    public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {

        @Override
        public void onFailed(String exceptionReasion) {
            Log.e("onFailed", exceptionReasion);
            System.out.println("QQ Authed Failed");
        }

        @Override
        public void onComplete(String openSdkId, String nickName) {
            System.out.println("QQ Authed Complete!");
            BPUserInfo.getInstance().setQqOpenId(openSdkId);
            BPLoginUtil.qqLogin(mContext, openSdkId, nickName, null);
        }

    };
}
