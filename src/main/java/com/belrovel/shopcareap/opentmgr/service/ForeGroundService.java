/*
 * Runs a sticky foreground service that repeatedly asks Common.mOWProxy for nearby terminals,
 * looks those terminal ids up on a server with OkHttp, and posts one grouped notification per
 * terminal the server returns. onStartCommand dispatches the intent actions; play() checks
 * permission, Bluetooth and location, then starts a self-rescheduling HANDLER_CHECK_START_SCANNING
 * loop on the main-looper mEventHandler. Each pass flows onBleGetTerminals → setTerminalListResult
 * → searchTerminalList → HANDLER_REGISTER_NOTIFICATION → registerNotification. The mScanning and
 * mIsPlaying flags, the request and response terminal lists, and the static Common.mOWProxy and
 * Common.foreGroundService are shared along that path. pause() and finish() stop the loop by
 * clearing the flags and removing the pending messages.
 */
package com.belrovel.shopcareap.opentmgr.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.IntroActivity;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.belrovel.shopcareap.opentmgr.common.PermissionHelper;
import com.belrovel.shopcareap.opentmgr.info.TerminalInfo;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import com.belrovel.shopcareap.opentmgr.utils.WakeLock;

import io.belrovel.android.ndualauth.nowirecore.OWHmacAlgo;
import io.belrovel.android.ndualauth.nowirecore.OWOtpGenInfo;
import io.belrovel.android.ndualauth.nowirecore.OWProxy;
import io.belrovel.android.ndualauth.nowirecore.OWResultInitialize;
import io.belrovel.android.ndualauth.nowirecore.OWResultTerminalsData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeGroundService extends Service {
    /**
     * Intent actions handled by onStartCommand. The service's own notification buttons send
     * ACTION_TOGGLE_PLAY and ACTION_STOP_FOREGROUND_SERVICE, and each scan notification's button
     * sends ACTION_NOTIFICATION.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_TOGGLE_PLAY = "ACTION_TOGGLE_PLAY";

    /**
     * True between a successful play() and the next pause(). It picks the play or pause icon and
     * decides what ACTION_TOGGLE_PLAY does.
     */
    boolean mIsPlaying = false;
    /**
     * Gates the scan loop and the handling of terminal results. Starting it as true does not start
     * scanning; only the HANDLER_CHECK_START_SCANNING message sent by play() does.
     */
    boolean mScanning = true;
    private Context mContext;
    /**
     * Text handed from a network callback thread to the HANDLER_SHOW_TOAST case, which reads it on
     * the main thread.
     */
    String mMessage = null;
    /**
     * Last text shown in the service notification. The scan loop compares against it so it skips
     * re-notifying when the text is unchanged.
     */
    private static String mServiceNotiDesc = "";

    /**
     * what codes for mEventHandler. The two public 2000-range codes are the ones bound clients
     * send through mMessenger.
     */
    private static final int HANDLER_CHECK_START_SCANNING    = 1000;
    private static final int HANDLER_BLE_GET_TERMINALS       = 1001;
    private static final int HANDLER_SHOW_TOAST              = 1002;
    private static final int HANDLER_SHOW_TOAST_AND_FINISH   = 1003;
    private static final int HANDLER_REGISTER_NOTIFICATION   = 1004;
    public  static final int HANDLER_SCANNING_STANBY         = 2000;
    public  static final int HANDLER_SCANNING_START          = 2001;

    private ArrayList<TerminalInfo> mReqTerminalList = null;
    private ArrayList<TerminalInfo> mResTerminalList = null;
    private JSONArray mJsonArrTerminalList = null;
    private JSONObject mTotalJsonObjTerminalList = null;

    /**
     * With 2, BLE_SCAN_TERM = 2 * 30 * 1000 = 60000 ms between terminal fetches, and the
     * wait-while-app-on-top poll is 2 * 1000 = 2000 ms.
     */
    private final int BLE_SCAN_PERIOD_SECONDS = 2;
    private final int BLE_SCAN_TERM = BLE_SCAN_PERIOD_SECONDS * 30 * 1000;
    /**
     * Simple class names, each matched as getPackageName() + "." + name against the top activity.
     * While one of them is on top, the loop waits instead of fetching.
     */
    private final String[] ACTIVITY_LISTS = new String[] {
                                            "IntroActivity",
                                            "WebViewActivity",
    };


    // Service 타입으로 Notification 띄우기 =======================================================
    private RemoteViews mServiceRemoteViews = null;
    /**
     * Created in startForegroundService and reused by updateRemoteViewForService, so that method
     * needs startForegroundService to have run first.
     */
    private NotificationManagerCompat mServiceNotificationManager = null;
    private NotificationCompat.Builder mServiceBuilder = null;
    private RemoteViews mScanRemoteViews;

    /**
     * Promotes the service to foreground with a notification built from the shared RemoteViews. It
     * must come before updateRemoteViewForService, because it creates the manager and builder that
     * method uses.
     */
    private void startForegroundService() {
        L.i("startForegroundService()");

        // Creating a channel with an id that already exists is a no-op, so calling this on each
        // start is harmless.
        mServiceNotificationManager = NotificationManagerCompat.from(this);

        NotificationChannel channelService = new NotificationChannel(Common.NOTIFICATION_SERVICE_CHANNEL_ID, Common.NOTIFICATION_SERVICE_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        mServiceNotificationManager.createNotificationChannel(channelService);

        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The notification body re-sends an action-less intent to this service. onStartCommand
        // returns early on a null action, so tapping the body only restarts nothing.
        Intent serviceIntent = new Intent(this, ForeGroundService.class);
        PendingIntent servicePendingIntent = PendingIntent.getService(this,
                0, serviceIntent, 0);

        // The RemoteViews are built once and then mutated in place. Later builds of
        // mServiceBuilder pick up icon and text changes through the same object.
        if (mServiceRemoteViews == null) {
            createServiceRemoteView();
        }

        mServiceBuilder = new NotificationCompat.Builder(this, Common.NOTIFICATION_SERVICE_CHANNEL_ID);
        mServiceBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(servicePendingIntent)
                .setContent(mServiceRemoteViews)
                .setVibrate(new long[]{200L, 200L, 1000L})
                .setSound(defaultRingtoneUri)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // From Android 14 (UPSIDE_DOWN_CAKE) a foreground service type must be given, so the
        // connected-device type is passed there. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground (Common.NOTIFICATION_SERVICE_ID, mServiceBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground (Common.NOTIFICATION_SERVICE_ID, mServiceBuilder.build());
        }

        // Keeps the CPU awake for the 3000 ms between the acquire and the delayed release,
        // covering the sound and vibration of the alert.
        mEventHandler.sendEmptyMessage(HANDLER_WAKELOCK_ACQUIRE);
        mEventHandler.sendEmptyMessageDelayed(HANDLER_WAKELOCK_RELEASE, 3 * 1000);
    }

    /**
     * Wires the play/pause and close buttons to service intents carrying ACTION_TOGGLE_PLAY and
     * ACTION_STOP_FOREGROUND_SERVICE. The two intents differ by action, so sharing request code 0
     * still gives two distinct PendingIntents.
     */
    private RemoteViews createServiceRemoteView() {
        mServiceRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_service);

        Intent toggleIntent = new Intent(this, ForeGroundService.class);
        toggleIntent.setAction(ACTION_TOGGLE_PLAY);
        PendingIntent togglePendingIntent = PendingIntent.getService(this, 0, toggleIntent, 0);

        Intent stopIntent = new Intent(this, ForeGroundService.class);
        stopIntent.setAction(ACTION_STOP_FOREGROUND_SERVICE);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        mServiceRemoteViews.setOnClickPendingIntent(R.id.btnServiceNotiPlayPause, togglePendingIntent);
        mServiceRemoteViews.setOnClickPendingIntent(R.id.btnServiceNotiClose, stopPendingIntent);

        return mServiceRemoteViews;
    }

    /**
     * Syncs the button icon with mIsPlaying, shows desc, and re-posts under
     * NOTIFICATION_SERVICE_ID so the foreground notification updates in place rather than adding a
     * new one.
     */
    private void updateRemoteViewForService(String desc) {
        L.i("updateRemoteViewForService(), desc : " + desc);

        if (mIsPlaying) {
            mServiceRemoteViews.setImageViewResource(R.id.btnServiceNotiPlayPause, R.drawable.noti_pause);
        } else {
            mServiceRemoteViews.setImageViewResource(R.id.btnServiceNotiPlayPause, R.drawable.noti_play);
        }

        // Remembered statically so the scan loop can skip a redundant update when
        // noti_service_play is already shown.
        mServiceNotiDesc = desc;
        mServiceRemoteViews.setTextViewText(R.id.tvServiceNotiDesc, desc);

        // Notify to change of foreground service desc
        mServiceNotificationManager.notify(Common.NOTIFICATION_SERVICE_ID, mServiceBuilder.build());
    }

    // ============================================================================================


    // Scanning Notification =======================================================================
    private NotificationManagerCompat mScanNotificationManager = null;
    private NotificationCompat.Builder mScanBuilder = null;
    /**
     * The custom summary uses id and sort key 10, one below the first terminal id 11, so as a
     * string "10" sorts ahead of the items "11", "12" and so on.
     */
    private final int SCAN_CUSTOM_SUMMARY_ID = 10;
    private final int SCAN_CUSTOM_SUMMARY_SORT_KEY = 10;
    private final String SCAN_GROUP_KEY = "bleScanNotification";
    /**
     * Message codes for the short wake-lock window, handled in mEventHandler like the scan codes.
     */
    private final int HANDLER_WAKELOCK_ACQUIRE = 9000;
    private final int HANDLER_WAKELOCK_RELEASE = 9001;

    /**
     * Builds a terminal's row. Only type "2" gets the action button, whose intent carries notiId
     * and the terminal JSON back to ACTION_NOTIFICATION. type must be non-null, since equals is
     * called on it.
     */
    private RemoteViews createScanRemoteView(String name, int notiId, String type, String originalSrc) {
        mScanRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_scan);
        mScanRemoteViews.setTextViewText(R.id.tvScanNotiTitle, name + " " + getString(R.string.noti_scan_item_title));

        if (type.equals("2")) {
            Intent intent = new Intent(this, ForeGroundService.class);
            intent.setAction(ACTION_NOTIFICATION);
            intent.putExtra("notiID", notiId);
            intent.putExtra("terminalData", originalSrc);

            // Using notiId as request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
            // notification. Each button therefore carries its own extras instead of the last
            // terminal's.
            PendingIntent pendingIntent = PendingIntent.getService(this, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mScanRemoteViews.setOnClickPendingIntent(R.id.tvScanNotiComm, pendingIntent);
            mScanRemoteViews.setViewVisibility(R.id.tvScanNotiComm, View.VISIBLE);
        } else {
            mScanRemoteViews.setViewVisibility(R.id.tvScanNotiComm, View.GONE);
        }

        return mScanRemoteViews;
    }

    /**
     * Posts one terminal notification under notificationId in SCAN_GROUP_KEY. isOneNoti is true
     * only for a single result, because with several results the summary takes the wake lock once
     * instead.
     */
    private void scanNotification(int notificationId, String sortKey, String name, boolean isOneNoti, String type, String originalSrc) {
        L.i("scanNotification() >>>>> notiID : " + notificationId + ", sortKey : " + sortKey + ", name : " + name + ", isOneNoti : " + isOneNoti + ", type : " + type);
        L.d("scanNotification() >>>>> extra : " + originalSrc);

        // Also assigns the manager that onScanNotificationClear checks. Until the first scan
        // notification it is null, and clearing does nothing.
        mScanNotificationManager = NotificationManagerCompat.from(this);

        NotificationChannel channel = new NotificationChannel(Common.NOTIFICATION_SCANNING_CHANNEL_ID, Common.NOTIFICATION_SCANNING_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        mScanNotificationManager.createNotificationChannel(channel);

        // Tapping the body opens IntroActivity with this terminal's JSON as "terminalData".
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance on top.
        Intent mainIntent = new Intent(this, IntroActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("terminalData", originalSrc);

        // The cast binds before the mask, so only the low 28 bits of the time survive. For
        // example, a low word of 0x1234ABCD becomes request code 0x0234ABCD. The code differs on
        // each post, so earlier notifications keep their own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff,
                mainIntent, 0);

        RemoteViews remoteViews = createScanRemoteView(name, notificationId, type, originalSrc);

        mScanBuilder = new NotificationCompat.Builder(this, Common.NOTIFICATION_SCANNING_CHANNEL_ID);
        mScanBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(contentIntent)
                .setContent(remoteViews)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(SCAN_GROUP_KEY)
                .setSortKey(sortKey);

        if (isOneNoti) {
            mEventHandler.sendEmptyMessage(HANDLER_WAKELOCK_ACQUIRE);
            mEventHandler.sendEmptyMessageDelayed(HANDLER_WAKELOCK_RELEASE, 3 * 1000);
        }

        // Notification Channels
        // High Importance (Peek, heads-up notification)
        mScanNotificationManager.notify(notificationId, mScanBuilder.build());
    }

    /**
     * Adds two notifications for a multi-terminal result. One at SCAN_CUSTOM_SUMMARY_ID shows the
     * count, and the other, at Common.NOTIFICATION_SCANNING_SUMMARY_ID, is the group summary. It
     * relies on mScanNotificationManager already set by the scanNotification calls before it.
     */
    private void summaryNotification(int cnt, String originalSrc) {
        L.i("summaryNotification() >>>>> cnt : " + cnt);
        L.d("summaryNotification() >>>>> extra : " + originalSrc);

        Intent mainIntent = new Intent(this, IntroActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Carries the full {"list":[...]} of every returned terminal, built in searchTerminalList,
        // so IntroActivity receives all of them.
        mainIntent.putExtra("terminalData", originalSrc);

        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff,
                mainIntent, 0);

        // For cnt 3, the text is "3" followed by noti_summary_desc.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(this, Common.NOTIFICATION_SCANNING_CHANNEL_ID);
        summaryBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentText(Integer.toString(cnt) + getString(R.string.noti_summary_desc))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(SCAN_GROUP_KEY)
                .setSortKey(Integer.toString(SCAN_CUSTOM_SUMMARY_SORT_KEY));

        // setGroupSummary(true) makes this the notification the system uses to collapse the
        // SCAN_GROUP_KEY items.
        NotificationCompat.Builder summaryBuilder4KitKat = new NotificationCompat.Builder(this, Common.NOTIFICATION_SCANNING_CHANNEL_ID);

        summaryBuilder4KitKat.setSmallIcon(R.drawable.ic_launcher)
                .setContentText("notification setContentText")
                .setContentTitle("notification setContentTitle")

                // Apply summary inbox style
                .setStyle(new NotificationCompat.InboxStyle()
                        .setSummaryText(getString(R.string.noti_summary_title))
                )

                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(SCAN_GROUP_KEY)
                        .setGroupSummary(true);

        mScanNotificationManager.notify(SCAN_CUSTOM_SUMMARY_ID, summaryBuilder.build());
        mScanNotificationManager.notify(Common.NOTIFICATION_SCANNING_SUMMARY_ID, summaryBuilder4KitKat.build());

        mEventHandler.sendEmptyMessage(HANDLER_WAKELOCK_ACQUIRE);
        mEventHandler.sendEmptyMessageDelayed(HANDLER_WAKELOCK_RELEASE, 3 * 1000);
    }

    /**
     * Builds the same ACTION_NOTIFICATION intent as the row button, but through
     * getForegroundService. It uses notiID as request code so each notification gets its own
     * extras.
     */
    private PendingIntent getOkPendingIntent(int notiID, String originalSrc) {
        Intent intent = new Intent(this, ForeGroundService.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra("notiID", notiID);
        intent.putExtra("terminalData", originalSrc);

        PendingIntent pIntent = PendingIntent.getForegroundService(this, notiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    // ============================================================================================

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients talk to the service only through mMessenger.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.w("================================== onCreate ===============================");
    }

    /**
     * Runs for each startService or startForegroundService call. Each call re-registers this
     * instance in Common.foreGroundService and reloads the user config before dispatching on the
     * action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.w("========== [[ onStartCommand ]]");
        Common.foreGroundService = this;

        mContext = getApplicationContext();
        Common.loadUserConfig(mContext);

        // With START_STICKY, the system may restart the service with a null intent. In that case
        // nothing is dispatched and the service stays idle until a new command arrives.
        if (intent != null) {
            String action = intent.getAction();

            if (action == null || action.isEmpty()) {
                L.e("onStartCommand() >>> action is mull or empty");
                return START_STICKY;
            }

            switch (action) {
                // Foreground promotion comes first because play() may call pause(), which updates
                // the service notification that startForegroundService creates.
                case ACTION_START_FOREGROUND_SERVICE:
                    L.e("onStartCommand() >>> ACTION_START_FOREGROUND_SERVICE");
                    startForegroundService();
                    play();
                    break;

                // Chooses by mIsPlaying: while playing it pauses with noti_service_pause,
                // otherwise it re-runs the permission and settings checks through play().
                case ACTION_TOGGLE_PLAY:
                    L.e("onStartCommand() >>> ACTION_TOGGLE_PLAY");

                    if (mIsPlaying) {
                        pause(getString(R.string.noti_service_pause));
                    } else {
                        play();
                    }
                    break;

                // Sends one scan check now without going through play(), so the flags and settings
                // checks are not redone. The check does nothing if mScanning is false.
                case ACTION_PLAY:
                    L.e("onStartCommand() >>> ACTION_PLAY");

                    Toast.makeText(getApplicationContext(), "You click Play button.", Toast.LENGTH_LONG).show();
                    mEventHandler.sendEmptyMessage(HANDLER_CHECK_START_SCANNING);
                    break;

                case ACTION_PAUSE:
                    L.e("onStartCommand() >>> ACTION_PAUSE");
                    pause(getString(R.string.noti_service_pause));
                    break;

                // Persists auto-detect as off before stopping, so the choice outlives this
                // instance.
                case ACTION_STOP_FOREGROUND_SERVICE:
                    L.e("onStartCommand() >>> ACTION_STOP_FOREGROUND_SERVICE");
                    SPManager.getInstance(mContext).setIsAutoDetect(false);
                    finish();
                    break;

                // Reached from a type "2" notification button. notiID falls back to -1 if the
                // extra is missing, and cancelling id -1 on success matches no scan notification.
                case ACTION_NOTIFICATION:
                    L.e("onStartCommand() >>> ACTION_NOTIFICATION");
                    int notiID = intent.getIntExtra("notiID", -1);
                    L.e("ACTION_NOTIFICATION, notiID : " + notiID);

                    String originalSrc = intent.getStringExtra("terminalData");
                    L.e("ACTION_NOTIFICATION, extra : " + originalSrc);

                    // Request Recov Event
                    onRequestNotiAction(notiID, originalSrc);

                    // Close Notification panel
                    closedNotification();
                    // Every path through the switch, including unknown actions, ends at the sticky
                    // return below.
                    break;
            }
        }

        return START_STICKY;
    }

    private void closedNotification() {
        // Sends the system broadcast to collapse the notification shade after a button tap.
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.sendBroadcast(closeIntent);
    }

    /**
     * Checks Common.PERMISSIONS through PermissionHelper. On failure it pauses with the permission
     * message, which becomes the service notification text.
     */
    private boolean checkBlePermission() {
        PermissionHelper permissionHelper = new PermissionHelper(null, this, Common.PERMISSIONS);
        boolean blePermissionResult = permissionHelper.checkPermission();

        if (blePermissionResult) {
            L.d("========== [[ checkBlePermission ]] >>> true");

        } else {
            L.d("========== [[ checkBlePermission ]] >>> false");

            pause(getString(R.string.noti_service_required_permission));
            return false;
        }

        return true;
    }

    /**
     * Returns false in both failure cases, but only a disabled adapter calls pause(). On a device
     * with no adapter, the service text and flags are left unchanged.
     */
    private boolean checkBlueTooth() {
        L.d("checkBlueTooth()");
        BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBTAdapter == null) {
            L.e("Blutooth not supported device");
        } else {
            if (!mBTAdapter.isEnabled()) {
                L.d("[checkBlueTooth] state is inactive");
                pause(getString(R.string.noti_service_required_bluetooth_setting));
                return false;
            }

            L.d("[checkBlueTooth] state is active");
            return true;
        }

        return false;
    }

    /**
     * The location-services check applies only when Common.isRequiredLocationSetting() is true;
     * otherwise it always passes.
     */
    private boolean checkLocationSetting() {
        L.i("checkLocationSetting()");
        if (Common.isRequiredLocationSetting()) {
            L.d("Common.isRequiredLocationSetting() is true");

            if (!Common.isLocationSetting(mContext)) {
                L.e("========================Location OFF");
                pause(getString(R.string.noti_service_required_location_setting));
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the checks in order: permission, Bluetooth, then location. It stops at the first
     * failure, so only that failure's message is shown.
     */
    private boolean checkBleSetting() {
        if (!checkBlePermission()) {
            return false;
        }

        if (!checkBlueTooth()) {
            return false;
        }

        if (!checkLocationSetting()) {
            return false;
        }

        return true;
    }

    /**
     * Starts or resumes scanning. A failed settings check returns here, because the check has
     * already paused the service with its reason.
     */
    private void play() {
        L.i("play()");

        if (!checkBleSetting()) {
            return;
        }

        mIsPlaying = true;
        mScanning = true;
        L.e("=================================mScanning = true");

        // When one of ACTIVITY_LISTS is on top, the text shows noti_service_play_ready. The loop
        // then waits until that screen leaves, and only after that switches the text to
        // noti_service_play.
        if (!checkScanningState()) {
            updateRemoteViewForService(getString(R.string.noti_service_play_ready));
        }

        // The first check runs after 200 ms. From then on the handler reschedules itself.
        mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_START_SCANNING, 200);
    }

    /**
     * Stops scanning and shows message. Removing both pending codes ends the self-rescheduling
     * loop, since only HANDLER_CHECK_START_SCANNING posts the next pass.
     */
    private void pause(String message) {
        L.i("pause(), msg : " + message);
        mIsPlaying = false;
        mScanning = false;
        L.e("=================================mScanning = false");

        // Clears the terminal notifications, because results from a stopped scan would go stale.
        onScanNotificationClear();
        mEventHandler.removeMessages(HANDLER_CHECK_START_SCANNING);
        mEventHandler.removeMessages(HANDLER_BLE_GET_TERMINALS);

        // Notify to change of foreground service desc
        updateRemoteViewForService(message);
    }

    /**
     * Runs finish() after the system destroy. That repeats the loop teardown and stopSelf, so no
     * queued scan message outlives the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.w("================================== onDestroy ===============================");

        onScanNotificationClear();
        Common.foreGroundService = null;
        finish();
    }

    /**
     * Returns true as soon as a running process name equals the package name. It returns false
     * when none matches or the list is empty.
     */
    private boolean checkRunningApp() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        L.e("getPackageName() : " + getPackageName());

        for(int i = 0; i < procInfos.size(); i++){
            if(procInfos.get(i).processName.equals(getPackageName())){
                L.e("App is running - Doesn't need to reload");
                return true;
            } else {
                L.e("App is not running - Needs to reload");
            }
        }
        return false;
    }

    // Returns false while one of ACTIVITY_LISTS of this app is in the foreground
    private boolean checkScanningState() {
        // Only the top task is examined. Any other top package, or no tasks at all, returns true,
        // which lets scanning proceed.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(9999);

        if (runningTaskInfo.size() > 0)
            L.e("activity:" + runningTaskInfo.get(0).topActivity.getPackageName() + " >> " + runningTaskInfo.get(0).topActivity.getClassName());

        // For package "a.b", a top class of "a.b.WebViewActivity" matches and returns false, while
        // "a.b.OtherActivity" falls through to true.
        if (runningTaskInfo.size() > 0 && runningTaskInfo.get(0).topActivity.getPackageName().equals(getPackageName())) {
            String runningClassName = runningTaskInfo.get(0).topActivity.getClassName();
            String activityName = "";

            for (int i = 0; i < ACTIVITY_LISTS.length; i++) {
                activityName = getPackageName() + "." + ACTIVITY_LISTS[i];
                L.d("runningClassName : " + runningClassName);
                L.d("activityName : " + activityName);

                if (runningClassName.equals(activityName)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a new OWProxy from the stored proximity setting and stores it in Common.mOWProxy, so
     * other code holding Common sees the same instance. On any exception it shows the message as a
     * toast and returns false.
     */
    private boolean initOWireModule() {
        boolean isProximity = SPManager.getInstance(mContext).getIsProximity();
        L.i("initOWireModule(), isProximity : " + isProximity);

        try {
            OWOtpGenInfo otpGenInfo = new OWOtpGenInfo(6, OWHmacAlgo.SHA1, 60L);
            Common.mOWProxy = new OWProxy(otpGenInfo, mContext, isProximity);
            OWResultInitialize resInit = Common.mOWProxy.initialize();
            L.d("[OWResult] getExistkey : " + resInit.getExistkey() + ", getPublicKey : " + resInit.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();

            L.e(e.getMessage());
            // A service has no window for a dialog: the message is shown as a toast.
            Common.showToastWithOnUiThreadToLong(mContext, e.getMessage());

            return false;
        }

        L.i("initOWireModule() >>> return true");
        return true;
    }

    /**
     * Starts an asynchronous terminal fetch. Each call replaces mReqTerminalList with a fresh
     * list, so OTPs from an earlier pass are not reused.
     */
    private void onBleGetTerminals() {
        L.i("onBleGetTerminals()");
        final ArrayList<TerminalInfo> listTerminals = new ArrayList<TerminalInfo>();
        mReqTerminalList = listTerminals;

        try {
            // The callback appends to whatever mReqTerminalList holds when it runs. It then hands
            // the list to setTerminalListResult; a failed result produces no hand-off, and
            // existing notifications stay as they are.
            Common.mOWProxy.getTerminals("oterminal-2", 2, (result) -> {
                                                                        L.d("result >>> " + result.toString());

                                                                        if (result.getResult()) {
                                                                            L.d("result.getList() : " + result.getList().toString());
                                                                            List<OWResultTerminalsData> terminalsDataList = (List<OWResultTerminalsData>) result.getList();
                                                                            L.d("terminalsDataList.size() : " + terminalsDataList.size());

                                                                            for (int index = 0; index < terminalsDataList.size(); index++) {
                                                                                String strTermianlId = terminalsDataList.get(index).getOtpId();
                                                                                String strTermianlotp = terminalsDataList.get(index).getOtp();

                                                                                // Keeps the id and OTP per terminal. getOtpFromRes
                                                                                // later matches server entries back to these by id.
                                                                                TerminalInfo terminalInfo = new TerminalInfo("oterminal-2", strTermianlId, strTermianlotp);
                                                                                mReqTerminalList.add(terminalInfo);
                                                                            }

                                                                            setTerminalListResult(mReqTerminalList);
                                                                        }
                                                                        // The callback is a Kotlin function type, so it must
                                                                        // return Unit.INSTANCE.
                                                                        return Unit.INSTANCE;
                                                                    });
        } catch (Exception e) {
            e.printStackTrace();
            L.e("onBleGetTerminals(), Exception : " + e.getMessage());
        }
    }

    private void getTestReqTerminalList() {
        TerminalInfo terminalInfo1 = new TerminalInfo("oterminal-2", "000009000000000001", "111111");
        mReqTerminalList.add(terminalInfo1);

        TerminalInfo terminalInfo2 = new TerminalInfo("oterminal-2", "000009000000000002", "222222");
        mReqTerminalList.add(terminalInfo2);

        TerminalInfo terminalInfo3 = new TerminalInfo("oterminal-2", "000009000000000003", "333333");
        mReqTerminalList.add(terminalInfo3);

        TerminalInfo terminalInfo4 = new TerminalInfo("oterminal-2", "000009000000000004", "444444");
        mReqTerminalList.add(terminalInfo4);

        TerminalInfo terminalInfo5 = new TerminalInfo("oterminal-2", "000009000000000005", "555555");
        mReqTerminalList.add(terminalInfo5);
    }

    /**
     * Continues a pass only while mScanning is still true, because a pause may arrive while the
     * fetch is in flight. An empty list or a stopped scan clears the terminal notifications
     * instead.
     */
    private void setTerminalListResult(ArrayList<TerminalInfo> terminalList) {
        L.i("setTerminalListResult() >>> cnt : " + terminalList.size());

        for (int i = 0; i < terminalList.size(); i++) {
            L.d("setTerminalListResult >>>>> otpId : " + terminalList.get(i).getId() + ", otp : " + terminalList.get(i).getOtp());
        }

        L.d("mScanning : " + mScanning);

        if (mScanning) {
            if (terminalList.size() > 0) {
                String terminalReqData = getRequestDataFromTermianalList(terminalList);

                if (terminalReqData != null) {
                    searchTerminalList(terminalReqData);
                } else {
                    L.e("getRequestDataFromTermianalList return null");
                }
            } else {
                onScanNotificationClear();
            }
        } else {
            onScanNotificationClear();
        }
    }

    /**
     * Serializes only the ids, never the OTPs. For ids A and B it yields
     * {"list":[{"serviceName":"oterminal-2","id":"A"},{"serviceName":"oterminal-2","id":"B"}]}.
     */
    private String getRequestDataFromTermianalList(ArrayList<TerminalInfo> terminalList) {
        JSONObject totalJsonObjTerminalList = new JSONObject();

        try {
            JSONArray jsonArrTerminalList = new JSONArray();
            JSONObject jsonObjTerminal;

            for (int i = 0; i < terminalList.size(); i++) {
                jsonObjTerminal = new JSONObject();
                jsonObjTerminal.put("serviceName", "oterminal-2");
                jsonObjTerminal.put("id", terminalList.get(i).getId());
                jsonArrTerminalList.put(jsonObjTerminal);
            }

            totalJsonObjTerminalList.put("list", jsonArrTerminalList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSONException before "list" is set, the result is "{}".
        return totalJsonObjTerminalList.toString();
    }

    /**
     * Reads the id of the first entry in the {"list":[...]} shape used for notification extras.
     * For {"list":[{"id":"X"}]} it returns "X". It returns null for an empty list or unparsable
     * input.
     */
    private String getTerminalId(String terminalJsonData) {
        String terminalId = null;

        try {
            JSONObject jsonTerminalData = new JSONObject(terminalJsonData);
            JSONArray jsonArrTerminalList = jsonTerminalData.getJSONArray("list");

            if ((jsonArrTerminalList != null) && !jsonArrTerminalList.isNull(0)) {
                JSONObject jsonObjTerminal = jsonArrTerminalList.getJSONObject(0);

                terminalId = jsonObjTerminal.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e(e.getMessage());

            return terminalId;
        }

        return terminalId;
    }

    /**
     * Posts ap_id, user_id and mobileOS to Common.urlNotificationAction. A "true" result closes
     * notification notiID. Any parsed result ends in a toast, while a failed call, an empty body
     * or bad JSON does not.
     */
    private void onRequestNotiAction(final int notiID, String notiData) {
        L.i("onRequestNotiAction(), notiID : " + notiID + ", notiData : " + notiData);

        String userId = SPManager.getInstance(this).getUserId();
        String strApId = getTerminalId(notiData);
        L.d("userId : " + userId + ", apId : " + strApId);

        String url = Common.urlNotificationAction;
        L.e("url : " + url);

        OkHttpClient client = new OkHttpClient.Builder().build();

        FormBody postData = new FormBody.Builder()
                .add("ap_id", strApId)
                .add("user_id", userId)
                .add("mobileOS", "0") // 0 : ANDROID
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(postData)
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread. UI work is therefore handed to
        // the main-looper mEventHandler through mMessage.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("=================== onFailure() >>> " + e.getMessage());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response responseBodyCopy) throws IOException {
                // The body string can be read only once, so it is kept in a local variable for the
                // checks below.
                String responseBody = responseBodyCopy.body().string();
                L.e("=================== onResponse() >>> " + responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    L.e(getString(R.string.connection_failed_retry_later));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String resultCode = jsonObject.getString("result");

                    // result is compared as the string "true". A JSON boolean true also reads as
                    // "true" through getString.
                    if (resultCode.equals("true")) {
                        L.d("onRequestNotiAction() result ------- true");

                        mMessage = getString(R.string.noti_action_success);
                        onScanNotificationClear(notiID); // 성공일 때 NotificationCompat 제거
                    } else {
                        L.d("onRequestNotiAction() result ------- false");
                        mMessage = getString(R.string.noti_action_fail);
                    }

                    // Toasts must be shown from a Looper thread, hence the message to
                    // mEventHandler rather than a direct call.
                    mEventHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                } catch (JSONException e) {
                    e.printStackTrace();
                    L.e(getString(R.string.connection_failed_retry_later));
                }
            }
        });
    }

    /**
     * Asks Common.urlSearchTerminalList which of the fetched ids the server knows. The request
     * JSON goes through Common.getURLEncoding and is appended to the URL as a GET query.
     */
    private void searchTerminalList(String terminalData) {
        L.i("searchTerminalList()");
        String terminalList = Common.getURLEncoding(terminalData);
        L.d("terminalList = " + terminalList);

        String url = Common.urlSearchTerminalList + terminalList;
        L.e("url : " + url);

        OkHttpClient client = new OkHttpClient.Builder().build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("=================== onFailure() >>> " + e.getMessage());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response responseBodyCopy) throws IOException {
                String responseBody = responseBodyCopy.body().string();
                L.e("=================== onResponse() >>> " + responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    L.e(getString(R.string.connection_failed_retry_later));
                    return;
                }

                // Each response entry must have serviceName, id, name and type strings. A missing
                // field throws JSONException, and then no notifications are updated for this pass.
                try {
                    JSONObject jsonTerminalList = new JSONObject(responseBody);
                    mJsonArrTerminalList = jsonTerminalList.getJSONArray("list");
                    L.d("mResTerminalList.length() : " + mJsonArrTerminalList.length());

                    // Both result fields are replaced only after the body parses as an object with
                    // a "list". A failed parse therefore leaves the previous pass's values in
                    // place.
                    mResTerminalList = new ArrayList<TerminalInfo>();
                    mTotalJsonObjTerminalList = new JSONObject();

                    JSONArray terminalListArray = new JSONArray();

                    for (int i = 0; i < mJsonArrTerminalList.length(); i++) {
                        JSONObject jsonObjTerminal = mJsonArrTerminalList.getJSONObject(i);

                        L.d("serviceName : " + jsonObjTerminal.getString("serviceName") + ", id : " + jsonObjTerminal.getString("id")
                         + ", name : " + jsonObjTerminal.getString("name") + ", type : " + jsonObjTerminal.getString("type"));

                        TerminalInfo terminalInfo = getTerminalInfoFromRes(jsonObjTerminal);
                        mResTerminalList.add(terminalInfo);

                        // Reparses the merged entry, otp included, so the summary's extras carry
                        // the same data as the single-terminal extras.
                        JSONObject getJsonData = new JSONObject(terminalInfo.getOriginalSrc());
                        terminalListArray.put(getJsonData);
                    }

                    mTotalJsonObjTerminalList.put("list", terminalListArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    L.e(getString(R.string.connection_failed_retry_later));
                    return;
                }

                // The fields were written on the worker thread. Registering the notifications is
                // handed to the main thread, which reads mResTerminalList and
                // mTotalJsonObjTerminalList.
                mEventHandler.sendEmptyMessage(HANDLER_REGISTER_NOTIFICATION);
            }
        });
    }

    /**
     * Copies the response fields into a TerminalInfo. It also writes the matched OTP into
     * jsonObjTerminal itself, so the caller's object and originalSrc both carry it. It returns
     * null on a JSONException.
     */
    private TerminalInfo getTerminalInfoFromRes(JSONObject jsonObjTerminal) {
        TerminalInfo terminalInfo = null;

        try {
            String serviceName = jsonObjTerminal.getString("serviceName");
            String id = jsonObjTerminal.getString("id");
            String name = jsonObjTerminal.getString("name");
            String type = jsonObjTerminal.getString("type");

            String otp = getOtpFromRes(id);
            L.d("otp : " + otp);

            jsonObjTerminal.put("otp", otp);
            String mergedJsonData = jsonObjTerminal.toString();

            terminalInfo = new TerminalInfo(mergedJsonData, serviceName, id, name, type, otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return terminalInfo;
    }

    /**
     * Linear search of mReqTerminalList by id, where the first match wins. It returns "" when the
     * server sent an id that was not in this pass's request.
     */
    private String getOtpFromRes(String resId) {
        String otp = "";

        for (int i = 0; i < mReqTerminalList.size(); i ++) {
            if (mReqTerminalList.get(i).getId().equals(resId)) {
                otp = mReqTerminalList.get(i).getOtp();
                break;
            }
        }

        return otp;
    }

    /**
     * Replaces all terminal notifications with the current results. One terminal gets id 11 and
     * its own wake lock. Three terminals get ids 11, 12 and 13 with sort keys "11" to "13", plus a
     * summary with count 3. Zero terminals leaves the list cleared.
     */
    private void registerNotification() {
        L.d("registerNotification()");

        // Clearing first removes terminals that are no longer returned before the current ones are
        // re-posted.
        onScanNotificationClear();

        if (mResTerminalList.size() <= 0) {
            L.d("mResTerminalList.size() <= 0");
        } else if (mResTerminalList.size() == 1) {
            L.d("mResTerminalList.size() == 1");

            scanNotification(11,
                             Integer.toString(11),
                             mResTerminalList.get(0).getName(),
                             true,
                             mResTerminalList.get(0).getType(),
                             getExtraItemForScanNotification(mResTerminalList.get(0).getOriginalSrc()));
        } else {
            L.d("mResTerminalList.size() > 1");

            for (int i = 0; i < mResTerminalList.size(); i ++) {
                scanNotification(11 + i,
                                 Integer.toString(11 + i),
                                 mResTerminalList.get(i).getName(),
                                 false,
                                 mResTerminalList.get(i).getType(),
                                 getExtraItemForScanNotification(mResTerminalList.get(i).getOriginalSrc()));
            }

            summaryNotification(mResTerminalList.size(), mTotalJsonObjTerminalList.toString());
        }
    }

    /**
     * Wraps one merged entry as {"list":[entry]}. The single-terminal extra then has the same
     * shape as the summary's and as what getTerminalId reads. It returns null when originalSrc
     * does not parse.
     */
    private String getExtraItemForScanNotification(String originalSrc) {
        JSONObject extraScanNotification = null;

        try {
            JSONObject jsonObjTerminal = new JSONObject(originalSrc);
            JSONArray terminalList = new JSONArray();
            terminalList.put(jsonObjTerminal);

            extraScanNotification = new JSONObject();
            extraScanNotification.put("list", terminalList);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return extraScanNotification.toString();
    }

    /**
     * Uses cancelAll, so it removes every notification this app has posted through the manager,
     * not only those in SCAN_GROUP_KEY.
     */
    private void onScanNotificationClear() {
        L.i("onScanNotificationClear()");

        if (mScanNotificationManager != null) {
            mScanNotificationManager.cancelAll();
        }
    }

    /**
     * Removes one terminal notification by id after its action succeeds, leaving the rest of the
     * group.
     */
    private void onScanNotificationClear(int notiID) {
        L.i("onScanNotificationClear(), notiID : " + notiID);

        if (mScanNotificationManager != null) {
            mScanNotificationManager.cancel(notiID);
        }
    }

    /**
     * Stops the loop and the service. Unlike pause(), it leaves mIsPlaying and the service
     * notification text unchanged, because stopForeground(true) removes that notification.
     */
    private void finish() {
        L.i("finish()");
        mScanning = false;
        L.e("=================================mScanning = false");

        mEventHandler.removeMessages(HANDLER_CHECK_START_SCANNING);
        mEventHandler.removeMessages(HANDLER_BLE_GET_TERMINALS);

        onScanNotificationClear();

        // Common.mOWProxy is dropped only when none of ACTIVITY_LISTS is on top. The next
        // HANDLER_BLE_GET_TERMINALS then rebuilds it through initOWireModule, while an app screen
        // on top keeps the shared instance.
        if (checkScanningState()) {
            if (Common.mOWProxy != null) {
                Common.mOWProxy = null;
            }
        }

        stopForeground(true);
        stopSelf();

        L.i("finish() end");
    }

    /**
     * Bound to the main looper, so every case runs on the main thread. This applies whether the
     * message came from the service itself or from an OkHttp callback.
     */
    Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_CHECK_START_SCANNING:
                    L.w("mEventHandler >> HANDLER_CHECK_START_SCANNING > mScanning : " + mScanning);

                    // Once mScanning is false, the message is not re-posted and the loop ends.
                    if (mScanning) {
                        if (checkScanningState()) {
                            // A failed check has already paused the service. Returning without
                            // re-posting stops the loop until play() runs again.
                            if (!checkBleSetting()) {
                                return;
                            }

                            if (!mServiceNotiDesc.equals(getString(R.string.noti_service_play))) {
                                updateRemoteViewForService(getString(R.string.noti_service_play));
                            }

                            // A fetch now, then the next check after BLE_SCAN_TERM (60000 ms).
                            mEventHandler.sendEmptyMessage(HANDLER_BLE_GET_TERMINALS);
                            mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_START_SCANNING, BLE_SCAN_TERM);
                        } else {
                            // While an app screen is on top, it polls every 2000 ms without
                            // fetching, so the scan resumes soon after that screen leaves.
                            mEventHandler.sendEmptyMessageDelayed(HANDLER_CHECK_START_SCANNING, BLE_SCAN_PERIOD_SECONDS * 1000);
                        }
                    }
                    break;

                case HANDLER_BLE_GET_TERMINALS:
                    L.w("mEventHandler >> HANDLER_BLE_GET_TERMINALS");

                    // The proxy can be null on first use or after finish() dropped it. An
                    // initialization failure pauses with err_ble_action, which also removes the
                    // pending scan messages.
                    if (Common.mOWProxy == null) {
                        L.d("Common.mOWProxy is null, retry initOWireModule");

                        if (initOWireModule()) {
                            L.d("initOWireModule successed");
                            onBleGetTerminals();
                        } else {
                            L.d("initOWireModule failed");
                            pause(getString(R.string.err_ble_action));
                            return;
                        }
                    } else {
                        onBleGetTerminals();
                    }
                    break;

                case HANDLER_SHOW_TOAST:
                    L.i("mEventHandler >> HANDLER_SHOW_TOAST");
                    Common.showToast(mContext, mMessage);
                    break;

                // Shows mMessage and then stops the service through finish().
                case HANDLER_SHOW_TOAST_AND_FINISH:
                    L.i("mEventHandler >> HANDLER_SHOW_TOAST_AND_FINISH");
                    Common.showToast(mContext, mMessage);
                    finish();
                    break;

                case HANDLER_REGISTER_NOTIFICATION:
                    L.w("mEventHandler >> HANDLER_REGISTER_NOTIFICATION");

                    L.d("mResTerminalList.size() : " + mResTerminalList.size());
                    for (int i = 0; i < mResTerminalList.size(); i++) {
                        TerminalInfo terminalInfo = mResTerminalList.get(i);

                        L.e("id : " + terminalInfo.getId() + ", otp : " + terminalInfo.getOtp() + ", src : " + terminalInfo.getOriginalSrc());
                    }

                    // mResTerminalList was set by searchTerminalList just before this message was
                    // sent, so it is non-null here.
                    registerNotification();
                    break;

                // The acquire and release codes are always posted as a pair, 3000 ms apart.
                case HANDLER_WAKELOCK_ACQUIRE:
                    L.i("mEventHandler >> HANDLER_WAKELOCK_ACQUIRE");
                    WakeLock.acquireCpuWakeLock(getApplicationContext());
                    break;

                case HANDLER_WAKELOCK_RELEASE:
                    L.i("mEventHandler >> HANDLER_WAKELOCK_RELEASE");
                    WakeLock.releaseCpuLock();
                    break;
            }
        }
    };


    /**
     * ---------------------- ForeGroundService 와 Activity간 통신 처리 ----------------------.
     */

    /** Activity client **/
    private Messenger mClient = null;

    /**
     * Activity로부터 데이터를 받는 메신저
     */
    private final Messenger mMessenger = new Messenger(new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Handles messages from bound clients on the thread that created the service.
            L.e("ForeGroundService Messenger what : " + message.what + ", msg.obj : " + message.obj);

            switch (message.what) {
                // Restarts scanning from a clean state. Removing the pending messages first keeps
                // the check posted by play() from running alongside an older one.
                case ForeGroundService.HANDLER_SCANNING_STANBY:
                    L.i("HANDLER_SCANNING_STANBY");

                    onScanNotificationClear();

                    mEventHandler.removeMessages(HANDLER_CHECK_START_SCANNING);
                    mEventHandler.removeMessages(HANDLER_BLE_GET_TERMINALS);
                    play();
                    break;

                // Accepted but triggers nothing; scanning starts only through play() and the scan
                // loop.
                case ForeGroundService.HANDLER_SCANNING_START:
                    L.i("HANDLER_SCANNING_START");
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, which here is the
            // default empty one.
            return false;
        }
    }));
}
