/*
 * Exercises the SDK's account features end to end against a local PlatformServer: BP account
 * centre, TY account dialog, phone binding and changing, password change, real-name check and gift
 * codes. Helpers log users in through the SDK, find views by resource name through MResource,
 * click and idle the main looper, and poll with await until background HTTP replies land. The SDK
 * keeps its user, dialogs and screens in statics, so forget runs before and after every test and
 * resets them, including the BPUserInfo singleton by reflection.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.activity.TYIDCardAuthDialog;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.listener.TYRealNameAuthListener;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.view.BPAccManagerView;
import com.bp.sdkplatform.view.BPFAQView;
import com.bp.sdkplatform.view.BPFixPasswordView;
import com.bp.sdkplatform.view.BPPasswordBindMailView;
import com.bp.sdkplatform.view.BPPasswordBindPhoneView;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.sdkplatform.view.TYAccManagerBindPhoneView;
import com.bp.sdkplatform.view.TYAccManagerGuest2Normal;
import com.bp.sdkplatform.view.TYAccManagerViewsHelper;
import com.bp.sdkplatform.view.TYUpdatePhoneVerifyPhoneView;
import com.bp.sdkplatform.view.TYUpdatePhoneVerifyPwdView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account centre, binding, password, real-name and gift-code jobs, each from its entry call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class AccountJobsTest {

    /**
     * The entry point is a singleton, so every test talks to the same instance.
     */
    private final BPPlatformEntry entry = BPPlatformEntry.getInstance();
    /**
     * Codes delivered to the logout listener; 0 after a confirmed logout, 1 when a guest leaves by
     * the back arrow.
     */
    private final List<Integer> logouts = new ArrayList<>();
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Clears any state left by earlier test classes before this test starts.
        forget();
        server = PlatformServer.start();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the logout listener; forget unregisters it with null.
        entry.BPSetOnLogoutListener(logouts::add);
    }

    /** The SDK keeps the user, its dialogs and screens in statics, which outlive a test. */
    @After
    public void forget() throws Exception {
        // Gives in-flight replies time to arrive and run now, instead of during the next test.
        Thread.sleep(200); // replies still on their way (user info after a login) land in this test
        shadowOf(Looper.getMainLooper()).idle();
        TYAccManagerUtil.dismissAccDialog();
        TYAccManagerViewsHelper.cleanUp();
        BPViewHelper.cleanUp();
        Country.destroy();
        entry.dismissRealNameRegistration();
        entry.BPSetOnLogoutListener(null);
        // Clearing the singleton's instance field forces the next getInstance to start with a
        // logged-out user.
        Field user = BPUserInfo.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
    }

    /**
     * Polls up to 600 times, with a 25 ms sleep between tries, for about 15 seconds of real time.
     * It runs pending main-looper work without advancing the clock and returns the first value
     * that is neither null nor false.
     */
    static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static View find(View root, String id) {
        // Ids are looked up by resource name at run time, and a missing view fails the test with
        // its name rather than a later NullPointerException.
        View v = root.findViewById(MResource.findViewId(root.getContext(), id));
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        return v;
    }

    static void click(View root, String id) {
        find(root, id).performClick();
        // Idles after the click so handlers posted by the click run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so a toast posted from a reply handler has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(String name) {
        Context c = BPApplication.getInstance();
        return c.getString(MResource.findString(c, name));
    }

    static View content(Activity a) {
        // The first child of the content frame is the view the activity set as its content, which
        // is how screens are swapped and checked.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View dialog() {
        // Views of the most recently created dialog are reached through its window's decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The activity that from started, created. */
    static Activity start(Activity from) throws Exception {
        // Robolectric only records startActivity, so the recorded intent is turned into a real,
        // resumed activity of the named class.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** A member registered on the server, then logged in through the SDK. */
    void member(String name, String pwd) throws Exception {
        // Registers over HTTP, waits until the server has stored the account, then logs in through
        // the SDK so BPUserInfo holds a real member.
        BPHttpAction.manualRegister(name, pwd, "1", "", new Handler(Looper.getMainLooper()));
        await(() -> server.account(name));
        BPLoginUtil.loginByUser(name, pwd, game);
        await(() -> BPUserInfo.getInstance().isLogin());
    }

    /** A guest login (quick enter) through the SDK. */
    void guest() throws Exception {
        // A name of this form logs in as a guest; the guest-to-member test shows such names are
        // refused as member names.
        BPLoginUtil.loginWithUser("ty1", "x", game);
        await(() -> BPUserInfo.getInstance().isLogin());
    }

    /** Clicks get-code; the code texted to phone once the view has the reply (it counts down). */
    String code(View root, String button, String phone) throws Exception {
        // The get-code button's label ends with the again text only once the server has answered
        // and the countdown began. Only then is the code the server last sent to that phone read.
        String again = str("password_bind_phone_layout_string_get_verify_code_again");
        click(root, button);
        return await(() -> text(root, button).endsWith(again) ? server.lastCode(phone) : null);
    }

    // ---- the BP account centre ----

    @Test
    public void accountCentreShowsUserRowsOpenScreensAndLogoutEndsSession() throws Exception {
        member("alice01", "secret1");
        entry.BPAccessAccountManager(game);
        Activity act = start(game);
        View acc = content(act);
        assertTrue(acc instanceof BPAccManagerView);
        assertEquals("alice01", text(acc, "tv_profile_username"));
        // The version row's text ends with the SDK version.
        assertTrue(text(acc, "tv_app_versioncode").endsWith("SDK:3.3.0"));

        click(acc, "rl_user_profile");
        WebView web = (WebView) find(content(act), "bp_web_page_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The profile page is opened in a WebView whose URL carries the logged-in uid.
        assertTrue(url, url.contains("action=user&operation=userProfile&uid=" + BPUserInfo.getInstance().getUid()));
        act.onBackPressed();

        click(content(act), "layout_fix_pwd");
        assertTrue(content(act) instanceof BPFixPasswordView);
        act.onBackPressed();
        click(content(act), "layout_bind_phone");
        assertTrue(content(act) instanceof BPPasswordBindPhoneView);
        View bind = content(act); // a ten-digit number is shown unmasked
        type(bind, "et_popwindow_phone_input", "2025550123");
        type(bind, "et_popwindow_verify_code_input", code(bind, "btn_popwindow_get_verify_code", "2025550123"));
        click(bind, "btn_ty_popwindow_bind_phone_ok");
        // Binding is confirmed by the local user info taking the new number, not only by the
        // server.
        await(() -> "2025550123".equals(BPUserInfo.getInstance().getPhone()));
        act.onBackPressed();
        // After returning, the row shows the bound number in full.
        assertEquals("2025550123", text(content(act), "tv_acc_manager_phonebinding"));

        click(content(act), "layout_bind_email");
        assertTrue(content(act) instanceof BPPasswordBindMailView);
        type(content(act), "et_bind_mail_input", "alice@example.com");
        click(content(act), "btn_bind_mail_ok");
        await(() -> content(act) instanceof BPAccManagerView);
        // The server stores the mail before the screen refreshes.
        assertEquals("alice@example.com", server.account("alice01").get("email"));
        // the account screen fetches the user again and masks the new mail
        await(() -> text(content(act), "tv_acc_manager_emailbinding").equals("ali****.com"));

        click(content(act), "layout_charge_record");
        // The charge-record row starts its own activity instead of swapping a view.
        assertTrue(start(act) instanceof BPChargeRecordActivity);

        click(content(act), "layout_logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", logouts.toString());
        assertTrue(act.isFinishing());
        assertFalse(BPUserInfo.getInstance().isLogin());
        // The server clears the token asynchronously, hence the wait.
        await(() -> server.account("alice01").get("token").isEmpty());
    }

    @Test
    public void guestAccountCentreTurnsGuestIntoMemberAndBackArrowLogsOut() throws Exception {
        guest();
        entry.BPAccessAccountManager(game);
        Activity act = start(game);
        View acc = content(act);
        // For a guest the upgrade row shows and password change is disabled.
        assertEquals(View.VISIBLE, find(acc, "rl_guest_to_formal").getVisibility());
        assertFalse(find(acc, "layout_fix_pwd").isEnabled());

        click(acc, "rl_guest_to_formal");
        // The views helper keeps the account screens by index; index 1 is the guest-to-member
        // view.
        View g2n = TYAccManagerViewsHelper.getView(1);
        assertEquals(View.VISIBLE, g2n.getVisibility());
        // Switches the form from phone to account-name registration.
        click(g2n, "tv_ty_guest2normal_by_account");
        type(g2n, "et_ty_guest2normal_account", "bob_2024");
        type(g2n, "et_ty_guest2normal_byaccount_pwd", "bobpass");
        click(g2n, "btn_ty_guest2normal_byaccount");
        await(() -> !BPUserInfo.getInstance().isGuest());
        // The upgrade registers the chosen name and password on the server.
        assertEquals("bobpass", server.account("bob_2024").get("password"));
        assertEquals(str("bp_register_result_successed"), toast());
        // the account screen shows the member now
        await(() -> find(content(act), "layout_fix_pwd").isEnabled());
        assertEquals("bob_2024", text(content(act), "tv_profile_username"));

        // For a guest, the back arrow logs out and reports 1 rather than the 0 of a confirmed
        // logout.
        click(content(act), "iv_left_btn");
        assertEquals("[1]", logouts.toString());
        assertTrue(act.isFinishing());
    }

    // ---- the TY account dialog ----

    @Test
    public void accountDialogShowsUserAndVouchersAndOpensItsScreens() throws Exception {
        member("carol01", "secret1");
        // Two vouchers go on the server; the second is a copy so the list holds two separate maps.
        Map<String, String> v = new HashMap<>();
        v.put("title", "5 off");
        server.vouchers(BPUserInfo.getInstance().getUid()).add(v);
        server.vouchers(BPUserInfo.getInstance().getUid()).add(new HashMap<>(v));
        entry.TYAccessAccountManager(game);
        View small = TYAccManagerViewsHelper.getView(0);
        assertEquals("carol01", text(small, "ty_tv_account_info_username"));
        assertEquals(BPUserInfo.getInstance().getCreateTime(), text(small, "ty_tv_account_info_registertime"));
        assertEquals(View.VISIBLE, find(small, "ty_rl_account_info_user_phone").getVisibility());
        // The voucher button's text starts with the count once the voucher reply arrives.
        await(() -> text(small, "ty_btn_account_info_voucher").startsWith("2 "));

        click(small, "ty_btn_account_info_voucher");
        // Index 6 is the voucher web screen.
        View vouchers = TYAccManagerViewsHelper.getView(6);
        assertEquals(View.VISIBLE, vouchers.getVisibility());
        String url = shadowOf((WebView) find(vouchers, "bp_web_page_webview")).getLastLoadedUrl();
        // The page is fetched straight from the URL the WebView loaded, since Robolectric does not
        // render it.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("5 off"));
        click(vouchers, "iv_left_btn");
        // The back arrow returns to the small dialog view.
        assertEquals(View.VISIBLE, small.getVisibility());

        click(small, "ty_normal_acc_manager_charge_record");
        assertTrue(start(game) instanceof BPChargeRecordActivity);
        click(small, "ty_iv_left_btn");
        // The dialog's own back arrow closes the whole dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountDialogTurnsGuestIntoMemberByPhoneWithCode() throws Exception {
        guest();
        entry.TYAccessAccountManager(game);
        View small = TYAccManagerViewsHelper.getView(0);
        // A guest gets no member functions in the dialog.
        assertEquals(View.GONE, find(small, "ty_normal_acc_manager_functions").getVisibility());
        click(small, "ty_btn_guest2normal");
        View g2n = TYAccManagerViewsHelper.getView(1);
        type(g2n, "et_ty_guest2normal_phone", "13800000001");
        type(g2n, "et_ty_guest2normal_verifycode", code(g2n, "btn_ty_guest2normal_getcode", "13800000001"));
        type(g2n, "et_ty_guest2normal_pwd_byphone", "phonepw");
        click(g2n, "btn_ty_guest2normal_byphone");
        await(() -> !BPUserInfo.getInstance().isGuest());
        assertEquals("phonepw", server.account("13800000001").get("password"));
        assertEquals("13800000001", BPUserInfo.getInstance().getPhone());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits until no thread still runs code of the upgrade view, so no request thread outlives
        // the test.
        await(() -> !running(TYAccManagerGuest2Normal.class));
    }

    @Test
    public void accountDialogBindsAPhoneThenChangesItAfterCheckingTheOldOne() throws Exception {
        member("dave01", "secret1");
        entry.TYAccessAccountManager(game);
        click(TYAccManagerViewsHelper.getView(0), "ty_tv_account_info_bind_phone");
        View bind = TYAccManagerViewsHelper.getView(2);
        type(bind, "et_popwindow_phone_input", "13900000002");
        type(bind, "et_popwindow_verify_code_input", code(bind, "btn_popwindow_get_verify_code", "13900000002"));
        click(bind, "btn_ty_popwindow_bind_phone_ok");
        await(() -> "13900000002".equals(server.account("dave01").get("phone")));
        await(() -> "13900000002".equals(BPUserInfo.getInstance().getPhone()));
        assertEquals(str("bp_password_bind_phone_success"), toast());

        // Replaces the cached country list with an empty one; the change-phone flow must still
        // work with it.
        Country.countries = new ArrayList<>(); // the country list can load empty
        entry.TYAccessAccountManager(game);
        View small = TYAccManagerViewsHelper.getView(0);
        // The bound number is masked to its first three and last four digits: 13900000002 becomes
        // 139****0002.
        assertEquals("139****0002", text(small, "ty_tv_account_info_user_phone"));
        click(small, "ty_tv_account_info_bind_phone");
        // With a phone already bound, the same row opens the old-phone check at index 3, prefilled
        // with the bound number.
        View old = TYAccManagerViewsHelper.getView(3);
        assertEquals("13900000002", text(old, "et_ty_updatephone_username"));
        type(old, "et_verifyoldphone_verifycode_input", code(old, "btn_verifyoldphone_get_verifycode", "13900000002"));
        click(old, "btn_updatephone_verify_oldphone");
        // Index 4, the new-phone step, becomes visible only after the server accepts the old
        // phone's code.
        View fresh = await(() -> TYAccManagerViewsHelper.getView(4).getVisibility() == View.VISIBLE ? TYAccManagerViewsHelper.getView(4) : null);
        type(fresh, "et_verifyphone_phone_input", "13900000003");
        type(fresh, "et_verifyphone_verifycode_input", code(fresh, "btn_verifyphone_get_verifycode", "13900000003"));
        click(fresh, "btn_ty_verifyphone_bind_phone");
        await(() -> "13900000003".equals(BPUserInfo.getInstance().getPhone()));
        assertEquals("13900000003", server.account("dave01").get("phone"));
        assertTrue(toast().contains("13900000003"));
        // None of the three views involved may leave a running thread behind.
        await(() -> !running(TYAccManagerBindPhoneView.class, TYUpdatePhoneVerifyPwdView.class, TYUpdatePhoneVerifyPhoneView.class));
    }

    /** Whether a thread still runs code of one of these classes, e.g. a request thread that never ended. */
    static boolean running(Class<?>... cs) {
        // Scans every live thread's stack; the prefix match also catches nested and anonymous
        // classes such as a Name$1 request thread.
        for (StackTraceElement[] s : Thread.getAllStackTraces().values()) {
            for (StackTraceElement f : s) {
                for (Class<?> c : cs) {
                    if (f.getClassName().startsWith(c.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- bind a phone from the game ----

    @Test
    public void bindPhoneScreenAndVerifyPhoneDialogBindWithACode() throws Exception {
        member("erin01", "secret1");
        // This entry opens the bind screen as its own activity, not through the account dialog.
        entry.BPAccessBindPhone(game);
        Activity act = start(game);
        View bind = content(act);
        assertTrue(bind instanceof BPPasswordBindPhoneView);
        type(bind, "et_popwindow_phone_input", "13700000004");
        type(bind, "et_popwindow_verify_code_input", code(bind, "btn_popwindow_get_verify_code", "13700000004"));
        click(bind, "btn_ty_popwindow_bind_phone_ok");
        await(() -> "13700000004".equals(server.account("erin01").get("phone")));
        await(() -> "13700000004".equals(BPUserInfo.getInstance().getPhone()));

        List<Integer> told = new ArrayList<>();
        // The verify-phone dialog also binds a number, this time replacing the one just bound, and
        // reports the outcome to its listener.
        entry.bpVerifyPhone(game, told::add);
        View dialog = dialog();
        type(dialog, "et_popwindow_phone_input", "13700000005");
        type(dialog, "et_popwindow_verify_code_input", code(dialog, "btn_popwindow_get_verify_code", "13700000005"));
        click(dialog, "btn_ty_popwindow_bind_phone_ok");
        await(() -> told.isEmpty() ? null : told);
        // A successful bind reports 0, and the dialog closes.
        assertEquals("[0]", told.toString());
        assertEquals("13700000005", server.account("erin01").get("phone"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- change the password ----

    @Test
    public void changePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() throws Exception {
        member("fred01", "secret1");
        entry.TYAccessAccountManager(game);
        click(TYAccManagerViewsHelper.getView(0), "ty_normal_acc_manager_modify_pwd");
        Activity fix = start(game);
        View v = content(fix);
        // A wrong old password must be refused by the server, keeping the screen open and the
        // stored password unchanged.
        type(v, "et_password_old", "wrong11");
        type(v, "et_password_new", "newpass1");
        type(v, "et_password_new_again", "newpass1");
        click(v, "btn_ty_fix_pwd_ok");
        await(() -> str("bp_fix_password_old_pwd_error").equals(toast()));
        assertFalse(fix.isFinishing());
        assertEquals("secret1", server.account("fred01").get("password"));

        // Closes the TY dialog before opening the BP account centre, whose own password screen is
        // used next.
        TYAccManagerUtil.dismissAccDialog();
        entry.BPAccessAccountManager(game);
        Activity act = start(game);
        click(content(act), "layout_fix_pwd");
        v = content(act);
        type(v, "et_password_old", "secret1");
        type(v, "et_password_new", "newpass1");
        type(v, "et_password_new_again", "newpass1");
        click(v, "btn_ty_fix_pwd_ok");
        await(() -> content(act) instanceof BPAccManagerView);
        assertEquals(str("bp_fix_password_successed"), toast());
        assertEquals("newpass1", server.account("fred01").get("password"));

        // Marks the user logged out so the fresh login can only succeed with the new password.
        BPUserInfo.getInstance().setIsLogin(false);
        BPLoginUtil.loginByUser("fred01", "newpass1", game);
        await(() -> BPUserInfo.getInstance().isLogin());
    }

    // ---- real-name check ----

    @Test
    public void realNameCheckReportsSuccessRefusalAndClose() throws Exception {
        member("gina01", "secret1");
        List<Integer> states = new ArrayList<>();
        TYRealNameAuthListener listener = states::add;

        entry.showRealNameRegistration(game, listener);
        View d = dialog();
        type(d, "et_ty_idcard_name", "张三");
        // This number is refused and reported as AUTH_FAIL; the one ending in X is accepted.
        type(d, "et_ty_idcard_number", "110105194912310021");
        click(d, "ty_ll_idcard_auth_btn");
        await(() -> states.isEmpty() ? null : states);
        assertEquals(BPPlatformEntry.AUTH_FAIL, (int) states.get(0));
        assertFalse(entry.isRealNameAuthed());

        type(d, "et_ty_idcard_number", "11010519491231002X");
        click(d, "ty_ll_idcard_auth_btn");
        await(() -> states.size() == 2);
        assertEquals(BPPlatformEntry.AUTH_SUCCESSED, (int) states.get(1));
        assertTrue(entry.isRealNameAuthed());
        // On success the server stores the real name.
        assertEquals("张三", server.account("gina01").get("real_name"));
        await(() -> !running(TYIDCardAuthDialog.class));

        entry.showRealNameRegistration(game, listener);
        click(dialog(), "ty_iv_left_btn");
        // Closing the dialog without submitting reports AUTH_CANCEL at once, without waiting on
        // any reply.
        assertEquals(BPPlatformEntry.AUTH_CANCEL, (int) states.get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- gift codes and the FAQ, from the account dialog ----

    @Test
    public void giftCodesComeFromTheServerOneIsClaimedAndTheFaqOpens() throws Exception {
        member("hank01", "secret1");
        // Gift codes are listed per channel, so the user's channel is set to the one whose server
        // list is filled next.
        BPUserInfo.getInstance().setChannelId("50023");
        @SuppressWarnings("unchecked")
        List<Map<String, String>> gifts = (List<Map<String, String>>) server.channel("50023").get("gifts");
        for (String t : new String[] {"starter", "deluxe"}) {
            Map<String, String> g = new HashMap<>();
            g.put("id", t);
            g.put("title", t + " pack");
            g.put("expired_at", "2030-01-01");
            gifts.add(g);
        }
        entry.TYAccessAccountManager(game);
        click(TYAccManagerViewsHelper.getView(0), "ty_btn_account_info_giftcode");
        Activity act = start(game);
        ListView list = (ListView) act.findViewById(R.id.ty_giftcode_list);
        // Waits until the gift reply has set the list's adapter.
        await(() -> list.getAdapter());
        // ListView creates no children under Robolectric until told to, so the rows are built
        // here.
        shadowOf(list).populateItems();
        // Row 1 is the second gift, deluxe.
        View row = list.getChildAt(1);
        assertEquals("deluxe pack", text(row, "ty_giftcode_desc"));
        click(row, "ty_giftcode_getBtn");
        await(() -> !find(row, "ty_giftcode_getBtn").isEnabled());
        // Claiming copies the code to the clipboard, shows it in the row and in a toast, and
        // disables only that row's button.
        String code = ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text(row, "ty_giftcode_content").endsWith(code));
        assertTrue(toast().contains(code));
        assertTrue(find(list.getChildAt(0), "ty_giftcode_getBtn").isEnabled());

        click(TYAccManagerViewsHelper.getView(0), "ty_btn_account_info_faq");
        Activity faq = start(game);
        View view = content(faq);
        assertTrue(view instanceof BPFAQView);
        WebView web = (WebView) find(view, "faq_webview");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The FAQ URL carries the game, channel and cmsmid ids as query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?gameId=10000&channelId=50023&cmsmid=10000"));
        // The back key finishes the FAQ activity.
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(faq.isFinishing());
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void guestToMemberRefusesGuestLikeShortAndTakenNames() throws Exception {
        // Registers a name beforehand so the upgrade can be tried with a taken name.
        BPHttpAction.manualRegister("taken_1", "secret1", "1", "", new Handler(Looper.getMainLooper()));
        await(() -> server.account("taken_1"));
        guest();
        entry.TYAccessAccountManager(game);
        click(TYAccManagerViewsHelper.getView(0), "ty_btn_guest2normal");
        View g2n = TYAccManagerViewsHelper.getView(1);
        click(g2n, "tv_ty_guest2normal_by_account");
        type(g2n, "et_ty_guest2normal_byaccount_pwd", "goodpw1");
        type(g2n, "et_ty_guest2normal_account", "ty123456");
        click(g2n, "btn_ty_guest2normal_byaccount");
        // A guest-style name is refused locally with a toast before any request.
        assertTrue(toast().startsWith("非法用户名"));
        // A name this short is refused locally as illegal.
        type(g2n, "et_ty_guest2normal_account", "abc");
        click(g2n, "btn_ty_guest2normal_byaccount");
        assertEquals(str("bp_public_account_illegal"), toast());
        type(g2n, "et_ty_guest2normal_account", "taken_1");
        click(g2n, "btn_ty_guest2normal_byaccount");
        // A taken name is refused by the server; the guest remains a guest and the existing
        // account keeps its password.
        await(() -> str("bp_register_result_existed").equals(toast()));
        assertTrue(BPUserInfo.getInstance().isGuest());
        assertEquals("1", server.account(BPUserInfo.getInstance().getUserName()).get("guest"));
        assertEquals("secret1", server.account("taken_1").get("password"));
    }

    @Test
    public void bindingKeepsTheDialogOpenOnAWrongCodeAndReportsAClose() throws Exception {
        member("ivy01", "secret1");
        List<Integer> told = new ArrayList<>();
        entry.bpVerifyPhone(game, told::add);
        View d = dialog();
        type(d, "et_popwindow_phone_input", "13600000006");
        String right = code(d, "btn_popwindow_get_verify_code", "13600000006");
        // Types a code that surely differs from the one the server sent.
        type(d, "et_popwindow_verify_code_input", right.equals("000000") ? "111111" : "000000");
        click(d, "btn_ty_popwindow_bind_phone_ok");
        await(() -> str("bp_password_bind_phone_verify_code_error").equals(toast()));
        assertTrue(told.isEmpty() && ShadowDialog.getLatestDialog().isShowing());
        // A wrong code leaves the dialog open, reports nothing and binds no phone.
        assertEquals("", server.account("ivy01").get("phone"));
        click(d, "ty_iv_left_btn");
        // Closing the dialog reports 2.
        assertEquals("[2]", told.toString());
    }

    @Test
    public void changePasswordChecksTheNewOnesBeforeAskingTheServer() throws Exception {
        member("jack01", "secret1");
        entry.TYAccessAccountManager(game);
        click(TYAccManagerViewsHelper.getView(0), "ty_normal_acc_manager_modify_pwd");
        View v = content(start(game));
        // Each case is rejected locally with its own toast: new passwords that differ, a new
        // password equal to the old, and one too short.
        String[][] cases = {{"newpass1", "newpass2", "bp_fix_password_not_match"},
            {"secret1", "secret1", "bp_fix_password_nochanged"}, {"short", "short", "bp_public_password_illegal_format_new"}};
        type(v, "et_password_old", "secret1");
        for (String[] c : cases) {
            type(v, "et_password_new", c[0]);
            type(v, "et_password_new_again", c[1]);
            click(v, "btn_ty_fix_pwd_ok");
            assertEquals(str(c[2]), toast());
        }
        // Gives any stray request time to land before checking that the server password is
        // unchanged.
        Thread.sleep(300);
        assertEquals("secret1", server.account("jack01").get("password"));
    }
}
