/*
 * Drives the app's page bridge end to end under Robolectric. Each test sends JSON command lines
 * through the Host stub as the page would, injects outside events with host.world, and checks the
 * typed JSON replies, the stored preferences and the transcript Host prints. Every test starts
 * from a launched app showing WebViewActivity with a loaded URL. The ask and reply helpers share
 * the read cursor: ask skips replies already queued, while reply continues from the last match.
 * That lets one command be followed by several event replies that are read in order.
 */
package com.belrovel.shopcareap.opentmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.belrovel.android.ndualauth.nowirecore.OWHelper;
import io.belrovel.android.ndualauth.nowirecore.notp.hjOtp;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {

    /**
     * Collects everything Host prints, such as the "[vibrate]", "[sound] ..." and "[intent] ..."
     * lines; tests search it as UTF-8 text.
     */
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private Host host;
    /**
     * Index into host.pageReplies() of the first reply not yet examined; ask resets it, and reply
     * advances it past every entry it examines and past each match.
     */
    private int read;

    @Before
    public void setUp() throws Exception {
        // Autoflush is on so each printed line lands in screen before an assertion reads it, and
        // the UTF-8 charset matches the decoding used in the checks.
        host = new Host(new PrintStream(screen, true, "UTF-8"));
        host.launch(null);
        // Waits up to 20 seconds for the start chain to reach the web screen and load a page, so
        // every bridge command has a page to answer to.
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity && host.lastUrl() != null, 20000));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Sends a page line and returns the next reply of that type (null when none comes). */
    private JSONObject ask(String json, String replyType) throws Exception {
        // Starting from the current count means only replies produced after this command can
        // match, not stale ones of the same type.
        read = host.pageReplies().size();
        host.page(json);
        return reply(replyType, 8000);
    }

    /**
     * Polls for up to millis ms; found[0] stays null if no reply of replyType arrives, which tests
     * pair with assertNull to show a command was stopped or ignored.
     */
    private JSONObject reply(String replyType, long millis) throws Exception {
        JSONObject[] found = new JSONObject[1];
        host.until(() -> {
            List<String> replies = host.pageReplies();
            // Each pass resumes at read, so replies already checked and not matched are not
            // checked again on the next poll.
            for (; read < replies.size(); read++) {
                try {
                    JSONObject r = new JSONObject(replies.get(read));
                    if (r.getString("type").equals(replyType)) {
                        found[0] = r;
                        // Steps past the matched reply because returning skips the loop's own
                        // increment; without it the next reply call would return the same object
                        // again.
                        read++;
                        return true;
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON or has no type field fails the wait instead
                    // of being skipped.
                    throw new IllegalStateException(e);
                }
            }
            return false;
        }, millis);
        return found[0];
    }

    @Test
    public void registerOtpAndGetOtpInfo() throws Exception {
        // Empty userId and mobile give result false with code 100003.2, while the unregistered
        // user kim gets code 710.5 back from the OTP server.
        JSONObject missing = ask("{\"type\":\"registerOtp\",\"userId\":\"\",\"mobile\":\"\"}", "registerOtpResult");
        assertFalse(missing.getBoolean("result"));
        assertEquals("100003.2", missing.getString("code"));
        JSONObject unknown = ask("{\"type\":\"registerOtp\",\"userId\":\"kim\",\"mobile\":\"01000000000\"}", "registerOtpResult");
        assertEquals("710.5", unknown.getString("code"));

        // a saved push id that differs from the current token is replaced at the server too
        SPManager.getInstance(host.app).setRegistrationId("old-token");
        // After registration the user id is saved, and the OTP library's push id equals
        // Common.pushID rather than the stale "old-token".
        JSONObject ok = ask("{\"type\":\"registerOtp\",\"userId\":\"kim01\",\"mobile\":\"01012345678\"}", "registerOtpResult");
        assertTrue(ok.getBoolean("result"));
        assertEquals("kim01", SPManager.getInstance(host.app).getUserId());
        assertEquals(com.belrovel.shopcareap.opentmgr.common.Common.pushID,
                com.belrovel.otplibrary.sharedpreferences.LSPManager.getInstance(host.app).getRegistrationId());

        // The userOtp is checked against the serial the library stored for this OTP server, so it
        // must come from the registered token; the second call shows a repeated request also
        // succeeds.
        JSONObject otp = ask("{\"type\":\"getOtpInfo\"}", "setOtpInfo");
        assertTrue(otp.toString(), otp.getBoolean("result"));
        String serial = com.belrovel.otplibrary.sharedpreferences.LSPManager.getInstance(host.app).getSerialNumber(host.otpServer.host());
        assertTrue(host.otpServer.acceptsUserOtp(serial, otp.getJSONObject("data").getString("userOtp")));
        assertTrue(ask("{\"type\":\"getOtpInfo\"}", "setOtpInfo").getBoolean("result"));
    }

    @Test
    public void terminalsInRangeAreListedAndTagged() throws Exception {
        // Two advertising terminals with their otp values and signal strengths -50 and -80; both
        // appear in the list with a count of 2, and the second entry carries 222222.
        host.world("ble 000009000000000001 111111 -50");
        host.world("ble 000009000000000002 222222 -80");
        JSONObject list = ask("{\"type\":\"getTerminalList\"}", "setTerminalList");
        assertEquals(2, list.getJSONObject("data").getInt("cnt"));
        assertEquals("222222", list.getJSONObject("data").getJSONArray("list").getJSONObject(1).getString("otp"));

        // With a threshold of -60 only the terminal at -50 qualifies, so its otpId is returned and
        // the device vibrates.
        JSONObject near = ask("{\"type\":\"getNearTerminal\",\"taggingRssi\":-60}", "setNearTerminal");
        assertEquals("000009000000000001", near.getJSONObject("data").getString("otpId"));
        assertTrue(screen.toString("UTF-8").contains("[vibrate]"));

        // the phone is near before the page asks: the sensor's first reading counts
        host.world("proximity near");
        // A threshold of -90 admits the -50 terminal, and its otp 111111 is returned once
        // proximity reads near.
        JSONObject tagged = ask("{\"type\":\"getTagging\",\"taggingRssi\":-90}", "setTagging");
        assertEquals("111111", tagged.getJSONObject("data").getString("otp"));

        // A -10 threshold leaves this tagging unanswered; stopTagging then cancels it, so even a
        // terminal at -5 appearing later produces no setTagging within 2 seconds.
        host.page("{\"type\":\"getTagging\",\"taggingRssi\":-10}");
        host.page("{\"type\":\"stopTagging\"}");
        host.world("ble 000009000000000003 333333 -5");
        assertNull(reply("setTagging", 2000));
    }

    @Test
    public void terminalKeyLifecycleAndAdvertising() throws Exception {
        // Only a non-empty key is checked here; the registration below is made after this key
        // request.
        JSONObject publicKey = ask("{\"type\":\"getTerminalPublicKey\"}", "setTerminalPublicKey");
        assertFalse(publicKey.getJSONObject("data").getString("publicKey").isEmpty());
        // Registration stores otpId and expireDt, and the existence and info queries then report
        // them back unchanged.
        JSONObject registered = ask("{\"type\":\"registerTerminal\",\"serviceName\":\"oterminal-2\",\"otpId\":\"000009000000000777\","
                + "\"otpKey\":\"${encrypt:3132333435363738393031323334353637383930}\",\"expireDt\":20301231}", "registerTerminalResult");
        assertTrue(registered.getBoolean("result"));
        assertTrue(ask("{\"type\":\"getTerminalExistence\"}", "setTerminalExistence").getJSONObject("data").getBoolean("existence"));
        JSONObject info = ask("{\"type\":\"getTerminalInfo\"}", "setTerminalInfo");
        assertEquals("000009000000000777", info.getJSONObject("data").getString("otpId"));
        assertEquals(20301231, info.getJSONObject("data").getInt("expireDt"));

        // Proximity type 1 starts BLE advertising; the shadow advertiser keeps the last advertised
        // data for inspection.
        assertTrue(ask("{\"type\":\"sendBle\",\"proximityType\":1}", "sendBleResult").getBoolean("result"));
        BluetoothManager manager = (BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE);
        AdvertiseData data = shadowOf(manager.getAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        // Without dashes, the service UUID's hex digits hold the 18-digit otpId at positions 0 to
        // 17, followed by the 6-digit otp at positions 18 to 23.
        String uuid = data.getServiceUuids().get(0).getUuid().toString().replace("-", "");
        assertEquals("000009000000000777", uuid.substring(0, 18));
        // the page sent the key's bytes as the text it encrypted
        hjOtp totp = new hjOtp("3132333435363738393031323334353637383930".getBytes(StandardCharsets.UTF_8), 6, HmacAlgorithm.SHA1, 60, TimeUnit.SECONDS);
        long now = System.currentTimeMillis();
        String otp = uuid.substring(18, 24);
        // The code is accepted for the current 60-second step or the one before, because
        // advertising may have started just before a step boundary.
        assertTrue(otp, totp.valid(otp, new Date(now)) || totp.valid(otp, new Date(now - 60000)));
        // The whole UUID must equal what OWHelper builds from the otpId and that otp, not just its
        // prefix.
        assertEquals(OWHelper.INSTANCE.makeOWireServiceUuid("000009000000000777", otp), data.getServiceUuids().get(0).getUuid());
        host.page("{\"type\":\"stopSendBle\"}");

        // After deletion existence is false, and sendBle fails with code 100006.4 because no
        // terminal is registered.
        assertTrue(ask("{\"type\":\"deleteTerminal\"}", "deleteTerminalResult").getBoolean("result"));
        assertFalse(ask("{\"type\":\"getTerminalExistence\"}", "setTerminalExistence").getJSONObject("data").getBoolean("existence"));
        assertEquals("100006.4", ask("{\"type\":\"sendBle\",\"proximityType\":1}", "sendBleResult").getString("code"));
    }

    @Test
    public void proximityIsStreamedOrStored() throws Exception {
        // The key request's reply is ignored; registration follows it in the same order as in the
        // lifecycle test.
        ask("{\"type\":\"getTerminalPublicKey\"}", "setTerminalPublicKey");
        ask("{\"type\":\"registerTerminal\",\"serviceName\":\"oterminal-2\",\"otpId\":\"000009000000000777\","
                + "\"otpKey\":\"${encrypt:3132333435363738393031323334353637383930}\",\"expireDt\":20301231}", "registerTerminalResult");
        // Proximity type 3 sends a setProximityResult to the page on each sensor change, and reply
        // reads them in order, near then far, with no new command.
        ask("{\"type\":\"sendBle\",\"proximityType\":3}", "sendBleResult");
        host.world("proximity near");
        assertTrue(reply("setProximityResult", 5000).getJSONObject("data").getBoolean("isNear"));
        host.world("proximity far");
        assertFalse(reply("setProximityResult", 5000).getJSONObject("data").getBoolean("isNear"));
        host.page("{\"type\":\"stopSendBle\"}");

        // Type 2 keeps the latest reading instead of pushing it, and the page pulls it with
        // isProximity.
        ask("{\"type\":\"sendBle\",\"proximityType\":2}", "sendBleResult");
        host.world("proximity near");
        assertTrue(ask("{\"type\":\"isProximity\"}", "setProximityResult").getJSONObject("data").getBoolean("isNear"));
    }

    @Test
    public void storedValuesAndAutoDetectSwitch() throws Exception {
        // With no saved id, the reply carries an empty string rather than an error.
        assertEquals("", ask("{\"type\":\"getUserId\"}", "setUserId").getJSONObject("data").getString("userId"));
        // The JSON escapes carry a quote and a backslash, so the saved value is lee"02\ and must
        // come back through storage and the reply unchanged.
        host.page("{\"type\":\"saveUserId\",\"userId\":\"lee\\\"02\\\\\"}");
        assertEquals("lee\"02\\", ask("{\"type\":\"getUserId\"}", "setUserId").getJSONObject("data").getString("userId"));
        assertEquals("1.1.1", ask("{\"type\":\"getAppVersion\"}", "setAppVersion").getJSONObject("data").getString("appVersion"));
        assertEquals(SPManager.getInstance(host.app).getRegistrationId(),
                ask("{\"type\":\"getPushId\"}", "setPushId").getJSONObject("data").getString("pushId"));
        // Clearing the stored push id makes getPushId fail with code 100005.1 instead of returning
        // an empty id.
        SPManager.getInstance(host.app).setRegistrationId("");
        assertEquals("100005.1", ask("{\"type\":\"getPushId\"}", "setPushId").getString("code"));

        // Starting auto-detect starts ForeGroundService and stopping it stops the service;
        // isRunning follows each change.
        assertTrue(ask("{\"type\":\"startAutoDetect\"}", "startAutoDetectResult").getBoolean("result"));
        assertTrue(screen.toString("UTF-8").contains("[service] ForeGroundService"));
        assertTrue(ask("{\"type\":\"isAutoDetectRunning\"}", "isAutoDetectRunningResult").getJSONObject("data").getBoolean("isRunning"));
        assertTrue(ask("{\"type\":\"stopAutoDetect\"}", "stopAutoDetectResult").getBoolean("result"));
        assertTrue(screen.toString("UTF-8").contains("[service stopped] ForeGroundService"));
        assertFalse(ask("{\"type\":\"isAutoDetectRunning\"}", "isAutoDetectRunningResult").getJSONObject("data").getBoolean("isRunning"));
    }

    @Test
    public void soundBrowserAndBiometric() throws Exception {
        // Action types 1 and 2 play beep_1 and beep_2; settle gives these commands, which send no
        // reply, time to run before the transcript is read.
        host.page("{\"type\":\"playSound\",\"actionType\":1}");
        host.page("{\"type\":\"playSound\",\"actionType\":2}");
        host.settle(300);
        assertTrue(screen.toString("UTF-8").contains("[sound] beep_1"));
        assertTrue(screen.toString("UTF-8").contains("[sound] beep_2"));

        // The URL goes to a VIEW intent rather than being loaded in the web view.
        host.page("{\"type\":\"showBrowser\",\"url\":\"http://example.org/a\"}");
        host.settle(300);
        assertTrue(screen.toString("UTF-8").contains("[intent] android.intent.action.VIEW http://example.org/a"));

        String[] worlds = {"success", "cancel", "lockout", "none"};
        // Expected authResult for the biometric outcome at the same index: success 0, cancel 4,
        // lockout 5, none 3.
        int[] results = {0, 4, 5, 3};
        for (int i = 0; i < worlds.length; i++) {
            host.page("{\"type\":\"getAuthBiometric\"}");
            // The pause lets the prompt open before the outcome is injected.
            host.settle(200);
            host.world("biometric " + worlds[i]);
            // The outcome name is the assertion message, so a failure names the case.
            assertEquals(worlds[i], results[i], reply("setAuthBiometric", 5000).getJSONObject("data").getInt("authResult"));
        }
        host.page("{\"type\":\"getAuthBiometric\"}");
        host.settle(200);
        host.world("biometric fail");
        // A failed attempt sends no setAuthBiometric within a second.
        assertNull(reply("setAuthBiometric", 1000));
    }

    @Test
    public void otpIdInfoComesFromTheLookupServer() throws Exception {
        // The comma-separated ids are looked up on the REST server and the reply lists them in
        // order, so index 1 is the second id.
        JSONObject info = ask("{\"type\":\"getOtpIdInfo\",\"otpIdList\":\"000009000000000001,000009000000000002\"}", "setOtpIdInfo");
        assertEquals("로비 안내단말", info.getJSONObject("data").getJSONArray("list").getJSONObject(1).getString("name"));
        // Without otpIdList the command fails with code 100007.6; with the lookup server closed it
        // fails with 100007.5.
        assertEquals("100007.6", ask("{\"type\":\"getOtpIdInfo\"}", "setOtpIdInfo").getString("code"));
        host.restServer.close();
        assertEquals("100007.5", ask("{\"type\":\"getOtpIdInfo\",\"otpIdList\":\"000009000000000001\"}", "setOtpIdInfo").getString("code"));
    }

    @Test
    public void smsCodeReachesThePageUntilStopped() throws Exception {
        host.page("{\"type\":\"startSMSparser\"}");
        // Only the digits 123456 are passed to the page, not the whole message.
        host.world("sms [Web발신] 인증번호 [123456] 입니다");
        assertEquals("123456", reply("setSMSMessage", 5000).getJSONObject("data").getString("msg"));
        // A second start followed by one stop still leaves no listener, so the later SMS produces
        // no reply within a second.
        host.page("{\"type\":\"startSMSparser\"}");
        host.page("{\"type\":\"stopSMSparser\"}");
        host.world("sms 인증번호 [654321]");
        assertNull(reply("setSMSMessage", 1000));
    }

    @Test
    public void asyncKeyPrivateKeyDecryptsWithTheGivenKey() throws Exception {
        // The 16-character key sent by the page is used below as both the AES key and the IV.
        JSONObject keys = ask("{\"type\":\"getAsyncKey\",\"key\":\"abcdefghijklmnop\"}", "setAsyncKey").getJSONObject("data");
        byte[] key = "abcdefghijklmnop".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        // AES-CBC with PKCS5 padding, with the key reused as IV, must match how the app encrypted
        // the private key; other settings would fail to decrypt or give bytes that are not PKCS#8.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // The MIME decoder accepts line breaks inside the Base64 text.
        byte[] privateKey = cipher.doFinal(Base64.getMimeDecoder().decode(keys.getString("privateKey")));
        // Parsing as PKCS#8 shows the decrypted bytes are an RSA private key, not merely that
        // decryption did not fail.
        assertEquals("RSA", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)).getAlgorithm());
        assertNotNull(keys.getString("publicKey"));
    }

    @Test
    public void lineWithoutTypeToastsAndUnknownTypeIsIgnored() throws Exception {
        // Reply count before the two lines; neither line may add a reply.
        int before = host.pageReplies().size();
        host.page("{\"type\":\"noSuchCommand\"}");
        // A line with no type field shows the parsing-error toast with code 100003.1, while the
        // unknown type above adds nothing at all.
        host.page("{\"data\":1}");
        host.settle(500);
        assertEquals(host.app.getString(R.string.err_parsing_error) + " (100003.1)", ShadowToast.getTextOfLatestToast());
        assertEquals(before, host.pageReplies().size());
    }

    @Test
    public void pageEventsBecomeDialogsIntentsAndFiles() throws Exception {
        // Each dialog event is followed by a press: alert returns true after OK, and confirm
        // returns true on OK and false on Cancel.
        host.world("alert 안녕하세요");
        host.world("press OK");
        host.world("confirm 지울까요?");
        host.world("press OK");
        host.world("confirm 정말요?");
        host.world("press Cancel");
        // tel: links open the dialer, mailto: links raise a SEND intent, and other outside links
        // raise a VIEW intent without loading in the web view.
        host.world("link tel:0212345678");
        host.world("link mailto:a@b.c");
        host.world("link https://outside.example/page");
        // Choosing the camera returns a fileprovider content URI for the captured file, while a
        // picked content URI is passed to the page as is.
        host.world("choose-file camera");
        host.world("choose-file content://media/external/images/1");
        host.settle(300);
        String shown = screen.toString("UTF-8");
        assertTrue(shown.contains("[dialog] 알림: 안녕하세요 [OK]\n[press] OK\n[page] alert returned true"));
        assertTrue(shown.contains("[page] confirm returned true"));
        assertTrue(shown.contains("[press] Cancel\n[page] confirm returned false"));
        assertTrue(shown.contains("[intent] android.intent.action.DIAL tel:0212345678"));
        assertTrue(shown.contains("[intent] android.intent.action.SEND"));
        assertTrue(shown.contains("[intent] android.intent.action.VIEW https://outside.example/page"));
        assertFalse(shown.contains("[webview] load https://outside.example/page"));
        assertTrue(shown.contains("[page] file chosen [content://com.belrovel.shopcareap.opentmgr.fileprovider/files/sample.png]"));
        assertTrue(shown.contains("[page] file chosen [content://media/external/images/1]"));
    }

    @Test
    public void setPageSetsTheBarAndBackFollowsTheHistory() throws Exception {
        // A valid hex color sets the status bar, while an unparseable one such as "dark blue"
        // shows the parsing-error toast with code 100003.5.
        host.page("{\"type\":\"setPage\",\"isMain\":false,\"statusbarColor\":\"#123456\",\"isStatusbarTextDark\":true}");
        host.settle(300);
        assertEquals(Color.parseColor("#123456"), host.current().getWindow().getStatusBarColor());
        host.page("{\"type\":\"setPage\",\"isMain\":false,\"statusbarColor\":\"dark blue\"}");
        host.settle(300);
        assertEquals(host.app.getString(R.string.err_parsing_error) + " (100003.5)", ShadowToast.getTextOfLatestToast());
        android.webkit.WebView webView = host.webView();
        // Loading a second URL and pushing both entries gives the shadow web view a history to go
        // back in.
        webView.loadUrl(host.restServer.url() + "/mobile/next");
        host.settle(300);
        shadowOf(webView).pushEntryToHistory(host.restServer.url() + "/mobile");
        shadowOf(webView).pushEntryToHistory(host.restServer.url() + "/mobile/next");
        // With history present and isMain false, back calls goBack once and keeps the activity
        // open.
        host.world("back");
        assertFalse(host.current().isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Once the page marks itself as the main page, back shows the exit toast instead.
        host.page("{\"type\":\"setPage\",\"isMain\":true}");
        host.settle(300);
        host.world("back");
        assertEquals(host.app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageThatNeverLoadsTimesOutAndLostNetworkShowsTheNetworkScreen() throws Exception {
        // Losing the network switches to ValidNetworkActivity, and getting it back switches to the
        // web screen again.
        host.world("network off");
        assertTrue(host.until(() -> host.current() instanceof ValidNetworkActivity, 5000));
        host.world("network on");
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity, 5000));

        // The page is made to hang, the app restarted and time advanced; the connection-cancel
        // toast then appears and the web screen closes.
        host.world("page-hangs");
        host.world("restart");
        host.world("wait 61");
        assertEquals(host.app.getString(R.string.webview_connection_cancle), ShadowToast.getTextOfLatestToast());
        assertTrue(host.until(() -> host.screen(WebViewActivity.class) == null, 5000));
    }
}
