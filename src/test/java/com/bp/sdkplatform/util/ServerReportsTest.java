/*
 * Runs real SDK calls against a local PlatformServer and checks what it keeps. A guest
 * auto-registration supplies the uid and token; role create, login and logout are then stored per
 * role id, and a back press sends enter and leave times. The server is started and reset before
 * each test so earlier records don't show up. Replies arrive asynchronously, so each check polls
 * through await, which drains the main looper between tries.
 */
package com.bp.sdkplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.platformserver.PlatformServer;
import com.bp.sdkplatform.application.BPApplication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Role reports and session timing reach the platform server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class ServerReportsTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // Clears roles and presses left by earlier tests, so each test starts from an empty
        // server.
        server.reset();
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s). Before each try it idles the main looper so
     * posted handler messages run. It returns the first value that is neither null nor
     * Boolean.FALSE, so a Callable may return either the awaited object or a Boolean condition.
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

    @Test
    public void roleCreateLoginLogoutAreKeptAndLoginTimeIsSentBack() throws Exception {
        // a guest login (quick enter) gives the uid and token the role calls carry
        final Message[] reply = new Message[1];
        BPHttpAction.autoRegister(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                reply[0] = Message.obtain(msg);
            }
        });
        await(() -> reply[0]);
        // The test expects what 27, with obj holding JSON whose userInfo object gives the id and
        // token set on BPUserInfo below.
        assertEquals(27, reply[0].what);
        JSONObject user = new JSONObject(reply[0].obj.toString()).getJSONObject("userInfo");
        BPUserInfo.getInstance().setUid(user.getString("id"));
        BPUserInfo.getInstance().setToken(user.getString("token"));

        BPRoleInfo role = new BPRoleInfo();
        role.setRoleId("role-7");
        role.setServerId("s1");
        role.setRoleName("Hero");
        role.setRole_level(3);

        BPRoleHelper.createRole(role);
        // Waits until the server holds role-7, then checks that name, level and the guest uid were
        // stored.
        Map<String, String> kept = await(() -> server.role("role-7"));
        assertEquals("Hero", kept.get("name"));
        assertEquals("3", kept.get("role_level"));
        assertEquals(user.getString("id"), kept.get("uid"));

        role.setRole_level(4);
        BPRoleHelper.roleLogin(role);
        // The login time is kept in prefs under the role id. The server's login_time must match
        // it, and role_level must now show the raised level 4.
        String time = await(() -> PrefUtil.getPref("role-7", null));
        assertEquals(time, server.role("role-7").get("login_time"));
        assertEquals("4", server.role("role-7").get("role_level"));

        BPRoleHelper.roleLoginOut(role);
        // Ends once logout_time is non-null; login_time must still be the value set at login.
        await(() -> server.role("role-7").get("logout_time"));
        assertEquals(time, server.role("role-7").get("login_time"));
    }

    @Test
    public void backPressReportsEnterAndLeaveTimes() throws Exception {
        // Seconds, to compare with the enter time the records hold.
        long before = System.currentTimeMillis() / 1000;
        BPTongJi.updateRecords();
        String enter = BPTongJi.getEnterTime();
        assertTrue(Long.parseLong(enter) >= before);

        BPHttpAction.backPressed();
        // backPressed clears the local records at once, without waiting for the server.
        assertFalse(BPTongJi.hasRecords());
        List<Map<String, String>> presses = await(() -> server.presses().isEmpty() ? null : server.presses());
        Map<String, String> p = presses.get(0);
        assertEquals("pressHome", p.get("operation"));
        assertEquals(enter, p.get("inTime"));
        assertTrue(Long.parseLong(p.get("outTime")) >= Long.parseLong(enter));
        assertNotNull(p.get("uid"));

        // a second back press has no stored enter time
        BPHttpAction.backPressed();
        // The first press cleared the stored enter time, so the second press reports inTime "0".
        assertEquals("0", await(() -> server.presses().size() == 2 ? server.presses().get(1) : null).get("inTime"));
    }
}
