/*
 * Tests OWProxy and its helper, sensor and extension code under Robolectric, using a stub Host
 * whose world commands inject BLE advertisements and proximity readings. Each test builds a fresh
 * proxy from OWOtpGenInfo(6, OWHmacAlgo.SHA1, 60L) and sees two simulated terminals that differ in
 * OTP ID, OTP and RSSI. Tagging reports through a callback, so the tag helper turns that callback
 * into a blocking wait and stops tagging before it returns.
 */
package io.belrovel.android.ndualauth.nowirecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.BooleanKt;
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.IntKt;
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.StringKt;
import io.belrovel.android.ndualauth.nowirecore.nble.hjBleScanCallback;
import io.belrovel.android.ndualauth.nowirecore.nsensor.hjProximity;
import io.belrovel.android.ndualauth.nowirecore.nsensor.hjVibrator;
import kotlin.Unit;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class OWProxyTest {

    private Host host;
    private OWProxy proxy;

    @Before
    public void setUp() throws Exception {
        // Host output goes to an in-memory stream that is thrown away, so its log lines never
        // reach the console.
        host = new Host(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        proxy = new OWProxy(new OWOtpGenInfo(6, OWHmacAlgo.SHA1, 60L), host.app, false);
        // Each world line adds one advertisement: an OTP ID, an OTP and an RSSI in dBm.
        host.world("ble 000009000000000001 111111 -50");
        host.world("ble 000009000000000002 222222 -70");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Starts a tagging call and waits for its result. */
    private OWResultGetTaggingTerminal tag(java.util.function.Consumer<kotlin.jvm.functions.Function1<OWResultGetTaggingTerminal, Unit>> start)
            throws Exception {
        AtomicReference<OWResultGetTaggingTerminal> result = new AtomicReference<>();
        start.accept(r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        // The wait's result is ignored, so when no terminal matches, the reference stays null and
        // tag returns null; the no-match assertion relies on this.
        host.until(() -> result.get() != null, 5000);
        proxy.stopTagging();
        return result.get();
    }

    @Test
    public void firstRunIsReportedOnceUntilTheReferenceIsCleared() {
        // isFirstRun is true only on the first query; clearReference resets it, so the third call
        // is true again.
        assertTrue(proxy.isFirstRun());
        assertFalse(proxy.isFirstRun());
        proxy.clearReference();
        assertTrue(proxy.isFirstRun());
    }

    @Test
    public void taggingFindsTheTerminalByRssiOtpIdOrUuid() throws Exception {
        // With a -60 threshold only the terminal at -50 dBm qualifies, because -70 is weaker, so
        // its OTP ID comes back.
        assertEquals("000009000000000001", tag(cb -> proxy.startTagging("oterminal-2", -60, cb)).getOtpId());
        // At -90 both terminals qualify, so the OTP ID alone picks the second one, whose OTP is
        // 222222.
        assertEquals("222222", tag(cb -> proxy.startTaggingWithOtpId("oterminal-2", "000009000000000002", -90, cb)).getOtp());
        // No advertised terminal has this OTP ID, so the callback never fires and tag yields null
        // after its 5-second wait.
        assertNull(tag(cb -> proxy.startTaggingWithOtpId("oterminal-2", "000009000000000009", -90, cb)));

        // The UUID is built from the same OTP ID and OTP pair that the world advertises for the
        // first terminal.
        UUID first = OWHelper.INSTANCE.makeOWireServiceUuid("000009000000000001", "111111");
        assertEquals("000009000000000001", tag(cb -> proxy.startTaggingWithUuid("oterminal-2", first.toString(), -90, cb)).getOtpId());

        // with a registered service name, the short forms use it
        proxy.getPublicKey();
        proxy.initialize();
        // The ciphertext is made with the key read after initialize. Once the name is registered,
        // the overloads without a terminal name are expected to use it.
        proxy.registerTerminal("oterminal-2", "000009000000000777", encrypt(proxy.getPublicKey(), "3132"), 20301231);
        assertEquals("000009000000000002", tag(cb -> proxy.startTaggingWithUuid(
                OWHelper.INSTANCE.makeOWireServiceUuid("000009000000000002", "222222").toString(), -90, cb)).getOtpId());
        // The short form still applies the RSSI threshold and picks the terminal at -50 dBm.
        assertEquals("000009000000000001", tag(cb -> proxy.startTagging(-60, cb)).getOtpId());
        assertEquals("000009000000000777", proxy.getKeyInfo().getOtpId());

        AtomicReference<String> sent = new AtomicReference<>();
        // The test waits for the first broadcast string and then stops sending.
        proxy.startSendBle(s -> {
            sent.set(s);
            return Unit.INSTANCE;
        });
        host.until(() -> sent.get() != null, 5000);
        proxy.stopSendBle();
        // The broadcast text must not contain the OTP key; the assertion message shows the sent
        // text if it does.
        assertFalse(sent.get(), sent.get().contains(proxy.getKeyInfo().getOtpKey()));
    }

    @Test
    public void terminalLookupFailsOnAnErrorStatusOrAnEmptyBody() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error", exchange -> {
            byte[] body = "{\"error\":\"down\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // A length of -1 makes HttpServer send no body, so the reply is a 200 with empty
            // content.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            for (String path : new String[]{"/error?q=", "/empty?q="}) {
                // With capacity one, a second callback for the same request would make add throw.
                BlockingQueue<OWResultGetTaggingTerminal> results = new ArrayBlockingQueue<>(1);
                proxy.searchTerminalList("http://127.0.0.1:" + server.getAddress().getPort() + path, "{}", r -> {
                    results.add(r);
                    return Unit.INSTANCE;
                });
                // poll returns null if no callback arrives within 5 seconds, and assertNotNull
                // then names the path.
                OWResultGetTaggingTerminal result = results.poll(5, TimeUnit.SECONDS);
                assertNotNull(path, result);
                assertFalse(path, result.getResult());
            }
        } finally {
            // Stopping in finally frees the port even after a failed assertion.
            server.stop(0);
        }
    }

    /**
     * Encrypts UTF-8 text with an RSA public key given as Base64 X.509 SubjectPublicKeyInfo, using
     * PKCS#1 v1.5 padding, and returns Base64 ciphertext, the form registerTerminal receives here.
     */
    private static String encrypt(String publicKey, String text) throws Exception {
        java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey)));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    @Test
    public void helpersSensorsAndExtensions() throws Exception {
        UUID uuid = OWHelper.INSTANCE.makeOWireServiceUuid("0123456789abcdef01", "654321");
        // The 18-digit OTP ID and the 6-digit OTP join into 24 hex digits, and 8 zeros pad them to
        // 32: 0123456789abcdef01 + 654321 + 00000000 gives this UUID.
        assertEquals("01234567-89ab-cdef-0165-432100000000", uuid.toString());

        AtomicReference<hjProximity.Proximity> near = new AtomicReference<>();
        hjProximity proximity = new hjProximity(host.app);
        proximity.start(p -> {
            near.set(p);
            return Unit.INSTANCE;
        });
        // The listener fires before world returns, because the assertion follows with no wait.
        host.world("proximity near");
        assertEquals(hjProximity.Proximity.Near, near.get());
        host.world("proximity far");
        assertEquals(hjProximity.Proximity.Far, near.get());
        proximity.stop();

        new hjVibrator(host.app).vibrate(300);
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // toHex writes all four ARGB bytes in lowercase after a #.
        assertEquals("#ff000000", IntKt.toHex(Color.BLACK));
        assertTrue(IntKt.isColorLight(Color.WHITE));
        assertFalse(IntKt.isColorLight(Color.rgb(128, 128, 128)));
        assertTrue(IntKt.toBoolean(1));
        assertEquals("x", BooleanKt.then(true, "x"));
        assertNull(BooleanKt.then(false, "x"));
        assertEquals(1, BooleanKt.toInt(true));
        assertEquals("2024년 01월 02일", StringKt.toDay("2024-01-02 03:04:05"));
        assertEquals("03시 04분 05초", StringKt.toTime("2024-01-02 03:04:05"));
        // Hours stay on the 24-hour clock: 15 is not turned into 03.
        assertEquals("15시 04분 05초", StringKt.toTime("2024-01-02 15:04:05"));
        // The index is where the character goes, so inserting at 2 puts '-' after "ab".
        assertEquals("ab-c", StringKt.insertChar("abc", '-', 2));
        // Thirty-two hex digits without dashes are split into the 8-4-4-4-12 UUID form.
        assertEquals(UUID.fromString("00000000-0000-0000-0000-000000000001"), StringKt.hexString2Uuid("00000000000000000000000000000001"));

        AtomicReference<Integer> failed = new AtomicReference<>();
        // Checks only that a subclass override of onScanFailed receives the error code.
        new hjBleScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                failed.set(errorCode);
            }
        }.onScanFailed(3);
        assertEquals(Integer.valueOf(3), failed.get());
    }
}
