/*
 * Builds the compact account-management panel: it inflates a layout and fills it with the user's
 * name, register time and phone from BPUserInfo. It shows either a guest block or a normal-member
 * block depending on the user's status. Each constructor runs initView, initListener and initData
 * in that order. Clicks either switch panels through TYAccManagerViewsHelper by child index or
 * start activities on mContext. The voucher count is first shown from PrefUtil, then fetched with
 * BPHttpAction.getVoucherDetail, which is given mHandler. A reply arriving as message 43 is
 * counted on the main thread, cached back into PrefUtil and drawn on the voucher button.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.activity.TYFixPwdActivity;
import com.bp.sdkplatform.activity.TYGiftCodeActivity;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYAccManagerSmallView extends RelativeLayout {

    private Context mContext = null;
    private RelativeLayout mView = null;

    private ImageView mBackIv = null;
    private TextView mAccountTv = null;
    private TextView mRegisterTimeTv = null;
    private RelativeLayout mUserPhoneLayouout = null;
    private TextView mUserPhoneTv = null;
    private TextView mModifyPhoneTv = null;
    private Button mQueryVoucherBtn = null;
    private LinearLayout mGuestFunctionLayout = null;
    private LinearLayout mOtherFunctionLayout = null;
    private Button mModifyPwdBtn = null;
    private Button mChargeRecordBtn = null;
    private Button mGuest2NormalBtn = null;
    private Button mGuestChargeRecoedBtn = null;
    /**
     * Last known voucher count. It starts from PrefUtil.VOUCHERNUM (default 0) and is overwritten
     * by the handler only when a reply parses with result 0.
     */
    private int mVouchersNum;

    /**
     * Message code the handler posts to itself to redraw the voucher button; it is distinct from
     * 43, which carries the server reply.
     */
    private static final int UPADATE_VOUCHER_NUM = 1;

    /**
     * Order matters in every constructor: initListener dereferences the views that initView looks
     * up, so running it first would throw NullPointerException.
     */
    public TYAccManagerSmallView(Context context) {
        super(context);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public TYAccManagerSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public TYAccManagerSmallView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    private void initData() {
        mVouchersNum = PrefUtil.getPref(PrefUtil.VOUCHERNUM, 0);
        // mHandler is a field initializer, so it is already built when a constructor body reaches
        // this call.
        BPHttpAction.getVoucherDetail(mHandler);
    }

    private void initView() {
        // With this as the root, inflate attaches the layout to this view and returns the root
        // itself, so mView is this RelativeLayout and the cast holds.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "ty_smallview_normal_acc_manager"), this);
        mBackIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        mAccountTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_username"));
        mRegisterTimeTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_registertime"));
        mUserPhoneLayouout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "ty_rl_account_info_user_phone"));
        mUserPhoneTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_user_phone"));
        mModifyPhoneTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_bind_phone"));
        mQueryVoucherBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "ty_btn_account_info_voucher"));
        // Runs right after the voucher button is found, so the cached count shows before any
        // network reply arrives.
        refreshVoucherNum();

        mGuestFunctionLayout = (LinearLayout) mView.findViewById(MResource.findViewId(mContext,
                "ty_guest_acc_manager_functions"));
        mOtherFunctionLayout = (LinearLayout) mView.findViewById(MResource.findViewId(mContext,
                "ty_normal_acc_manager_functions"));

        mModifyPwdBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "ty_normal_acc_manager_modify_pwd"));
        mChargeRecordBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "ty_normal_acc_manager_charge_record"));
        mGuest2NormalBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "ty_btn_guest2normal"));
        mGuestChargeRecoedBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
                "ty_guest_acc_manager_charge_record"));
        initAccName();

        mRegisterTimeTv.setText(BPUserInfo.getInstance().getCreateTime());

        // Status 2 or 0 hides the phone row and the member functions and shows the guest block;
        // every other status does the reverse.
        if (BPUserInfo.getInstance().getStatus() == 2 || BPUserInfo.getInstance().getStatus() == 0) { // 游客
            mUserPhoneLayouout.setVisibility(View.GONE);
            mOtherFunctionLayout.setVisibility(View.GONE);
            mGuestFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            mUserPhoneLayouout.setVisibility(View.VISIBLE);
            mOtherFunctionLayout.setVisibility(View.VISIBLE);
            mGuestFunctionLayout.setVisibility(View.GONE);
        }

        String phone = BPUserInfo.getInstance().getPhone();
        // getPhone must not return null here, because equals is called on its result.
        if (!phone.equals("")) {
            // An 11-character number keeps its first three and last four characters, e.g.
            // 12345678901 becomes 123****8901; any other length is shown unmasked.
            if (phone.length() == 11) {
                String tmp = phone.substring(0, 3);
                tmp += "****";
                tmp += phone.substring(7, 11);
                mUserPhoneTv.setText(tmp);
            } else {
                mUserPhoneTv.setText(phone);
            }
            // The action text is underlined through HTML and offers modify when a phone exists,
            // bind otherwise; the click handler repeats the same test.
            mModifyPhoneTv.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.ty_user_account_modify_phone_string)
                    + "</u>"));
        } else {
            mUserPhoneTv.setText(MResource.findString(mContext, "ty_acc_manager_not_bind"));
            mModifyPhoneTv.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.ty_acc_manager_bind_phone)
                    + "</u>"));
        }
    }

    private void initListener() {
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TYAccManagerViewsHelper.showPrevious();
            }
        });

        mModifyPhoneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the phone at click time, so a phone bound after construction takes the
                // modify path. Child 3 opens as a TYUpdatePhoneVerifyPwdView with the keyboard
                // raised and the number prefilled; without a phone, child 2 opens.
                String phone = BPUserInfo.getInstance().getPhone();
                if (!phone.equals("")) {
                    TYAccManagerViewsHelper.setDisplayedChild(3, true);
                    TYUpdatePhoneVerifyPwdView updatePhoneVerifyPwdView =
                            (TYUpdatePhoneVerifyPwdView) TYAccManagerViewsHelper.getView(3);
                    updatePhoneVerifyPwdView.showKeyBoard();
                    updatePhoneVerifyPwdView.initUserNameEdtTxt(phone);
                } else {
                    TYAccManagerViewsHelper.setDisplayedChild(2, true);
                }
            }
        });

        mQueryVoucherBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TYAccManagerViewsHelper.setDisplayedChild(6, true);
            }
        });

        // 礼包与常见问题：与修改密码一样，在对话框所在的 Activity 上打开
        mView.findViewById(MResource.findViewId(mContext, "ty_btn_account_info_giftcode")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, TYGiftCodeActivity.class));
            }
        });

        mView.findViewById(MResource.findViewId(mContext, "ty_btn_account_info_faq")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BPPublicActivity.class);
                intent.putExtra("tag", 16);
                mContext.startActivity(intent);
            }
        });

        mGuest2NormalBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TYAccManagerViewsHelper.setDisplayedChild(1, true);
            }
        });

        mModifyPwdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TYFixPwdActivity.class);
                mContext.startActivity(intent);
            }
        });

        mChargeRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The guest block has its own charge-record button, but it opens the same activity as the
        // member one.
        mGuestChargeRecoedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Status 2 appends a red guest label after two non-breaking spaces; every other status shows
     * the bare name. Both branches go through Html.fromHtml, so the name is rendered as HTML.
     */
    private void initAccName() {
        if (BPUserInfo.getInstance().getStatus() == 2) {
            String guestString = BPUserInfo.getInstance().getUserName() + " &nbsp; &nbsp;<font color='#FF0000'>"
                    + mContext.getResources().getString(R.string.ty_login_view_guest_account_str) + "</font>";
            mAccountTv.setText(Html.fromHtml(guestString));
        } else {
            String memberString = BPUserInfo.getInstance().getUserName();
            mAccountTv.setText(Html.fromHtml(memberString));
        }
    }

    /**
     * Always re-reads PrefUtil rather than trusting mVouchersNum, and does nothing to the button
     * while it is still null.
     */
    public void refreshVoucherNum() {
        mVouchersNum = PrefUtil.getPref(PrefUtil.VOUCHERNUM, 0);
        if (mQueryVoucherBtn != null) {
            mQueryVoucherBtn.setText(mVouchersNum + " " + mContext.getResources().getString(R.string.ty_acc_manager_voucher_numbers));
        }
    }

    /**
     * Bound to the main looper, so handleMessage may update views whichever thread posts the
     * reply.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 43 carries the reply text in obj. When result is 0, the count is the
                // length of the list array, e.g. three entries give 3.
                case 43:
                    String reply = msg.obj.toString();
                    Log.i("getVoucherNum", reply);
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            JSONArray jsonVoucherInfo = jsonObject.getJSONArray("list");
                            mVouchersNum = jsonVoucherInfo.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        PrefUtil.setPref(PrefUtil.VOUCHERNUM, mVouchersNum);
                    }
                    // The redraw is posted as a separate message rather than called directly, so
                    // it runs on a later pass of the main loop, after the preference write.
                    mHandler.sendEmptyMessage(UPADATE_VOUCHER_NUM);
                    break;
                case UPADATE_VOUCHER_NUM:
                    refreshVoucherNum();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
