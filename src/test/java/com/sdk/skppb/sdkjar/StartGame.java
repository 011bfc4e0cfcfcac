/*
 * Walks the manifest's start path and prints each stage instead of asserting it. It starts the
 * launcher from the package's launch intent, grants the permissions it asks for, then starts
 * whatever activity the launcher starts. Last it prints QuickSDK, Bugly and custom-service state.
 * Activity classes are looked up by name from the intents, so the run follows whatever the
 * manifest declares. It fails only when QuickSDK has no product code or the reached activity is
 * not MainActivity.
 */
package com.sdk.skppb.sdkjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.Sdk;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Starts the game as a device would: the manifest's application, its launcher activity, the permission
 * request answered, then MainActivity and QuickSDK's init. Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Expects the launcher to request permissions on start; with no request, reading
        // requestedPermissions throws.
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        System.out.println("launcher: " + splash.getClass().getName() + ", asks for " + String.join(", ", asked));

        // Grants in the shadow first so later permission checks see them granted. The result array
        // of zeros means PERMISSION_GRANTED for each entry.
        shadowOf(app).grantPermissions(asked);
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        splash.onRequestPermissionsResult(request.requestCode, asked, new int[asked.length]);
        System.out.println("permissions granted; splash finishing: " + splash.isFinishing());

        // The permission dialog was popped above, so the next started activity is where the
        // launcher leads.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs whatever MainActivity posted to the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("reached: " + main.getClass().getName() + (main.isFinishing() ? " (finishing)" : " (running)"));
        System.out.println("QuickSDK init: product code " + Sdk.getInstance().getProductCode()
                + ", key " + Sdk.getInstance().getProductKey());
        System.out.println("Bugly app id: " + CrashReport.getAppId());
        System.out.println("custom service calls: " + QKCustomService.getInstance().calls);
        if (Sdk.getInstance().getProductCode() == null || !(main instanceof MainActivity)) {
            throw new AssertionError("the game did not start");
        }
    }
}
