/*
 * Follows the app's start chain from launch to the web screen through the Host stub. It also
 * checks each way the chain ends early: denied or interrupted permissions, missing or refused
 * Bluetooth, an unreachable server, a failed OTP library start, or a lost network. setUp only
 * creates the host, so each test sets its world conditions with host.world before host.launch and
 * then waits for a given screen, dialog or toast. The tests that need a registered user register
 * through the page first and then restart.
 */
package com.belrovel.shopcareap.opentmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.belrovel.shopcareap.opentmgr.common.BaseActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(new PrintStream(screen, true, "UTF-8"));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private boolean opened(Class<?> cls) throws Exception {
        // Compares the exact class rather than using instanceof, so a subclass screen does not
        // count, and waits up to 15 seconds.
        return host.until(() -> host.current() != null && host.current().getClass() == cls, 15000);
    }

    private boolean dialogSays(int message) throws Exception {
        return dialogSays(host.app.getString(message));
    }

    /**
     * Passes only when the latest AlertDialog is showing with exactly this message; an older or
     * dismissed dialog does not count.
     */
    private boolean dialogSays(String text) throws Exception {
        return host.until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && text.equals(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
        }, 15000);
    }

    @Test
    public void chainReachesThePageWithTerminalData() throws Exception {
        // The terminalData extra must reach the page URL-encoded, as the terminalData query
        // parameter of /mobile.
        Intent extras = new Intent().putExtra("terminalData", "{\"id\":\"000009000000000001\"}");
        host.launch(extras);
        assertTrue(opened(WebViewActivity.class));
        assertTrue(host.until(() -> host.lastUrl() != null, 5000));
        assertEquals(host.restServer.url() + "/mobile?terminalData=" + Common.getURLEncoding("{\"id\":\"000009000000000001\"}"), host.lastUrl());
        // By this point the OTP library instance exists and proximity is stored as on; the next
        // test removes the sensor and expects it off.
        assertNotNull(Common.mLibOtp);
        assertTrue(SPManager.getInstance(host.app).getIsProximity());
    }

    @Test
    public void withoutAProximitySensorProximityIsOff() throws Exception {
        host.world("no-proximity-sensor");
        host.launch(null);
        assertTrue(opened(WebViewActivity.class));
        assertFalse(SPManager.getInstance(host.app).getIsProximity());
    }

    @Test
    public void expiringKeyWarnsAndGoesOnAfterOk() throws Exception {
        // Sets the key validity to 10 days; the warning only comes on a start with a registered
        // user, hence the registration and restart.
        host.world("key-validity-days 10");
        host.launch(null);
        assertTrue(opened(WebViewActivity.class));
        host.page("{\"type\":\"registerOtp\",\"userId\":\"kim01\",\"mobile\":\"01012345678\"}");
        assertTrue(host.until(() -> Common.mLibOtp.checkRegisteredUser(host.app), 15000));
        host.world("restart");
        // The template's !!remainday!! placeholder is replaced by the remaining days, giving the
        // exact text the dialog must show.
        String warning = host.app.getString(R.string.certification_expire_message).replace("!!remainday!!", "10");
        assertTrue(dialogSays(warning));
        host.press(host.app.getString(R.string.ok));
        assertTrue(opened(WebViewActivity.class));
    }

    @Test
    public void failedLibraryInitEndsTheApp() throws Exception {
        host.launch(null);
        assertTrue(opened(WebViewActivity.class));
        host.page("{\"type\":\"registerOtp\",\"userId\":\"kim01\",\"mobile\":\"01012345678\"}");
        assertTrue(host.until(() -> Common.mLibOtp.checkRegisteredUser(host.app), 15000));
        // Closing the OTP server before the restart makes the library start fail, and after OK
        // every screen closes.
        host.otpServer.close();
        host.world("restart");
        assertTrue(dialogSays(R.string.connection_failed_retry_later));
        host.press(host.app.getString(R.string.ok));
        assertTrue(host.until(() -> host.screens.isEmpty(), 5000));
    }

    @Test
    public void refusedPermissionEndsTheApp() throws Exception {
        host.world("deny-permissions");
        host.launch(null);
        assertTrue(dialogSays(R.string.required_app_permissions_and_finish));
    }

    @Test
    public void interruptedPermissionRequestEndsTheApp() throws Exception {
        // An interrupted request ends the same way as a refusal, and the web screen is never
        // opened.
        host.world("interrupt-permissions");
        host.launch(null);
        assertTrue(dialogSays(R.string.required_app_permissions_and_finish));
        assertNull(host.screen(WebViewActivity.class));
    }

    @Test
    public void missingBluetoothEndsTheApp() throws Exception {
        host.world("bluetooth absent");
        host.launch(null);
        assertTrue(dialogSays(R.string.bluetooth_not_supported_device));
    }

    @Test
    public void refusedBluetoothEndsTheApp() throws Exception {
        host.world("bluetooth refuse");
        host.launch(null);
        // A refused Bluetooth request closes the intro screen and leaves a toast rather than a
        // dialog.
        assertTrue(host.until(() -> host.screen(IntroActivity.class) == null, 15000));
        String toast = host.app.getString(R.string.required_bluetooth_setting_and_finish);
        assertTrue(host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(host.screen(WebViewActivity.class));
    }

    @Test
    public void unreachableProximityServerEndsTheApp() throws Exception {
        // Points the proximity server at a loopback address on port 1, which the test expects to
        // be unreachable, so the start fails with the retry-later dialog.
        host.world("config proximityModelServerAddr=http://127.0.0.1:1");
        host.launch(null);
        assertTrue(dialogSays(R.string.connection_failed_retry_later));
        assertNull(host.screen(WebViewActivity.class));
    }

    @Test
    public void offlineStartGoesOnWhenTheNetworkReturns() throws Exception {
        host.world("network off");
        host.launch(null);
        assertTrue(opened(ValidNetworkActivity.class));
        host.world("network on");
        // Once the network returns, the network screen moves on after a short wait.
        host.world("wait 1");
        assertTrue(opened(WebViewActivity.class));
    }

    @Test
    public void networkScreenLeavesOnTheSecondBack() throws Exception {
        host.world("network off");
        host.launch(null);
        assertTrue(opened(ValidNetworkActivity.class));
        // The first back only shows the exit toast and leaves shutdown false; the second sets
        // BaseActivity.shutdown and closes every screen.
        host.world("back");
        assertEquals(host.app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.shutdown);
        host.world("back");
        assertTrue(BaseActivity.shutdown);
        assertTrue(host.until(() -> host.screens.isEmpty(), 5000));
    }
}
