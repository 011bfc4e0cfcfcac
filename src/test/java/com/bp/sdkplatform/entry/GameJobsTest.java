/*
 * Drives the platform SDK the way a game would, inside Robolectric against a local PlatformServer.
 * Each test checks where the SDK's work lands: server records, preferences, floating windows,
 * notifications and started activities. setUp resets the server, builds a plain host activity and
 * clears the game name, so the next init sets it again. Most tests begin with login, which inits
 * the mini SDK on channel 10002 and logs in a third-party user id. Asynchronous results are polled
 * through await, which runs the main looper between checks, while open, push, page and texts read
 * back the screens, broadcasts and lists the SDK produces.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.autorun.BPAppAutoRun;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.BPChatUtil;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.PrefUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Roles, session times, pendant, push, chat, community pages, QQ group, auto-run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class, qualifiers = "zh-rCN") // its checks read the Chinese strings
public class GameJobsTest {

    /**
     * Receives the SDK's HTTP calls and keeps what they posted (roles, dynamics, chats, back
     * presses, channel data) so tests can read it back.
     */
    private PlatformServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // Clears records an earlier test left, so reads such as server.dynamics().get(0) and
        // server.chats().size() see only this test's data.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // A plain Activity taken through its whole lifecycle up to setup; every SDK call in these
        // tests gets it as the game's context and window owner.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BPUserInfo.getInstance().setGameName(null); // init names the game again
    }

    /**
     * Calls c up to 600 times with 25 ms sleeps, which is about 15 s plus looper time, before
     * giving up with an AssertionError. The main looper is idled before each try so posted
     * callbacks and handler messages run first. The first result that is neither null nor
     * Boolean.FALSE is returned, so a lambda can answer either with a boolean condition or with
     * the value the caller wants. For example, await(() -> done[0]) returns TRUE once the listener
     * sets done[0].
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

    /** The mini SDK's start as a game does it: init, then basic init and login by the game's own user id. */
    private String login(String thirdUid) throws Exception {
        BPMiniSDKEntry.getInstance().initMiniSDK(game, "10002");
        // A one-element array lets the anonymous listener set a flag that the await lambda can
        // read. onFailed leaves the flag false, so a failing init ends in the await timeout rather
        // than an immediate failure.
        final boolean[] done = new boolean[1];
        BPMiniSDKEntry.getInstance().initAccount(game, thirdUid, new BPSDKInitListener() {
            public void onFinished() {
                done[0] = true;
            }

            public void onFailed() {
            }
        });
        await(() -> done[0]);
        // Read only after onFinished, when initAccount has put the logged-in user into BPUserInfo.
        return BPUserInfo.getInstance().getUid();
    }

    /**
     * Takes the next recorded activity start from the application's queue, one per call. It
     * asserts the start targets type, then builds that activity from the same intent so its extras
     * reach onCreate. A null start throws at getComponent, so each call must follow an SDK call
     * that started exactly this screen.
     */
    private <A extends Activity> A open(Class<A> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Sends the broadcast the SDK's chat receiver listens on: systype picks the reaction, and
     * title and msgcontent carry the text. Idling afterwards lets the receiver run before the
     * caller asserts.
     */
    private void push(String systype, String title, String content) {
        Intent b = new Intent(BPChatUtil.ACTION_MESSAGE);
        b.putExtra("systype", systype);
        b.putExtra("title", title);
        b.putExtra("msgcontent", content);
        app.sendBroadcast(b);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rolesAreKeptAndCreationPostsTheInvitation() throws Exception {
        String uid = login("role-user");
        BPRoleInfo role = new BPRoleInfo();
        role.setRoleId("r-1");
        role.setServerId("3");
        role.setRoleName("Hero");
        // Creating a role both stores the role on the server and posts a dynamic. Each result
        // arrives asynchronously, so each is awaited instead of read at once.
        BPPlatformEntry.getInstance().BPCreateRole(game, role);
        assertEquals(uid, await(() -> server.role("r-1")).get("uid"));
        Map<String, String> dyn = await(() -> server.dynamics().isEmpty() ? null : server.dynamics().get(0));
        assertEquals(uid, dyn.get("uid"));
        // The dynamic text joins the game name in 《》, the role name and the server id followed by
        // 区; the game name comes from init because setUp cleared it.
        assertTrue(dyn.get("content"), dyn.get("content").contains("《sdkjar》中的角色Hero（3区）"));

        BPPlatformEntry.getInstance().BPRoleLogin(role);
        // Role login stores its time in preferences under the role id. Awaiting that value gives
        // the time the server must later report as login_time.
        String time = await(() -> PrefUtil.getPref("r-1", null));
        BPPlatformEntry.getInstance().BPRoleLoginOut(role);
        // Waiting for logout_time shows the logout reached the server; the following check ties
        // the server's login_time to the locally stored one.
        await(() -> server.role("r-1").get("logout_time"));
        assertEquals(time, server.role("r-1").get("login_time"));

        // Positional arguments: the checks tie the second string to server_name and the first long
        // to ctime, which the server keeps as its decimal string "1000".
        BPPlatformEntry.getInstance().BPUploadRoleInfo("3", "S3", "r-2", "Mage", "9", "100", "P", "1", 1000L, 2000L);
        Map<String, String> up = await(() -> server.role("r-2"));
        assertEquals("S3", up.get("server_name"));
        assertEquals("1000", up.get("ctime"));
    }

    @Test
    public void backPressReportsTheSessionFromInitAccount() throws Exception {
        // Seconds since the epoch, taken before login, so an inTime reported in seconds at
        // initAccount must be at or after it.
        long before = System.currentTimeMillis() / 1000;
        login("session-user");
        // The back press reports a session to the server: inTime from initAccount and outTime from
        // the press, so outTime cannot come before inTime.
        BPMiniSDKEntry.getInstance().BPBackPressed();
        Map<String, String> p = await(() -> server.presses().isEmpty() ? null : server.presses().get(0));
        assertEquals(BPUserInfo.getInstance().getUid(), p.get("uid"));
        assertTrue(Long.parseLong(p.get("inTime")) >= before);
        assertTrue(Long.parseLong(p.get("outTime")) >= Long.parseLong(p.get("inTime")));
    }

    @Test
    public void pendantShowsMovesHidesAndCarriesTheNewBadge() throws Exception {
        // The shadow window manager lists the views the SDK adds as floating windows, which is
        // where the pendant lives.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        // Forcing the logged-out state shows that BPShowPendant adds nothing before login.
        BPUserInfo.getInstance().setIsLogin(false);
        BPPlatformEntry.getInstance().BPShowPendant(game);
        assertNull("no pendant before login", pendant(wm.getViews()));

        login("pendant-user");
        // Clearing the badge first makes the later GONE check depend only on what happens after
        // this point.
        BPPendantUtil.getInstance().BPPendantDestroyNew(game);
        BPPlatformEntry.getInstance().BPShowPendant(game);
        View pendant = pendant(wm.getViews());
        View badge = pendant.findViewById(R.id.bp_pendant_new);
        // Without coordinates the pendant's y is a third of the display height with integer
        // division; a 1920-pixel-high display would give 640.
        assertEquals(game.getResources().getDisplayMetrics().heightPixels / 3,
                ((WindowManager.LayoutParams) pendant.getLayoutParams()).y);
        // The two-argument form moves the view already shown instead of adding another, which is
        // why the earlier reference sees the new x of 10.
        BPPlatformEntry.getInstance().BPShowPendant(game, 10, 20);
        assertEquals(10, ((WindowManager.LayoutParams) pendant.getLayoutParams()).x);
        assertEquals(View.GONE, badge.getVisibility());

        // A personalChat push shows the badge. Hiding and then showing the pendant keeps the same
        // view, and a later msgcenterToMenu push hides the badge again.
        push("personalChat", null, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        BPPlatformEntry.getInstance().BPHidePendant(game);
        assertEquals(View.GONE, pendant.getVisibility());
        BPPlatformEntry.getInstance().BPShowPendant(game);
        assertEquals(View.VISIBLE, pendant.getVisibility());
        push("msgcenterToMenu", null, null);
        assertEquals(View.GONE, badge.getVisibility());

        BPPlatformEntry.getInstance().BPDestroyPendant(game);
        assertFalse(wm.getViews().contains(pendant));
    }

    /**
     * Picks the pendant out of the window views as the first one containing the badge id. It
     * returns null when no view has it, which the pre-login assertion relies on.
     */
    private static View pendant(List<View> views) {
        for (View v : views) {
            if (v.findViewById(R.id.bp_pendant_new) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void pushedMessagesNotifyAndTheNotificationOpensTheGame() throws Exception {
        login("push-user");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A markReaded push posts no notification at all.
        push("markReaded", "t", "c");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A systemMsgType push uses the pushed title and content unchanged.
        push("systemMsgType", "Maintenance", "at noon");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Maintenance", shadowOf(n).getContentTitle().toString());
        assertEquals("at noon", shadowOf(n).getContentText().toString());

        // An isapponforeground push ignores its title: the notification shows the game name with
        // the pushed content.
        push("isapponforeground", null, "a reply");
        assertEquals(1, shadowOf(nm).getAllNotifications().size()); // the previous one is replaced
        assertEquals("sdkjar", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals("a reply", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        // Firing the notification's content intent records two activity starts. The first is
        // BPClickNoViewActivity; the second is a VIEW intent aimed at the package's launch
        // component, and the queue gives them in that order.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        assertEquals(BPClickNoViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launch.getComponent());
    }

    @Test
    public void chatShowsOfflineMessagesSendsFilteredTextAndKeepsTheWordList() throws Exception {
        // Each word added here is replaced with * in chat text the user sends.
        server.sensitiveWords().add("darn");
        Map<String, String> reply = new HashMap<>();
        reply.put("fid", "900");
        reply.put("tid", "device");
        reply.put("nickname", "Service");
        reply.put("time", "1700000000");
        reply.put("msgtype", "1");
        reply.put("content", "offline hello");
        // An offline service message queued for this device's MAC address before login appears in
        // the chat list once the user logs in.
        server.queueServiceChat(BPUserInfo.getInstance().getMacAddress(), reply);
        String uid = login("chat-user");
        // Login also fetches the sensitive-word list into the local database. Waiting for it
        // before sending makes sure the filter has its word.
        await(() -> "darn".equals(BPDBUtil.getInstance().getSentiveContent()));

        BPMiniSDKEntry.getInstance().bpStartChat(game);
        TYChatActivity chat = open(TYChatActivity.class);
        // bpStartChat sends an empty enterFlag; startChat instead passes the flag from its
        // BPChatParams, as the end of the test checks.
        assertEquals("", chat.getIntent().getStringExtra("enterFlag"));
        ListView list = chat.findViewById(R.id.bp_chat_list);
        assertTrue(texts(list).contains("offline hello"));

        ((EditText) chat.findViewById(R.id.bp_chat_input)).setText("oh darn it");
        chat.findViewById(R.id.bp_chat_send).performClick();
        // Index 1, because the queued offline reply is chats().get(0) and the user's message is
        // the second record.
        Map<String, String> sent = await(() -> server.chats().size() == 2 ? server.chats().get(1) : null);
        assertEquals(uid, sent.get("fid"));
        // "oh darn it" becomes "oh * it": here the four-letter word is replaced by a single star.
        assertEquals("oh * it", sent.get("content"));
        await(() -> texts(list).contains("oh * it"));

        BPChatParams params = new BPChatParams();
        params.setEnterFlag("menu");
        BPPlatformEntry.getInstance().startChat(game, params);
        assertEquals("menu", shadowOf(app).getNextStartedActivity().getStringExtra("enterFlag"));
    }

    @Test
    public void chatRefusalsAndBadArgumentsAreReported() throws Exception {
        login("chat-refused");
        // A token the server won't accept makes the send fail: the failure toast appears, the text
        // stays out of the list and nothing reaches the server.
        BPUserInfo.getInstance().setToken("stale");
        BPMiniSDKEntry.getInstance().bpStartChat(game);
        TYChatActivity chat = open(TYChatActivity.class);
        ListView list = chat.findViewById(R.id.bp_chat_list);
        ((EditText) chat.findViewById(R.id.bp_chat_input)).setText("lost words");
        chat.findViewById(R.id.bp_chat_send).performClick();
        await(() -> "发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(list).contains("lost words"));
        assertTrue(server.chats().isEmpty());

        // A null params is refused before any activity starts, with a toast instead.
        BPPlatformEntry.getInstance().startChat(game, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("参数不能为NULL", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Joins each adapter item's string form, one per line, so a contains check matches any row. It
     * assumes an item's toString shows its message text.
     */
    private static String texts(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(list.getAdapter().getItem(i)).append('\n');
        }
        return b.toString();
    }

    @Test
    public void dynamicsListPraiseAndFollow() throws Exception {
        login("poster");
        BPRoleInfo role = new BPRoleInfo();
        role.setRoleId("r-9");
        role.setServerId("1");
        role.setRoleName("Poster");
        BPPlatformEntry.getInstance().BPCreateRole(game, role);
        await(() -> !server.dynamics().isEmpty());
        // Logging in as a second user makes the poster's dynamic another account's, so praise and
        // follow act across accounts.
        login("reader");

        BPPlatformEntry.getInstance().BPAccessDynamic(game);
        BPDynActivity dyn = open(BPDynActivity.class);
        ListView list = dyn.findViewById(R.id.bp_dyn_list);
        // The list loads asynchronously, and a count of one means only the poster's dynamic is
        // there.
        await(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row; the later awaits rebuild rows the
        // same way to see updated labels.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.bp_dyn_item_content)).getText().toString().contains("Poster"));

        // Praise and follow each relabel the row after the server answers, to 赞 1 and 已关注
        // respectively.
        row.findViewById(R.id.bp_dyn_item_praise).performClick();
        await(() -> "赞 1".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.bp_dyn_item_praise)).getText().toString()));
        row.findViewById(R.id.bp_dyn_item_attention).performClick();
        await(() -> "已关注".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.bp_dyn_item_attention)).getText().toString()));
        assertEquals("1", server.dynamics().get(0).get("praise"));
        // No toast: the first praise and the follow both succeeded without one.
        assertNull(ShadowToast.getTextOfLatestToast());

        // a second praise of the same post is refused and the count stays
        row.findViewById(R.id.bp_dyn_item_praise).performClick();
        await(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.dynamics().get(0).get("praise"));
    }

    @Test
    public void communityPagesShowWhatTheServerHolds() throws Exception {
        login("friend");
        String friend = BPUserInfo.getInstance().getUserName();
        String friendId = BPUserInfo.getInstance().getUid();
        BPRoleInfo role = new BPRoleInfo();
        role.setRoleId("r-5");
        role.setServerId("2");
        role.setRoleName("Bard");
        BPPlatformEntry.getInstance().BPCreateRole(game, role);
        await(() -> !server.dynamics().isEmpty());
        // The channel map for 10002 holds a live activities list; adding to it changes what the
        // activities page serves.
        @SuppressWarnings("unchecked")
        List<String> activities = (List<String>) server.channel("10002").get("activities");
        activities.add("Double gold weekend");

        login("member");
        final boolean[] followed = new boolean[1];
        // Follows the friend directly over HTTP. The handler treats a message whose what equals 36
        // as success and any other message as a failed follow, which leaves the await waiting.
        BPHttpAction.addAttention(friendId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                followed[0] = msg.what == 36;
            }
        });
        await(() -> followed[0]);
        // A sent chat message gives the message page something to show.
        BPMiniSDKEntry.getInstance().bpStartChat(game);
        TYChatActivity chat = open(TYChatActivity.class);
        ((EditText) chat.findViewById(R.id.bp_chat_input)).setText("where is my gold");
        chat.findViewById(R.id.bp_chat_send).performClick();
        await(() -> !server.chats().isEmpty());

        BPPlatformEntry pe = BPPlatformEntry.getInstance();
        // Each call starts a platform or public activity, and page loads the URL its WebView got.
        // Forum and strategy show the friend's role and server, messages show the chat text,
        // nearby shows the friend's name, and huodong shows the added activity.
        pe.BPAccessForum(game);
        assertTrue(page(com.bp.sdkplatform.activity.BPPlatformActivity.class).contains("Bard（2区）"));
        pe.BPAccessStrategy(game);
        assertTrue(page(com.bp.sdkplatform.activity.BPPlatformActivity.class).contains("Bard（2区）"));
        pe.BPAccessMsg(game);
        assertTrue(page(com.bp.sdkplatform.activity.BPPlatformActivity.class).contains("where is my gold"));
        pe.bpAccessNearbyPerson(game);
        assertTrue(page(com.bp.sdkplatform.activity.BPPlatformActivity.class).contains(friend));
        pe.BPAccessHuoDong(game);
        assertTrue(page(com.bp.sdkplatform.activity.BPPublicActivity.class).contains("Double gold weekend"));
    }

    /** Opens the started screen and fetches the page its WebView loads. */
    private String page(Class<? extends Activity> type) throws Exception {
        Activity a = open(type);
        // The URL is read from the WebView's shadow without rendering anything, then fetched with
        // a plain HTTP GET that must return 200.
        String url = shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null. The loop
     * condition ends at once for views that are not ViewGroups.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void joinQQGroupNeedsAnAppForTheLink() {
        // With activity checks on, an intent that no installed app resolves counts as
        // unresolvable, so the first join returns false and shows the missing-QQ toast.
        shadowOf(app).checkActivities(true);
        assertFalse(BPPlatformEntry.getInstance().BPJoinQQGroup(game, "k1"));
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());

        // The link must equal the intent the SDK builds for key k1, or the registered ResolveInfo
        // won't match it.
        Intent link = new Intent().setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new android.content.pm.ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, qq);
        assertTrue(BPPlatformEntry.getInstance().BPJoinQQGroup(game, "k1"));
        // Once resolvable, the join starts an activity with exactly that link as its data.
        assertEquals(link.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void autoRunTimesAreKeptTheEarliestTakesTheAlarmAndItStartsTheGame() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Two times set before init. The alarm later lands 90 to 95 s ahead, so of the two kept
        // times the 90 s one is the earlier.
        BPAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 1, 0, 0);
        BPAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 90);
        BPMiniSDKEntry.getInstance().initMiniSDK(game, "10002");
        // Robolectric records started services but doesn't run them, so the test builds
        // BPActionService from the recorded intent and calls startCommand itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BPActionService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(BPActionService.class, start).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // triggerAtTime is in milliseconds; dividing by 1000 compares it with now in seconds,
        // leaving 5 s of slack for test run time.
        long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime / 1000;
        assertTrue(at >= now + 90 && at < now + 95);
        assertNull("nothing due yet", shadowOf(app).getNextStartedActivity());

        // A time set after init, earlier than the scheduled one, takes the alarm.
        shadowOf(app).clearStartedServices();
        BPAppAutoRun.BPSetAutoRunAtTimeDelayed(game, 3);
        start = shadowOf(app).getNextStartedService();
        assertEquals(BPActionService.class.getName(), start.getComponent().getClassName());
        // Running the service again reschedules, and the alarm now lands 3 to 8 s ahead.
        Robolectric.buildService(BPActionService.class, start).create().startCommand(0, 2);
        at = shadowOf(am).getNextScheduledAlarm().triggerAtTime / 1000;
        assertTrue(at >= now + 3 && at < now + 8);

        // A delay of 0 is due at once, so the next service run launches the game with openType
        // bpsdk.
        BPAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 0);
        Robolectric.buildService(BPActionService.class, start).create().startCommand(0, 3);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("bpsdk", launch.getStringExtra("openType"));
        // Handing the launch intent to BPFlagInitInLaunchActivity is what makes BPIsAutoStart
        // report true.
        BPMiniSDKEntry.getInstance().BPFlagInitInLaunchActivity(Robolectric.buildActivity(Activity.class, launch).get());
        assertTrue(BPMiniSDKEntry.getInstance().BPIsAutoStart());
    }
}
