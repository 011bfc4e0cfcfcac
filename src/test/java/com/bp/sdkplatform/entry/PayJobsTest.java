/*
 * Robolectric tests that drive the SDK's pay flows (the web cashier, Google in-app billing,
 * localized prices and the charge record) against a local PlatformServer that is started and reset
 * before each test. setUp registers a guest through BPHttpAction.autoRegister and copies its uid,
 * token and name into the BPUserInfo singleton, which every flow then reads. Each flow reports
 * back through one BPRechargeCallBack whose handler collects messages into got, and result() takes
 * them in arrival order. Nothing runs on its own, so await repeatedly idles the main looper and
 * polls a condition. tearDown clears the static billing flag and the account dialog so they do not
 * carry into the next test.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.activity.BPIabPayActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay by the web cashier and by Google in-app billing, localized prices, the charge record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class PayJobsTest {

    private PlatformServer server;
    private Activity game;
    private String uid;
    /**
     * Messages the recharge callback has delivered but no test has consumed yet, oldest first;
     * result() removes from the front.
     */
    private final List<Message> got = new ArrayList<>();
    private final BPRechargeCallBack callBack = new BPRechargeCallBack(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns, which would blank what, obj and the other fields read later.
            got.add(Message.obtain(msg));
        }
    });

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous handler store the reply, since a captured local
        // must be effectively final; await keeps polling while the slot is null.
        final Message[] reply = new Message[1];
        BPHttpAction.autoRegister(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        // The reply's obj is JSON text holding a userInfo object; its id, token and username
        // become the session used by every pay call in the test.
        JSONObject user = new JSONObject(await(() -> reply[0]).obj.toString()).getJSONObject("userInfo");
        uid = user.getString("id");
        BPUserInfo.getInstance().setUid(uid);
        BPUserInfo.getInstance().setToken(user.getString("token"));
        BPUserInfo.getInstance().setUserName(user.getString("username"));
    }

    @After
    public void tearDown() {
        // testPaid is static, so a test that sets it to true would otherwise make the store pay in
        // every later test.
        InAppBillingService.testPaid = false;
        TYAccManagerUtil.dismissAccDialog();
    }

    /**
     * Gives up after 600 rounds of 25 ms, about 15 seconds. A null or Boolean.FALSE result means
     * not ready, so a boolean lambda such as () -> !got.isEmpty() returns TRUE once true, and a
     * value-returning lambda returns the first non-null value.
     */
    private static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 600; i++) {
            // Idling runs the handler messages posted so far; without it, callbacks and replies
            // from background work would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * In these tests what is 0 for paid, 1 for refused and 4 for cancelled or unpaid.
     */
    private Message result() throws Exception {
        await(() -> !got.isEmpty());
        return got.remove(0);
    }

    private static BPOrderInfo order(String sku) {
        // The server records this order's total as "6", and the payload string, not "game-1",
        // becomes the gameOrderId of an in-app billing order.
        return new BPOrderInfo("p60", "60 Gold", 1, 6, "game-1", "http://game.example/cb", 3, "role-1",
                sku, "0.99", "payload-1");
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // Registering a package lets code that checks for installed apps, WeChat or the Play
        // Store, find it; no app code is involved.
        shadowOf(game.getPackageManager()).installPackage(p);
    }

    // ---- the web cashier: the test plays the WebView, fetching each page and following its links ----

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 3xx answer yields its Location header (302 / 100 == 3),
        // while any other answer yields the body text.
        c.setInstanceFollowRedirects(false);
        return c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : HttpUtil.read2String(c.getInputStream());
    }

    private static String link(String page, String text) {
        // The link text must be the whole anchor text; a missing link fails with that text as the
        // message. The &amp; in the attribute is unescaped to get a usable URL.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(page);
        assertTrue(text, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** The page the cashier's WebView shows. */
    private static String page(BPPayActivity a) throws Exception {
        // The test fetches the URL the cashier last loaded into its WebView itself; in the first
        // test the order exists on the server once this page has been fetched.
        return fetch(shadowOf(webView(a)).getLastLoadedUrl());
    }

    private static WebView webView(BPPayActivity a) {
        return (WebView) a.findViewById(MResource.findViewId(a, "currency_recharge_webview"));
    }

    /** A tap on a link of the page, and the redirect the server answers with, reach the cashier's client. */
    private static void tap(BPPayActivity a, String url) throws Exception {
        WebView web = webView(a);
        // The link first reaches the client as a tap would, so the cashier can intercept it and
        // possibly finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // When the cashier is still open and the link is HTTP, the server is asked too; a redirect
        // target is handed to the client like a second navigation, while a page body is dropped
        // and read again through page().
        if (!a.isFinishing() && url.startsWith("http")) {
            String next = fetch(url);
            if (next.startsWith("http")) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
            }
        }
    }

    /**
     * mini picks the mini-SDK entry and otherwise the platform entry with no SKU lists; either way
     * the game activity records the intent it started, and the cashier is built from it and taken
     * through create, start and resume.
     */
    private ActivityController<BPPayActivity> cashier(boolean mini) {
        if (mini) {
            BPMiniSDKEntry.getInstance().BPAccessPay(game, order("gold_60"), callBack);
        } else {
            BPPlatformEntry.getInstance().BPAccessPay(game, order("gold_60"), "KEY", null, null, callBack);
        }
        return Robolectric.buildActivity(BPPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void webCashierCreatesTheOrderAndPlatformCoinPayReachesTheGame() throws Exception {
        BPPayActivity a = cashier(true).get();
        String page = page(a);
        // After reset the first order gets id BP100001.
        Map<String, String> o = server.order("BP100001");
        assertEquals(uid, o.get("uid"));
        assertEquals("game-1", o.get("gameOrderId"));
        assertEquals("6", o.get("total"));
        // The balance is set after the order exists and before the tap, so 10 - 6 leaves 4.0.
        server.account(BPUserInfo.getInstance().getUserName()).put("balance", "10");

        tap(a, link(page, "平台币支付"));
        assertEquals(0, result().what);
        assertTrue(a.isFinishing());
        // Status "2" marks the order paid.
        assertEquals("2", o.get("order_status"));
        assertEquals("4.0", server.account(BPUserInfo.getInstance().getUserName()).get("balance"));
    }

    @Test
    public void webCashierReportsFailedAndCancelled() throws Exception {
        // balance 0: the platform-coin pay is refused
        BPPayActivity a = cashier(false).get();
        tap(a, link(page(a), "平台币支付"));
        assertEquals(1, result().what);
        assertTrue(a.isFinishing());
        // A refused pay leaves the order at status "1".
        assertEquals("1", server.order("BP100001").get("order_status"));

        // back to the game without paying
        a = cashier(false).get();
        tap(a, link(page(a), "返回游戏"));
        // Going back to the game without paying reports 4, the same code as an unpaid WeChat
        // order.
        assertEquals(4, result().what);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayIsConfirmedByTheOrderStatusQuery() throws Exception {
        // With the WeChat package present, the cashier's WeChat link opens the app instead of
        // failing.
        install("com.tencent.mm");
        // The first round simulates a paid order and the second an unpaid one, each in a new
        // cashier.
        for (String status : new String[] {"2", "1"}) {
            ActivityController<BPPayActivity> c = cashier(true);
            BPPayActivity a = c.get();
            tap(a, link(page(a), "微信支付"));
            tap(a, link(page(a), "打开微信支付"));
            assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("weixin://wap/pay?"));
            String id = BPPlatformEntry.getInstance().getWechatOrderId();
            // the WeChat app pays (or not); back in the game the cashier asks the server
            server.order(id).put("order_status", status);
            // Pausing and resuming the cashier is the return from WeChat; the resumed cashier
            // queries the order status from the server.
            c.pause().resume();
            assertEquals("2".equals(status) ? 0 : 4, result().what);
            assertTrue(a.isFinishing());
            // The paying flag is cleared in both outcomes, so the next round starts with no
            // pending WeChat order.
            assertFalse(BPPlatformEntry.getInstance().isWechatPaying());
        }
    }

    // ---- Google in-app billing ----

    private BPIabPayActivity iabPay(String sku) throws Exception {
        // Unlike the cashier call, this passes the SKU and its price; the idle lets the pay
        // screen's posted setup work finish before the store is asked.
        BPPlatformEntry.getInstance().BPAccessPay(game, order(sku), "KEY", new String[] {sku}, new String[] {"0.99"}, callBack);
        BPIabPayActivity a = Robolectric.buildActivity(BPIabPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The Play Store's purchase screen answers, and its result comes back to the pay screen. */
    private static void store(Activity a) {
        // The pay screen starts the purchase for a result; the BuyScreen activity is built from
        // that intent, and its result code and data are fed back to the pay screen as if returning
        // from the store.
        IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
        Activity s = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, buy.intent).setup().get();
        shadowOf(a).receiveResult(buy.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void iabPayIsCancelledUnlessTheStorePaysThenVerifiedAndConsumed() throws Exception {
        install("com.android.vending");
        // With this preference set, BPAccessPay goes to in-app billing instead of the web cashier.
        PrefUtil.setPayByIab(game, "true");
        BPIabPayActivity a = iabPay("gold_60");
        store(a);
        // testPaid is still false, so the store does not pay and the result is 4.
        assertEquals(4, result().what);
        assertTrue(a.isFinishing());

        InAppBillingService.testPaid = true;
        a = iabPay("gold_60");
        store(a);
        Message m = result();
        assertEquals(0, m.what);
        // The message text carries a prefix before its JSON, so parsing starts at the first brace.
        String orderId = new JSONObject(m.obj.toString().substring(m.obj.toString().indexOf('{'))).getString("orderId");
        Map<String, String> o = server.order(orderId);
        assertEquals("payload-1", o.get("gameOrderId"));
        assertEquals("google", o.get("pay_type"));
        // The verified purchase has been consumed, so nothing stays owned.
        assertTrue(InAppBillingService.getPurchases(game.getPackageName(), "inapp").isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void iabPurchaseTheServerRefusesStaysOwnedAndIsDeliveredOnTheNextPay() throws Exception {
        install("com.android.vending");
        PrefUtil.setPayByIab(game, "true");
        InAppBillingService.testPaid = true;
        String token = BPUserInfo.getInstance().getToken();
        // A stale token makes the server refuse verification of the purchase.
        BPUserInfo.getInstance().setToken("stale");
        BPIabPayActivity a = iabPay("gold_300");
        store(a);
        // No message is expected here, so the test waits for the pay screen to finish instead of
        // calling result().
        await(a::isFinishing);
        assertTrue(got.isEmpty());
        // The refused purchase is not consumed and stays owned for one more try.
        assertEquals(1, InAppBillingService.getPurchases(game.getPackageName(), "inapp").size());

        BPUserInfo.getInstance().setToken(token);
        a = iabPay("gold_60");
        // The first result is for gold_300, the purchase left from before, even though gold_60 was
        // asked for; afterwards nothing stays owned.
        Message m = result();
        assertEquals(0, m.what);
        assertTrue(m.obj.toString().contains("gold_300"));
        assertTrue(InAppBillingService.getPurchases(game.getPackageName(), "inapp").isEmpty());
    }

    @Test
    public void iabPayWithoutThePlayStoreOnlyTellsTheUser() {
        PrefUtil.setPayByIab(game, "true");
        BPPlatformEntry.getInstance().BPAccessPay(game, order("gold_60"), "KEY", null, null, callBack);
        // Without the Play Store no activity starts; only a toast reports the missing service.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(game.getString(MResource.findString(game, "ty_google_play_service_unavailable")), ShadowToast.getTextOfLatestToast());
    }

    // ---- localized prices ----

    @Test
    public void localizedPricesOfTheGivenSkusOrQueryFail() throws Exception {
        // -1 means no answer yet; the callback reports 0 on success and 1 on failure.
        final int[] state = {-1};
        ArrayList<String> skus = new ArrayList<>(Arrays.asList("gold_60", "vip_month", "no_such_sku"));
        BPPlatformEntry.getInstance().Getlocalized(game, "KEY", skus, s -> state[0] = s);
        await(() -> state[0] >= 0);
        assertEquals(1, state[0]); // no Play Store: setup fails

        install("com.android.vending");
        state[0] = -1;
        BPPlatformEntry.getInstance().Getlocalized(game, "KEY", skus, s -> state[0] = s);
        await(() -> state[0] >= 0);
        assertEquals(0, state[0]);
        JSONObject prices = new JSONObject(BPPlatformEntry.getInstance().Getlocalized_back());
        // Only two prices come back, so no_such_sku is left out instead of failing the query.
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getJSONObject("gold_60").getString("price"));
        assertEquals("$9.99", prices.getJSONObject("vip_month").getString("price"));
    }

    // ---- charge record ----

    private ListView chargeRecord() throws Exception {
        // Opening the account manager shows a dialog; its charge record button starts the activity
        // this helper then builds.
        BPPlatformEntry.getInstance().TYAccessAccountManager(game);
        ShadowDialog.getLatestDialog().findViewById(MResource.findViewId(game, "ty_guest_acc_manager_charge_record")).performClick();
        BPChargeRecordActivity r = Robolectric.buildActivity(BPChargeRecordActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        return (ListView) r.findViewById(MResource.findViewId(r, "bp_charge_record_list"));
    }

    @Test
    public void chargeRecordListsTheUsersOrders() throws Exception {
        server.account(BPUserInfo.getInstance().getUserName()).put("balance", "10");
        BPPayActivity a = cashier(true).get();
        tap(a, link(page(a), "平台币支付"));
        // Fetching the second cashier's page creates a second order that stays unpaid.
        page(cashier(true).get());

        ListView list = chargeRecord();
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The later, unpaid order is the list's first item and the paid one the second.
        Map<?, ?> unpaid = (Map<?, ?>) list.getAdapter().getItem(0), paid = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("60 Gold", paid.get("productName"));
        assertEquals(game.getString(MResource.findString(game, "bp_charge_record_paid")), paid.get("order_status"));
        assertEquals(game.getString(MResource.findString(game, "bp_charge_record_unpaid")), unpaid.get("order_status"));

        // a session the server no longer knows: the list can't be had
        BPUserInfo.getInstance().setToken("stale");
        ListView failed = chargeRecord();
        // On failure the list shows the failure text in its empty view and no adapter is set.
        TextView empty = (TextView) failed.getEmptyView();
        await(() -> empty.getText().toString().equals(game.getString(MResource.findString(game, "bp_charge_record_failed"))));
        assertNull(failed.getAdapter());
    }
}
