package com.belrovel.otplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrovel.otplibrary.LibCommon.OtpResult;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.sharedpreferences.LSPManager;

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
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        server = new OtpServer(Paths.get(OtpServer.DEFAULT_DATA)).start(0);
        otp = new OTP();
        LSPManager.getInstance(context).setRegistrationId("push-token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    interface Call {
        void run(OtpResult callback) throws Exception;
    }

    private JSONObject call(Call call) throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        call.run(results::add);
        String result = results.poll(20, TimeUnit.SECONDS);
        return new JSONObject(result);
    }

    private JSONObject initialize() throws Exception {
        return call(cb -> otp.initialize(context, OTP.AppBundleType.AP_Enterprise, "{\"appProductCode\":\"5.15.0\"}", cb));
    }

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

        JSONObject again = initialize();
        assertTrue(again.toString(), again.getBoolean("result"));
        assertEquals("10000.1", again.getString("errorCode"));

        JSONObject expire = new JSONObject(otp.getExpireDate(context));
        assertEquals(365, expire.getJSONObject("data").getLong("remainDay"));

        JSONObject code = call(cb -> otp.requestOtp(context, OTP.OtpType.UserOtp, cb));
        assertTrue(code.toString(), code.getBoolean("result"));
        String userOtp = code.getJSONObject("data").getString("otp");
        assertEquals(6, userOtp.length());
        String serial = LSPManager.getInstance(context).getSerialNumber(server.host());
        assertTrue(server.acceptsUserOtp(serial, userOtp));
    }
}
