package com.bp.sdkplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.sdkplatform.application.BPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SDK settings and login state kept by PrefUtil in the preferences file named after the package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class PrefUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndLoginStateLiveUnderThePackageName() {
        assertEquals(ctx.getPackageName(), BPApplication.packName);
        // defaults before the SDK init reply
        assertTrue(PrefUtil.isLoginByQQ(ctx));
        assertFalse(PrefUtil.isPayByIab(ctx));
        assertEquals(1, PrefUtil.getStatus(ctx));
        assertEquals("ty_guest_account", PrefUtil.getGusetAccount(ctx));
        assertFalse(PrefUtil.isAutoLogin(ctx));
        assertTrue(PrefUtil.getIsLoginThird(ctx));

        PrefUtil.setLoginByQQ(ctx, "false");
        PrefUtil.setStatus(ctx, 2);
        PrefUtil.setAutoTrue(ctx);
        PrefUtil.setIsLoginThird(ctx, false);
        PrefUtil.setAutoLoginThird(ctx, 2);
        PrefUtil.setSinaOpenId(ctx, "sina-1");
        PrefUtil.setPref("whetherShowWelcomeInfo", false);
        PrefUtil.setPref("voucher_num", 3);

        SharedPreferences file = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("true", file.getString("auto", null));
        assertEquals(1, file.getInt("isloginthird", -1));
        assertEquals("sina-1", file.getString("sina_open_id", null));
        assertEquals(3, file.getInt("voucher_num", -1));

        assertFalse(PrefUtil.isLoginByQQ(ctx));
        assertEquals(2, PrefUtil.getStatus(ctx));
        assertTrue(PrefUtil.isAutoLogin(ctx));
        assertFalse(PrefUtil.getIsLoginThird(ctx));
        assertEquals(2, PrefUtil.getAutoLoginThird(ctx));
        assertEquals("sina-1", PrefUtil.getSinaOpenId(ctx));
        assertFalse(PrefUtil.getPref("whetherShowWelcomeInfo", true));

        PrefUtil.setAutoFalse(ctx);
        assertFalse(PrefUtil.isAutoLogin(ctx));
    }
}
