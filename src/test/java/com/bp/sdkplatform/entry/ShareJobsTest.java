/*
 * Robolectric tests for TYShare targets 0 and 1 (WeChat scenes) and 2 (Facebook through
 * TYShareActivity), and for FaceBookShareUtils used directly. They also post dynamics through
 * BPShareUtil and BPSinaShareDialog to the PlatformServer. setUp resets the server and the static
 * login state, and gives each test a fresh game activity. await polls a condition while idling the
 * main looper, and picture writes a real PNG file whose path the share calls take.
 */
package com.bp.sdkplatform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.activity.TYShareActivity;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.share.BPShareUtil;
import com.bp.sdkplatform.share.BPSinaShareDialog;
import com.bp.sdkplatform.share.FaceBookShareUtils;
import com.bp.sdkplatform.share.TYShareInfo;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.sdk.skppb.sdkjar.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TYShare to WeChat and Facebook; the share dialog and dynamics reach the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class ShareJobsTest {

    private PlatformServer server;
    /**
     * Rebuilt in setUp, so the started-activity queue and files directory are fresh for every
     * test.
     */
    private Activity game;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a fresh start: the SDK keeps its login screen and user statically across tests
        BPLoginUtil.mLoginDiaglog = null;
        BPUserInfo.getInstance().setIsLogin(false);
        BPUserInfo.getInstance().setIWYAcc("");
    }

    /**
     * Up to 600 rounds: idle the main looper, evaluate the condition, and sleep 25 ms so
     * background threads can finish. Both null and Boolean.FALSE mean "not yet", and any other
     * value is returned. Value conditions therefore return null until ready, and after about 15 s
     * it throws AssertionError.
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

    private String picture(String name) throws Exception {
        // The name given becomes the file name posted as image0, so "a.png" is expected back
        // verbatim.
        File f = new File(game.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // A 40x30 ARGB bitmap is compressed losslessly to PNG, which gives the file real image
        // bytes (checked through image0_bytes).
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /** TYShare to Facebook; the share screen answers with resultCode. */
    private Activity shareToFacebook(TYShareInfo info, int resultCode, String... screen) {
        // Target 2 starts TYShareActivity rather than sharing in place.
        BPPlatformEntry.getInstance().TYShare(game, 2, info);
        Activity a = Robolectric.buildActivity(TYShareActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The share activity opens its own screen for a result, and that request carries the share
        // fields as extras.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // screen is read as key/value pairs compared through String.valueOf. For example,
        // "photo_count","1" matches an int extra of 1.
        for (int i = 0; i < screen.length; i += 2) {
            assertEquals(screen[i + 1], String.valueOf(r.intent.getExtras().get(screen[i])));
        }
        // The request intent is passed back as the result data, with the chosen result code.
        shadowOf(a).receiveResult(r.intent, resultCode, r.intent);
        return a;
    }

    @Test
    public void shareToWeChatAndFacebook() throws Exception {
        // WeChat is set up by SDK init when the channel lists it (login mode 7)
        server.channel("10002").put("login_mode", new ArrayList<>(Arrays.asList(7)));
        // wx_app_id must be set as well as mode 7, or the WeChat share has no app id to use.
        server.channel("10002").put("wx_app_id", "wx-app");
        final int[] state = {-1};
        BPPlatformEntry.getInstance().BPSDKInit(game, s -> state[0] = s);
        // One second of looper time runs the delayed init posts before await polls for the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> state[0] != -1);

        // Target 0 shares the link to WeChat scene 0.
        BPPlatformEntry.getInstance().TYShare(game, 0, new TYShareInfo("url_link", "Title", "Desc", "http://game.example/a", null));
        Intent answer = shadowOf(game).getNextStartedActivity();
        assertEquals(0, answer.getIntExtra("scene", -1));
        assertEquals("http://game.example/a Title Desc", answer.getStringExtra("url") + " "
                + answer.getStringExtra("title") + " " + answer.getStringExtra("description"));
        // WXEntryActivity finishes as soon as it is set up with the share intent.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        String path = picture("shot.png");
        // Target 1 is scene 1, and an image share passes only the file path.
        BPPlatformEntry.getInstance().TYShare(game, 1, new TYShareInfo("image", null, null, null, path));
        answer = shadowOf(game).getNextStartedActivity();
        assertEquals(1, answer.getIntExtra("scene", -1));
        assertEquals(path, answer.getStringExtra("imagePath"));

        // RESULT_OK makes the activity toast the success string and finish. The pairs check title,
        // url and the description sent as "quote".
        Activity a = shareToFacebook(new TYShareInfo("url_link", "Title", "Desc", "http://game.example/a", null),
                Activity.RESULT_OK, "title", "Title", "url", "http://game.example/a", "quote", "Desc");
        assertEquals(game.getString(MResource.findString(game, "bp_share_success")), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A canceled image share checks the photo count of 1, then toasts a fixed prefix plus the
        // cancel string.
        a = shareToFacebook(new TYShareInfo("image", null, null, null, path), Activity.RESULT_CANCELED, "photo_count", "1");
        assertEquals("share canceled, " + game.getString(MResource.findString(game, "bp_share_cancel")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLinkSharedAgainWithoutDescriptionCarriesNoEarlierQuote() {
        // Built directly with a null second argument, so no listener hears the outcome.
        FaceBookShareUtils facebook = new FaceBookShareUtils(game, null);
        facebook.share(new TYShareInfo("url_link", "Title", "Desc", "http://game.example/a", null));
        // An empty description must not leave the earlier "Desc" as the quote of this link.
        facebook.share(new TYShareInfo("url_link", "Title", "", "http://game.example/b", null));
        Intent second = shadowOf(game).getNextStartedActivityForResult().intent; // the latest
        assertEquals("http://game.example/b null", second.getStringExtra("url") + " " + second.getStringExtra("quote"));
    }

    @Test
    public void shareDialogAndDynamicsReachThePlatform() throws Exception {
        String app = BPConstant.BP_PATH_APP;
        // Nothing listens on port 1, so the post fails and the failure toast text appears.
        BPConstant.BP_PATH_APP = "http://127.0.0.1:1/app/index.php?"; // no server there
        try {
            // The single-string overload with a null path posts text without a picture.
            BPShareUtil.submitShareInbackground(game, "offline", (String) null);
            // The test waits for the toast to show exactly this text.
            await(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so a timeout cannot leave the unreachable URL in place for
            // later tests.
            BPConstant.BP_PATH_APP = app;
        }

        // a guest login from the login screen
        final int[] login = {-1};
        // Logging in first gives BPUserInfo the uid that the dynamic is later expected to carry.
        BPPlatformEntry.getInstance().BPLogin(game, new BPLoginListener() {
            @Override
            public void finishLogin(int code) {
                login[0] = code;
            }

            @Override
            public void onCanceled() {
            }
        });
        // A tap on btn_login_by_fastenter is a guest login.
        ShadowDialog.getLatestDialog().findViewById(MResource.findViewId(game, "btn_login_by_fastenter")).performClick();
        // The callable returns null until the listener fires and then returns its code, which must
        // be 0.
        assertEquals(0, (int) await(() -> login[0] != -1 ? login[0] : null));

        // The dialog is built on the game activity and shown before its content and bitmap are
        // set.
        BPSinaShareDialog d = new BPSinaShareDialog(game);
        d.show();
        d.setShareContent("my first dynamic");
        d.setShareBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        d.findViewById(MResource.findViewId(game, "send_to_sina_textview")).performClick();
        // The dialog closes on send, before the post has reached the server.
        assertFalse(d.isShowing());
        // Each later check waits for the list to grow and then reads index 0, so the server lists
        // the newest dynamic first.
        Map<String, String> posted = await(() -> server.dynamics().isEmpty() ? null : server.dynamics().get(0));
        assertEquals("my first dynamic", posted.get("content"));
        assertEquals(BPUserInfo.getInstance().getUid(), posted.get("uid"));
        assertEquals("1", posted.get("imagesNum"));
        // A non-zero byte count proves the bitmap was uploaded, not just counted.
        assertTrue(Integer.parseInt(posted.get("image0_bytes")) > 0);
        await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        // The list overload posts both files in order as image0 and image1.
        BPShareUtil.submitShareInbackground(game, "two pictures", new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png"))));
        posted = await(() -> server.dynamics().size() < 2 ? null : server.dynamics().get(0));
        assertEquals("two pictures 2 a.png b.png", posted.get("content") + " " + posted.get("imagesNum") + " "
                + posted.get("image0") + " " + posted.get("image1"));

        // The single-path overload posts one picture under its file name.
        BPShareUtil.submitShareInbackground(game, "one picture", picture("c.jpg"));
        posted = await(() -> server.dynamics().size() < 3 ? null : server.dynamics().get(0));
        assertEquals("c.jpg", posted.get("image0"));
        assertTrue(Integer.parseInt(posted.get("image0_bytes")) > 0);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to null
        // A file that does not exist still posts the text content.
        BPShareUtil.submitShareInbackground(game, "lost picture", new File(game.getFilesDir(), "gone.png").getPath());
        posted = await(() -> server.dynamics().size() < 4 ? null : server.dynamics().get(0));
        assertEquals("lost picture", posted.get("content"));
    }
}
