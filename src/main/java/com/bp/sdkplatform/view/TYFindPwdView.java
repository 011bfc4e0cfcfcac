/*
 * Builds and runs a password-reset screen: the user enters a phone number, asks for an SMS
 * verification code, and sets a new password, or switches to a customer-service tab with contact
 * details. Clicks read input on the main thread, and network calls run on worker threads that post
 * raw JSON replies to mHandler, which is bound to the main looper. There each message code picks a
 * branch that reads the integer "result" and shows a toast. A successful code request starts
 * TimeCount, which keeps mCountFlag set and the button disabled for 90 seconds. A reset goes
 * through check(), then label_check_successed, then sendToGetPassword and submit, and finally
 * LABEL_NET_CALL_BACK.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.sdkplatform.widget.TYCountryListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password retrieval page.
 */
public class TYFindPwdView extends RelativeLayout {
    /**
     * label_phone and label_kefu serve both as values of mFindWaysFlag and as Handler message
     * codes, so every message code here must stay distinct from 0 and 1.
     */
    private static final int label_phone = 0;
    private static final int label_kefu = 1;
    private static final int label_cancel = 2;
    //The check of the phone number failed
    private static final int label_check_failed = 3;

    // The phone number check has passed
    private static final int label_check_successed = 4;

    // Send verification Code
    private static final int SEND_VERIFY_CODE = 5;

    // Send verification Code callback
    private static final int VERIFY_CODE_CALLBACK = 7;

    //Callback for network requests
    private static final int LABEL_NET_CALL_BACK = 8;

    /**
     * Every constructor sets this before init(), and init() and all the listeners it installs read
     * it for resources, toasts and intents.
     */
    @SuppressWarnings("unused")
    private Context mContext;
    private ImageView iv_back;
    private EditText mPhoneEditText;
    private EditText mVerifycodeEditText;
    private EditText mPwdEditText;
    private TextView mKefuQQTextView;
    private TextView mKefuTelTextView;
    private TextView mWedsiteTextView;
    private Button mGetVerifycodeBtn;
    private Button mFindPwdBtn;
    private ImageView mShowPwdIv;
    private RelativeLayout mFindPwdByTelLayout;
    private RelativeLayout mFindPwdByKefuLayout;
    private TextView mFindPwdByTel;
    private TextView mFindPwdByKefu;
    /**
     * inflate() with a non-null root attaches the layout to that root and returns the root, so
     * this holds the view itself and all findViewById calls search its inflated children.
     */
    private RelativeLayout mView;

    private EditText mCountryCodeEditText;

    /**
     * The trimmed phone number, taken on each get-code tap. SEND_VERIFY_CODE reads it, so it must
     * be set before that message is sent.
     */
    private String mPhone;
    /**
     * One map serves both requests. The send-code and reset-password paths clear and refill it
     * before each call, and each worker thread sends a copy taken when it starts.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String mcode;
    /**
     * The running countdown. cleanUp() cancels it so it stops updating the button after the page
     * is reset.
     */
    private TimeCount time = null;
    /**
     * True while the new password is masked. The eye icon flips it after swapping the
     * transformation method.
     */
    private boolean isHiden = true;

    /**
     * Index into allCountries. It starts at 0, so the first country is shown until the user picks
     * another, and the get-code tap reads allCountries at this index.
     */
    private int countryIndex = 0;

    private PopupWindowView mPopupWindowViewPhone = null;

    // Whether the verification code countdown is running
    private boolean mCountFlag = false;

    // Find the way password, 0-phone 1-staff
    private int mFindWaysFlag = 0;

    /**
     * Arrow that opens the country list. initCountryList hides it when no countries load.
     */
    private ImageView iv_tringle = null;

    private boolean isCountryDialogShown = false;

    /**
     * Controlling the requesting panel
     */
    private BPProgressDialog mLoginDiag = null;

    // Data list of countries
    private ArrayList<Country> allCountries = new ArrayList<Country>();

    /**
     * Locale of the selected country, read at each get-code tap. SEND_VERIFY_CODE sends it as
     * "country", and a value of "CN" picks version "1".
     */
    private String country;

