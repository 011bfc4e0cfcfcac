/*
 * Builds the full-size account-management screen: account name with a colored guest or member tag,
 * register time, phone row, password, charge-record and logout entries, and a version line.
 * Constructors run initView then initListener, and initView reads BPUserInfo once. The public
 * refreshView re-reads BPUserInfo and sets each toggled row both ways. Navigation goes through
 * BPViewHelper by child index. The logout row asks for confirmation before destroying the pendant,
 * clearing BPViewHelper and calling BPLogout.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

public class TYAccManagerView extends RelativeLayout {
	private static final String TAG = "TYAccMangerView";
	private Context mContext;
	private RelativeLayout mView;
	private ImageView mTitleLeftBtn;
	private TextView mTitleText;
	private TextView mAccountTv;
	private TextView mRegisterTimeTv;
	private RelativeLayout mBindPhoneLayout;
	private RelativeLayout mGuest2Normal;
	private TextView mUserPhoneTv;
	private TextView mUpdatePhoneTv;
	private RelativeLayout mModifyPwdLayout;
	private RelativeLayout mChargeRecordLayout;
	private TextView mVersionCodeTv;
	private RelativeLayout mLogoutLayout;
	private ImageView mBindPhoneIv;

	public TYAccManagerView(Context context) {
		super(context);
		mContext = context;
		initView();
		initListener();
	}

	public TYAccManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initListener();
	}

	public TYAccManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		initListener();
	}

	/**
	 * Status 2 gets a red guest tag and every other status a differently colored member tag, both
	 * rendered through Html.fromHtml.
	 */
	private void initAccName() {
		if (BPUserInfo.getInstance().getStatus() == 2) {
			String guestString = BPUserInfo.getInstance().getUserName()
					+ " &nbsp; &nbsp;<font color='#FF0000'>[游客账号]</font>";
			mAccountTv.setText(Html.fromHtml(guestString));
		} else {
			String memberString = BPUserInfo.getInstance().getUserName()
					+ " &nbsp; &nbsp;<font color='#d77e00'>[正式会员]</font>";
			mAccountTv.setText(Html.fromHtml(memberString));
		}
	}

	/**
	 * Re-applies user state that may have changed since construction. The password, bind-phone and
	 * guest-upgrade rows are toggled both ways so a status change shows up.
	 */
	public void refreshView() {
		System.out.println("===refreshView()");
		initAccName();
		String phone = BPUserInfo.getInstance().getPhone();
		System.out.println("RefreshView--------phone=" + phone);
		// With a bound phone, the row is masked as in initView, turned black and disabled so a tap
		// no longer reaches its click listener, and the bind arrow is hidden. Otherwise it shows
		// the bind prompt in orange and becomes clickable.
		if (!"".equals(phone)
				&& (mUserPhoneTv != null)
				&& (mBindPhoneIv != null)) {
			// Same masking as initView: 12345678901 is shown as 123****8901, and other lengths are
			// shown whole.
			if (phone.length() == 11) {
				String tmp = phone.substring(0, 3);
				tmp += "****";
				tmp += phone.substring(7, 11);
				mUserPhoneTv.setText(tmp);
			} else {
				mUserPhoneTv.setText(phone);
			}
			mUserPhoneTv.setTextColor(getResources().getColor(R.color.black));
			mUserPhoneTv.setEnabled(false);
			mBindPhoneIv.setVisibility(View.GONE);

		} else {
			mBindPhoneIv.setVisibility(View.VISIBLE);
			mUserPhoneTv.setText(R.string.acc_manager_bind_phone_now);
			mUserPhoneTv.setTextColor(getResources().getColor(
					R.color.bp_color_orange));
			mUserPhoneTv.setEnabled(true);
		}

		// 游客账户隐藏修改密码
		if (BPUserInfo.getInstance().getStatus() == 2
				|| BPUserInfo.getInstance().getStatus() == 0) {
			if (mModifyPwdLayout != null)
				mModifyPwdLayout.setVisibility(View.GONE);
			mBindPhoneLayout.setVisibility(View.GONE);
			mGuest2Normal.setVisibility(View.VISIBLE);
		} else {
			if (mModifyPwdLayout != null)
				mModifyPwdLayout.setVisibility(View.VISIBLE);
			mBindPhoneLayout.setVisibility(View.VISIBLE);
			mGuest2Normal.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_view_acc_manager"),
				this);
		mTitleLeftBtn = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		mTitleText = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_title"));
		mAccountTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_account_name"));
		mRegisterTimeTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_register_time"));
		initAccName();
		mRegisterTimeTv.setText(BPUserInfo.getInstance().getCreateTime());
		mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rl_account_safety"));
		mGuest2Normal = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rl_account_guest2normal"));
		mUserPhoneTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_user_phone"));
		mBindPhoneIv = (ImageView) mView.findViewById(MResource
				.findViewId(mContext, "iv_triangle_bindphone"));

		mUpdatePhoneTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_update_phone"));

		String phone = BPUserInfo.getInstance().getPhone();
		// Unlike refreshView, this branch leaves the text color at the layout's value rather than
		// setting it to black.
		if (!phone.equals("")) {
			if (phone.length() == 11) {
				String tmp = phone.substring(0, 3);
				tmp += "****";
				tmp += phone.substring(7, 11);
				mUserPhoneTv.setText(tmp);
			} else {
				mUserPhoneTv.setText(phone);
			}
			mUserPhoneTv.setEnabled(false);
			mBindPhoneIv.setVisibility(View.GONE);
		}else {
			mBindPhoneIv.setVisibility(View.VISIBLE);
			mUserPhoneTv.setText(R.string.acc_manager_bind_phone_now);
			mUserPhoneTv.setTextColor(getResources().getColor(
					R.color.bp_color_orange));
			mUserPhoneTv.setEnabled(true);
		}
		mModifyPwdLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rl_account_modify_pwd"));

		// Only the guest case is applied here; for other statuses the rows keep their layout
		// visibility, so refreshView is needed to undo a guest state.
		if (BPUserInfo.getInstance().getStatus() == 2 || BPUserInfo.getInstance().getStatus() == 0) {
			// 游客账号隐藏修改密码和绑定手机,显示转正入口
			mModifyPwdLayout.setVisibility(View.GONE);
			mBindPhoneLayout.setVisibility(View.GONE);
			mGuest2Normal.setVisibility(View.VISIBLE);

		} 
		mChargeRecordLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rl_account_charge_record"));

		mVersionCodeTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_app_versioncode"));
		mVersionCodeTv.setText("游戏:"
				+ BPUserInfo.getInstance().getGameVersion() + "    SDK:3.3.0");

		mLogoutLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rll_account_logout"));
	}

	private void initListener() {
		mTitleLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow calls BPDoExit before stepping back to the previous view.
				BPPlatformEntry.getInstance().BPDoExit();
				BPViewHelper.showPrevious(mContext);
			}
		});

		mModifyPwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 8 is shown, then fetched and cast to BPFixPasswordView; its fields are
				// cleared and the keyboard is raised on every visit.
				BPViewHelper.showNext(8, mContext);
				BPFixPasswordView view = (BPFixPasswordView) BPViewHelper.getView(8);
				view.cleanUp();
				view.showKeyBoard();
			}
		});

		mChargeRecordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						BPChargeRecordActivity.class);
				mContext.startActivity(intent);

			}
		});

		mUserPhoneTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabled only while no phone is bound.
				bindPhoneView();
			}
		});

		mGuest2Normal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mLogoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutWarning();
			}
		});
	}

	/**
	 * Shows child 6 and casts it to TYPasswordBindPhoneView; a view of another class at that index
	 * would throw ClassCastException.
	 */
	private void bindPhoneView() {
		BPViewHelper.showNext(6, mContext);
		TYPasswordBindPhoneView tview = (TYPasswordBindPhoneView) BPViewHelper.getView(6);
		tview.showKeyBoard();
	}

	/**
	 * The Builder constructor that takes a theme needs a newer API level than lint assumes, so the
	 * warning is suppressed.
	 */
	@SuppressLint("NewApi")
	private void showLogoutWarning() {
		new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirmation, the pendant is destroyed and the BPViewHelper views are
						// cleaned up before BPLogout runs; the negative button only dismisses the
						// dialog.
						BPPlatformEntry.getInstance()
								.BPDestroyPendant(mContext);
						BPViewHelper.cleanUp();
						BPPlatformEntry.getInstance().BPLogout(mContext);
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
