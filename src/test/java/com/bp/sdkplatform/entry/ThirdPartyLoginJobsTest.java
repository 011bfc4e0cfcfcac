/*
 * Robolectric tests for third-party login from the login dialog's buttons, driven by the PLATFORMS
 * table of button id, preference key and the register type the server records. init puts the login
 * modes and WeChat app id into the channel config and requires BPSDKInit to answer 0. login seeds
 * an id in preferences, taps the button, builds the started sign-in activity and answers its
 * screen. It then waits for a listener code or a toast. Tests cover success, automatic login on
 * the next BPLogin, WeChat with no app id, failed sign-in, and a refused automatic login.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.activity.TYQQLoginActivity;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Third-party login from the login screen's buttons, and auto-login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class ThirdPartyLoginJobsTest {

    // button, sign-in stand-in setting, register type the platform gets
    private static final String[][] PLATFORMS = {
        {"iv_login_by_google", "google_account_id", "9"},
        {"iv_login_by_facebook", "facebook_user_id", "8"},
        {"iv_login_by_qq", "qq_openid", "5"},
        {"iv_login_by_sina", "weibo_uid", "6"},
        {"iv_login_by_wechat", "wechat_openid", "7"},
    };

    private PlatformServer server;
    private Activity game;
    /**
     * Receives a finishLogin code, or -1 on cancel, so a cancel can be told apart from success
     * code 0.
     */
    private final List<Integer> results = new ArrayList<>();
    private final BPLoginListener listener = new BPLoginListener() {
        @Override
        public void finishLogin(int code) {
            results.add(code);
        }

        @Override
        public void onCanceled() {
            results.add(-1);
        }
    };

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        // The static Tencent instance is cleared, so QQ login starts without one left from an
        // earlier test.
        TYQQLoginActivity.mTencent = null;
        // a fresh start: the SDK keeps its login screen and user statically across tests
        BPLoginUtil.mLoginDiaglog = null;
        BPUserInfo.getInstance().setIsLogin(false);
        BPUserInfo.getInstance().setIWYAcc("");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 600 times, idling the main looper each round. Null and Boolean.FALSE mean "not
     * yet", and after about 15 s it throws AssertionError.
     */
    private static <T> T await(Callable<T> c) throws Exception {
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

    /** The game's SDK init with the channel config listing these login modes. */
    private void init(String wxAppId, Integer... modes) throws Exception {
        server.channel("10002").put("login_mode", new ArrayList<>(Arrays.asList(modes)));
        // An empty wx_app_id still lists WeChat in the config when mode 7 is present.
        server.channel("10002").put("wx_app_id", wxAppId);
        final int[] state = {-1};
        BPPlatformEntry.getInstance().BPSDKInit(game, s -> state[0] = s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The callable returns null until the listener fires, so init must answer 0 within the
        // wait.
        assertEquals(0, (int) await(() -> state[0] != -1 ? state[0] : null));
    }

    private View button(String id) {
        // Looks up the id by resource name in the most recently shown dialog, which is the one the
        // last BPLogin opened.
        return ShadowDialog.getLatestDialog().findViewById(MResource.findViewId(game, id));
    }

    /** BPLogin, a tap on the platform's button, the sign-in screen answers: the sign-in activity. */
    @SuppressWarnings("unchecked")
    private Activity login(String[] platform, String id) throws Exception {
        // commit writes synchronously, so the id is stored before the tap. A null id removes the
        // key, as putString(null) does, and gives a sign-in with no account.
        game.getSharedPreferences("signin_standin", Context.MODE_PRIVATE).edit().putString(platform[1], id).commit();
        results.clear();
        // Clearing toasts makes the wait below see only a toast from this login.
        ShadowToast.reset();
        BPPlatformEntry.getInstance().BPLogin(game, listener);
        button(platform[0]).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        // The button's target class is known only from the intent, so it is loaded by name and
        // built through setup.
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()),
                started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        if (screen != null) { // the platform's own sign-in screen
            shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        }
        // Either a listener answer or any toast ends the wait, covering both success and failure.
        await(() -> !results.isEmpty() || ShadowToast.getLatestToast() != null);
        return a;
    }

    @Test
    public void eachPlatformLogsInFromItsButton() throws Exception {
        init("wx-app", 9, 8, 5, 6, 7);
        for (String[] p : PLATFORMS) {
            Activity a = login(p, "id-" + p[2]);
            // The button id is the assertion message, so a failure names the platform.
            assertEquals(p[0], Arrays.asList(0), results);
            assertTrue(p[0], a.isFinishing());
            BPPlatformEntry sdk = BPPlatformEntry.getInstance();
            // The server records "type:id", for example "9:id-9" for Google.
            Map<String, String> account = server.account(BPUserInfo.getInstance().getUserName());
            assertEquals(p[2] + ":id-" + p[2], account.get("third"));
            assertEquals(account.get("id"), sdk.BPGetUid());
            assertEquals(account.get("token"), sdk.BPGetToken());
            assertTrue(sdk.BPIsLogined());
            // Logging out before the next platform makes every login in the loop start signed out.
            sdk.BPLogout(game);
        }
    }

    @Test
    public void nextLoginIsAutomaticWithTheLastPlatform() throws Exception {
        init("wx-app", 9, 8, 5, 6, 7);
        for (String[] p : PLATFORMS) {
            login(p, "id-" + p[2]);
            String uid = BPUserInfo.getInstance().getUid(), token = BPUserInfo.getInstance().getToken();
            // Dialogs are reset, so the null check below proves the automatic login opened no
            // dialog.
            ShadowDialog.reset();
            results.clear();
            BPPlatformEntry.getInstance().BPLogin(game, listener);
            await(() -> !results.isEmpty());
            assertEquals(p[0], Arrays.asList(0), results);
            assertEquals(p[0], uid, BPUserInfo.getInstance().getUid());
            // The uid stays the same, but each login issues a fresh token.
            assertFalse(token.equals(BPUserInfo.getInstance().getToken()));
            assertEquals(null, ShadowDialog.getLatestDialog());
            BPPlatformEntry.getInstance().BPLogout(game);
        }
    }

    @Test
    public void weChatListedWithoutAppIdOnlyToasts() throws Exception {
        // Mode 7 with an empty app id.
        init("", 7);
        BPPlatformEntry.getInstance().BPLogin(game, listener);
        button("iv_login_by_wechat").performClick();
        assertEquals(game.getString(MResource.findString(game, "wx_app_id_is_null")), ShadowToast.getTextOfLatestToast());
        // The tap only toasts and starts no activity.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void failedSignInKeepsTheLoginScreenAndTellsTheGameNothing() throws Exception {
        init("wx-app", 9, 8, 5, 6, 7);
        for (String[] p : PLATFORMS) {
            Activity a = login(p, null); // no account at the platform's sign-in
            assertTrue(p[0], a.isFinishing());
            // The login dialog stays open, so the player can pick again.
            assertTrue(p[0], BPLoginUtil.mLoginDiaglog.isShowing());
            assertEquals(p[0], 0, results.size());
            assertFalse(BPPlatformEntry.getInstance().BPIsLogined());
        }
    }

    @Test
    public void refusedAutoLoginOnlyToasts() throws Exception {
        init("", 8);
        login(PLATFORMS[1], "fb-1");
        BPPlatformEntry.getInstance().BPLogout(game);
        // the last platform stays Facebook, but its id is gone: the platform refuses the empty id
        PrefUtil.setAutoTrue(game);
        // An empty Facebook id with automatic login forced on makes the next BPLogin send the
        // empty id.
        PrefUtil.setFBOpenId(game, "");
        results.clear();
        BPPlatformEntry.getInstance().BPLogin(game, listener);
        String failed = game.getString(MResource.findString(game, "bp_login_failed"));
        // The wait ends on the login-failed toast.
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The listener is never called on this path.
        assertEquals(0, results.size());
        assertFalse(BPPlatformEntry.getInstance().BPIsLogined());
    }
}
