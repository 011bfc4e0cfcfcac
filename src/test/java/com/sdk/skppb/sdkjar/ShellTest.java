/*
 * Drives the game shell through Robolectric as the game and device would. The launcher splash asks
 * for permissions and always goes on to MainActivity, which inits QuickSDK and Bugly and forwards
 * lifecycle steps, back presses and push taps. Unity reaches MainActivity through MagicCall by
 * command name. QKCustomService's calls list and UnityPlayer's messages record what reaches them;
 * startGame clears both and the logged-in user, then builds a fresh MainActivity. Results are read
 * from Robolectric shadows: started activities and services, permission requests, toasts and the
 * clipboard.
 */
package com.sdk.skppb.sdkjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** The game shell's jobs, each from where the game or the device starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final QKCustomService service = QKCustomService.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startGame() {
        service.calls.clear();
        UnityPlayer.messages.clear();
        User.getInstance().setUserInfo(null);
        // setup runs create, start and resume, so launch and both onResume entries are already in
        // service.calls when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Starts the launcher, answers any permission request with the given result; returns what was asked. */
    private String[] splashAsks(int answer, String... alreadyGranted) {
        // Marks these permissions as granted before the splash starts.
        shadowOf(app).grantPermissions(alreadyGranted);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            assertFalse(splash.isFinishing());
            // Robolectric records the permission dialog as a started activity; popping it leaves
            // MainActivity's start next in the queue.
            shadowOf(splash).getNextStartedActivity(); // the permission dialog
            int[] results = new int[request.requestedPermissions.length];
            // Gives every requested permission the same answer.
            Arrays.fill(results, answer);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // With or without a request, and whatever the answer, the splash must finish and start
        // MainActivity.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return request == null ? null : request.requestedPermissions;
    }

    @Test
    public void appStartsAndSplashLeadsToGameWhateverTheAnswer() {
        assertTrue(app instanceof GameApplication);
        List<String> all = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Denied or granted, the same three permissions are asked for and the game still starts.
        assertEquals(all, Arrays.asList(splashAsks(PackageManager.PERMISSION_DENIED)));
        assertEquals(all, Arrays.asList(splashAsks(PackageManager.PERMISSION_GRANTED)));
        // With read storage and record audio already granted, the splash makes no request at all,
        // even though write storage is not granted.
        assertNull(splashAsks(0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void gameStartInitsSdksAndLifecycleReachesCustomServiceThroughPluginsAndGame() {
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppId());
        assertEquals("skppb-product-code", Sdk.getInstance().getProductCode());
        assertEquals("skppb-product-key", Sdk.getInstance().getProductKey());
        // pause adds nothing to the list; stop and destroy each add two entries after the three
        // from setup.
        controller.pause().stop().destroy();
        // Each step reaches the service first through QuickSDK's ON_* plug-ins, then from MainActivity.
        assertEquals(Arrays.asList("launch", "onResume", "onResume", "onStop", "onStop", "onDestroy", "onDestroy"),
                service.calls);
    }

    @Test
    public void backPressExitsThroughSdk() {
        main.onBackPressed();
        // The back press goes through QuickSDK's exit, which records the activity it was given,
        // and the activity finishes.
        assertSame(main, Sdk.getInstance().getExitedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushTapIsForwarded() {
        Intent tap = new Intent().setData(Uri.parse("game://push/7")).putExtra("from", "12345");
        // newIntent delivers the push tap to the running activity.
        controller.newIntent(tap);
        Intent sent = shadowOf(main).getNextStartedService();
        // The tap's data and extras are sent on as a c2dm RECEIVE to Firebase's forwarding
        // service.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", sent.getAction());
        assertEquals("com.google.firebase.messaging.MessageForwardingService", sent.getComponent().getClassName());
        assertEquals(Uri.parse("game://push/7"), sent.getData());
        assertEquals("12345", sent.getStringExtra("from"));
    }

    @Test
    public void callCustomServiceShowsRoleAndBadJsonShowsNothing() {
        service.calls.clear();
        // org.json accepts single quotes and bare keys. userRoleId and userRoleServer become the
        // shown role id and server name.
        main.MagicCall("CallCustomService", "{uId:'u1',userName:'ann',userRoleId:'r9',userRoleName:'Knight',"
                + "userRoleParty:'p',userRoleServer:'s1',productCode:'http://icon'}", "");
        assertEquals(Arrays.asList("launch", "show"), service.calls);
        assertEquals("r9", service.getShownBean().getRoleId());
        assertEquals("s1", service.getShownBean().getRoleServerName());
        service.calls.clear();
        // A call missing the role fields still records launch but never show.
        main.MagicCall("CallCustomService", "{uId:'u1'}", "");
        assertEquals(Arrays.asList("launch"), service.calls);
    }

    @Test
    public void copyTextToClipboard() {
        main.MagicCall("CopyTextToClipboard", "player-42", "");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void permissionsFromUnity() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // checkPermission answers with the string "true" or "false", not a boolean.
        assertEquals("true", main.MagicCall("checkPermission", Manifest.permission.CAMERA, ""));
        assertEquals("false", main.MagicCall("checkPermission", Manifest.permission.RECORD_AUDIO, ""));
        assertEquals("true", main.MagicCall("IsGetPermission", Manifest.permission.RECORD_AUDIO, ""));
        // Semicolon-separated list; only the two not yet granted, audio then contacts, are
        // requested, in the order given.
        main.MagicCall("checkAndReqPermission", Manifest.permission.CAMERA + ";" + Manifest.permission.RECORD_AUDIO
                + ";" + Manifest.permission.READ_CONTACTS, "");
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        // Request code 1 with one denial (-1) sends PermissionsCallBack "false" to Unity's
        // GameManager.
        main.onRequestPermissionsResult(1, asked, new int[] {-1, 0});
        assertArrayEquals(new String[] {"GameManager", "PermissionsCallBack", "false"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void settingsScreens() {
        main.MagicCall("GoToSet", "", "");
        IntentForResult set = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", set.intent.getAction());
        // Opens the details page for this app's own package.
        assertEquals(Uri.parse("package:com.sdk.skppb.sdkjar"), set.intent.getData());
        main.MagicCall("JumpToAlterWindows", "", "");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Registers an activity in pkg that resolves the given intent, so queries and starts for that
     * intent find a handler.
     */
    private void installApp(String pkg, Intent handles) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(handles, info);
    }

    @Test
    public void openInAppStoreUsesStoreAppElseWebPage() {
        main.MagicCall("OpenInAppStore", "", "");
        // With no app for either link, nothing starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sdk.skppb.sdkjar"));
        // With only a browser for the web link, the web page opens.
        installApp("com.example.browser", web);
        main.MagicCall("OpenInAppStore", "", "");
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sdk.skppb.sdkjar")).setPackage("com.android.vending");
        // Once the Play Store app resolves the market link, it is chosen over the web page.
        installApp("com.android.vending", store);
        main.MagicCall("OpenInAppStore", "", "");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(store.getData(), opened.getData());
    }

    @Test
    public void joinGroupAnswersWhetherAnAppTakesTheLink() {
        // Makes starting an intent that no app resolves throw ActivityNotFoundException, so
        // JoinGroup answers "false" when no app takes the link.
        shadowOf(app).checkActivities(true);
        String link = "https://qm.qq.com/q/group7";
        assertEquals("false", main.MagicCall("JoinGroup", link, ""));
        installApp("com.tencent.mobileqq", new Intent().setData(Uri.parse(link)));
        assertEquals("true", main.MagicCall("JoinGroup", link, ""));
        assertEquals(Uri.parse(link), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void extensionCall109ShowsServiceForLoggedInUser() {
        Object[] role = {"r9", "Knight", "s1", "3"};
        // Extension call 109 with role id, name, server and level, in that order.
        PluginManager.getInstance().callPlugins(PluginNode.AT_CALL_EXTEND_FUNCTION, main, 109, role);
        // With no logged-in user, a failure toast shows and the service is not opened.
        assertEquals("启动客服失败", ShadowToast.getTextOfLatestToast());
        assertFalse(service.calls.contains("show"));
        User.getInstance().setUserInfo(new User.UserInfo("u1", "ann"));
        PluginManager.getInstance().callPlugins(PluginNode.AT_CALL_EXTEND_FUNCTION, main, 109, role);
        // The user's uid reaches the shown bean, and the fourth role value becomes its VIP level.
        assertEquals("u1", service.getShownBean().getUid());
        assertEquals("3", service.getShownBean().getVipLevel());
    }

    @Test
    public void floatMenuAndOpenUrl() {
        service.calls.clear();
        main.showFloatMenu();
        main.closeFloatMenu();
        assertEquals(Arrays.asList("showFloatMenu", "closeFloatMenu"), service.calls);
        // The spaces around the URL are trimmed before it is parsed, and the view intent carries
        // the BROWSABLE category.
        main.OpenURLByIntent(" https://example.com/news ");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
    }
}
