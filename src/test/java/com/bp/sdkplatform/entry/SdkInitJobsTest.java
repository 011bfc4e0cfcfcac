/*
 * Robolectric tests that drive BPPlatformEntry and BPMiniSDKEntry against a PlatformServer whose
 * per-channel config maps each test edits before calling the SDK. Init results come back
 * asynchronously through a listener that appends to results, and awaitResult pumps the main looper
 * until that list is non-empty. The SDK keeps its user, login dialog, constants, language and
 * orientation in static state, so tests clear what they depend on first. tearDown wipes the launch
 * account that one test writes into BPUserInfo.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.UUIDFactory;
import com.sdk.util.DES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** SDK init, the mini SDK's init and update check, language, orientation, log switch, launch flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class SdkInitJobsTest {

    /**
     * Started and reset before every test, so channel edits made by one test never reach the next.
     */
    private PlatformServer server;
    /**
     * Collects every code the init or update listener receives, in order. Tests compare the whole
     * list, so a listener that answered twice would fail as a two-element list.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // Reset runs before any channel edit, so each test begins from the server's default
        // channel config and adds or removes fields from there.
        server.reset();
    }

    @After
    public void tearDown() {
        BPUserInfo.getInstance().setIWYAcc(""); // the launch account would make a later BPLogin log in with it
        // The password from a launch intent is also cleared, so neither half of the launch
        // credentials survives into the next test.
        BPUserInfo.getInstance().setIWYPwd(null);
    }

    /**
     * Builds a plain Activity through its full lifecycle with the given launch intent. BPSDKInit
     * reads the "username" and "password" extras from this intent.
     */
    private Activity game(Intent launch) {
        return Robolectric.buildActivity(Activity.class, launch).setup().get();
    }

    /** Runs the main looper (and its delayed posts) until the init listener has answered. */
    private void awaitResult() throws Exception {
        // Up to 200 rounds, each advancing the looper clock by 100 ms (running delayed posts) and
        // sleeping 25 ms of real time so background threads can post back. That caps the wait at
        // about 20 s of looper time and 5 s of wall time. On timeout it returns quietly, and the
        // caller's assertion then fails on an empty list.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    @Test
    public void initKeepsTheChannelConfigAndTheLoginScreenShowsItsModes() throws Exception {
        // Modes 5 and 8 are the ones the login dialog later shows as its QQ and Facebook buttons;
        // every other third-party button must be hidden.
        server.channel("10002").put("login_mode", new ArrayList<>(Arrays.asList(5, 8)));
        // Pay mode 5 alone is expected to turn on IAB payment and leave the other pay flag off.
        server.channel("10002").put("pay_mode", new ArrayList<>(Arrays.asList(5)));
        server.channel("10002").put("cs_qq", "800123");
        server.channel("10002").put("cs_phone", "400-100");
        server.channel("10002").put("game_website", "http://game.test/");
        // The credentials reach the SDK DES-encrypted, and the assertions below expect the plain
        // text "alice"/"secret" in BPUserInfo, so init decrypts them.
        Activity game = game(new Intent().putExtra("username", DES.encryptDES("alice"))
                .putExtra("password", DES.encryptDES("secret")));

        // This overload takes the listener directly, unlike the channel-id overload used in a
        // later test.
        BPPlatformEntry.getInstance().BPSDKInit(game, results::add);
        awaitResult();

        // Exactly one answer, and it is success.
        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_SUCCESSED), results);
        BPUserInfo user = BPUserInfo.getInstance();
        assertEquals("10002", user.getChannelId());
        assertEquals("1.0", user.getGameVersion());
        // The device id comes from UUIDFactory rather than from a hardware address.
        assertEquals(UUIDFactory.id(), user.getMacAddress());
        assertEquals("alice", user.getIWYAcc());
        assertEquals("secret", user.getIWYPwd());
        assertEquals("100000001", BPConstant.QQ_APP_ID);
        assertTrue(BPConstant.BP_PATH_PAY.startsWith(BPConstant.SDK_SERVER_URL)); // channel status 2
        assertTrue(BPConstant.BP_PATH_LOGIN.startsWith(BPConstant.SDK_SERVER_URL));
        assertTrue(PrefUtil.isPayByIab(game));
        assertFalse(PrefUtil.isPayByAliPal(game));
        assertEquals("800123", PrefUtil.getCsQq(game));
        assertEquals("400-100", PrefUtil.getCsPhone(game));
        assertEquals("http://game.test/", PrefUtil.getWebsite(game));
        // A successful init leaves no alert dialog behind.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BPLoginUtil.mLoginDiaglog = null; // none left from an earlier test
        // TYLogin opens the login dialog, and the newest shadow dialog is that screen.
        BPPlatformEntry.getInstance().TYLogin(game);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_by_qq).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_by_facebook).getVisibility());
        // Sina, WeChat and Google are not in login_mode, so their buttons stay hidden.
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_by_sina).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_by_wechat).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_by_google).getVisibility());
        // Dismissing keeps this dialog from being found as the latest dialog in later steps.
        BPLoginUtil.dismissDiag();

        // init after the SDK's init keeps the modes of the channel
        BPPlatformEntry.getInstance().init(game);
        assertTrue(PrefUtil.isLoginByQQ(game));
        assertTrue(PrefUtil.isPayByIab(game));
    }

    @Test
    public void aSystemConfigWithoutAFieldToastsTheFailure() throws Exception {
        // Without enforce_update, the config is treated as incomplete and getSysConfig must end in
        // the init-failed toast.
        server.channel("10002").remove("enforce_update");
        Activity game = game(new Intent());
        // getSysConfig is called directly, so the channel is set here rather than through
        // BPSDKInit.
        BPPlatformEntry.getInstance().setChannelID(game, null);
        BPLoginUtil.getSysConfig(game);
        // The same pumping as awaitResult, but it stops on the first toast because this path
        // answers no listener.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertEquals(game.getString(R.string.ty_sdk_init_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelInitAnswersTheListenerSetBeforehand() throws Exception {
        server.channel("20001").put("cs_phone", "400-200");
        Activity game = game(new Intent());
        // The channel-id overload takes no listener, so the one registered here beforehand is the
        // one that must be answered.
        BPPlatformEntry.getInstance().BPSetOnSDKInitListener(results::add);

        // The explicit channel "20001" replaces the default channel, and its config supplies
        // cs_phone.
        BPPlatformEntry.getInstance().BPSDKInit(game, "20001");
        awaitResult();

        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_SUCCESSED), results);
        assertEquals("20001", BPUserInfo.getInstance().getChannelId());
        assertEquals("400-200", PrefUtil.getCsPhone(game));
    }

    @Test
    public void withoutNetworkBothOverloadsToastAndFail() throws Exception {
        Activity game = game(new Intent());
        // With no active network the SDK must fail before contacting the server.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BPPlatformEntry.getInstance().BPSDKInit(game, results::add);
        awaitResult();
        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_FAIL), results);
        assertEquals(game.getString(R.string.bp_public_net_unuse), ShadowToast.getTextOfLatestToast());

        // Cleared so the second overload's answer is checked on its own.
        results.clear();
        BPPlatformEntry.getInstance().BPSetOnSDKInitListener(results::add);
        BPPlatformEntry.getInstance().BPSDKInit(game, "20001");
        // No awaitResult here: the failure is already in results when BPSDKInit returns, so the
        // no-network path answers synchronously.
        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_FAIL), results);
    }

    @Test
    public void aConfigWithoutItsPayModesFailsInit() throws Exception {
        // A config lacking pay_mode fails init, and it does so without showing an alert dialog.
        server.channel("10002").remove("pay_mode");
        Activity game = game(new Intent());

        BPPlatformEntry.getInstance().BPSDKInit(game, results::add);
        awaitResult();

        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_FAIL), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void miniSdkInitStartsTheBackgroundServiceAndChecksForUpdates() throws Exception {
        Activity game = game(new Intent());
        BPMiniSDKEntry mini = BPMiniSDKEntry.getInstance();

        // The channel overload stores "30001" and starts BPActionService.
        mini.initMiniSDK(game, "30001");
        assertEquals("30001", BPUserInfo.getInstance().getChannelId());
        // getNextStartedService removes the intent it returns, so the check after the second init
        // proves a second start.
        assertEquals(BPActionService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        // Without a channel argument the channel falls back to "10002".
        mini.initMiniSDK(game);
        assertEquals("10002", BPUserInfo.getInstance().getChannelId());
        assertEquals(BPActionService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());

        // Changed after init, so the new cs_qq value can only come from the update check fetching
        // the config again.
        server.channel("10002").put("cs_qq", "800999");
        mini.bpCheckUpdate(game, results::add);
        awaitResult();
        // The update check answers its listener with 0.
        assertEquals(Arrays.asList(0), results);
        assertEquals("800999", PrefUtil.getCsQq(game));
    }

    @Test
    @Config(qualifiers = "zh-rCN") // a device in the SDK's default language
    public void languageSetsTheSdkLocaleAndTheLoginDialogFollowsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The array is indexed by language id: 0 is Simplified Chinese, 1 Taiwan, 2 English, 3
        // Japanese.
        Locale[] expected = {Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN, Locale.ENGLISH, Locale.JAPANESE};
        for (int id = 0; id < expected.length; id++) {
            BPPlatformEntry.getInstance().BPSetLanguage(ctx, id);
            assertEquals(expected[id], ctx.getResources().getConfiguration().locale);
        }
        // The mini entry uses the same id mapping and changes the same application locale.
        BPMiniSDKEntry.getInstance().BPSetLanguage(ctx, 2);
        assertEquals(Locale.ENGLISH, ctx.getResources().getConfiguration().locale);
        BPMiniSDKEntry.getInstance().BPSetLanguage(ctx, 0);
        assertEquals(Locale.SIMPLIFIED_CHINESE, ctx.getResources().getConfiguration().locale);

        // the login dialog a game opens shows the strings of the language it set
        Activity game = game(new Intent());
        // Rows pair with languages by index: row 0 is English (id 2) and row 1 is Traditional
        // Chinese (id 1).
        String[][] buttons = {{"Guest Login", "Account Login"}, {"訪客登入", "帳號登入"}};
        int[] languages = {2, 1};
        for (int i = 0; i < languages.length; i++) {
            BPPlatformEntry.getInstance().BPSetLanguage(game, languages[i]);
            // Cleared so that BPLogin builds a new dialog with the new locale instead of reusing
            // the previous one.
            BPLoginUtil.mLoginDiaglog = null;
            // A null listener is enough here, because only the dialog's text is read.
            BPPlatformEntry.getInstance().BPLogin(game, null);
            View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(buttons[i][0], ((TextView) login.findViewById(R.id.btn_login_by_fastenter)).getText().toString());
            assertEquals(buttons[i][1], ((TextView) login.findViewById(R.id.btn_login_by_safeenter)).getText().toString());
            BPLoginUtil.dismissDiag();
        }
    }

    @Test
    public void orientationIsAppliedWhenAnSdkScreenOpens() {
        Activity game = game(new Intent());
        // Set through the mini entry and read through the platform entry, so both entries share
        // one orientation setting.
        BPMiniSDKEntry.getInstance().BPSetScreenOrientation(BPMiniSDKEntry.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(BPPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE, BPPlatformEntry.getInstance().BPGetScreenOrientation());
        // The activity screen opens BPPublicActivity. Building that intent into the activity shows
        // the orientation it requests on create.
        BPPlatformEntry.getInstance().BPAccessHuoDong(game);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(BPPublicActivity.class, open).create().get().getRequestedOrientation());

        // The same intent, rebuilt after switching to AUTO, gives SENSOR. This shows the activity
        // reads the current setting when it is created rather than a value carried in the intent.
        BPPlatformEntry.getInstance().BPSetScreenOrientation(BPPlatformEntry.SCREEN_ORIENTATION_AUTO);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                Robolectric.buildActivity(BPPublicActivity.class, open).create().get().getRequestedOrientation());
        // Orientation is shared static state, so it goes back to portrait for the tests that
        // follow.
        BPPlatformEntry.getInstance().BPSetScreenOrientation(BPPlatformEntry.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void setLogSwitchesTheSdkLogging() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With logging on, one language change writes exactly one entry under the "joe" tag.
        BPPlatformEntry.getInstance().BPSetLog(true);
        BPPlatformEntry.getInstance().BPSetLanguage(ctx, 2);
        assertEquals(1, ShadowLog.getLogsForTag("joe").size());
        // Turned off through the mini entry. ShadowLog keeps entries for the whole test, so a
        // count still at 1 means the second change logged nothing.
        BPMiniSDKEntry.getInstance().BPSetLog(false);
        BPPlatformEntry.getInstance().BPSetLanguage(ctx, 2);
        assertEquals(1, ShadowLog.getLogsForTag("joe").size());
    }

    @Test
    public void launchFlagTellsAnSdkStartFromAGameStart() {
        // An "openType" of "bpsdk" marks a start by the SDK. The second activity's empty intent is
        // a normal start by the user.
        Activity bySdk = game(new Intent().putExtra("openType", "bpsdk"));
        Activity byUser = game(new Intent());
        // Both entries are flagged from the same activity and each reports on its own. Flagging
        // again with the user start clears both.
        BPPlatformEntry.getInstance().BPFlagInitInLaunchActivity(bySdk);
        BPMiniSDKEntry.getInstance().BPFlagInitInLaunchActivity(bySdk);
        assertTrue(BPPlatformEntry.getInstance().BPIsAutoStart());
        assertTrue(BPMiniSDKEntry.getInstance().BPIsAutoStart());
        BPPlatformEntry.getInstance().BPFlagInitInLaunchActivity(byUser);
        BPMiniSDKEntry.getInstance().BPFlagInitInLaunchActivity(byUser);
        assertFalse(BPPlatformEntry.getInstance().BPIsAutoStart());
        assertFalse(BPMiniSDKEntry.getInstance().BPIsAutoStart());
    }
}
