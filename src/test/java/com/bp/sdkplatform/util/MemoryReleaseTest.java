/*
 * Feeds Robolectric's ActivityManager shadow two fake running processes, the second listing two
 * packages, and checks that BPMemoryUtil.clearSystemMemory kills background processes down to the
 * last package of the last process. The shadow keeps only the most recent kill, so this one
 * assertion is the whole check.
 */
package com.bp.sdkplatform.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.bp.sdkplatform.application.BPApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Release memory kills the background processes of every running package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class MemoryReleaseTest {

    /**
     * Builds a process record named after its first package, so pkgs must hold at least one name
     * or pkgs[0] throws.
     */
    private static ActivityManager.RunningAppProcessInfo proc(String... pkgs) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = pkgs[0];
        p.pkgList = pkgs;
        return p;
    }

    @Test
    public void everyPackageOfEveryProcessIsKilled() {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The second process lists two packages, so com.c becomes the last kill only if each
        // process's package list is walked, not just its process name.
        shadowOf(am).setProcesses(Arrays.asList(proc("com.a"), proc("com.b", "com.c")));

        BPMemoryUtil.clearSystemMemory(ctx);

        // the shadow keeps the last package killed: the last package of the last process
        assertEquals("com.c", shadowOf(am).getBackgroundPackage());
    }
}