    private LinearLayout mPhonell;

    /**
     * The list passes an index into allCountries. It is stored for later code requests, and the
     * field shows the dial code with a plus, so a code of 44 displays as "+44".
     */
    private TYCountryListView.onItemClickListener itemClickListener = new TYCountryListView.onItemClickListener() {

        @Override
        public void itemClick(int position) {
            countryIndex = position;
            Log.d("FindPwd", "Click Country Index: " + countryIndex);
            mCountryCodeEditText.setText("+" + allCountries.get(position).code);
        }

    };

    /**
     * mContext is assigned before init() here and in both other constructors, because init() reads
     * it at once to inflate and look up resources.
     */
    public TYFindPwdView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public TYFindPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TYFindPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    //Load the country list and show the selected country code
    private void initCountryList() {
        // Clearing first keeps a repeat call from appending the same countries a second time.
        allCountries.clear();
        allCountries.addAll(Country.getAll(mContext));
        // With no countries the arrow is hidden, so the list cannot be opened, and the code field
        // keeps whatever the layout gave it.
        if (allCountries == null || allCountries.size() < 1) {
            iv_tringle.setVisibility(View.INVISIBLE);
        } else {
            // On the first call countryIndex is 0, so the first entry's code is shown.
            int code = allCountries.get(countryIndex).code;
            mCountryCodeEditText.setText("+" + code);
        }
    }

