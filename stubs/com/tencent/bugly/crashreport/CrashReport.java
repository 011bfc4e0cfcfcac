// Stand-in for Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport); the served AAR uploads to
// Bugly's servers at init. This one only keeps the app id it was started with.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    /** The app id of the last init, else null. */
    public static String getAppId() {
        return appId;
    }
}
