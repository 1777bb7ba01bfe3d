// The host of the app here (the device and the rest of the world), under Robolectric: it starts
// the stand-in servers, writes the user config file that points the app at them, plays the
// user's settings (permissions, Bluetooth, location, network, sensors), starts the launcher
// activity and runs the main looper. It prints what a user would see (screens, dialogs, toasts,
// notifications, the URLs the WebView loads) and plays the web page: it reports each page load to
// the app's WebViewClient, hands JSON lines to the page's bridge and prints the app's replies.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.belrovel.shopcareap.opentmgr.BuildConfig;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.common.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.AndroidKeyStoreProvider;
import stubs.otpserver.OtpServer;
import stubs.restserver.RestServer;

public class Host implements AutoCloseable {

    public final OtpServer otpServer;
    public final RestServer restServer;
    public final Application app;
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final PrintStream out;
    private final List<String> pageReplies = new ArrayList<>();
    private final Set<Object> seen = new HashSet<>();
    private final List<String> pendingResults = new ArrayList<>();
    private String lastUrl;
    private int toastCount;
    private final java.util.Map<String, android.bluetooth.le.ScanResult> inRange = new java.util.LinkedHashMap<>();
    private long lastAdvertisementDelivery;
    private Object lastAdvertising;
    private boolean vibrating;
    private boolean pageHangs;
    private android.net.Uri galleryPick;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    private int startId;
    private boolean inBackground;
    private final java.util.Map<android.webkit.JsResult, String> pendingJs = new java.util.LinkedHashMap<>();
    private boolean bluetoothRefused;
    private boolean permissionsRefused;
    private boolean permissionsInterrupted;
    private boolean near;
    private final Set<android.hardware.SensorEventListener> toldProximity = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public Host(PrintStream out) throws Exception {
        this.out = out;
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        otpServer = new OtpServer(Paths.get(OtpServer.DEFAULT_DATA)).start(0);
        restServer = new RestServer(Paths.get(RestServer.DEFAULT_DATA)).start(0);
        writeConfig("");
        // what a user has: permissions granted, Bluetooth, location and network on, the app signed
        shadowOf(app).grantPermissions(Common.PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(true);
        installWebViewProvider();
        HostNotificationManager.running = services.values();
        // a new process: no FileProvider roots remembered from an earlier one
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // the speaker: every sound the app plays is a short clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = "sound";
            for (java.lang.reflect.Field f : R.raw.class.getFields()) {
                try {
                    String uri = "android.resource://" + app.getPackageName() + "/" + f.getInt(null);
                    if (org.robolectric.shadows.util.DataSource.toDataSource(uri).equals(source)) name = f.getName();
                } catch (IllegalAccessException ignored) {
                }
            }
            out.println("[sound] " + name);
            // Every clip is reported as 200 ms long and ready at once, whatever the length of the
            // raw file, so completion comes after 200 ms of device time.
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /**
     * The device's WebView implementation, for the static calls the app makes
     * (FileChooserParams.parseResult): a chosen file comes back as the result intent's Uri.
     */
    private static void installWebViewProvider() throws Exception {
        ClassLoader loader = WebView.class.getClassLoader();
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics", false, loader);
        // Every method of this Statics proxy other than parseFileChooserResult returns null, where
        // a device's WebView provider returns working objects; a chosen file comes back only as
        // the single Uri from data.getData().
        Object staticsImpl = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{statics}, (proxy, method, args) -> {
            if (method.getName().equals("parseFileChooserResult")) {
                Intent data = (Intent) args[1];
                return (int) args[0] == Activity.RESULT_OK && data != null && data.getData() != null
                        ? new android.net.Uri[]{data.getData()} : null;
            }
            return null;
        });
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider", false, loader);
        // The provider proxy answers only getStatics; every other call made on it returns null.
        Object providerImpl = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{provider},
                (proxy, method, args) -> method.getName().equals("getStatics") ? staticsImpl : null);
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory", false, loader),
                "sProviderInstance", providerImpl);
    }

    /** The user config file (Common.CONFIG_FILE_NAME in external storage), plus extra lines. */
    public void writeConfig(String extra) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        String config = "otpMobileServerAddr=" + otpServer.host() + "\n"
                + "otpMobileServerPort=" + otpServer.port() + "\n"
                + "provisioningServerAddr=" + otpServer.host() + "\n"
                + "provisioningServerPort=" + otpServer.port() + "\n"
                + "shopCareApServerAddr=" + restServer.url() + "/mobile\n"
                + "proximityModelServerAddr=" + restServer.url() + "\n"
                + "terminalListServerAddr=" + restServer.url() + "\n"
                + "notificationActionServerAddr=" + restServer.url() + "\n"
                + extra;
        Files.write(new File(dir, Common.CONFIG_FILE_NAME).toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** Starts the launcher activity that the manifest names. */
    public void launch(Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
        if (extras != null) intent.putExtras(extras);
        open(intent);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean stopped = inBackground;
        // CLEAR_TOP: the screens above an open one of this class close
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && screen(cls) != null) {
            for (int i = screens.size() - 1; i >= 0 && screens.get(i).get().getClass() != cls; i--) {
                screens.get(i).get().finish();
                closed(screens.get(i), false);
                stopped = true;
            }
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && top.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            out.println("[screen] " + cls.getSimpleName() + " (new intent)");
            inBackground = false;
            // as Android does: a resumed screen pauses for its new intent, a stopped one restarts
            if (stopped) top.restart();
            else top.pause();
            top.newIntent(intent);
            top.resume();
            return;
        }
        // Unlike Android, CLEAR_TOP without SINGLE_TOP does not finish and recreate the open
        // instance here: it stays in screens and a second one is built on top. The manifest's
        // launchMode is never consulted, only the intent's flags.
        inBackground = false;
        out.println("[screen] " + cls.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        controller.setup();
        // Android pauses the old top before the new screen is created; here the new screen is
        // fully set up before the old one is paused and stopped.
        if (top != null && !top.get().isFinishing() && !stopped) top.pause().stop();
    }

    public ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Runs the main looper for millis of real time, the device clock moving with it, and reports
     * what the app shows after each task.
     */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            advance(now - last);
            last = now;
        } while (System.currentTimeMillis() < end);
    }

    /** Advances the device clock (timers, delayed messages) by the given time. */
    public void waitFor(Duration duration) throws Exception {
        advance(duration.toMillis());
        settle(20);
    }

    /** Settles until the condition holds or millis of real time have passed; whether it holds. */
    public boolean until(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            answerPermissionRequest();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** The open screen of this class, or null. */
    public Activity screen(Class<? extends Activity> cls) {
        for (ActivityController<? extends Activity> c : screens) if (c.get().getClass() == cls) return c.get();
        return null;
    }

    /** Runs the tasks due within the next millis of device time, one at a time. */
    private void advance(long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long target = android.os.SystemClock.uptimeMillis() + millis;
        for (int guard = 0; guard < 100000; guard++) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                long next = looper.getNextScheduledTaskTime().toMillis();
                long now = android.os.SystemClock.uptimeMillis();
                if (next == 0 || next > target) {
                    if (target > now) looper.idleFor(Duration.ofMillis(target - now));
                    report();
                    return;
                }
                looper.idleFor(Duration.ofMillis(Math.max(0, next - now)));
            }
            report();
        }
    }

    private void report() throws Exception {
        // activities started and finished
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started(next);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) closed(c);
        }
        // services started and stopped
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        for (String name : new ArrayList<>(services.keySet())) {
            android.app.Service s = services.get(name).get();
            if (shadowOf(s).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null) {
                out.println("[service stopped] " + s.getClass().getSimpleName());
                services.remove(name).destroy();
            }
        }
        // the task on top, as ActivityManager.getRunningTasks tells it
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!inBackground && top() != null) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = top().get().getComponentName();
            tasks.add(task);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        // dialogs
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) out.println("[dialog] " + describe(dialog));
        }
        // toasts
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastCount < toasts.size(); toastCount++) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastCount)), "text");
            out.println("[toast] " + text);
        }
        // notifications
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            if (seen.add(sbn.getNotification())) {
                out.println("[notification " + sbn.getId() + "] " + describe(sbn.getNotification()));
            }
        }
        tellNewProximityListeners();
        deliverAdvertisements();
        // Robolectric's JsResult records cancel() instead of telling its receiver
        for (android.webkit.JsResult r : new ArrayList<>(pendingJs.keySet())) {
            if (shadowOf(r).wasCancelled()) out.println("[page] " + pendingJs.remove(r) + " returned false");
        }
        BluetoothAdapter managerAdapter = ((android.bluetooth.BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        android.bluetooth.le.BluetoothLeAdvertiser advertiser = managerAdapter == null ? null : managerAdapter.getBluetoothLeAdvertiser();
        Object advertising = advertiser == null ? null : shadowOf(advertiser).getLastAdvertisingData();
        if (advertising != null && advertising != lastAdvertising) {
            lastAdvertising = advertising;
            out.println("[ble] advertising " + ((android.bluetooth.le.AdvertiseData) advertising).getServiceUuids());
        }
        android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        long vibration = shadowOf(vibrator).getMilliseconds();
        if (shadowOf(vibrator).isVibrating() && !vibrating) out.println("[vibrate] " + vibration + " ms");
        vibrating = shadowOf(vibrator).isVibrating();
        // the page: each URL the app loads, in order
        for (HostWebView.Load load; (load = HostWebView.loads.poll()) != null; ) {
            WebView webView = load.view();
            String url = load.url();
            lastUrl = url;
            if (url.startsWith("javascript:executeWeb('")) {
                // the page's engine reads the single-quoted literal's escapes, as org.json reads a string's
                String reply = new org.json.JSONTokener(url.substring(23, url.length() - 1)).nextString('\'');
                pageReplies.add(reply);
                out.println("[page] executeWeb " + reply);
            } else if (pageHangs) {
                out.println("[webview] load " + url + " (the page does not answer)");
                pageHangs = false;
                shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            } else {
                // No page is fetched: every other URL gets onPageStarted, progress 100 and
                // onPageFinished at once, with no error callbacks, whatever the URL or the network
                // state set by network().
                out.println("[webview] load " + url);
                shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
                shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            }
        }
    }

    private void started(Intent intent) throws Exception {
        Activity caller = top() == null ? null : top().get();
        ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
        if (forResult != null && forResult.requestCode < 0) forResult = null;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            if (forResult != null) pendingResults.add(intent.getComponent().getClassName() + "#" + forResult.requestCode);
            open(intent);
            return;
        }
        // An intent for another package starts nothing. It never throws ActivityNotFoundException,
        // as Android does when no app handles it. It is only printed, and only a chooser, a camera
        // capture or a Bluetooth-enable request started for a result gets an answer, given at once
        // with no system screen.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        out.println("[intent] " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (inner == null ? "" : " (" + inner.getAction() + " " + inner.getData() + (inner.getType() == null ? "" : " " + inner.getType()) + ")"));
        if ((Intent.ACTION_CHOOSER.equals(intent.getAction()) || android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()))
                && forResult != null) {
            // A camera capture returns RESULT_OK with no data, and nothing is written to an
            // EXTRA_OUTPUT Uri, whereas a camera app saves the photo there.
            Intent data = galleryPick == null ? null : new Intent().setData(galleryPick);
            out.println("[system] " + (galleryPick == null ? "camera took a photo" : "gallery picked " + galleryPick));
            galleryPick = null;
            shadowOf(caller).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, data);
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && forResult != null) {
            if (!bluetoothRefused) shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            out.println("[system] Bluetooth " + (bluetoothRefused ? "refused" : "turned on"));
            shadowOf(caller).callOnActivityResult(forResult.requestCode, bluetoothRefused ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        }
    }

    private void closed(ActivityController<? extends Activity> c) {
        closed(c, true);
    }

    private void closed(ActivityController<? extends Activity> c, boolean resumeBelow) {
        int index = screens.indexOf(c);
        screens.remove(index);
        Activity activity = c.get();
        out.println("[screen closed] " + activity.getClass().getSimpleName());
        if (!activity.isDestroyed()) c.pause().stop().destroy();
        ActivityController<? extends Activity> below = index > 0 && index - 1 < screens.size() ? screens.get(index - 1) : null;
        String key = activity.getClass().getName();
        for (String pending : new ArrayList<>(pendingResults)) {
            if (pending.startsWith(key + "#") && below != null) {
                pendingResults.remove(pending);
                int requestCode = Integer.parseInt(pending.substring(pending.indexOf('#') + 1));
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        if (resumeBelow && below != null && index == screens.size() && !below.get().isFinishing() && !inBackground) below.restart().resume();
    }

    /** A notification's title and text, or the texts its custom view shows. */
    private String describe(Notification n) {
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (n.contentView == null) return title + ": " + text;
        StringBuilder shown = new StringBuilder();
        collectTexts(n.contentView.apply(app, new android.widget.FrameLayout(app)), shown);
        return shown.toString().trim();
    }

    private static void collectTexts(android.view.View view, StringBuilder shown) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof Button) shown.append(" [").append(((Button) view).getText()).append("]");
        else if (view instanceof android.widget.TextView) shown.append(" ").append(((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), shown);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) return;
            intent.setClassName(app, info.serviceInfo.name);
        }
        String name = intent.getComponent().getClassName();
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = services.get(name);
        if (controller == null) {
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
            // onBind is called as soon as the service is created, even if nothing ever binds;
            // Android calls it only on the first bind.
            controller = Robolectric.buildService(cls, intent).create();
            services.put(name, controller);
            out.println("[service] " + cls.getSimpleName());
            // a bind to this service (an intent naming it) gets its own binder
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
                    intent.getComponent(), controller.get().onBind(intent));
        }
        // startId comes from one counter shared by all services, so a service's first start need
        // not get 1, as it would on Android, where each service counts its own starts; flags are
        // always 0.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            if (sbn.getId() == id) return sbn.getNotification();
        }
        throw new IllegalStateException("no notification " + id);
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            text.append(shadow.getTitle()).append(": ").append(shadow.getMessage());
        } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            android.widget.TextView message = dialog.findViewById(android.R.id.message);
            text.append(message == null ? "" : message.getText());
        } else {
            text.append(dialog.getClass().getSimpleName());
        }
        for (Button button : buttons(dialog)) text.append(" [").append(button.getText()).append("]");
        return text.toString();
    }

    private static List<Button> buttons(Dialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
            Button b = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                    : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : null;
            if (b != null && b.getVisibility() == android.view.View.VISIBLE && b.getText().length() > 0) buttons.add(b);
        }
        return buttons;
    }

    /** Presses the button with this text in the dialog on top. */
    public void press(String text) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            for (Button button : buttons(dialogs.get(i))) {
                if (button.getText().toString().equals(text)) {
                    out.println("[press] " + text);
                    button.performClick();
                    return;
                }
            }
        }
        throw new IllegalStateException("no dialog button " + text);
    }

    public WebView webView() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            WebView webView = screens.get(i).get().findViewById(R.id.wvMainWebview);
            if (webView != null) return webView;
        }
        return null;
    }

    /** What the page does: mobile.executeMobile(json). */
    public void page(String json) throws Exception {
        WebView webView = webView();
        if (webView == null) throw new IllegalStateException("no web page is open");
        Object bridge = shadowOf(webView).getJavascriptInterface(Common.ANDROID_BRIDGE_NAME);
        Method execute = bridge.getClass().getMethod("executeMobile", String.class);
        execute.setAccessible(true);
        // the page encrypts for the terminal with the public key the app gave it
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{encrypt:([^}]*)\\}").matcher(json);
        StringBuffer page = new StringBuffer();
        while (m.find()) m.appendReplacement(page, java.util.regex.Matcher.quoteReplacement(encryptForApp(m.group(1))));
        m.appendTail(page);
        json = page.toString();
        out.println("[page] executeMobile " + json);
        // The bridge method runs on the thread that calls page. A WebView calls
        // JavaScript-interface methods on a background thread of its own.
        execute.invoke(bridge, json);
        settle(50);
    }

    /** RSA/ECB/PKCS1 with the last public key the app sent the page (setTerminalPublicKey), in Base64. */
    private String encryptForApp(String text) throws Exception {
        String key = null;
        for (String reply : pageReplies) {
            org.json.JSONObject r = new org.json.JSONObject(reply);
            if (r.getString("type").equals("setTerminalPublicKey")) key = r.getJSONObject("data").getString("publicKey");
        }
        java.security.PublicKey publicKey = java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(key)));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The replies the app has sent to the page, oldest first. */
    public List<String> pageReplies() {
        return pageReplies;
    }

    /** The last URL the app's WebView loaded. */
    public String lastUrl() {
        return lastUrl;
    }

    public Activity current() {
        return top() == null ? null : top().get();
    }

    /** A line of the world ("!" lines of the start command's input), without the "!". */
    public void world(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "interrupt-permissions":
                permissionsInterrupted = true;
                shadowOf(app).denyPermissions(Common.PERMISSIONS);
                break;
            case "deny-permissions":
                permissionsRefused = true;
                shadowOf(app).denyPermissions(Common.PERMISSIONS);
                break;
            case "bluetooth":
                if (arg.equals("absent")) ShadowBluetoothAdapter.setIsBluetoothSupported(false);
                else if (arg.equals("refuse")) {
                    bluetoothRefused = true;
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
                } else shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(arg.equals("on"));
                break;
            case "network":
                network(arg.equals("on"));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "no-proximity-sensor":
                SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                for (Sensor s : new ArrayList<>(sm.getSensorList(Sensor.TYPE_PROXIMITY))) shadowOf(sm).removeSensor(s);
                break;
            case "config":
                writeConfig(arg.replace(' ', '\n') + "\n");
                break;
            case "key-validity-days":
                otpServer.setKeyValidityDays(Integer.parseInt(arg));
                break;
            case "ble": {
                String[] b = arg.split("\\s+");
                inRange.put(b[0], advertisement(b[0], b[1], Integer.parseInt(b[2]), b.length > 3 ? b[3] : "oterminal-2"));
                lastAdvertisementDelivery = 0;
                break;
            }
            case "ble-away":
                inRange.remove(arg);
                break;
            case "proximity":
                proximity(arg.equals("near"));
                break;
            case "sms": {
                Intent sms = new Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION);
                sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                        new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS));
                sms.putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE, arg);
                app.sendBroadcast(sms);
                break;
            }
            case "biometric":
                switch (arg) {
                    case "success": org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); break;
                    case "fail": org.robolectric.shadows.ShadowBiometricPrompt.failCurrentSessionOnce(); break;
                    case "cancel": org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "canceled"); break;
                    case "lockout": org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout"); break;
                    case "none": org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError(11, "no biometrics"); break;
                    default: throw new IllegalArgumentException("biometric " + arg);
                }
                break;
            case "alert":
            case "confirm": {
                WebView view = webView();
                android.webkit.JsResult result = new android.webkit.JsResult(r -> {
                    pendingJs.remove(r);
                    out.println("[page] " + w[0] + " returned " + r.getResult());
                });
                pendingJs.put(result, w[0]);
                if (w[0].equals("alert")) shadowOf(view).getWebChromeClient().onJsAlert(view, lastUrl, arg, result);
                else shadowOf(view).getWebChromeClient().onJsConfirm(view, lastUrl, arg, result);
                break;
            }
            case "link": {
                WebView view = webView();
                out.println("[page] link " + arg);
                if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, arg)) view.loadUrl(arg);
                break;
            }
            case "choose-file": {
                WebView view = webView();
                boolean capture = arg.equals("camera");
                if (!capture && !arg.isEmpty()) galleryPick = android.net.Uri.parse(arg);
                android.webkit.WebChromeClient.FileChooserParams params = new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return capture; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                };
                shadowOf(view).getWebChromeClient().onShowFileChooser(view,
                        uris -> out.println("[page] file chosen " + java.util.Arrays.toString(uris)), params);
                break;
            }
            case "push": {
                String[] parts = arg.split("\\s*\\|\\s*", 2);
                Intent push = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
                push.putExtra(Common.INTENT_KEY_PUSH_EVENT, parts[0]);
                if (parts.length > 1) push.putExtra(Common.INTENT_KEY_PUSH_ALERT, parts[1]);
                app.startService(push);
                break;
            }
            case "notification":
                out.println("[tap notification] " + arg);
                inBackground = false;
                // The contentIntent is sent, but the notification stays active even if it is
                // auto-cancel, whereas the system removes such a notification on a tap.
                notification(Integer.parseInt(arg)).contentIntent.send();
                break;
            case "notification-button": {
                String[] b = arg.split("\\s+");
                out.println("[tap notification button] " + arg);
                android.view.View shown = notification(Integer.parseInt(b[0])).contentView.apply(app, new android.widget.FrameLayout(app));
                shown.findViewById(R.id.class.getField(b[1]).getInt(null)).performClick();
                break;
            }
            case "home":
                out.println("[home]");
                inBackground = true;
                if (top() != null) top().pause().stop();
                break;
            case "open-app":
                out.println("[open app]");
                if (inBackground && top() != null) {
                    inBackground = false;
                    top().restart().resume();
                }
                break;
            case "tap-page": {
                WebView view = webView();
                for (int i = 0; i < Integer.parseInt(arg); i++) {
                    long t = android.os.SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
                }
                break;
            }
            case "list-item": {
                android.widget.ListView list = findListView(current().getWindow().getDecorView());
                int position = Integer.parseInt(arg);
                // The clicked view is a fresh one built by the adapter, not the row shown on
                // screen, which a real tap would pass.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
                break;
            }
            case "screen-lock":
                screenLock();
                break;
            case "page-hangs":
                pageHangs = true;
                break;
            case "press":
                press(arg);
                break;
            case "back":
                out.println("[back]");
                current().onBackPressed();
                break;
            case "restart":
                out.println("[restart]");
                for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).get().finish();
                settle(100);
                launch(null);
                settleStart();
                break;
            case "wait":
                waitFor(Duration.ofSeconds(Long.parseLong(arg)));
                break;
            default:
                throw new IllegalArgumentException("unknown world line: " + line);
        }
        settle(50);
        answerPermissionRequest();
    }

    /** Every 300 ms of device time, each terminal in range is seen by each running scan whose filters it passes. */
    private void deliverAdvertisements() {
        long now = android.os.SystemClock.uptimeMillis();
        if (inRange.isEmpty() || now - lastAdvertisementDelivery < 300) return;
        lastAdvertisementDelivery = now;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) return;
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan
                : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
            for (android.bluetooth.le.ScanResult result : new ArrayList<>(inRange.values())) {
                boolean passes = scan.scanFilters() == null || scan.scanFilters().isEmpty();
                if (scan.scanFilters() != null) for (android.bluetooth.le.ScanFilter f : scan.scanFilters()) passes |= f.matches(result);
                // Results are always delivered one at a time with CALLBACK_TYPE_ALL_MATCHES,
                // whatever callback type or report delay the scan's settings ask for.
                if (passes && scan.scanCallback() != null) scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** A terminal advertising otpId and otp as its service UUID (as OWHelper makes it), named name. */
    private android.bluetooth.le.ScanResult advertisement(String otpId, String otp, int rssi, String name) {
        java.util.UUID uuid = io.belrovel.android.ndualauth.nowirecore.OWHelper.INSTANCE.makeOWireServiceUuid(otpId, otp);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        record.put((byte) 17).put((byte) 0x07).putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        android.bluetooth.le.ScanRecord scanRecord = android.bluetooth.le.ScanRecord.parseFromBytes(record.array());
        String address = String.format("00:11:22:33:%02X:%02X", inRange.size() / 256, inRange.size() % 256);
        // The timestamp comes from System.nanoTime, while Android stamps a ScanResult with
        // nanoseconds since boot.
        return new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                scanRecord, rssi, System.nanoTime());
    }

    /** A new reading: every proximity listener is told it. */
    private void proximity(boolean near) {
        this.near = near;
        toldProximity.clear();
        tellNewProximityListeners();
    }

    /** As a device's sensor does, a proximity listener that registers gets the current reading at once. */
    private void tellNewProximityListeners() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) return;
        List<android.hardware.SensorEventListener> listeners = shadowOf(sm).getListeners();
        toldProximity.retainAll(listeners);
        for (android.hardware.SensorEventListener listener : listeners) {
            if (shadowOf(sm).hasListener(listener, sensor) && toldProximity.add(listener)) listener.onSensorChanged(proximityReading(sensor));
        }
    }

    /** The reading last played: near is 0, far the sensor's range. */
    private android.hardware.SensorEvent proximityReading(Sensor sensor) {
        float value = near ? 0f : sensor.getMaximumRange() > 0 ? sensor.getMaximumRange() : 5f;
        return org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{value}).setTimestamp(System.nanoTime()).build();
    }

    private static android.widget.ListView findListView(android.view.View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Thrown in place of ending the JVM when the app calls System.exit. */
    public static class ProcessEnded extends SecurityException {
        public final int status;

        ProcessEnded(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * The screen goes off with the keyguard locked. The app's ScreenLockReceiver ends the process
     * with System.exit; here that ends the app's screens instead of the JVM.
     */
    @SuppressWarnings("removal")
    private void screenLock() throws Exception {
        out.println("[screen lock]");
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessEnded(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            settle(50);
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof ProcessEnded)) cause = cause.getCause();
            if (cause == null) throw e;
            out.println("[system] the app's process ended (" + cause.getMessage() + ")");
            processEnded = true;
            // Only the screens finish. Services, static fields and the main looper live on,
            // whereas a real process end drops all of them.
            for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).get().finish();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Whether the app ended its process. */
    public boolean processEnded;

    /** Answers a pending runtime-permission request as the user set it (granted unless refused). */
    private void answerPermissionRequest() {
        for (ActivityController<? extends Activity> c : screens) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && seen.add(request)) {
                int[] results = new int[permissionsInterrupted ? 0 : request.requestedPermissions.length];
                java.util.Arrays.fill(results, permissionsRefused ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                out.println("[system] permissions " + (permissionsInterrupted ? "request interrupted" : permissionsRefused ? "refused" : "granted"));
                c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** Runs the start command's input: "!" lines for the world, other lines for the page. */
    public void run(List<String> lines) throws Exception {
        boolean launched = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (!launched && !isBeforeStart(line)) {
                launch(null);
                launched = true;
                settleStart();
            }
            try {
                if (line.startsWith("!")) world(line.substring(1));
                else page(line);
            } catch (Exception e) {
                out.println("[error] " + line + ": " + e);
            }
            // the world's timers (such as a 2 s scan) run in real time
            settle(line.startsWith("!wait") ? 4000 : 1500);
            answerPermissionRequest();
        }
        if (!launched) {
            launch(null);
            settleStart();
        }
    }

    private void settleStart() throws Exception {
        for (int i = 0; i < 20; i++) {
            settle(300);
            answerPermissionRequest();
        }
    }

    private static boolean isBeforeStart(String line) {
        return line.startsWith("!deny-permissions") || line.startsWith("!interrupt-permissions") || line.startsWith("!bluetooth") || line.startsWith("!network off")
                || line.startsWith("!no-proximity-sensor") || line.startsWith("!config") || line.startsWith("!key-validity-days")
                || line.startsWith("!page-hangs");
    }

    /** The process ends: services and screens are destroyed, the servers stop. */
    @Override
    public void close() throws Exception {
        // Android calls no onDestroy when it kills a process; here each service and then each
        // screen is destroyed, and a RuntimeException thrown while doing so is ignored.
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> s : services.values()) {
            try {
                s.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        otpServer.close();
        restServer.close();
    }
}
