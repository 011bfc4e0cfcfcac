/*
 * Exercises login, registration, password recovery and logout end to end under Robolectric against
 * a reset PlatformServer. It covers flows from the game's calls through the login dialog, saved
 * accounts, auto-login, guests and launcher credentials. Tests drive the dialog through
 * BPLoginViewsHelper screens addressed by index, and click a view only after asserting that it is
 * shown. Outcomes are read from the listener's call log, toasts, BPUserInfo, saved accounts and
 * server records. setUp clears the SDK's static dialog, login flag and account so each test starts
 * logged out, and restart does the same mid-test while keeping the device's saved files.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.R;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BPLoginViewsHelper;
import com.bp.sdkplatform.view.TYRegisterView;
import com.bp.sdkplatform.widget.BPAccListView;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Login, register, password and logout, from the game's calls through the login dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class LoginJobsTest {
    private PlatformServer server;
    private Activity game;
    private final BPPlatformEntry sdk = BPPlatformEntry.getInstance();
    /**
     * Listener calls in arrival order, recorded as finish plus the code, or cancel. The tests see
     * code 0 after a success and 1 after a wrong password, an unknown name or a stale saved
     * password.
     */
    private final List<String> calls = new ArrayList<>();
    private final BPLoginListener listener = new BPLoginListener() {
        public void finishLogin(int code) {
            calls.add("finish" + code);
        }

        public void onCanceled() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK keeps these statically across games of one process
        BPLoginUtil.mLoginDiaglog = null;
        BPUserInfo.getInstance().setIsLogin(false);
        BPUserInfo.getInstance().setIWYAcc("");
        // Resets the channel id on the shared entry to null before each test.
        sdk.setChannelID(game, null);
    }

    /**
     * Runs pending main-looper work so handler callbacks, dialog changes and toasts happen before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls c up to 600 times with 25 ms sleeps, which is about 15 s, idling first each time. It
     * returns the first result that is neither null nor Boolean.FALSE, or throws an AssertionError
     * once the tries run out.
     */
    private static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits for the first recorded listener call, then clears the whole list so a later awaitCall
     * waits for a new call. Any extra calls that arrived at the same time are dropped.
     */
    private String awaitCall() throws Exception {
        String c = await(() -> calls.isEmpty() ? null : calls.get(0));
        calls.clear();
        return c;
    }

    /**
     * Looks up a view on one of the login dialog's screens by the screen index BPLoginViewsHelper
     * uses.
     */
    private static View v(int screen, int id) {
        return BPLoginViewsHelper.getView(screen).findViewById(id);
    }

    /**
     * Asserts the view is shown before clicking, so a click meant for a hidden screen fails with
     * the screen index in the message instead of silently doing nothing. Idling after the click
     * lets the resulting handlers run.
     */
    private static void click(int screen, int id) {
        assertTrue("screen " + screen + " shown", v(screen, id).isShown());
        v(screen, id).performClick();
        idle();
    }

    private static void type(int screen, int id, String text) {
        ((EditText) v(screen, id)).setText(text);
    }

    private static String text(int screen, int id) {
        return ((TextView) v(screen, id)).getText().toString();
    }

    private String str(int id) {
        return game.getString(id);
    }

    /**
     * Idles first so a toast posted from a handler is counted; the result is null while no toast
     * has shown.
     */
    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** An account made on the server, as another device would have made it. */
    private static void serverAccount(String name, String pwd) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("username", name);
        p.put("password", pwd);
        // The reply is read to the end, so the server has stored the account before the test goes
        // on.
        p.put("registerType", "1");
        HttpUtil.read2String(HttpUtil.sendPostRequest(BPConstant.BP_PATH_REGISTER, p, null).getInputStream());
    }

    private void open() {
        sdk.BPLogin(game, listener);
        idle();
    }

    /** "other account" (or "safe enter" when nothing is saved), then name and password. */
    private void loginAs(String name, String pwd) throws Exception {
        open();
        // Both branches end on screen 3, the name and password form filled in next.
        if (BPLoginViewsHelper.getFirstIndex(game) == 0) {
            click(0, R.id.btn_login_by_safeenter);
        } else {
            click(7, R.id.tv_login_with_other_account);
        }
        type(3, R.id.et_ty_login_by_account_username, name);
        type(3, R.id.et_ty_login_by_account_pwd, pwd);
        click(3, R.id.btn_ty_login_by_account_enter);
    }

    /** The game starts again: nothing in memory, the device's files kept. */
    private void restart() {
        BPLoginUtil.mLoginDiaglog = null;
        BPUserInfo.getInstance().setIsLogin(false);
        // Clearing the uid too makes the next BPLogin depend on the saved files alone, not on a
        // user still held in memory.
        BPUserInfo.getInstance().setUid(null);
    }

    /** Taps get-code; the code texted once the screen has the reply (it counts down). */
    private String newCode(View button, String phone) throws Exception {
        // The button's label ends with the again text only after the reply came and the countdown
        // started. Only then is the phone's lastCode read, so the await hands back the code and
        // not null.
        String again = str(R.string.password_bind_phone_layout_string_get_verify_code_again);
        assertTrue(button.isShown());
        button.performClick();
        return await(() -> ((TextView) button).getText().toString().endsWith(again) ? server.lastCode(phone) : null);
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginDialogOpensOnItsFirstScreenAndCancelReachesTheGame() {
        open();
        assertTrue(BPLoginUtil.mLoginDiaglog.isShowing());
        assertTrue(v(0, R.id.btn_login_by_fastenter).isShown());
        // Back on the first screen cancels: the listener gets onCanceled and the static dialog
        // reference becomes null.
        BPLoginUtil.mLoginDiaglog.onBackPressed();
        assertEquals("[cancel]", calls.toString());
        assertNull(BPLoginUtil.mLoginDiaglog);

        // TYLogin opens the same dialog on its first screen.
        sdk.TYLogin(game);
        idle();
        assertTrue(BPLoginUtil.mLoginDiaglog.isShowing());
        assertTrue(v(0, R.id.tv_login_init_register).isShown());
        // back from a later screen goes back a screen, not out
        click(0, R.id.tv_login_init_register);
        BPLoginUtil.mLoginDiaglog.onBackPressed();
        assertTrue(v(0, R.id.tv_login_init_register).isShown());
    }

    @Test
    public void accountLoginSetsTheUserAndSavesTheAccountWrongPasswordFails() throws Exception {
        serverAccount("alice_1", "pw_alice");
        loginAs("alice_1", "wrong_pw");
        // A wrong password still calls finishLogin, with code 1, and keeps the dialog open behind
        // the incorrect-password toast.
        assertEquals("finish1", awaitCall());
        assertEquals(str(R.string.bp_err_pwd_incorrect), toast());
        assertTrue(BPLoginUtil.mLoginDiaglog.isShowing());
        assertFalse(sdk.BPIsLogined());

        type(3, R.id.et_ty_login_by_account_pwd, "pw_alice");
        click(3, R.id.btn_ty_login_by_account_enter);
        assertEquals("finish0", awaitCall());
        Map<String, String> a = server.account("alice_1");
        assertTrue(sdk.BPIsLogined());
        assertEquals(a.get("id"), sdk.BPGetUid());
        assertEquals(a.get("token"), sdk.BPGetToken());
        // The nickname is awaited, unlike uid and token, because it may be set only after
        // finishLogin.
        await(() -> "alice_1".equals(sdk.BPGetNickName()));
        assertNull(BPLoginUtil.mLoginDiaglog);
        // The account is kept twice: as the default name in the private file, and DES-encrypted
        // name and password in the saved list.
        assertEquals("alice_1", BPPrivateFile.getDefaultAccount(game));
        BPAccount saved = BPAccountHelper.getAccounts(game).get(0);
        assertEquals("alice_1", DES.decryptDES(saved.getUserName()));
        assertEquals("pw_alice", DES.decryptDES(saved.getPasswd()));

        // an unknown name
        restart();
        // Turning auto-login off keeps the saved alice_1 from logging in at once, so the dialog
        // opens for the unknown name.
        PrefUtil.setAutoFalse(game);
        loginAs("nobody_1", "pw_nobody");
        assertEquals("finish1", awaitCall());
        assertEquals(str(R.string.bp_err_not_exits), toast());
    }

    @Test
    public void savedAccountsOneTapPickAnotherAndDelete() throws Exception {
        for (String n : new String[] {"carol_1", "dave_22"}) {
            serverAccount(n, "pw_" + n);
            // Saved directly with DES-encrypted fields, giving two saved accounts without any
            // login; dave_22, saved last, is the one shown first.
            BPAccountHelper.saveAccount(game, DES.encryptDES(n), DES.encryptDES("pw_" + n));
        }
        open();
        assertEquals("dave_22", text(7, R.id.et_ty_login_with_account_username));
        click(7, R.id.ty_iv_tringle);
        // The popup's content is the ListView of saved accounts. Item 1 is carol_1, and picking it
        // fills the name field and closes the popup.
        ListView list = (ListView) BPAccListView.getInstance().mPopupWindow.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("carol_1", text(7, R.id.et_ty_login_with_account_username));
        assertFalse(BPAccListView.getInstance().mPopupWindow.isShowing());
        click(7, R.id.btn_login_with_account_enter);
        assertEquals("finish0", awaitCall());
        assertEquals(server.account("carol_1").get("id"), sdk.BPGetUid());

        sdk.BPLogout(game);
        open();
        click(7, R.id.ty_iv_tringle);
        list = (ListView) BPAccListView.getInstance().mPopupWindow.getContentView();
        // the list shows the last login first; deleting the shown one shows the next
        assertEquals("carol_1", text(7, R.id.et_ty_login_with_account_username));
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        assertEquals("dave_22", text(7, R.id.et_ty_login_with_account_username));
        assertEquals(1, BPAccountHelper.getAccounts(game).size());
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        idle();
        assertTrue(BPAccountHelper.isAccountEmpty(game));
        assertTrue(v(0, R.id.btn_login_by_fastenter).isShown());
    }

    @Test
    public void guestFastEnterMakesAndSavesTheDeviceGuestThenAutoLogsIn() throws Exception {
        // Switching the bind-phone prompt off keeps its dialog out of this flow.
        PrefUtil.setShowBindPhone(game, false);
        open();
        click(0, R.id.btn_login_by_fastenter);
        // Screen 6 is showing right after the click, before finishLogin arrives.
        assertTrue(v(6, R.id.tv).isShown());
        assertEquals("finish0", awaitCall());
        assertTrue(sdk.BPIsGuest());
        String name = BPUserInfo.getInstance().getUserName();
        Map<String, String> a = server.account(name);
        assertEquals(a.get("id"), sdk.BPGetUid());
        // The server ties the guest account to this device's MAC address.
        assertEquals(BPUserInfo.getInstance().getMacAddress(), a.get("device"));
        assertEquals(name, PrefUtil.getGusetAccount(game));
        BPAccount saved = BPAccountHelper.getAccounts(game).get(0);
        assertEquals(name, DES.decryptDES(saved.getUserName()));
        // The guest is saved both in preferences and in the account list, with the constant
        // password checked here.
        assertEquals("hackme", DES.decryptDES(saved.getPasswd()));
        assertNull(BPLoginUtil.mLoginDiaglog);

        restart();
        // With the guest saved, the next BPLogin finishes with no dialog and the same uid and
        // token.
        open();
        assertEquals("finish0", awaitCall());
        assertNull("no dialog", BPLoginUtil.mLoginDiaglog);
        assertEquals(a.get("id"), sdk.BPGetUid());
        assertEquals(a.get("token"), sdk.BPGetToken());
    }

    @Test
    public void autoLoginUsesTheSavedAccountAndFallsBackToTheDialog() throws Exception {
        serverAccount("erin_1", "pw_erin");
        loginAs("erin_1", "pw_erin");
        assertEquals("finish0", awaitCall());

        restart();
        open();
        assertEquals("finish0", awaitCall());
        assertNull(BPLoginUtil.mLoginDiaglog);
        assertEquals(server.account("erin_1").get("id"), sdk.BPGetUid());

        // the password was changed elsewhere: the game is told and the dialog opens
        server.account("erin_1").put("password", "changed");
        restart();
        open();
        // The stale saved password gives code 1, the dialog opens and auto-login is switched off.
        assertEquals("finish1", awaitCall());
        assertTrue(BPLoginUtil.mLoginDiaglog.isShowing());
        assertFalse(PrefUtil.isAutoLogin(game));
    }

    @Test
    public void registerByNameAndByPhoneWithACode() throws Exception {
        open();
        click(0, R.id.tv_login_init_register);
        click(1, R.id.tv_ty_register_by_account);
        type(1, R.id.et_ty_register_account, "frank_1");
        type(1, R.id.et_ty_register_byaccount_pwd, "pw_frank");
        // Registering by name logs in at once, stores the password on the server and saves the
        // account locally.
        click(1, R.id.btn_ty_register_byaccount);
        assertEquals("finish0", awaitCall());
        assertEquals(server.account("frank_1").get("id"), sdk.BPGetUid());
        assertEquals("pw_frank", server.account("frank_1").get("password"));
        assertEquals("frank_1", DES.decryptDES(BPAccountHelper.getAccounts(game).get(0).getUserName()));

        sdk.BPLogout(game);
        open();
        // After logout the dialog opens on screen 7; its register link also leads to screen 1.
        click(7, R.id.tv_login_with_account_register);
        type(1, R.id.et_ty_register_phone, "13800000001");
        Button getCode = (Button) v(1, R.id.btn_ty_register_getcode);
        String code = newCode(getCode, "13800000001");
        // The get-code button stays disabled while the countdown runs.
        assertFalse(getCode.isEnabled());
        // Waits until AccountJobsTest.running no longer reports TYRegisterView before typing the
        // code.
        await(() -> !AccountJobsTest.running(TYRegisterView.class));
        // A code certain to differ from the real one: 654321 when the real code is 123456, and
        // 123456 otherwise.
        type(1, R.id.et_ty_register_verifycode, code.equals("123456") ? "654321" : "123456");
        type(1, R.id.et_ty_register_pwd_byphone, "pw_phone");
        click(1, R.id.btn_ty_register_byphone);
        // The wrong code gives the verify-code error toast and creates no account for the phone.
        assertEquals(str(R.string.bp_register_result_err_verifyCode), await(() -> toast().equals(str(R.string.bp_register_result_err_verifyCode)) ? toast() : null));
        assertNull(server.account("13800000001"));
        type(1, R.id.et_ty_register_verifycode, code);
        click(1, R.id.btn_ty_register_byphone);
        assertEquals("finish0", awaitCall());
        assertEquals("13800000001", server.account("13800000001").get("phone"));
        assertEquals(server.account("13800000001").get("id"), sdk.BPGetUid());
        // A phone registration saves the typed password as the default password.
        assertEquals("pw_phone", BPPrivateFile.getDefaultPassword(game));
    }

    @Test
    public void aRegisteredPhoneLeadsToLoginOrToFindPasswordAndTheNewPasswordLogsIn() throws Exception {
        serverAccount("13900000002", "pw_old");
        // With a phone on the account the number counts as taken, so get-code on the register
        // screen opens screen 8 instead of sending a code.
        server.account("13900000002").put("phone", "13900000002");

        open();
        click(0, R.id.tv_login_init_register);
        type(1, R.id.et_ty_register_phone, "13900000002");
        click(1, R.id.btn_ty_register_getcode);
        await(() -> v(8, R.id.tv_account_occupied_tips).isShown());
        assertTrue(text(8, R.id.tv_account_occupied_tips).contains("13900000002"));
        // Choosing login fills the phone in as the name on screen 5; back then returns to screen 8
        // for the find-password branch.
        click(8, R.id.btn_login_account_occupied_enter);
        assertEquals("13900000002", text(5, R.id.et_ty_login_by_account_username));
        BPLoginUtil.mLoginDiaglog.onBackPressed();

        click(8, R.id.tv_findpwd_enter);
        type(9, R.id.et_ty_bindphone_phone, "13900000002");
        String code = newCode(v(9, R.id.btn_ty_findpwd_getcode), "13900000002");
        type(9, R.id.et_ty_bindphone_verifycode, code);
        type(9, R.id.et_ty_findpwd_pwd, "pw_new1");
        click(9, R.id.btn_ty_findpwd);
        // After the reset the dialog shows the account form on screen 3 with a success toast, and
        // the server holds the new password.
        await(() -> v(3, R.id.et_ty_login_by_account_username).isShown());
        assertEquals(str(R.string.bp_find_pwd_success), toast());
        assertEquals("pw_new1", server.account("13900000002").get("password"));

        type(3, R.id.et_ty_login_by_account_username, "13900000002");
        type(3, R.id.et_ty_login_by_account_pwd, "pw_new1");
        click(3, R.id.btn_ty_login_by_account_enter);
        assertEquals("finish0", awaitCall());
        assertEquals(server.account("13900000002").get("id"), sdk.BPGetUid());
    }

    @Test
    public void registerAndFindPasswordCheckTheirInputFirst() throws Exception {
        open();
        click(0, R.id.tv_login_init_register);
        click(1, R.id.tv_ty_register_by_account);
        // Each row holds a name, a password and the expected toast. The names fail on length (5
        // and 19 characters), on ty followed by digits, and on a space; the last row's password
        // fails on a space.
        String[][] cases = {
            {"short", "pw_good1", str(R.string.bp_public_account_illegal)},
            {"much_too_long_name_", "pw_good1", str(R.string.bp_public_account_illegal)},
            {"ty123456", "pw_good1", "非法用户名，注册账号不能以ty加数字结合！"},
            {"bad name", "pw_good1", str(R.string.bp_public_account_illegal_format)},
            {"good_name", "pw 1", str(R.string.bp_common_password_illegal)},
        };
        for (String[] c : cases) {
            type(1, R.id.et_ty_register_account, c[0]);
            type(1, R.id.et_ty_register_byaccount_pwd, c[1]);
            click(1, R.id.btn_ty_register_byaccount);
            // The name is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], toast());
        }
        click(1, R.id.tv_ty_register_by_tel);
        // A five-digit phone is rejected with the wrong-number toast.
        type(1, R.id.et_ty_register_phone, "12345");
        click(1, R.id.btn_ty_register_getcode);
        assertEquals(str(R.string.bp_password_bind_phone_wrong_phone_number), toast());

        // find password: an unknown phone gets no code, a wrong code changes nothing
        serverAccount("13700000003", "pw_keep");
        server.account("13700000003").put("phone", "13700000003");
        // Back leaves register for screen 0; safe enter then reaches the account form and its
        // find-password link.
        BPLoginUtil.mLoginDiaglog.onBackPressed();
        click(0, R.id.btn_login_by_safeenter);
        click(3, R.id.tv_ty_login_by_account_findpwd);
        type(9, R.id.et_ty_bindphone_phone, "13700000009");
        click(9, R.id.btn_ty_findpwd_getcode);
        await(() -> str(R.string.bp_error_phone_not_register).equals(toast()));
        // The unknown phone got an error toast and no code was generated for it.
        assertNull(server.lastCode("13700000009"));
        type(9, R.id.et_ty_bindphone_phone, "13700000003");
        String code = newCode(v(9, R.id.btn_ty_findpwd_getcode), "13700000003");
        type(9, R.id.et_ty_bindphone_verifycode, code.equals("123456") ? "654321" : "123456");
        type(9, R.id.et_ty_findpwd_pwd, "pw_new1");
        click(9, R.id.btn_ty_findpwd);
        await(() -> str(R.string.bp_err_vcode_error).equals(toast()));
        // A wrong code leaves the old password and keeps the find-password screen open.
        assertEquals("pw_keep", server.account("13700000003").get("password"));
        assertTrue(v(9, R.id.btn_ty_findpwd).isShown());
    }

    @Test
    public void launcherCredentialsAndThirdAppLoginInfoLogIn() throws Exception {
        serverAccount("gina_1", "pw_gina");
        Intent launch = new Intent();
        // DES-encrypted username and password extras on the launching intent, with BPSDKInit run
        // on that activity, let BPLogin finish without opening a dialog.
        launch.putExtra("username", DES.encryptDES("gina_1"));
        launch.putExtra("password", DES.encryptDES("pw_gina"));
        Activity launched = Robolectric.buildActivity(Activity.class, launch).setup().get();
        sdk.BPSDKInit(launched, code -> { });
        sdk.BPLogin(launched, listener);
        assertEquals("finish0", awaitCall());
        assertNull("no dialog", BPLoginUtil.mLoginDiaglog);
        assertEquals(server.account("gina_1").get("id"), sdk.BPGetUid());

        sdk.BPLogout(launched);
        // Resets IWYAcc as setUp does before the second launch.
        BPUserInfo.getInstance().setIWYAcc("");
        serverAccount("hank_1", "pw_hank");
        // loginInfo carries JSON with loginType, userName and password.
        launch = new Intent().putExtra("loginInfo", "{\"loginType\":\"0\",\"userName\":\"hank_1\",\"password\":\"pw_hank\"}");
        launched = Robolectric.buildActivity(Activity.class, launch).setup().get();
        sdk.BPLogin(launched, listener);
        idle();
        // The finish is awaited only after BPAllowLoginFormThirdApp(true) has been called on the
        // launched activity.
        sdk.BPAllowLoginFormThirdApp(launched, true);
        assertEquals("finish0", awaitCall());
        assertNull(BPLoginUtil.mLoginDiaglog);
        assertEquals(server.account("hank_1").get("id"), sdk.BPGetUid());
    }

    @Test
    public void logoutTellsTheGameAndTheServerExitAndGetters() throws Exception {
        serverAccount("ivan_1", "pw_ivan");
        loginAs("ivan_1", "pw_ivan");
        assertEquals("finish0", awaitCall());
        String token = server.account("ivan_1").get("token");
        assertEquals(token, sdk.BPGetToken());
        assertEquals("ivan_1", sdk.BPGetUserInfo().getUserName());
        assertFalse(sdk.BPIsGuest());
        assertEquals(BPUserInfo.getInstance().getMacAddress(), sdk.BPGetDeviceId(game));

        final List<Integer> out = new ArrayList<>();
        // The logout listener gets code 0 once; the exit callback runs only at BPDoExit and
        // appends 9.
        sdk.BPSetOnLogoutListener(code -> out.add(code));
        sdk.BPPlatformExit(() -> out.add(9));
        sdk.BPLogout(game);
        assertEquals("[0]", out.toString());
        assertFalse(sdk.BPIsLogined());
        // Logout empties the account's token on the server and switches auto-login off.
        await(() -> server.account("ivan_1").get("token").isEmpty());
        assertFalse(PrefUtil.isAutoLogin(game));
        sdk.BPLogout(game);
        assertEquals("logged out once", "[0]", out.toString());
        sdk.BPDoExit();
        assertEquals("[0, 9]", out.toString());

        // the next BPLogin asks again
        open();
        assertTrue(BPLoginUtil.mLoginDiaglog.isShowing());
    }

    @Test
    public void miniSdkInitAccountLogsInTheThirdPartyUser() throws Exception {
        final List<String> got = new ArrayList<>();
        BPSDKInitListener l = new BPSDKInitListener() {
            public void onFinished() {
                got.add("finished");
            }

            public void onFailed() {
                got.add("failed");
            }
        };
        // initAccount with a third-party id logs in with no dialog, reports onFinished and uses a
        // server account's uid and token.
        BPMiniSDKEntry.getInstance().initAccount(game, "player-77", l);
        await(() -> got.isEmpty() ? null : got);
        assertEquals("[finished]", got.toString());
        assertTrue(sdk.BPIsLogined());
        Map<String, String> a = server.account(BPMiniSDKEntry.getInstance().BPGetUserInfo().getUserName());
        assertEquals(a.get("id"), BPMiniSDKEntry.getInstance().BPGetUid());
        assertEquals(a.get("token"), BPMiniSDKEntry.getInstance().BPGetToken());

        got.clear();
        // An empty id reports onFailed instead.
        BPMiniSDKEntry.getInstance().initAccount(game, "", l);
        await(() -> got.isEmpty() ? null : got);
        assertEquals("[failed]", got.toString());
    }

    @Test
    public void aGuestIsAskedToBindAPhoneAndBecomesAMember() throws Exception {
        open();
        click(0, R.id.btn_login_by_fastenter);
        assertEquals("finish0", awaitCall());
        assertTrue(sdk.BPIsGuest());
        String guest = BPUserInfo.getInstance().getUserName();
        // After a guest login the bind-phone warning is the latest dialog, and its bind button
        // opens the binding dialog.
        Dialog warning = latestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.btn_login_bind_phone).performClick();
        Dialog bind = latestDialog();
        assertTrue(bind.isShowing());
        ((EditText) bind.findViewById(R.id.et_popwindow_phone_input)).setText("13600000004");
        String code = newCode(bind.findViewById(R.id.btn_popwindow_get_verify_code), "13600000004");
        ((EditText) bind.findViewById(R.id.et_popwindow_verify_code_input)).setText(code);
        ((EditText) bind.findViewById(R.id.et_bind_phone_pwd_input)).setText("pw_member");
        assertTrue(bind.findViewById(R.id.btn_ty_popwindow_bind_phone_pwd_ok).isShown());
        bind.findViewById(R.id.btn_ty_popwindow_bind_phone_pwd_ok).performClick();
        await(() -> !bind.isShowing());
        // Binding turns the guest into a member: the guest-named record is gone, and the
        // phone-named account has the same uid, guest 0 and the new password.
        assertNull(server.account(guest));
        Map<String, String> a = server.account("13600000004");
        assertEquals(sdk.BPGetUid(), a.get("id"));
        assertEquals("0", a.get("guest"));
        assertEquals("pw_member", a.get("password"));
        assertEquals("13600000004", BPPrivateFile.getDefaultAccount(game));
        assertEquals(str(R.string.bp_gtn_result_succeed), toast());
        assertFalse(sdk.BPIsGuest());
    }

    @Test
    public void bindPhonePromptCanBeSwitchedOff() throws Exception {
        serverAccount("jack_1", "pw_jack");
        loginAs("jack_1", "pw_jack");
        assertEquals("finish0", awaitCall());
        Dialog warning = latestDialog();
        assertTrue("a member without a phone is asked too", warning.isShowing());
        // Ticking the checkbox and then the enter link closes the warning, and the next login
        // shows none.
        warning.findViewById(R.id.show_bindphone_checkbox).performClick();
        warning.findViewById(R.id.tv_login_bindphone_enter).performClick();
        assertFalse(warning.isShowing());

        sdk.BPLogout(game);
        loginAs("jack_1", "pw_jack");
        assertEquals("finish0", awaitCall());
        assertFalse(latestDialog().isShowing());
    }

    /**
     * Finds the welcome popup among the window manager's views by the tv id; null when no such
     * view exists.
     */
    private View welcome() {
        WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (w.findViewById(R.id.tv) != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void welcomePopupFollowsSetWhetherShowWelcomeInfo() throws Exception {
        serverAccount("kate_1", "pw_kate");
        PrefUtil.setShowBindPhone(game, false);
        loginAs("kate_1", "pw_kate");
        assertEquals("finish0", awaitCall());
        // With no setting, no welcome popup shows after login.
        assertNull(welcome());

        BPMiniSDKEntry.getInstance().setWhetherShowWelcomeInfo(true);
        sdk.BPLogout(game);
        loginAs("kate_1", "pw_kate");
        assertEquals("finish0", awaitCall());
        assertEquals("欢迎账号：kate_1", ((TextView) welcome().findViewById(R.id.tv)).getText().toString());
    }

    /**
     * Snapshots the drawables of the four loading circles on screen 6. Equal arrays taken across a
     * pause mean the loading animation has stopped.
     */
    private Drawable[] circles() {
        Drawable[] d = new Drawable[4];
        int[] ids = {R.id.iv_circle_1, R.id.iv_circle_2, R.id.iv_circle_3, R.id.iv_circle_4};
        for (int i = 0; i < 4; i++) {
            d[i] = ((ImageView) v(6, ids[i])).getDrawable();
        }
        return d;
    }

    @Test
    public void aFailedGuestEnterStopsItsLoadingAndARetryLogsIn() throws Exception {
        PrefUtil.setShowBindPhone(game, false);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, fast enter fails and the dialog stays on screen 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        click(0, R.id.btn_login_by_fastenter);
        assertTrue(v(0, R.id.btn_login_by_fastenter).isShown());
        // After a short settle, two snapshots taken 1.3 s apart match, so the loading animation no
        // longer swaps drawables.
        Thread.sleep(100);
        idle();
        Drawable[] before = circles();
        Thread.sleep(1300);
        idle();
        assertArrayEquals(before, circles());

        // With the network back, the same button logs in a guest.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(0, R.id.btn_login_by_fastenter);
        assertEquals("finish0", awaitCall());
        assertTrue(sdk.BPIsGuest());
    }
}
