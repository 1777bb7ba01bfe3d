/*
 * Tests OPOtpProxy and the OPOtpProxy2 singleton against a local OtpServer stub loaded from its
 * default data. Each test signs a user up, loads the returned key container and queries the
 * server. Replies are text lines starting with +OK followed by JSON, and the ok helper checks and
 * parses them.
 */
package io.belrovel.notpnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubs.otpserver.OtpServer;

@RunWith(RobolectricTestRunner.class)
public class OPOtpProxyTest {

    private OtpServer server;

    @Before
    public void setUp() throws Exception {
        server = new OtpServer(Paths.get(OtpServer.DEFAULT_DATA)).start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static JSONObject ok(String reply) throws Exception {
        // If the 4-character "+OK " prefix is missing, the assertion fails with the whole reply as
        // its message; what follows the prefix is parsed as a JSON object.
        assertTrue(reply, reply.startsWith("+OK "));
        return new JSONObject(reply.substring(4));
    }

    /**
     * Both tests share this sign-up request; its uaid also appears in the corporation and log
     * queries.
     */
    private static final String SIGN_UP = "{\"mobileNumber\":\"01012345678\",\"smsPassword\":\"1111\",\"userPassword\":\"1111\","
            + "\"pushId\":\"p\",\"uaid\":\"0123456789abcdef\",\"pkiPublicKey\":\"k\"}";

    @Test
    public void proxySignsUpAndReadsItsKey() throws Exception {
        // Both host and port pairs point at the same stub, so every call reaches one server.
        OPOtpProxy proxy = new OPOtpProxy(server.host(), server.port(), server.host(), server.port());
        String container = ok(proxy.singUp(SIGN_UP)).getString("keyContainer");
        // initKeyData must run before the phone number, remaining time and serial getters, which
        // read the loaded container.
        proxy.initKeyData(container);
        assertEquals("01012345678", proxy.getPhoneNumber());
        assertEquals("365", proxy.getKeyRemainingTime());

        // For a known domain, the cell entry reports the stub's own port.
        assertEquals(server.port(), ok(proxy.getCell("shop.example")).getInt("cellOtpMobilePort"));
        assertEquals(1, ok(proxy.getCorpList("{\"uaid\":\"0123456789abcdef\"}")).getInt("cnt"));
        // The date range is wide, yet a freshly signed-up user has no logs, so cnt is 0.
        assertEquals(0, ok(proxy.getLogList("{\"uaid\":\"0123456789abcdef\",\"cpp\":10,\"pageNo\":1,\"startDt\":\"2000-01-01\",\"endDt\":\"2999-12-31\"}")).getInt("cnt"));
        assertTrue(ok(proxy.isRegisteredSerial("{\"mSerial\":\"" + proxy.getSerialNumber() + "\"}")).getBoolean("existence"));
        assertEquals("0", ok(proxy.checkVersion("{\"appType\":\"5.15.0\",\"appVersion\":\"1.1.1\"}")).getString("result"));
        try {
            proxy.getCell("unknown.example");
            fail();
        } catch (Exception e) {
            // An -ERR reply becomes an exception whose message puts code 1505.5 in front of the
            // server's line.
            assertEquals("1505.5 error from server: -ERR A10.3 invalid domain", e.getMessage());
        }
    }

    @Test
    public void proxy2SignsUpAtTheProvisioningHost() throws Exception {
        // OPOtpProxy2 is a process-wide singleton. Only its first host and port point at the stub;
        // the second pair is empty with port -1.
        OPOtpProxy2.INSTANCE.initialize(server.host(), server.port(), "", -1);
        String container = ok(OPOtpProxy2.INSTANCE.singUp(SIGN_UP)).getString("keyContainer");
        OPOtpProxy2.INSTANCE.initKeyData(container);
        assertEquals(ok(OPOtpProxy2.INSTANCE.isRegisteredSerial("{\"mSerial\":\"" + OPOtpProxy2.INSTANCE.getSerialNumber() + "\"}"))
                .getBoolean("existence"), true);
        assertEquals("365", OPOtpProxy2.INSTANCE.getKeyRemainingTime());
        assertEquals(1, ok(OPOtpProxy2.INSTANCE.getCorpList("{\"uaid\":\"0123456789abcdef\"}")).getInt("cnt"));
        try {
            // Text that is not a key container is rejected with a message starting with code
            // 1001.2.
            OPOtpProxy2.INSTANCE.initKeyData("not a container");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("1001.2 "));
        }
    }
}
