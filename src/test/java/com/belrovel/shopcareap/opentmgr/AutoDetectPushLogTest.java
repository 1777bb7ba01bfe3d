/*
 * Drives the whole app through a Host that launches it under Robolectric and feeds it page
 * messages through page() and device events through world(). Host also prints notifications,
 * intents, page calls and service stops to the screen stream, which shown() reads back. The tests
 * cover the auto-detect service's per-terminal notifications and actions, its play, pause and
 * close buttons, and its response to a bad terminal lookup and to failed module data. They also
 * cover direct push delivery to the page, the hidden log list, the screen lock and the main
 * screen's back handling. host.until polls a condition up to a limit in milliseconds, and waitFor
 * of 61 seconds sits between steps that expect a fresh scan result.
 */
package com.belrovel.shopcareap.opentmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.belrovel.shopcareap.opentmgr.common.BaseActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.belrovel.shopcareap.opentmgr.log.LogActivity;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class AutoDetectPushLogTest {

    /**
     * Everything Host prints is collected as UTF-8, so the assertions can search it for Korean
     * text as well.
     */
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

    /**
     * Waits until WebViewActivity is current and has loaded a URL, which the page and world
     * commands rely on.
     */
    private void start() throws Exception {
        host.launch(null);
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity && host.lastUrl() != null, 20000));
    }

    /**
     * Looks up an active notification by id in Robolectric's NotificationManager, returning null
     * when none is posted.
     */
    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            if (sbn.getId() == id) return sbn.getNotification();
        }
        return null;
    }

    private String shown() {
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Saves a user id, starts auto-detect, reports two terminals with different signal levels,
     * sends the app home and waits 61 seconds so the service reports what it found.
     */
    private void scanInBackground() throws Exception {
        host.page("{\"type\":\"saveUserId\",\"userId\":\"kim01\"}");
        host.page("{\"type\":\"startAutoDetect\"}");
        host.world("ble 000009000000000001 111111 -50");
        host.world("ble 000009000000000002 222222 -70");
        host.world("home");
        host.waitFor(Duration.ofSeconds(61));
    }

    @Test
    public void backgroundScanNotifiesEachKnownTerminalAndActsOnTheChosenOne() throws Exception {
        start();
        scanInBackground();
        // Each known terminal gets its own notification (11 and 12), and notification 10 is posted
        // alongside them.
        assertTrue(host.until(() -> notification(11) != null && notification(12) != null && notification(10) != null, 10000));
        assertTrue(shown().contains("[notification 11] 정문 출입단말 " + host.app.getString(R.string.noti_scan_item_title)
                + " " + host.app.getString(R.string.ok)));
        assertTrue(shown().contains("[notification 12] 로비 안내단말 " + host.app.getString(R.string.noti_scan_item_title) + "\n"));

        // The action button on notification 11 sends one action carrying the first terminal's id,
        // the user id saved earlier and mobileOS "0", removes that notification and shows the
        // success toast.
        host.world("notification-button 11 tvScanNotiComm");
        assertTrue(host.until(() -> !host.restServer.actions().isEmpty() && notification(11) == null, 8000));
        Map<String, String> action = host.restServer.actions().get(0);
        assertEquals("000009000000000001", action.get("ap_id"));
        assertEquals("kim01", action.get("user_id"));
        assertEquals("0", action.get("mobileOS"));
        assertTrue(host.until(() -> host.app.getString(R.string.noti_action_success).equals(ShadowToast.getTextOfLatestToast()), 3000));

        // Tapping the body of notification 12 opens the page with terminalData, whose first list
        // entry holds the second terminal's id.
        host.world("notification 12");
        assertTrue(host.until(() -> host.lastUrl() != null && host.lastUrl().contains("?terminalData="), 15000));
        String terminalData = new JSONObject(java.net.URLDecoder.decode(host.lastUrl().split("terminalData=")[1], "UTF-8"))
                .getJSONArray("list").getJSONObject(0).getString("id");
        assertEquals("000009000000000002", terminalData);
        // the page, bound to the service now, tells it on its next resume (Messenger 2000) to
        // clear its notifications and scan again
        assertNotNull(notification(12));
        host.world("home");
        host.world("open-app");
        assertTrue(host.until(() -> notification(12) == null && notification(10) == null, 8000));
    }

    @Test
    public void serviceNotificationPlaysPausesAndCloses() throws Exception {
        start();
        host.page("{\"type\":\"startAutoDetect\"}");
        assertTrue(shown().contains(host.app.getString(R.string.noti_service_play_ready)));
        // The first press pauses the service and the second resumes it.
        host.world("notification-button 2 btnServiceNotiPlayPause");
        assertTrue(shown().contains("[notification 2] " + host.app.getString(R.string.noti_service_pause)));
        host.world("notification-button 2 btnServiceNotiPlayPause");
        // each scan result clears the terminals' notifications and posts them again; the service's own stays
        host.world("ble 000009000000000002 222222 -70");
        host.world("home");
        host.waitFor(Duration.ofSeconds(61));
        assertTrue(host.until(() -> notification(11) != null, 10000));
        Notification first = notification(11);
        host.waitFor(Duration.ofSeconds(61));
        // After another cycle notification 11 is a different Notification object, which shows it
        // was posted again, while notification 2 stays.
        assertTrue(host.until(() -> notification(11) != null && notification(11) != first, 10000));
        assertNotNull(notification(2));
        // With bluetooth off, the service notification asks for the bluetooth setting; its close
        // button stops the service and clears the auto-detect flag.
        host.world("bluetooth off");
        host.waitFor(Duration.ofSeconds(61));
        assertTrue(shown().contains("[notification 2] " + host.app.getString(R.string.noti_service_required_bluetooth_setting)));
        host.world("notification-button 2 btnServiceNotiClose");
        assertTrue(host.until(() -> shown().contains("[service stopped] ForeGroundService"), 3000));
        assertFalse(SPManager.getInstance(host.app).getIsAutoDetect());
    }

    @Test
    public void serviceSurvivesABadLookupAnswerAndAFailedModuleInit() throws Exception {
        // Answers every path on a loopback port with HTTP 200 and a body that is not JSON; it is
        // set as the terminal list server before launch, so no terminal notification appears while
        // the service notification remains.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            host.world("config terminalListServerAddr=http://127.0.0.1:" + broken.getAddress().getPort());
            start();
            scanInBackground();
            host.settle(3000);
            assertNull(notification(11));
            assertNotNull(notification(2));

            // the terminal module cannot load its stored data: the service says so and pauses
            host.app.getSharedPreferences("io.belrovel.android.owirewrap.referenceDataId", Context.MODE_PRIVATE)
                    .edit().putBoolean("reffirstrunid", true).putString("refdataid", "{broken").commit();
            Common.mOWProxy = null;
            host.waitFor(Duration.ofSeconds(61));
            assertTrue(host.until(() -> shown().contains("[notification 2] " + host.app.getString(R.string.err_ble_action)), 8000));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("JsonSyntaxException")
                    || ShadowToast.getTextOfLatestToast().contains("broken"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void directPushReachesThePage() throws Exception {
        // With showPushToast set, the text after "|" in a push command appears as a toast, and the
        // JSON before it becomes the push data.
        host.world("config showPushToast=true");
        start();
        host.page("{\"type\":\"startAutoDetect\"}");
        host.world("push {\"type\":2,\"format\":0,\"data\":{\"msg\":\"공지입니다\"}} | 새 공지가 있습니다");
        assertTrue(host.until(() -> notification(1) != null, 5000));
        assertEquals("새 공지가 있습니다", ShadowToast.getTextOfLatestToast());
        host.world("notification 1");
        // Tapping notification 1 hands the page a setPushDirectMsg call that carries the push data
        // unchanged.
        assertTrue(host.until(() -> shown().contains("[page] executeWeb {\"type\":\"setPushDirectMsg\",\"result\":true,\"code\":\"100000.0\",\"data\":{\"msg\":\"공지입니다\"}}"), 5000));
        // the page binds to the auto-detect service, not to the push service, on each resume
        for (int i = 0; i < 2; i++) {
            host.world("home");
            host.world("open-app");
        }
        assertTrue(SPManager.getInstance(host.app).getIsAutoDetect());

        // with the app's process ended, the tapped push opens the page and still reaches it
        for (int i = host.screens.size() - 1; i >= 0; i--) host.screens.get(i).get().finish();
        host.settle(300);
        BaseActivity.shutdown = false;
        host.world("push {\"type\":2,\"format\":0,\"data\":{\"msg\":\"두번째 공지\"}} | 새 공지가 또 있습니다");
        assertTrue(host.until(() -> shown().contains("[notification 1] 오픈티매니저: 새 공지가 또 있습니다"), 5000));
        host.world("notification 1");
        assertTrue(host.until(() -> shown().contains("\"data\":{\"msg\":\"두번째 공지\"}}"), 15000));
    }

    @Test
    public void sixTapsOnTheInfoPageOpenTheLogFiles() throws Exception {
        host.world("config showLog=true");
        start();
        // Writing a log file dated yesterday makes the list show two entries together with the log
        // of the current run.
        String yesterday = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        Files.write(new File(host.app.getFilesDir(), "log_" + yesterday + ".txt").toPath(), "yesterday's log".getBytes(StandardCharsets.UTF_8));
        host.world("link " + host.restServer.url() + "/mobile/shopAppInfo.do");
        // Five taps do not open the log screen; the sixth does.
        host.world("tap-page 5");
        assertNull(host.screen(LogActivity.class));
        host.world("tap-page 1");
        assertTrue(host.until(() -> host.current() instanceof LogActivity, 3000));
        ListView list = host.current().findViewById(R.id.lvLogList);
        assertEquals(2, list.getAdapter().getCount());
        host.world("list-item 0");
        // Choosing an entry shares it through a chooser that wraps a VIEW intent for a
        // FileProvider content URI of type text/plain.
        assertTrue(host.until(() -> shown().contains("[intent] android.intent.action.CHOOSER (android.intent.action.VIEW content://"
                + BuildConfig.APPLICATION_ID + ".fileprovider/external/"), 3000));
        assertTrue(shown().contains(".txt text/plain)"));
    }

    @Test
    public void lockedScreenEndsTheProcess() throws Exception {
        start();
        // A plain screen-off broadcast leaves the process running; only the host's screen-lock
        // event ends it.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle(200);
        assertFalse(host.processEnded);
        host.world("screen-lock");
        assertTrue(host.processEnded);
    }

    @Test
    public void mainScreenLeavesOnTheSecondBack() {
        // Built directly with Robolectric instead of through host.launch; the first back press
        // shows the exit toast and keeps the activity, and the second one finishes it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(main.get().findViewById(android.R.id.content));
        main.get().onBackPressed();
        assertEquals(host.app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }
}
