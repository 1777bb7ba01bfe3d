/*
 * Tests the ncore utility library inside the app under Robolectric: Retrofit and OkHttp helpers,
 * permission checks, activity and view extensions, image loading, coroutine launchers,
 * calculators, BLE, sensors and small extensions. Before each test a local HttpServer starts that
 * echoes every request back as JSON, serves the launcher icon bytes for .png paths and answers 404
 * for paths containing "missing"; url holds its base address. The stub Host supplies the
 * application and the world commands that inject BLE and proximity events. Its until helper waits
 * for a condition and reports whether it held within the timeout.
 */
package io.fendetro.ncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrovel.shopcareap.opentmgr.MainActivity;
import com.belrovel.shopcareap.opentmgr.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import io.fendetro.ncore.nasync.co.NCoKt;
import io.fendetro.ncore.ncalc.hjCore;
import io.fendetro.ncore.ncalc.hjCoreEx;
import io.fendetro.ncore.ncalc.hjCoreMain;
import io.fendetro.ncore.ncalc.hjCoreSingleton;
import io.fendetro.ncore.nble.hjBleAdvertiser;
import io.fendetro.ncore.nble.hjBleScanner;
import io.fendetro.ncore.nhttp.RetrofitFactory;
import io.fendetro.ncore.nhttp.hjOkHttp3;
import io.fendetro.ncore.nnet.nNet;
import io.fendetro.ncore.npermission.nPermission;
import io.fendetro.ncore.nsensor.hjProximity;
import io.fendetro.ncore.nsensor.hjVibrator;
import io.fendetro.ncore.nuikit.NUikitKt;
import io.fendetro.ncore.nuikit.ext.AppCompatActivityKt;
import io.fendetro.ncore.nuikit.ext.ContextKt;
import io.fendetro.ncore.nuikit.ext.ImageViewKt;
import io.fendetro.ncore.nuikit.ext.ViewGroupKt;
import io.fendetro.ncore.nuikit.ext.ViewPagerKt;
import io.reactivex.Single;
import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import retrofit2.http.GET;
import retrofit2.http.Path;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NcoreTest {

    private Host host;
    private HttpServer echo;
    private String url;

    /** What the echo server saw. */
    public static class Echo {
        public String method;
        public String path;
        /**
         * Holds the AUTH request header, or null when the request had none; the OkHttp test reads
         * it to tell whether a token was sent.
         */
        public String auth;
        public String body;
    }

    /**
     * The same GET endpoint, typed as an RxJava Single for the rxjava2 adapter and as a Deferred
     * for the coroutines adapter.
     */
    public interface EchoApi {
        @GET("echo/{id}")
        Single<Echo> rx(@Path("id") String id);

        @GET("echo/{id}")
        Deferred<Echo> deferred(@Path("id") String id);
    }

    @Before
    public void setUp() throws Exception {
        host = new Host(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        // Port 0 lets the system choose a free port, which is read back into url.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] reply;
            // Image requests get the raw bytes of the app's launcher icon, so the image loader
            // receives a picture it can decode.
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                try (InputStream in = host.app.getResources().openRawResource(R.drawable.ic_launcher)) {
                    reply = in.readAllBytes();
                }
            } else {
                // Any other request is described back as JSON: its method, path, AUTH header and
                // body.
                com.google.gson.JsonObject seen = new com.google.gson.JsonObject();
                seen.addProperty("method", exchange.getRequestMethod());
                seen.addProperty("path", exchange.getRequestURI().getPath());
                seen.addProperty("auth", exchange.getRequestHeaders().getFirst("AUTH"));
                seen.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = seen.toString().getBytes(StandardCharsets.UTF_8);
            }
            // Paths containing "missing" get a 404 whatever the body, which the image test uses to
            // trigger the error drawable.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() throws Exception {
        echo.stop(0);
        host.close();
    }

    @Test
    public void retrofitFactoryWorksWithEachConverterAndAdapter() throws Exception {
        // Uses the gson converter with the rxjava2 adapter. blockingGet waits for the Single, and
        // the echoed path shows the id was placed into echo/{id}.
        EchoApi rx = RetrofitFactory.INSTANCE.create(EchoApi.class, url, RetrofitFactory.Convert.gson, RetrofitFactory.Adapter.rxjava2, true);
        assertEquals("/echo/1", rx.rx("1").blockingGet().path);

        // Uses the mosh converter with the coroutines adapter. The Deferred completes later, so
        // the test waits for isCompleted before calling getCompleted, which throws on an
        // unfinished Deferred.
        EchoApi co = RetrofitFactory.INSTANCE.create(EchoApi.class, url, RetrofitFactory.Convert.mosh, RetrofitFactory.Adapter.coroutines, false);
        Deferred<Echo> deferred = co.deferred("2");
        assertTrue(host.until(deferred::isCompleted, 5000));
        assertEquals("GET", deferred.getCompleted().method);
        assertEquals("/echo/2", deferred.getCompleted().path);
    }

    @Test
    public void okHttpHelperSendsEachMethodWithAndWithoutAuth() throws Exception {
        hjOkHttp3 http = new hjOkHttp3();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Without a token no AUTH header is sent and the echoed auth is null; with a token, the
        // token becomes the header value.
        assertNull(gson.fromJson(http.requestGet(url + "a"), Echo.class).auth);
        assertEquals("tok", gson.fromJson(http.requestGet(url + "a", "tok"), Echo.class).auth);
        Echo post = gson.fromJson(http.requestPost(url + "b", "tok", "{\"x\":1}"), Echo.class);
        assertEquals("POST", post.method);
        assertEquals("{\"x\":1}", post.body);
        // The two-argument requestPost takes a URL and a body and sends no AUTH header.
        assertNull(gson.fromJson(http.requestPost(url + "b", "{}"), Echo.class).auth);
        assertEquals("PUT", gson.fromJson(http.requestPut(url + "c", "tok", "{}"), Echo.class).method);
        assertEquals("DELETE", gson.fromJson(http.requestDel(url + "d", "tok"), Echo.class).method);

        AtomicReference<String> got = new AtomicReference<>();
        AtomicReference<Exception> failed = new AtomicReference<>();
        // The async calls take a success function that returns the body and a failure callback.
        // The POST result is not checked.
        http.requestGetAsync(url + "e", "tok", body -> { got.set(body); return body; }, e -> { failed.set(e); return Unit.INSTANCE; });
        http.requestPostAsync(url + "f", "tok", "{}", body -> body, e -> Unit.INSTANCE);
        assertTrue(host.until(() -> got.get() != null, 5000));
        assertEquals("tok", gson.fromJson(got.get(), Echo.class).auth);
        // Nothing is expected to answer on port 1, so this request must end in the failure
        // callback.
        http.requestGetAsync("http://127.0.0.1:1/", body -> body, e -> { failed.set(e); return Unit.INSTANCE; });
        assertTrue(host.until(() -> failed.get() != null, 5000));
    }

    @Test
    public void permissionsAreReportedGrantedOrDenied() {
        // The shadow of the application sets the grant state of each permission before the checks
        // run.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        List<String> results = new ArrayList<>();
        // The callbacks run before confirmPsermision returns, since results is read with no wait.
        nPermission.INSTANCE.confirmPsermision(host.app, new String[]{Manifest.permission.CAMERA},
                (ok, msg) -> { results.add(ok + ":" + msg); return Unit.INSTANCE; });
        nPermission.INSTANCE.confirmPsermision(host.app, new String[]{Manifest.permission.READ_CONTACTS},
                (ok, msg) -> { results.add(ok + ":" + msg); return Unit.INSTANCE; });
        nPermission.INSTANCE.confirmPsermisionRx(host.app, new String[]{Manifest.permission.CAMERA},
                (ok, msg, e) -> { results.add("rx " + ok); return Unit.INSTANCE; });
        nPermission.INSTANCE.confirmPsermisionRx(host.app, new String[]{Manifest.permission.READ_CONTACTS},
                (ok, msg, e) -> { results.add("rx " + ok); return Unit.INSTANCE; });
        // A granted check passes an empty message, and a denied one lists the denied permissions
        // in brackets. The Rx form is checked only for its flag.
        assertEquals("[true:, false:[android.permission.READ_CONTACTS], rx true, rx false]", results.toString());
    }

    @Test
    public void uiHelpersShowToastsStartIntentsAndHandleFragments() throws Exception {
        // setup takes the activity through create, start and resume, so it can show toasts,
        // dialogs and fragments.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showError puts the tag in brackets before the message; showSuccess shows the message
        // alone.
        AppCompatActivityKt.showError(activity, "TAG", "broken", 5, null);
        assertEquals("[TAG] broken", ShadowToast.getTextOfLatestToast());
        AppCompatActivityKt.showSuccess(activity, "TAG", "done", 2, null);
        assertEquals("done", ShadowToast.getTextOfLatestToast());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering a resolver makes the dial intent resolvable, so the helper starts it.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        AppCompatActivityKt.showActivityDial(activity, "0212345678", false);
        assertEquals(dial.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // No activity is registered for the map intent, so the helper shows a toast instead of
        // starting one.
        AppCompatActivityKt.showActivityMap(activity, "geo:0,0", false);
        assertEquals("인텐트가 존재 하지 않습니다.", ShadowToast.getTextOfLatestToast());

        assertTrue(AppCompatActivityKt.isInstalledPackage(activity, activity.getPackageName()));
        // This package is not installed, so startApp returns false and starts a market details
        // intent for it.
        assertFalse(AppCompatActivityKt.startApp(activity, "com.belrovel"));
        assertEquals("market://details?id=com.belrovel", shadowOf(activity).getNextStartedActivity().getData().toString());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers a resolver for the mailto SENDTO intent that the email helper starts.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        AppCompatActivityKt.showActivityEmail(activity, new String[]{"a@b.c"}, "subject", "text", false);
        assertEquals("mailto:", shadowOf(activity).getNextStartedActivity().getDataString());

        // fullScreen acts on the support action bar, which exists only after a toolbar is
        // installed.
        activity.setSupportActionBar(new androidx.appcompat.widget.Toolbar(activity));
        AppCompatActivityKt.fullScreen(activity);
        assertFalse(activity.getSupportActionBar().isShowing());
        // A fragment never attached to an activity must be accepted without throwing.
        AppCompatActivityKt.toast(new Fragment(), "detached");

        // The check reads the standard message view of the latest dialog.
        AppCompatActivityKt.exitProgramSafe(activity, true);
        android.widget.TextView question = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("정말로 종료하시겠습니까?", question.getText().toString());

        AppCompatActivityKt.hideSystemUi(activity);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);

        FrameLayout container = new FrameLayout(activity);
        // A fragment container needs an id, and generateViewId gives one unique in this process.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Fragment first = new Fragment();
        AppCompatActivityKt.addFragmentToActivity(activity, first, container.getId());
        // Fragment commits are asynchronous, so pending transactions run before the test checks
        // which fragment holds the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(container.getId()));
        Fragment second = new Fragment();
        AppCompatActivityKt.replaceFragmentToActivity(activity, second, container.getId());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(second, activity.getSupportFragmentManager().findFragmentById(container.getId()));

        // Both inflate helpers must build the row with attach set to false and find its file-name
        // view.
        View row = NUikitKt.inflateView(R.layout.listview_logfile, container, false);
        assertNotNull(row.findViewById(R.id.tvLogFileName));
        assertNotNull(ViewGroupKt.inflate(container, R.layout.listview_logfile, false).findViewById(R.id.tvLogFileName));
        assertEquals("5", NUikitKt.whenNotNull(5, n -> String.valueOf(n)));
        assertNull(NUikitKt.whenNotNull(null, n -> "x"));
        assertEquals("yes", NUikitKt.then(true, "yes"));
        // toActivity unwraps context wrappers until it reaches an activity; the application
        // context holds none, so it gives null.
        assertSame(activity, ContextKt.toActivity(new android.view.ContextThemeWrapper(activity, 0)));
        assertNull(ContextKt.toActivity(host.app));

        ViewPager pager = new ViewPager(activity);
        List<Integer> selected = new ArrayList<>();
        // The listener is added before the adapter. Setting the adapter adds no entry, and a jump
        // to page 2 without animation adds exactly one.
        ViewPagerKt.onPageSelected(pager, p -> { selected.add(p); return Unit.INSTANCE; });
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(android.view.ViewGroup c, int p) { View v = new View(activity); c.addView(v); return v; }
            public void destroyItem(android.view.ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        pager.setCurrentItem(2, false);
        assertEquals(List.of(2), selected);
    }

    @Test
    public void imagesLoadOrShowTheErrorImage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout shown = new FrameLayout(activity);
        activity.setContentView(shown);
        ImageView image = new ImageView(activity);
        shown.addView(image);
        // The last two arguments are the error and placeholder drawables. noti_play shows at once,
        // then a bitmap decoded from the served icon replaces it.
        ImageViewKt.loadImage(image, url + "logo.png", R.drawable.noti_pause, R.drawable.noti_play);
        assertEquals(R.drawable.noti_play, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(host.until(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.noti_play, 5000));

        ImageView missing = new ImageView(activity);
        shown.addView(missing);
        // The 404 reply produces the error drawable noti_pause; the placeholder is 0 here.
        ImageViewKt.loadImage(missing, url + "missing", R.drawable.noti_pause, 0);
        assertTrue(host.until(() -> missing.getDrawable() != null
                && shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.noti_pause, 5000));
        ImageView bad = new ImageView(host.app);
        // A null URL sets the error drawable at once, even on a view with no parent.
        ImageViewKt.loadImage(bad, null, R.drawable.noti_pause, 0);
        assertEquals(R.drawable.noti_pause, shadowOf(bad.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void coroutineHelpersRunOnTheirThreads() throws Exception {
        List<String> ran = new ArrayList<>();
        // The first block runs on the IO dispatcher, off the main looper, and the second runs on
        // the main looper after it, which gives the recorded order.
        NCoKt.launchIoMain(() -> { ran.add("io " + (Looper.myLooper() == Looper.getMainLooper())); return Unit.INSTANCE; },
                () -> { ran.add("main " + (Looper.myLooper() == Looper.getMainLooper())); return Unit.INSTANCE; },
                kotlinx.coroutines.Dispatchers.getIO());
        assertTrue(host.until(() -> ran.size() == 2, 5000));
        assertEquals("[io false, main true]", ran.toString());
        // The block is delayed by 1000. It has not run after a 100 settle, and it has run after a
        // further second's wait.
        NCoKt.delayLaunch(1000, kotlinx.coroutines.Dispatchers.getMain(), () -> { ran.add("later"); return Unit.INSTANCE; });
        host.settle(100);
        assertEquals(2, ran.size());
        host.waitFor(java.time.Duration.ofSeconds(1));
        assertTrue(host.until(() -> ran.size() == 3, 3000));
    }

    @Test
    public void calculatorsAndConsolePrograms() {
        // The calculators are checked against what they return for 4 and 2; sum adds all its
        // arguments, so 1 to 6 gives 21.
        hjCore<Integer> core = new hjCore<>("user");
        assertEquals(6, core.plus(4, 2));
        assertEquals(2, core.devide(4, 2));
        hjCoreEx<Integer> ex = new hjCoreEx<>("user");
        assertEquals(10, ex.multiple(4, 2));
        assertEquals(21, ex.sum(1, 2, 3, 4, 5, 6));
        assertEquals(8, hjCoreSingleton.INSTANCE.multiple(4, 2));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // hjCoreMain prints to System.out, so its output is captured and the old stream is
        // restored in finally, even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            hjCoreMain.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(printed.toString().contains("sum(1,2,3,4,5,6)    = 21"));
        assertTrue(printed.toString().contains("- platform: Mobile"));
    }

    @Test
    public void bleSensorsAndNetworkHelpers() throws Exception {
        hjBleAdvertiser advertiser = new hjBleAdvertiser(host.app);
        // The digits match the world line below for OTP ID ...0001 and OTP 111111 with zero
        // padding, and the scan check uses the same string.
        UUID uuid = UUID.fromString("00000900-0000-0000-0111-111100000000");
        // The extra UUID is advertised after the one passed to start: the shadow's last data lists
        // start's UUID first and holds two entries.
        advertiser.addServiceUuid("0000feaa-0000-1000-8000-00805f9b34fb");
        assertTrue(advertiser.start("oterminal-2", uuid, android.bluetooth.le.AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY,
                android.bluetooth.le.AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM, false));
        BluetoothManager manager = (BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE);
        assertEquals(uuid, shadowOf(manager.getAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids().get(0).getUuid());
        assertEquals(2, shadowOf(manager.getAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids().size());
        advertiser.stop();

        host.world("ble 000009000000000001 111111 -50");
        AtomicReference<Map<String, android.bluetooth.le.ScanResult>> seen = new AtomicReference<>();
        // Scans with no filters and default settings. The map is copied so the check sees its
        // contents as they were at callback time.
        new hjBleScanner(host.app).startTimer(1, new ArrayList<>(), new ScanSettings.Builder().build(),
                map -> { seen.set(new java.util.HashMap<>(map)); return Unit.INSTANCE; });
        assertTrue(host.until(() -> seen.get() != null, 5000));
        // Scan results are keyed by service UUID string.
        assertTrue(seen.get().containsKey("00000900-0000-0000-0111-111100000000"));

        AtomicReference<hjProximity.Proximity> near = new AtomicReference<>();
        new hjProximity(host.app).start(p -> { near.set(p); return Unit.INSTANCE; });
        host.world("proximity near");
        assertEquals(hjProximity.Proximity.Near, near.get());
        new hjVibrator(host.app).vibrate(200);
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        String ip = nNet.INSTANCE.getIpAddr();
        // The test accepts either an empty string or a dotted IPv4 string.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // log only has to run without throwing.
        io.fendetro.ncore.nlog.NLogKt.log("TAG", "message");
        // With all bits set, toHex gives opaque white.
        assertEquals("#ffffffff", io.fendetro.ncore.nbasic.ext.IntKt.toHex(0xffffffff));
        // insertChar2 at index 1 puts '-' after the first character.
        assertEquals("a-bc", io.fendetro.ncore.nbasic.ext.StringKt.insertChar2("abc", '-', 1));
        // This is the same expected text as the other toTime check, written with Unicode escapes;
        // hour 15 stays on the 24-hour clock.
        assertEquals("15\uc2dc 04\ubd84 05\ucd08", io.fendetro.ncore.nbasic.ext.StringKt.toTime("2024-01-02 15:04:05"));

        AtomicReference<Integer> failed = new AtomicReference<>();
        // Checks only that the override receives the error code passed in.
        new io.fendetro.ncore.nble.hjBleScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                failed.set(errorCode);
            }
        }.onScanFailed(3);
        assertEquals(Integer.valueOf(3), failed.get());
    }
}
