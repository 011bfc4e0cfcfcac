/*
 * Runs SDK init against a local PlatformServer whose channel 10002 config announces version 1.1
 * for a 1.0 game. The tests answer the resulting update dialog, then follow any download through
 * DownloadService to the package-install intent. Each test changes one config field, such as
 * enforce_update or android_download, to pick a branch. Init results are collected in the order
 * the SDK reports them.
 */
package com.bp.sdkplatform.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.core.DownloadService;
import com.bp.sdkplatform.entry.BPPlatformEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update offered at SDK init, and the update package's download and install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class UpdateJobsTest {

    /**
     * Fake backend; reset in setUp so config edits from one test do not leak into the next.
     */
    private PlatformServer server;
    private Activity game;
    /**
     * Every code passed to the init listener, in order, so a test can assert that exactly one
     * result was reported.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = PlatformServer.start();
        server.reset();
        // A server version above the game's makes init offer an update.
        server.channel("10002").put("version", "1.1"); // the game is 1.0
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 200 times. Each round advances the main looper clock by 100 ms so delayed
     * messages fire, then sleeps 25 ms for background threads. Returns the first value that is
     * neither null nor false.
     */
    private static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Inits the SDK and answers the update offer with the given button. */
    private AlertDialog initAndAnswer(int button) throws Exception {
        BPPlatformEntry.getInstance().BPSDKInit(game, results::add);
        // The update offer is the latest alert dialog once init has fetched the config.
        AlertDialog offer = await(ShadowAlertDialog::getLatestAlertDialog);
        offer.getButton(button).performClick();
        // Waits until the button choice has led the SDK to report an init result.
        await(() -> !results.isEmpty());
        return offer;
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndOpensItsInstall() throws Exception {
        // The download needs mounted external storage to write the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Value 2 makes the offer forced: the message is the enforce text, there is no decline
        // button, and init reports failure even when the update is accepted.
        server.channel("10002").put("enforce_update", 2);

        AlertDialog offer = initAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(game.getString(com.bp.sdkplatform.R.string.bp_app_version_check_have_enforce),
                shadowOf(offer).getMessage().toString());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_FAIL), results);

        // the download service the SDK starts (Robolectric only records startService)
        List<Intent> commands = new ArrayList<>();
        // Drains every recorded service start until the SDK has issued its two commands.
        await(() -> {
            for (Intent i; (i = shadowOf(game).getNextStartedService()) != null; ) {
                commands.add(i);
            }
            return commands.size() == 2;
        });
        // A real service instance is created and fed the recorded intents in order so the download
        // actually runs.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (Intent command : commands) {
            service.onStartCommand(command, 0, 1);
        }

        Intent install = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file is opened as a zip archive; its version.txt asset must hold the
        // server's version.
        try (ZipFile apk = new ZipFile(install.getData().getPath())) { // the server's package of version 1.1
            assertEquals("1.1", new Scanner(apk.getInputStream(apk.getEntry("assets/version.txt"))).next());
        }
        // The progress notification under this id ends with the finished text.
        Notification n = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(12345233);
        assertEquals(game.getString(com.bp.sdkplatform.R.string.down_update_finished),
                shadowOf(n).getContentText().toString());
    }

    @Test
    public void declinedOptionalUpdateFinishesInit() throws Exception {
        // Value 1 makes the update optional, so declining it lets init succeed and starts no
        // download.
        server.channel("10002").put("enforce_update", 1);

        initAndAnswer(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_SUCCESSED), results);
        assertNull(shadowOf(game).getNextStartedService());
    }

    @Test
    public void anUpdateAddressThatIsNotAnApkIsRefused() throws Exception {
        server.channel("10002").put("enforce_update", 2);
        // An address ending in .zip instead of .apk is refused with a toast. Init then continues
        // as successful and no service starts.
        server.channel("10002").put("android_download", BPConstant.SDK_SERVER_URL + "/download/10002.zip");

        initAndAnswer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_SUCCESSED), results);
        assertEquals("更新地址不正确,已取消更新", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedService());
    }

    @Test
    public void onlyAHigherServerVersionCountsAsNew() {
        // Parts are compared numerically, so 1.10 beats 1.9.
        assertTrue(BPAppUpdataAsyncTask.isAppNewVersion("1.0", "1.1"));
        assertTrue(BPAppUpdataAsyncTask.isAppNewVersion("1.9", "1.10"));
        assertTrue(BPAppUpdataAsyncTask.isAppNewVersion("1.2.3", "2.0.0"));
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("1.1", "1.0"));
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("2.0.0", "1.9.9"));
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("1.0", "1.0"));
        // An empty server version, a server version with fewer parts, or one with a non-numeric
        // part never counts as newer.
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("1.0", ""));
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("1.0.1", "1.0"));
        assertFalse(BPAppUpdataAsyncTask.isAppNewVersion("1.1", "1.0-beta"));
    }

    @Test
    public void aConfigLackingAFieldFailsInitOnce() throws Exception {
        // Equal versions mean no offer; the removed cs_phone field alone has to make init fail.
        server.channel("10002").put("version", "1.0");
        server.channel("10002").remove("cs_phone");

        BPPlatformEntry.getInstance().BPSDKInit(game, results::add);
        await(() -> !results.isEmpty());
        // An extra idle lets any late second report arrive, so the assertion proves init failed
        // exactly once.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(BPPlatformEntry.SDK_INIT_FAIL), results);
    }

    @Test
    public void anUnreachableUpdatePackageClosesTheDownloadDialog() throws Exception {
        server.channel("10002").put("enforce_update", 2);
        // Port 1 on loopback refuses connections, so the download fails at once with the
        // network-exception toast and its progress dialog must be closed.
        server.channel("10002").put("android_download", "http://127.0.0.1:1/10002.apk");

        initAndAnswer(DialogInterface.BUTTON_POSITIVE);

        String failed = game.getString(com.bp.sdkplatform.R.string.down_failed_by_net_exception);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
