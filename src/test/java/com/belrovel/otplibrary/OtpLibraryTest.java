/*
 * Runs the OTP library end to end under Robolectric against a local OtpServer that each test
 * starts on a free port. Each test first initializes the library and then registers a phone number
 * whose addresses point at that server. Only then does it call the OTP, approval, site, log or
 * version operations, because registration stores the serial and key data in LSPManager that later
 * calls and serial() read back. Library results arrive as JSON strings through an OtpResult
 * callback, and call() turns each into a blocking wait so the assertions run in order.
 */
package com.belrovel.otplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrovel.otplibrary.LibCommon.LCommon;
import com.belrovel.otplibrary.LibCommon.OtpResult;
import com.belrovel.otplibrary.info.ErrorInfo;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.sharedpreferences.LSPManager;
import com.belrovel.otplibrary.utils.L;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AndroidKeyStoreProvider;
import stubs.otpserver.OtpServer;

@RunWith(RobolectricTestRunner.class)
public class OtpLibraryTest {

    private Context context;
    private OtpServer server;
    private OTP otp;

    @Before
    public void setUp() throws Exception {
        // Installed before any library call, so that the keystore-backed work done during
        // initialize and register finds a provider.
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        // start(0) binds to a port chosen by the system, so every request reads server.host() and
        // server.port() instead of fixed values; tearDown closes the server after each test.
        server = new OtpServer(Paths.get(OtpServer.DEFAULT_DATA)).start(0);
        otp = new OTP();
        // This stored registration id is the value setPushId later passes as the old token when it
        // switches to "push-token-2".
        LSPManager.getInstance(context).setRegistrationId("push-token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Lets a test pass any callback-taking library method as a lambda that forwards cb into the
     * real call.
     */
    interface Call {
        void run(OtpResult callback) throws Exception;
    }

    /**
     * Only the first string delivered to the callback is read, after up to 20 seconds of waiting;
     * with a capacity of two, add throws IllegalStateException only if a third result arrives
     * before any is taken.
     */
    private JSONObject call(Call call) throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        call.run(results::add);
        String result = results.poll(20, TimeUnit.SECONDS);
        return new JSONObject(result);
    }

    private JSONObject initialize() throws Exception {
        // The errorCode of this answer tells a first run ("10000.10") apart from a run after
        // registration ("10000.1").
        return call(cb -> otp.initialize(context, OTP.AppBundleType.AP_Enterprise, "{\"appProductCode\":\"5.15.0\"}", cb));
    }

    /**
     * Both the OTP and the provisioning address pairs point at the same local server; tempPw and
     * userPw carry the same value.
     */
    private JSONObject register(String phone) throws Exception {
        JSONObject data = new JSONObject()
                .put("otpMobileAddr", server.host()).put("otpMobilePort", server.port())
                .put("provisionAddr", server.host()).put("provisionPort", server.port())
                .put("phoneNo", phone).put("tempPw", "1111").put("userPw", "1111");
        return call(cb -> otp.registerUser(context, data.toString(), cb));
    }

    @Test
    public void registeredUserGetsAnOtpTheServerAccepts() throws Exception {
        JSONObject init = initialize();
        assertTrue(init.getBoolean("result"));
        assertEquals("10000.10", init.getString("errorCode"));
        assertFalse(otp.checkRegisteredUser(context));

        JSONObject registered = register("01012345678");
        assertTrue(registered.toString(), registered.getBoolean("result"));
        assertTrue(otp.checkRegisteredUser(context));

        // A second initialize after a successful registration reports "10000.1" instead of the
        // first-run code.
        JSONObject again = initialize();
        assertTrue(again.toString(), again.getBoolean("result"));
        assertEquals("10000.1", again.getString("errorCode"));

        JSONObject expire = new JSONObject(otp.getExpireDate(context));
        // Registration under the server's current key validity leaves 365 remaining days, the same
        // value errorsReachTheCaller restores with setKeyValidityDays.
        assertEquals(365, expire.getJSONObject("data").getLong("remainDay"));

        JSONObject code = call(cb -> otp.requestOtp(context, OTP.OtpType.UserOtp, cb));
        assertTrue(code.toString(), code.getBoolean("result"));
        String userOtp = code.getJSONObject("data").getString("otp");
        assertEquals(6, userOtp.length());
        // The serial number is stored per server host at registration, and the server checks the
        // six-digit code against that serial.
        String serial = LSPManager.getInstance(context).getSerialNumber(server.host());
        assertTrue(server.acceptsUserOtp(serial, userOtp));
    }
    private String serial() {
        return LSPManager.getInstance(context).getSerialNumber(server.host());
    }

    @Test
    public void serviceApprovalRunsFromPushToApproveAndCancel() throws Exception {
        initialize();
        register("01012345678");
        // Replaces the token stored in setUp ("push-token-1") with "push-token-2".
        JSONObject pushId = call(cb -> otp.setPushId(context, "push-token-2", "push-token-1", cb));
        assertTrue(pushId.toString(), pushId.getBoolean("result"));

        // The last argument, 120, comes back as the timeLength of the service OTP, and the fourth
        // argument is returned as pushData.
        String event = server.requestApproval(serial(), "shop.example", "샵케어 결제", "10,000원 결제 승인", "pay 10000", 120);
        assertTrue(otp.setPushData(context, event));
        JSONObject push = call(cb -> otp.requestServiceOtpPushData(context, cb));
        assertTrue(push.toString(), push.getBoolean("result"));
        assertEquals("10,000원 결제 승인", push.getJSONObject("data").getString("pushData"));

        JSONObject service = call(cb -> otp.requestOtp(context, OTP.OtpType.ServicePassword, cb));
        assertTrue(service.toString(), service.getBoolean("result"));
        assertEquals(6, service.getJSONObject("data").getString("otp").length());
        assertEquals(120, service.getJSONObject("data").getInt("timeLength"));

        // With the push data deleted, approval fails with "10000.9"; setPushData then stores the
        // same event again so the next approval can succeed.
        LSPManager.getInstance(context).delPushData();
        JSONObject noPush = call(cb -> otp.requestApproval(context, OTP.ApprovalType.Ok, cb));
        assertEquals("10000.9", noPush.getString("errorCode"));
        otp.setPushData(context, event);

        JSONObject ok = call(cb -> otp.requestApproval(context, OTP.ApprovalType.Ok, cb));
        assertTrue(ok.toString(), ok.getBoolean("result"));
        // Approving the same event a second time is refused by the server with 711.7, and errorMsg
        // is the localized text followed by the code in parentheses.
        JSONObject twice = call(cb -> otp.requestApproval(context, OTP.ApprovalType.Ok, cb));
        assertFalse(twice.getBoolean("result"));
        assertEquals("711.7", twice.getString("errorCode"));
        assertEquals(context.getString(R.string.err_msg_server_already_completed) + " (711.7)", twice.getString("errorMsg"));

        // A second event is answered with Cancel, so the log holds two entries: the Ok approval
        // counted as a success and the cancel counted as a failure.
        otp.setPushData(context, server.requestApproval(serial(), "shop.example", "t1", "t2", "pay 500", 120));
        call(cb -> otp.requestOtp(context, OTP.OtpType.ServicePassword, cb));
        JSONObject cancel = call(cb -> otp.requestApproval(context, OTP.ApprovalType.Cancel, cb));
        assertTrue(cancel.toString(), cancel.getBoolean("result"));

        // The date range is wide enough to cover any run date, and one page of ten holds both
        // entries.
        JSONObject logs = call(cb -> otp.requestLogList(context, OTP.LogType.All,
                "{\"startDate\":\"20000101\",\"endDate\":\"29991231\",\"cntPerPage\":10,\"pageNo\":1}", cb));
        assertEquals(logs.toString(), 2, logs.getJSONObject("data").getInt("cnt"));
        JSONObject success = call(cb -> otp.requestLogList(context, OTP.LogType.Success,
                "{\"startDate\":\"20000101\",\"endDate\":\"29991231\",\"cntPerPage\":10,\"pageNo\":1}", cb));
        assertEquals(1, success.getJSONObject("data").getInt("cnt"));
        JSONObject fail = call(cb -> otp.requestLogList(context, OTP.LogType.Fail,
                "{\"startDate\":\"20000101\",\"endDate\":\"29991231\",\"cntPerPage\":10,\"pageNo\":1}", cb));
        assertEquals("cancel", fail.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("authType"));
    }

    @Test
    public void approvalWithAnotherSignTextIsRefused() throws Exception {
        initialize();
        register("01012345678");
        String event = server.requestApproval(serial(), "shop.example", "t1", "t2", "pay 10000", 120);
        // Only the sign text is changed in the event the device receives, so it no longer matches
        // the server's copy, and the server answers 720.1.
        otp.setPushData(context, event.replace("pay 10000", "pay 99999"));
        call(cb -> otp.requestOtp(context, OTP.OtpType.ServicePassword, cb));
        JSONObject ok = call(cb -> otp.requestApproval(context, OTP.ApprovalType.Ok, cb));
        assertFalse(ok.getBoolean("result"));
        assertEquals("720.1", ok.getString("errorCode"));
    }

    @Test
    public void sitesAreAddedListedAndSyncedAway() throws Exception {
        initialize();
        register("01012345678");
        // A wrong confirm code is refused with 810.5; "246810" is the code the server accepts for
        // this site.
        JSONObject wrong = call(cb -> otp.addSite(context, "{\"siteUrl\":\"shop.example\",\"confirmCode\":\"000000\"}", cb));
        assertFalse(wrong.getBoolean("result"));
        assertEquals("810.5", wrong.getString("errorCode"));
        JSONObject added = call(cb -> otp.addSite(context, "{\"siteUrl\":\"shop.example\",\"confirmCode\":\"246810\"}", cb));
        assertTrue(added.toString(), added.getBoolean("result"));

        JSONObject sites = call(cb -> otp.requestSiteList(context, cb));
        assertEquals("shop.example", sites.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("corpDomain"));

        // After the server revokes the serial, deleteSite still reports success and the local
        // registration is gone.
        server.revoke(serial());
        JSONObject deleted = call(cb -> otp.deleteSite(context, cb));
        assertTrue(deleted.getBoolean("result"));
        assertFalse(otp.checkRegisteredUser(context));
    }

    @Test
    public void versionAndNoticeComeFromTheServer() throws Exception {
        initialize();
        // This test does not register, so the provisioning address and port travel in the request
        // JSON itself.
        JSONObject version = call(cb -> otp.checkVersionAndNotice(context,
                "{\"provisionAddr\":\"" + server.host() + "\",\"provisionPort\":" + server.port() + ",\"appVersion\":\"1.1.0\"}", cb));
        assertTrue(version.toString(), version.getBoolean("result"));
        assertEquals("1", version.getJSONObject("data").getString("checkVerionResult"));
        assertEquals("점검 안내: 매주 일요일 02시", version.getJSONObject("data").getString("notice"));
    }

    @Test
    public void errorsReachTheCaller() throws Exception {
        initialize();
        // A number the server does not know is refused with 710.5, using the same message format
        // of localized text plus code.
        JSONObject unknown = register("01000000000");
        assertFalse(unknown.getBoolean("result"));
        assertEquals("710.5", unknown.getString("errorCode"));
        assertEquals(context.getString(R.string.err_msg_server_phone_number_not_registered_issued) + " (710.5)", unknown.getString("errorMsg"));

        // A negative validity makes the issued key already expired, giving "1001.0"; restoring 365
        // lets the next registration succeed.
        server.setKeyValidityDays(-1);
        JSONObject expired = register("01087654321");
        assertEquals("1001.0", expired.getString("errorCode"));
        server.setKeyValidityDays(365);
        assertTrue(register("01012345678").getBoolean("result"));

        String uuid = LSPManager.getInstance(context).getUUID();
        // An IP token built by AES-encrypting "1000" with the device UUID as key is rejected by
        // setIpToken with "10000.12".
        String pastDue = LCommon.getEncryptAES(context, "1000", uuid);
        assertEquals("10000.12", OTP.mOtpHelper.setIpToken(context, pastDue, server.host()).getErrCode());

        // getOtpServerResult splits an "-ERR <code> <text>" reply into the code and the matching
        // localized message.
        ErrorInfo refused = LCommon.getOtpServerResult(context, 1, "-ERR 711.7 already completed");
        assertEquals("711.7", refused.getErrCode());
        assertEquals(context.getString(R.string.err_msg_server_already_completed) + " (711.7)", refused.getErrMsg());
        assertFalse(LCommon.getOtpServerResult(context, 1, "+OK").isResult());

        // With the server closed, the next OTP request fails with "1315.1" instead of hanging.
        server.close();
        JSONObject down = call(cb -> otp.requestOtp(context, OTP.OtpType.UserOtp, cb));
        assertFalse(down.getBoolean("result"));
        assertEquals("1315.1", down.getString("errorCode"));
    }

    @Test
    public void logHelpersNameTheirCaller() {
        // Each helper reports about its caller; the expected line number comes from an Exception
        // created on the same line as the call.
        assertEquals("OtpLibraryTest", L.getFileName());
        assertEquals("logHelpersNameTheirCaller", L.getFunctionName());
        assertEquals(String.valueOf(new Exception().getStackTrace()[0].getLineNumber()), L.getLineNumber());
    }

    @Test
    public void localCallsKeepAndDropStoredData() throws Exception {
        initialize();
        register("01012345678");
        otp.setPushData(context, server.requestApproval(serial(), "shop.example", "t1", "t2", "s", 120));
        // destroy drops the stored push data, so a ServicePassword request then reports "10000.9".
        otp.destroy(context);
        JSONObject noPush = call(cb -> otp.requestOtp(context, OTP.OtpType.ServicePassword, cb));
        assertEquals("10000.9", noPush.getString("errorCode"));

        // After stopOtp, the callback of the pending request delivers nothing within three
        // seconds.
        BlockingQueue<String> stopped = new ArrayBlockingQueue<>(1);
        otp.requestOtp(context, OTP.OtpType.UserOtp, stopped::add);
        otp.stopOtp();
        assertEquals(null, stopped.poll(3, TimeUnit.SECONDS));

        // The key data and serial are taken before resetOtp clears the registration, then written
        // back as the old-format fields together with the server address and port for migrateData
        // to restore.
        String keyData = LSPManager.getInstance(context).getKeyData(server.host());
        String serial = serial();
        assertTrue(otp.resetOtp(context));
        assertFalse(otp.checkRegisteredUser(context));

        // This AutoPassword attempt runs before any old-format fields are stored and returns
        // false.
        assertFalse(otp.migrateData(context, OTP.AppBundleType.AutoPassword, "{\"appProductCode\":\"5.15.0\"}"));
        LSPManager.getInstance(context).setServerAddr(server.host());
        LSPManager.getInstance(context).setServerPort(server.port());
        LSPManager.getInstance(context).setKeyDataOld(keyData);
        LSPManager.getInstance(context).setSerialNumberOld(serial);
        assertTrue(otp.migrateData(context, OTP.AppBundleType.AP_Enterprise, "{\"appProductCode\":\"5.15.0\"}"));
        assertTrue(otp.checkRegisteredUser(context));
        // After migration, initialize reports the registered-user code again.
        assertEquals("10000.1", initialize().getString("errorCode"));
    }
}