    /**
     * Order matters: the layout is inflated before any view lookup, and the views are found before
     * initCountryList and the listeners use them.
     */
    void init(){
        //Control initialization
        mView = (RelativeLayout)LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "ty_view_find_pwd"), this);

        // Views are found by resource name through MResource, so these names must match the ids in
        // the layout inflated above.
        iv_back= (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
        mPhonell = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "ll_ty_findpwd_phone"));
        mCountryCodeEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "ed_ty_findpwd_country_code"));
        iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_findpwd_countries_iv_tringle"));

        mShowPwdIv = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_ty_findpwd_pwd_show"));
        mFindPwdByTelLayout = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext,
                "rl_ty_findpwd_by_tel"));
        mFindPwdByKefuLayout = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext,
                "rl_ty_findpwd_by_customerservice"));

        mFindPwdByTel = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_findpwd_by_tel"));
        mFindPwdByKefu = (TextView)mView.findViewById(MResource.findViewId(mContext,
                "tv_findpwd_by_customerservice"));
        mPhoneEditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_bindphone_phone"));
        mVerifycodeEditText = (EditText)mView.findViewById(MResource.findViewId(mContext,
                "et_ty_bindphone_verifycode"));
        mGetVerifycodeBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "btn_ty_findpwd_getcode"));
        mPwdEditText = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_findpwd_pwd"));
        mFindPwdBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "btn_ty_findpwd"));

        mKefuQQTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_findpwd_kfqq_tv"));
        // The QQ, phone and website texts come from saved preferences, so they show whatever was
        // stored when the page was built.
        mKefuQQTextView.setText(PrefUtil.getCsQq(mContext));
        mKefuTelTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_findpwd_kftel_tv"));
        mKefuTelTextView.setText(PrefUtil.getCsPhone(mContext));
        mWedsiteTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_findpwd_website_tv"));
        mWedsiteTextView.setText(PrefUtil.getWebsite(mContext));

        // This must follow the lookups of iv_tringle and mCountryCodeEditText, because it writes
        // to both.
        initCountryList();

        // Popup window display the customer service phone
        mPopupWindowViewPhone = (PopupWindowView)mView.findViewById(MResource.findViewId(mContext,
                "bp_find_password_popup_window_phone"));
        // Item 0 is the call label joined with the stored phone number and item 1 is cancel. The
        // item-click handler below depends on this order.
        String tnumber = mContext.getResources().getString(MResource.findString(mContext,
                "bp_public_take_phone")) + PrefUtil.getCsPhone(mContext);
        String cancel = mContext.getResources().getString(MResource.findString(mContext,
                "bp_public_dialog_cancle"));
        String[] listPhone = new String[] { tnumber, cancel };
        mPopupWindowViewPhone.init(listPhone);
        // The popup stays hidden until the customer-service phone text is tapped.
        mPopupWindowViewPhone.setVisibility(View.GONE);

        //Switch to retrieving the password by phone
        mFindPwdByTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tab backgrounds swap, and only the phone layout stays visible.
                mFindPwdByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orange_l));
                mFindPwdByKefu.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_r));
                mFindPwdByTelLayout.setVisibility(View.VISIBLE);
                mFindPwdByKefuLayout.setVisibility(View.GONE);

                // All three inputs are cleared so values typed before switching do not carry over
                // into a reset request.
                mPhoneEditText.setText("");
                mPhoneEditText.setHint(MResource.findString(mContext,
                        "bp_password_bind_phone_input"));
                mVerifycodeEditText.setText("");
                mVerifycodeEditText.setHint(MResource.findString(mContext,
                        "bp_tel_verifycode_illegal"));
                mPwdEditText.setText("");
                mPwdEditText.setHint(MResource.findString(mContext,
                        "find_pwd_view_set_new_pwd_hint"));
                // LABEL_NET_CALL_BACK shows reset results only while this flag equals label_phone.
                mFindWaysFlag = label_phone;
            }
        });

        // Switch to retrieving the password via customer service
        mFindPwdByKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are not cleared here; they are cleared when the user switches back to
                // the phone tab.
                mFindPwdByTel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_grey_l));
                mFindPwdByKefu.setBackgroundDrawable(getResources().getDrawable(R.drawable.ty_btn_orangle_r));

                mFindPwdByTelLayout.setVisibility(View.GONE);
                mFindPwdByKefuLayout.setVisibility(View.VISIBLE);

                // A reset started after this still works, because check() sets the flag back to
                // label_phone before the request is sent.
                mFindWaysFlag = label_kefu;
            }
        });

        iv_tringle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tringleClick();
            }
        });

        //Click to return to the previous page
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //collapse the keyboard
                InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not stay over the previous page.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                BPLoginViewsHelper.showPrevious();


            }
        });

        mShowPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHiden describes the state before the tap, so a masked password becomes plain
                // text and the other way round.
                if (isHiden) {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
                    //Set the password to visible, display as plaintext
                    mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
                    //Set the password to hidden, displayed as an asterisk *
                    mPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //Control display and hide state
                isHiden = !isHiden;
                //Redraw the text
                mPwdEditText.postInvalidate();
                //Move the cursor to the end of the text
                CharSequence charSequence;
                charSequence = mPwdEditText.getText();
                // The cast needs a Spannable. An EditText normally holds editable text, which
                // qualifies, and the check guards the cast.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        //Get verification code button
        mGetVerifycodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Move the focus to the verification code input box
                mVerifycodeEditText.requestFocus();
                // The locale is read before any check, so allCountries must hold an entry at
                // countryIndex whenever this button is tapped.
                country = allCountries.get(countryIndex).locale;
                Log.d("FindPwd", "Country locale: " + country);
                mPhone = mPhoneEditText.getText().toString().trim();

                // While a countdown runs, a tap only shows the "too frequent" toast and sends no
                // request.
                if (!mCountFlag) {
                    // The input was trimmed above, so an entry of only spaces counts as empty.
                    if ("".equals(mPhone)) {

                        mPhoneEditText.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_password_bind_phone_input"));
                    } else if (!BPCommonUtil.VerifyPhone(mPhone)) {

                        mPhoneEditText.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_password_bind_phone_wrong_phone_number"));
                    } else {
                        try {

                            // The request parameters are built in the handler, not here. Because
                            // the message goes to the main looper, that happens after this click
                            // returns.
                            mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    BPToast.makeText(mContext, MResource.findString(mContext,
                            "password_bind_phone_layout_click_frequent"));
                }
            }
        });


        mFindPwdBtn.setOnClickListener(new View.OnClickListener() {
            //Find password button, validate the input and reset the password
            @Override
            public void onClick(View v) {
                // Starts the reset chain, which shows a progress dialog and validates the phone on
                // a worker thread.
                check();
            }
        });

        // kefu phone number click event
        mKefuTelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the support phone number shows the call-or-cancel popup.
                mPopupWindowViewPhone.setVisibility(View.VISIBLE);
            }
        });

        mPopupWindowViewPhone.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is cancel and position 0 is the call entry, matching the order of
                // listPhone passed to init().
                if (1 == position) {

                    // Cancel
                    mPopupWindowViewPhone.hidePopupWindow();
                } else if (position == 0) {
                    // Phone
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + PrefUtil.getCsPhone(mContext)));
                    // ACTION_DIAL opens the dialer with the number filled in, and the user must
                    // still place the call.
                    mContext.startActivity(intent);
                }
            }
        });

        mWedsiteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the website in a browser
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://" + PrefUtil.getWebsite(mContext));
                intent.setData(content_url);
                getContext().startActivity(
                        Intent.createChooser(
                                intent,
                                mContext.getResources().getString(
                                        MResource.findString(mContext, "ty_chat_activity_sel_browser"))));
            }
        });

        // The country list is a shared instance; tringleClick registers this view's listener
        // again each time the list opens.
        TYCountryListView.getInstance().setItemClickListener(itemClickListener);
    }

    /**
     * Turns the arrow, then registers this view's listener again on the shared country list so
     * item clicks update this page. The list is then shown anchored under the phone row, and its
     * dismiss callback turns the arrow back.
     */
    private void tringleClick() {
        rotationBegin();
        TYCountryListView.getInstance().setItemClickListener(itemClickListener);
        System.out.println("11111111");
        TYCountryListView.getInstance().showWindow(mContext, allCountries, mPhonell,
                new TYCountryListView.OnPopWindowDismissClick() {

                    @Override
                    public void callback() {
                        System.out.println("222222");
                        rotationEnd();
                    }
                });
    }

    /**
     * Turns the arrow from 0 to 180 degrees about its centre over 400 ms. setFillAfter keeps it
     * flipped until rotationEnd turns it from 180 back to 0.
     */
    private void rotationBegin() {
        Animation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(400);// set duration time
        anim.setFillAfter(true);
        iv_tringle.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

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
    }

    /**
     * Called from the country list's dismiss callback. It undoes rotationBegin's turn with the
     * same 400 ms timing and centre pivot.
     */
    public void rotationEnd() {
        Animation anim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(400);// set duration time
        anim.setFillAfter(true);
        iv_tringle.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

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

        isCountryDialogShown = false;
    }

    // Handles UI updates and network callbacks on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler runs on the main looper, so each branch can touch views, even when a worker
        // thread sent the message.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case label_phone:
                    // Set the password by phone
                    setFindPasswordByPhone();
                    break;
                case label_kefu:
                    // Set the password by kefu phone
                    setFindPasswordByKefu();
                    break;
                case label_check_failed:
                    // Check of the phone number failed
                    hideLoginLoading();
                    // obj is the Integer that check() attaches. It is parsed back from its text,
                    // and only code 1 shows the invalid-phone toast.
                    int code = Integer.parseInt(msg.obj.toString());
                    if (code == 1) {
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_public_account_illegal_phone"));
                    }
                    break;
                case label_check_successed:
                    // The dialog is dismissed before sendToGetPassword, which may return early on
                    // a password rejected by checkPwd without showing it again.
                    hideLoginLoading();
                    sendToGetPassword();
                    break;
                case SEND_VERIFY_CODE:
                    // Set request parameters
                    params.clear();
                    params.put("action", "user");
                    params.put("operation", "sendVcode");
                    params.put("type", "3");
                    params.put("phone", mPhone);
                    // Mainland China: 1; overseas: 2
                    if ("CN".equals(country)) {
                        params.put("version", "1");
                    } else {
                        params.put("version", "2");
                    }
                    params.put("country", country);
                    // Concatenating with "" turns whatever getSystemLanguage returns into a string
                    // for the map.
                    params.put("lang", "" + BPCommonUtil.getSystemLanguage(mContext));
                    // Request a verification code
                    requestVerifyCode();
                    break;
                case VERIFY_CODE_CALLBACK:
                    // Stays -1 when the body is not JSON or has no "result". That falls to the
                    // last branch and shows the error label with ": -1".
                    int result = -1;
                    String verify = msg.obj.toString();
                    // Parsing JSON
                    try {
                        JSONObject json = new JSONObject(verify);
                        result = json.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Result code processing
                    if (result == 0) {
                        //The verification code has been sent
                        if (!mCountFlag) {
                            //Start a timer
                            mCountFlag = true;
                            time = null;
                            // 90000 ms with 1000 ms ticks counts down about 90 whole seconds on
                            // the button before onFinish enables it again.
                            time = new TimeCount(90000, 1000);
                            time.start();
                        }
                        mVerifycodeEditText.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "password_bind_phone_layout_click_frequent"));

                    } else if (10001 == result) {
                        //Empty
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_err_param_can_not_empty"));
                    } else if (10004 == result) {
                        //network error
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_find_pwd_network_error"));
                    } else if (20007 == result) {
                        //Wrong phone number
                        mPhoneEditText.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_password_bind_phone_wrong_phone_number"));
                        // Leaving handleMessage here has the same effect as break, because nothing
                        // follows the switch.
                        return;
                    } else if (20005 == result) {
                        //bound phone
                        mPhoneEditText.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_password_bind_phone_been_bind"));
                        return;
                    } else if (10008 == result) {
                        //frequent operation
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_err_frequent_submit"));
                        return;
                    } else if (20016 == result) {
                        //illegal phone number
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_err_invalid_phone"));
                        return;
                    } else if (20010 == result) {
                        //account freeze
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_err_user_frozen"));
                        return;
                    } else if (10003 == result) {
                        //equipment frozen
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_err_mac_frozen"));
                        return;
                    } else if (20017 == result) {
                        //phone number is not registered
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_error_phone_not_register"));
                        return;
                    } else {
                        //other error
                        BPToast.makeText(mContext, mContext.getResources().
                                getString(R.string.ty_err_code) + ": " + result);
                    }
                    break;
                case LABEL_NET_CALL_BACK:
                    // obj is the raw response body posted by submit(); it is parsed here on the
                    // main thread.
                    String ret = msg.obj.toString();
                    int resultcode = -1;
                    // Deal with the callback
                    try {
                        JSONObject root = new JSONObject(ret);
                        resultcode = root.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // check() sets the flag to label_phone before it posts success, so a reset
                    // started on this page normally reaches these branches.
                    if (mFindWaysFlag == label_phone) {
                        if (resultcode == 0) {
                            //Password reset succeeded, go to the login page
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_success"));
                            BPLoginViewsHelper.setDisplayedChild(3, false);
                        } else if (10001 == resultcode){
                            //Empty parameter
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_have_blank"));
                        } else if (10002 == resultcode){
                            //Wrong verification code
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_vcode_error"));
                        } else if (10004 == resultcode){
                            //network error
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_network_error"));
                        } else if (20017 == resultcode){
                            //phone number is not registered
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_error_phone_not_register"));
                        } else if (20009 == resultcode){
                            //The account does not exist
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_acc_not_existed"));
                        } else if (10006 == resultcode){
                            //Illegal parameter value
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_invaild_param_value"));
                        } else if (20013 == resultcode){
                            //This account is not bound to a phone
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_not_bind_phone"));
                        } else if (20007 == resultcode){
                            //Illegal phone number
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_password_bind_phone_wrong_phone_number"));
                        } else if (10008 == resultcode){
                            //frequent operation
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_frequent_submit"));
                        } else if (20016 == resultcode){
                            //illegal phone number
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_invalid_phone"));
                        } else if (20010 == resultcode){
                            //The account has been frozen
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_user_frozen"));
                        } else if (10003 == resultcode){
                            //mac has been frozen
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_err_mac_frozen"));
                        } else {
                            //Password reset failed
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_failed"));
                        }
                    }
                    break;
            }
        }
    };


    /*
     * Countdown before a new verification code can be requested
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the get-code tap send again, and the button text goes back to
            // its first label.
            mCountFlag = false;
            mGetVerifycodeBtn.setEnabled(true);
            mGetVerifycodeBtn.setText(MResource.findString(mContext,
                    "password_bind_phone_layout_string_get_verify_code"));
            mGetVerifycodeBtn.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left plus a suffix, so 45500 ms remaining shows "45" followed by the
            // again-suffix.
            String ts =  (millisUntilFinished / 1000) + "";
            ts = ts + mContext.getResources().getString(MResource.findString(mContext,
                    "password_bind_phone_layout_string_get_verify_code_again"));
            mGetVerifycodeBtn.setText(ts);
            mGetVerifycodeBtn.setTextColor(getResources().getColor(R.color.white));
            // The button is disabled on every tick, so taps during the countdown never reach its
            // click listener.
            mGetVerifycodeBtn.setEnabled(false);
        }
    }

    /**
     * Stops the countdown so it cannot rewrite the button, then empties all three inputs and
     * restores the button. The selected tab and country are kept.
     */
    public void cleanUp() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        mCountFlag = false;
        mPhoneEditText.setText("");
        mVerifycodeEditText.setText("");
        mPwdEditText.setText("");
        mGetVerifycodeBtn.setEnabled(true);
        mGetVerifycodeBtn.setText(MResource.findString(mContext,
                "password_bind_phone_layout_string_get_verify_code"));
    }

    /*
     * Switch to retrieving the password by phone
     */
    private void setFindPasswordByPhone() {
        // Only acts on a real mode change: it sets the flag, switches the phone field to phone
        // input, and focuses it.
        if (mFindWaysFlag != label_phone) {

            mFindWaysFlag = label_phone;
            mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            mPhoneEditText.requestFocus();
        }
    }

    /*
     * Switch to retrieving the password via customer service
     */
    private void setFindPasswordByKefu() {
        // Only writes the flag when the mode differs; no views change.
        if (label_kefu != mFindWaysFlag) {

            mFindWaysFlag = label_kefu;
        }
    }

    /*
     * Show a dialog asking to call the customer service number
     */
    @SuppressLint("NewApi")
    public static void showDialogCall(final Context context, String title, final String phoneNum) {
        // The positive button is labelled cancel and just closes the dialog. The negative button,
        // labelled ensure, places the call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // With a null title the dialog has a message only.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(context.getResources().getString(R.string.ty_chat_activity_call_service_phone) + phoneNum);
        builder.setPositiveButton(R.string.bp_public_dialog_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.bp_public_dialog_ensure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the popup's ACTION_DIAL, ACTION_CALL starts the call directly, and
                // Android requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                context.startActivity(intent);
            }
        });
        builder.create().show();
    }

    /*
     * Check the entered phone number before resetting the password
     */
    private void check() {
        // The dialog is shown first. The empty-input branch hides it here, and the worker's
        // success or failure message hides it in the handler.
        showLoading(mContext);
        final String phone = mPhoneEditText.getText().toString();
        // The text is not trimmed here, unlike on the get-code path, so an entry of only spaces
        // goes on to VerifyPhone.
        if (phone != null && !phone.equals("")) {
            new Thread() {
                @Override
                public void run() {
                    // The validation runs on a worker thread, and its outcome goes back through
                    // mHandler because views may only be changed on the main thread.
                    if (BPCommonUtil.VerifyPhone(phone)) {
                        mFindWaysFlag = label_phone;
                        mHandler.sendEmptyMessage(label_check_successed);

                    } else {
                        // The Integer 1 becomes msg.obj, which the label_check_failed branch
                        // parses to pick the invalid-phone toast.
                        mHandler.obtainMessage(label_check_failed, Integer.valueOf(1)).sendToTarget();
                    }
                }
            }.start();
        } else {
            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext,
                    "bp_findpwd_input_phone_null"));
            hideLoginLoading();
        }
    }

    /*
     * Collect the input and submit the new password
     */
    private void sendToGetPassword(){

        // The phone, code and password are read untrimmed, exactly as typed.
        String phone = mPhoneEditText.getText().toString();
        String verifyCode = mVerifycodeEditText.getText().toString();
        String pwd = mPwdEditText.getText().toString();
        // A password that checkPwd rejects ends the attempt before any request is built.
        if (!BPCommonUtil.checkPwd(mContext, pwd)) {

            return;
        }
        if (!HttpUtil.checkNetWorkStatus(mContext)) {

            BPToast.makeText(mContext, MResource.findString(mContext,
                    "bp_public_net_unuse"));
        } else {
            // Clearing drops send-code keys such as type, country and lang, so they are not sent
            // with the reset.
            params.clear();
            params.put("action", "user");
            params.put("operation", "resetPassword");
            params.put("phone", phone);
            params.put("vcode", verifyCode);
            params.put("password", pwd);
            params.put("channelId", BPUserInfo.getInstance().getChannelId());

            // submit() copies params at once, so the values put here are the ones sent.
            submit();
        }
    }

    /*
     * Send the password reset request and pass the result to the handler
     */
    private void submit() {
        // The snapshot belongs to the worker thread, so a later clear and refill of the field by
        // another request cannot change this request's body.
        final Map<String, String> params = new HashMap<String, String>(this.params);
        new Thread() {
            public void run() {
                try {
                    // The request runs off the main thread because Android does not allow network
                    // calls on it. On any exception only a network-error toast appears.
                    HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_RESET_PASSWORD,
                            params, null);
                    // The whole response body is read to a string before posting, so the handler
                    // receives complete JSON text.
                    String mRequestResult = HttpUtil.read2String(conn.getInputStream()).toString();

                    // Only the raw body crosses to the main thread; parsing and toasts happen in
                    // LABEL_NET_CALL_BACK.
                    mHandler.obtainMessage(LABEL_NET_CALL_BACK, mRequestResult).sendToTarget();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
                }
            }
        }.start();
    }

    /**
     * Request a verification code for the entered phone number
     */
    private void requestVerifyCode() {
        // With no network, a toast is shown and no thread is started.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {

            BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext,
                    "bp_public_net_unuse"));
            hideLoginLoading();
        } else {
            // This copy is taken while SEND_VERIFY_CODE's values are still in the field, just
            // before the thread starts.
            final Map<String, String> params = new HashMap<String, String>(this.params);
            new Thread() {
                public void run() {
                    // Looper.prepare must come before Looper.loop on this thread. loop() does not
                    // return until this thread's looper is quit, which is done once the reply is
                    // posted.
                    Looper.prepare();
                    try {
                        // The code request uses sendPostRequest against the send-code path, while
                        // submit() uses sendPostRequestMixed for the reset path.
                        HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(BPConstant.BP_PATH_SEND_CODE, params, null);
                        String ret = HttpUtil.read2String(conn.getInputStream()).toString();
                        Log.d("FindPwdNet", "ret = " + ret);
                        // The raw body goes to VERIFY_CODE_CALLBACK, which parses "result" on the
                        // main thread.
                        mHandler.obtainMessage(VERIFY_CODE_CALLBACK, ret).sendToTarget();
                        // This runs only after the response has been read and posted. On an
                        // exception it is skipped, and a network-error toast appears instead.
                        hideLoginLoading();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * The dialog is created lazily and reused while it exists. hideLoginLoading drops it, so the
     * next call builds a new one.
     */
    private void showLoading(Context ctx) {
        if (mLoginDiag == null) {
            mLoginDiag = new BPProgressDialog(ctx);
        }
        mLoginDiag.show();
    }

    /**
     * Does nothing when no dialog exists, so handler paths can call it whether or not check()
     * showed one.
     */
    private void hideLoginLoading() {
        if(mLoginDiag != null) {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }

}
