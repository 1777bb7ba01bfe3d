/*
 * Hosts a WebView page and serves as the native end of a JavaScript bridge. The page calls
 * executeMobile with a JSON string whose "type" selects a native action: BLE terminal scanning,
 * tagging and advertising through the shared OWProxy, OTP registration and retrieval, biometrics,
 * SMS code capture, proximity sensing, or control of the auto-detect foreground service. Each
 * answer is wrapped in a WebResultInfo and posted to mEventHandler, which waits until no page is
 * loading and then loads a "javascript:executeWeb('...')" URL. The lifecycle callbacks keep Common
 * and SPManager state in step and release receivers, BLE work and the WebView on destroy.
 */
package com.belrovel.shopcareap.opentmgr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belrovel.otplibrary.LibCommon.OtpResult;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.common.AppSignatureHashHelper;
import com.belrovel.shopcareap.opentmgr.common.BaseActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.belrovel.shopcareap.opentmgr.common.MainThreadExecutor;
import com.belrovel.shopcareap.opentmgr.common.PermissionHelper;
import com.belrovel.shopcareap.opentmgr.info.ErrorInfo;
import com.belrovel.shopcareap.opentmgr.info.OtpInfo;
import com.belrovel.shopcareap.opentmgr.info.ParamInfo;
import com.belrovel.shopcareap.opentmgr.info.PushEventInfo;
import com.belrovel.shopcareap.opentmgr.info.SignalInfo;
import com.belrovel.shopcareap.opentmgr.info.WebResultInfo;
import com.belrovel.shopcareap.opentmgr.log.LogActivity;
import com.belrovel.shopcareap.opentmgr.service.ApplicationLifecycleHandler;
import com.belrovel.shopcareap.opentmgr.service.ForeGroundService;
import com.belrovel.shopcareap.opentmgr.service.ScreenLockReceiver;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import com.belrovel.shopcareap.opentmgr.smsreceiver.SMSReceiver;
import com.belrovel.shopcareap.opentmgr.utils.AESCrypt;
import com.belrovel.shopcareap.opentmgr.utils.ConfirmCodeRegex;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.belrovel.android.ndualauth.nowirecore.OWHmacAlgo;
import io.belrovel.android.ndualauth.nowirecore.OWKeyInfo;
import io.belrovel.android.ndualauth.nowirecore.OWOtpGenInfo;
import io.belrovel.android.ndualauth.nowirecore.OWProxy;
import io.belrovel.android.ndualauth.nowirecore.OWResultInitialize;
import io.belrovel.android.ndualauth.nowirecore.OWResultTerminalsData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SMSReceiver.OTPReceiveListener so that the receiver registered in startSMSListener
 * can hand received SMS text back to onOTPReceived.
 */
public class WebViewActivity extends BaseActivity implements SMSReceiver.OTPReceiveListener {
    public static final String TAG = "WebViewActivity";

    /**
     * Sent as the "userPw" field of the registration JSON that getRegisterData builds;
     * mTempPassword below becomes "tempPw" in the same object.
     */
    private final String mPassword                                  = "1111";
    private final String mTempPassword                              = "1111";

    private Context mContext                                        = null;
    private WebView wvMainWebview;
    private ProgressBar progressBar;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it
     * posts to the main looper. executeMobile is called off the main thread and uses this handler
     * to run each bridge request on the UI thread.
     */
    private final Handler mAndroidBridgeHandler                     = new Handler();
    private PermissionHelper mPermissionHelper;
    /**
     * Set to true by checkBlePermission and back to false by checkBlueTooth. While it is true,
     * onResume skips push processing, because a permission dialog pauses and then resumes the
     * activity.
     */
    private boolean mCheckingBlePermission;
    private boolean mCheckingLocationSetting;
    private SensorManager mSensorManager;

    private AlertDialog mNetworkDisabledDialog                      = null;
    private ApplicationLifecycleHandler mApplicationLifecycleHandler;
    /**
     * Debounce flag for connectivity broadcasts. Only the first broadcast schedules a check; the
     * flag is cleared when HANDLER_CHECK_NETWORK_CHANGED has run.
     */
    private boolean isNetworkChecking                               = false;

    private String mUserId = null;
    private String mMobile = null;

    /**
     * RSSI threshold passed to the tagging calls. getTaggingInfo and getNearAPInfo overwrite it,
     * and they fall back to -60 rather than this initial -50 when the page omits "taggingRssi".
     */
    private int mTaggingRssi                                        = -50;
    /**
     * An empty value makes the tagging methods call startTagging for any terminal. A non-empty
     * value makes them call startTaggingWithOtpId for that one terminal.
     */
    private String mOtpId = "";
    /**
     * Filled by mOtpInfoResult just before it sends HANDLER_WEBVIEW_SEND_OTP_INFO, which reads the
     * otp from it.
     */
    private OtpInfo mOtpInfo                                        = null;

    /**
     * Request codes used to match onActivityResult to the file chooser. Only the LOLLIPOP code is
     * actually started, by runCamera.
     */
    public static final int FILECHOOSER_NORMAL_REQ_CODE             = 2001;
    public static final int FILECHOOSER_LOLLIPOP_REQ_CODE           = 2002;
    /**
     * Pending WebView file-chooser callback. It must receive exactly one value, either the picked
     * URIs or null, and is cleared afterwards so a later chooser can start.
     */
    public ValueCallback<Uri> filePathCallbackNormal                = null;
    public ValueCallback<Uri[]> filePathCallbackLollipop            = null;
    /**
     * Content URI of the camera output file. onActivityResult hands it to the page when the camera
     * returns no data of its own.
     */
    private Uri cameraImageUri                                      = null;

    /**
     * Last path segment of the most recently intercepted URL, recorded by
     * setUrlNameAndSetLogListener.
     */
    private String mUrlName                                         = "";
    /**
     * Set from the page through setPage. When it is true, the back key leaves the activity instead
     * of navigating back in the WebView.
     */
    private boolean mIsMainPage                                     = true;
    /**
     * Starts as true so that results produced before the first page finishes are held back. The
     * HANDLER_WEBVIEW_SEND_RESULT case re-queues results every 200 ms until onPageFinished clears
     * the flag.
     */
    private boolean mIsPageLoading                                  = true;
    private boolean mIsShowCheckPopup                               = false;

    /**
     * Push state read from SPManager by checkPushData and reset by clearPushStatus. A type of -1
     * means no push is pending.
     */
    private String mPushAuthEvent                                   = null;
    private int mPushType                                           = -1;
    private int mPushFormat                                         = -1;
    private PushEventInfo mPushEventInfo                            = null;

    /**
     * Records which BLE request is in progress. The permission and Bluetooth-enable callbacks read
     * it to decide which operation to start or which error type to answer, and onDestroy reads it
     * to decide what to stop.
     */
    private int mBleActionType                                      = -1;

    /**
     * Scan duration in seconds passed to getTerminals when the page asks for the terminal list.
     */
    private final int BLE_SCAN_PERIOD_SECONDS                       = 2;

    private final int BLE_ACTION_TYPE_NONE                          = 100;
    private final int BLE_ACTION_TYPE_SCANNING                      = 101;
    private final int BLE_ACTION_TYPE_TAGGING                       = 102;
    private final int BLE_ACTION_TYPE_NEARAP                        = 103;
    private final int BLE_ACTION_TYPE_SEND                          = 104;

    private int mSendBleProximityType                               = 1;    // 1. 근접센서 사용안함, 2. close 만 확인, 3. 모두 전송 , default : 1

    /**
     * Registered only by startProximitySensor and removed by stopProximitySensor. What it does
     * with each reading depends on mSendBleProximityType.
     */
    SensorEventListener mSensorEventListener                        = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            L.d("onSensorChanged()");

            boolean isNear = false;

            ArrayList<ParamInfo> arrParamList = new ArrayList<>();

            // A reading of exactly 0 counts as near and any other distance as far. For example,
            // 5.0 gives isNear false.
            if(event.values[0] == 0) {
                L.d("[Proximity] onSensorChanged() Near : " + String.valueOf(event.values[0]));
                isNear = true;
            } else {
                L.d("[Proximity] onSensorChanged() Far : " + String.valueOf(event.values[0]));
            }

            // Type 3 pushes every change to the page. Type 2 only stores the latest state, which
            // the "isProximity" bridge call reads back. Type 1 does nothing here, and
            // checkProximityFlagAndStart never registers the listener for it.
            if(mSendBleProximityType == 3) {
                arrParamList.add(new ParamInfo("isNear", isNear));
                sendResultToWeb(new WebResultInfo("setProximityResult", true, getJsonDataForParams(arrParamList)));

            } else if(mSendBleProximityType == 2) {
                SPManager.getInstance(mContext).setIsProximityNear(isNear);
            }
        }

        // Accuracy changes are only logged and never affect the near or far state.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            L.d("onAccuracyChanged()");

            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW :
                    L.d("[Proximity] onAccuracyChanged() SENSOR_STATUS_ACCURACY_LOW");
                    break;

                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM :
                    L.d("[Proximity] onAccuracyChanged() SENSOR_STATUS_ACCURACY_MEDIUM");
                    break;

                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH :
                    L.d("[Proximity] onAccuracyChanged() SENSOR_STATUS_ACCURACY_HIGH");
                    break;

                case SensorManager.SENSOR_STATUS_UNRELIABLE :
                    L.d("[Proximity] onAccuracyChanged() SENSOR_STATUS_UNRELIABLE");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Terminal data taken from the launching intent. HANDLER_WEBVIEW_LOAD uses it once as a query
     * parameter and then resets it to null.
     */
    private String mTerminalData                                    = null;

    /**
     * Secret tap gesture: CLIECKED_COMPLETE_CNT taps within CLIECKED_COMPLETE_TERM milliseconds
     * open LogActivity. The two counters below track the current window.
     */
    final long CLIECKED_COMPLETE_TERM                               = 2000L;
    int clickedInfoCnt                                              = 0;
    final int CLIECKED_COMPLETE_CNT                                 = 6;
    long clickedStartedTime                                         = -1L;

    /**
     * Order matters here. Terminal data is read before onInit because onInit loads the page at
     * once only when no terminal data is present. Push data is read after the WebView is set up,
     * and the screen receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if (getResources().getBoolean(R.bool.portrait_only)) {  //세로모드 고정
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With no OTP library instance in Common, IntroActivity is started. CLEAR_TOP with
        // SINGLE_TOP brings an existing IntroActivity to the front instead of stacking a new one.
        if(Common.mLibOtp == null) {
            Intent intent = new Intent(WebViewActivity.this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // Registered for both activity and component callbacks. The push direct-message case later
        // asks it whether the app is in the background.
        mApplicationLifecycleHandler = new ApplicationLifecycleHandler();
        getApplication().registerActivityLifecycleCallbacks(mApplicationLifecycleHandler);
        registerComponentCallbacks(mApplicationLifecycleHandler);

        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        Log.i(TAG, "HashKey: " + appSignatureHashHelper.getAppSignatures().get(0));

        L.i("========== [[ onCreate ]]");

        // Static back-reference used by other components. onDestroy resets it to null.
        Common.webViewActivity = WebViewActivity.this;
        mContext = WebViewActivity.this;

        mCheckingBlePermission = false;
        mCheckingLocationSetting = false;
        mBleActionType = BLE_ACTION_TYPE_NONE;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When the activity was opened neither from a push nor with terminal data, stored push
        // data is cleared so that an older push is not processed on this start.
        if(getIntent().getBooleanExtra("RECEIVE_STATUS_FROM_GCM", false) == false && !getIntent().hasExtra("terminalData")) {
            Common.setPushData(mContext, null);
        }

        checkTerminalData(getIntent());

        onInit();

        checkPushData();

        // Screen on, off and user-present broadcasts go to ScreenLockReceiver. onDestroy
        // unregisters it.
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenLockReceiver = new ScreenLockReceiver();
        registerReceiver(screenLockReceiver, screenStateFilter);
    }

    /**
     * Builds the "userId=<encoded>" form body from the stored user id. Returns null when no id is
     * stored or encoding fails. For example, the id "a b" gives "userId=a+b", because URLEncoder
     * turns a space into "+".
     */
    private String getCommonPostData() {
        L.i("getCommonPostData()");

        String userId = SPManager.getInstance(mContext).getUserId();

        if(userId == null || userId.isEmpty()) {
            L.e("user id is null or empty");
            return null;
        }

        String commonData = "";

        try {
            commonData = "userId=" + URLEncoder.encode(userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            L.e("getCommonPostData() Exception : " + e.getMessage());
            commonData = null;
        }

        return commonData;
    }

    /**
     * Central message queue on the main looper. Network checks, page loads, results sent to the
     * page and push deliveries all run here on the UI thread, so callbacks from library or binder
     * threads can send messages to it.
     */
    Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Common.HANDLER_CHECK_NETWORK_CHANGED:
                    L.i("mEventHandler >>> HANDLER_CHECK_NETWORK_CHANGED");

                    // Runs 500 ms after a connectivity broadcast. Being connected needs no action;
                    // without a connection, ValidNetworkActivity is opened through
                    // Common.invokeLater.
                    if (Common.isConnectedNetwork(mContext)) {
                        L.d("Network availabled");

                        Common.invokeLater(mContext, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {

                        L.e("Network disabled");
                        Common.invokeLater(mContext, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(WebViewActivity.this, ValidNetworkActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                    isNetworkChecking = false;

                    break;

                case Common.HANDLER_WEBVIEW_LOAD:
                {
                    L.i("mEventHandler >> HANDLER_WEBVIEW_LOAD");
                    String strAddress = Common.mUrlShopCareAp;
                    if (strAddress == null || strAddress.isEmpty()) {
                        strAddress = SPManager.getInstance(mContext).getUrlWebview();
                    }

                    String urlForLoad = strAddress;
                    if(mTerminalData != null && !mTerminalData.isEmpty()) {
                        urlForLoad += "?terminalData=" + Common.getURLEncoding(mTerminalData);
                    }

                    onLoadWebview(urlForLoad, true);

                    // Cleared after the load so that a later reload does not send the same
                    // terminal data again.
                    mTerminalData = null;
                    break;
                }

                case Common.HANDLER_WEBVIEW_SEND_OTP_INFO: {
                    L.i("mEventHandler >> HANDLER_WEBVIEW_SEND_OTP_INFO");
                    sendResultToWeb(new WebResultInfo("setOtpInfo", true, getJsonForOtpInfo(mOtpInfo.getOtp())));

                    break;
                }

                case Common.HANDLER_WEBVIEW_STANBY_SCAN_TO_SERVICE:
                    L.i("mEventHandler >> HANDLER_WEBVIEW_STANBY_SCAN_TO_SERVICE");
                    stanbyScanningToForeGroundService();
                    break;

                // Posted with Common.WEBVIEW_CONNNECT_TIMEOUT by the load methods and removed when
                // progress reaches 100. If it fires, the page never finished, so a toast is shown
                // and the activity finishes 1000 ms later.
                case Common.HANDLER_WEBVIEW_CONNECTION_CANCEL:
                    L.i("mEventHandler >> HANDLER_WEBVIEW_CONNECTION_CANCEL");
                    showLoading(false);
                    Common.showToastToLong(mContext, getString(R.string.webview_connection_cancle));
                    Common.snoozeExec(mContext, 1000, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;

                case Common.HANDLER_WEBVIEW_REGISTER_COMPLETE:
                    L.i("mEventHandler >> HANDLER_WEBVIEW_REGISTER_COMPLETE");

                    // Persists the user id that getUserInfo captured from the registerOtp request
                    // only after registration succeeds. The page is then told registration is
                    // complete.
                    SPManager.getInstance(mContext).setUserId(mUserId);

                    sendResultToWeb(new WebResultInfo("registerOtpResult", true));
                    break;

                case Common.HANDLER_WEBVIEW_SEND_BACK_PRESS:
                    L.i("mEventHandler >> HANDLER_WEBVIEW_SEND_BACK_PRESS");

                    if (wvMainWebview.canGoBack()) {
                        wvMainWebview.goBack();
                    }
                    break;

                case Common.HANDLER_WEBVIEW_SEND_RESULT:
                    L.i("mEventHandler >> HANDLER_WEBVIEW_SEND_RESULT");
                    WebResultInfo info = (WebResultInfo) msg.obj;

                    // A result is injected only when no page is loading. Otherwise the same
                    // WebResultInfo is re-posted with a 200 ms delay and checked again, repeating
                    // until onPageFinished clears mIsPageLoading.
                    if(mIsPageLoading == true) {
                        L.e("mIsPageLoading is true >>>>> retry sendMessageDelayed");
                        sendResultToWebDeleayd(info, 200);

                    } else {
                        if(info != null) {
                            String type = info.getType();
                            boolean bValue = info.isbValue();
                            JSONObject jsonData = info.getJsonData();
                            String code = info.getCode();

                            L.d("HANDLER_WEBVIEW_SEND_RESULT >>> type : " + type + ", bValue : " + bValue + ", code : " + code);
                            if(jsonData != null) {
                                L.d("jsonData : " + jsonData.toString());
                            }

                            // Builds the "javascript:executeWeb(...)" URL from the four result
                            // fields and loads it without a progress bar or timeout.
                            onLoadWebViewToResult(type, bValue, code, jsonData);
                        } else {
                            L.e("HANDLER_WEBVIEW_SEND_RESULT >>> WebResultInfo is null");
                        }
                    }
                    break;

                case Common.HANDLER_WEBVIEW_PUSH_DIRECT_MSG: {
                    L.i("mEventHandler >> HANDLER_WEBVIEW_PUSH_DIRECT_MSG, data : " + mPushEventInfo.getData());
                    JSONObject jsonData = null;

                    try {
                        // The push payload must be JSON. It is forwarded as setPushDirectMsg, and
                        // when the app is in the background the task is moved back 2500 ms later.
                        // Push state is cleared whether or not parsing succeeds.
                        jsonData = new JSONObject(mPushEventInfo.getData());
                        sendResultToWeb(new WebResultInfo("setPushDirectMsg", true, jsonData));

                        if(mApplicationLifecycleHandler.isIsInBackground() == true) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    moveTaskToBack(true);
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        L.e("JSONException >>> PUSH_DIRECT_MSG invalid, mPushEventInfo.getData() : " + mPushEventInfo.getData());
                        Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.err_push_data_parsing_error));
                    }
                    clearPushStatus();
                    break;
                }

                case Common.HANDLER_WEBVIEW_SEND_BLE: {
                    L.i("mEventHandler >> HANDLER_WEBVIEW_SEND_BLE");

                    // Reached 300 ms after the "sendBle" bridge request. By then any earlier
                    // advertising has been stopped and the proximity setting has been applied.
                    mBleActionType = BLE_ACTION_TYPE_SEND;
                    onBleStartSendBle();
                    break;
                }
            }
        }
    };


    /**
     * Keeps at most one network dialog in mNetworkDisabledDialog. "OK" drops the reference and
     * runs a fresh network check, "exit" finishes, and a false argument dismisses the cached
     * dialog.
     */
    private void showValidationNetworkDialog(boolean bShow) {
        L.i("showValidationNetworkDialog(), bShow : " + bShow);

        if (bShow == true) {
            if (mNetworkDisabledDialog == null) {
                L.d("Show >> mNetworkDisabledDialog is null");

                mNetworkDisabledDialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.notice))
                        .setMessage(getString(R.string.validation_network))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mNetworkDisabledDialog = null;
                                mEventHandler.sendEmptyMessage(Common.HANDLER_CHECK_NETWORK_CHANGED);
                            }
                        })
                        .show();
            } else {
                L.d("Show >> mNetworkDisabledDialog is not null");
                mNetworkDisabledDialog.show();
            }
        } else {
            if (mNetworkDisabledDialog != null) {
                L.d("Dismiss >> mNetworkDisabledDialog is not null");
                mNetworkDisabledDialog.dismiss();
                mNetworkDisabledDialog = null;
            } else {
                L.d("Dismiss >> mNetworkDisabledDialog is null >> SKIP");
            }
        }
    }

    BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            L.i("intent.getAction() : " + intent.getAction());

            // Each CONNECTIVITY_ACTION broadcast schedules one delayed check unless one is already
            // pending, so a burst of broadcasts leads to a single check.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetworkChecking == false) {
                    isNetworkChecking = true;
                    mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_CHECK_NETWORK_CHANGED, 500L);
                } else {
                    L.d("Network Changed Checking >>> SKIP");
                }
            }
        }
    };

    private Messenger mForeGroundServiceMessenger = null;

    /**
     * Asks the bound foreground service to put its scanning on standby while this screen is
     * visible.
     */
    private void stanbyScanningToForeGroundService() {
        L.e("stanbyScanningToForeGroundService()");
        Message msg = Message.obtain(null, ForeGroundService.HANDLER_SCANNING_STANBY);
        sendMessageToForeGroundService(msg);
    }

    // to Service //
    private void sendMessageToForeGroundService(Message msg) {
        L.e("mIsBound : " + mIsBound + ", mForeGroundServiceMessenger : " + mForeGroundServiceMessenger);

        if (mIsBound) {
            if (mForeGroundServiceMessenger != null) {
                try {
                    mForeGroundServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    L.e(e.getMessage());
                }
            } else {
                mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_STANBY_SCAN_TO_SERVICE, 100);
            }
        }
    }

    // from Service //
    private boolean mIsBound;

    /**
     * The Messenger built from the binder is the only channel to ForeGroundService. It stays null
     * until this callback runs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            L.e("onServiceConnected()");
            mForeGroundServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        }
    };

    ScreenLockReceiver screenLockReceiver;

    /**
     * Saves the auto-detect flag before starting the service. onDestroy and "isAutoDetectRunning"
     * read that flag.
     */
    private void startForegroundServiceForAutoDetect() {
        SPManager.getInstance(mContext).setIsAutoDetect(true);

        Intent startIntent = new Intent(WebViewActivity.this, ForeGroundService.class);

        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(startIntent);
    }

    /**
     * Stops the service by sending the stop action through startService. The flag is cleared
     * first, so onDestroy may then release the shared OWProxy.
     */
    private void stopForegroundServiceForAutoDetect() {
        SPManager.getInstance(mContext).setIsAutoDetect(false);

        Intent stopIntent = new Intent(WebViewActivity.this, ForeGroundService.class);

        stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        startService(stopIntent);
    }

    /**
     * On a device without a proximity sensor, the page is answered at once with isNear true, so
     * sending can go ahead without the sensor. Otherwise the listener is registered at normal
     * delay.
     */
    private void startProximitySensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (sensor == null) {
            // No Proximity Sensor
            L.e( "No Proximity Sensor Found");
            Toast.makeText(mContext, "No Proximity Sensor Found", Toast.LENGTH_SHORT).show();

            ArrayList<ParamInfo> arrParamList = new ArrayList<>();
            arrParamList.add(new ParamInfo("isNear", true));
            sendResultToWeb(new WebResultInfo("setProximityResult", true, getJsonDataForParams(arrParamList)));
        } else {
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void stopProximitySensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Reloads the stored push fields into memory and builds mPushEventInfo from the auth event
     * string when there is one. A negative type, or type 0 or 2 with empty data, counts as no
     * usable push, so the stored push is cleared.
     */
    private void checkPushData() {
        L.i("checkPushData()");

        mPushAuthEvent      = SPManager.getInstance(mContext).getPushAuthEvent();
        mPushType           = SPManager.getInstance(mContext).getPushType();
        mPushFormat         = SPManager.getInstance(mContext).getPushFormat();
        String pushData     = SPManager.getInstance(mContext).getPushData();
        mPushEventInfo      = null;

        if(mPushAuthEvent != null && !mPushAuthEvent.isEmpty()) {
            mPushEventInfo = Common.getPushEventInfo(mPushAuthEvent);
        }

        L.e("mPushType : " + mPushType + ", mPushFormat : " + mPushFormat + ", pushData : " + pushData);

        if(mPushType < 0) {
            Common.setPushData(mContext, null);
        } else if(mPushType == 0 || mPushType == 2) {
            if (pushData == null || pushData.isEmpty()) {
                Common.setPushData(mContext, null);
            }
        }
    }

    /**
     * Resets mTerminalData and fills it only when the given intent carries a "terminalData" extra.
     * The WebView load picks it up later.
     */
    private void checkTerminalData(Intent intent) {
        L.i("checkTerminalData()");
        mTerminalData = null;

        L.e("getIntent().hasExtra(\"detectData\") : " + getIntent().hasExtra("terminalData"));
        if(intent.hasExtra("terminalData")) {
            mTerminalData = intent.getStringExtra("terminalData");

            L.e("========================================================================");
            L.d("mTerminalData : " + mTerminalData);
            L.e("========================================================================");
        }
    }

    /**
     * Binds to the foreground service only when Common.foreGroundService is set. mIsBound becomes
     * true at once, before the connection arrives. If a Messenger already exists, the standby
     * message is scheduled instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        L.i("========== [[ onResume ]]");

        L.e("mForeGroundServiceMessenger : " + mForeGroundServiceMessenger);

        if(Common.foreGroundService != null) {
            if (mForeGroundServiceMessenger == null) {
                Intent intent = new Intent(WebViewActivity.this, ForeGroundService.class);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                mIsBound = true;
            } else {
                mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_STANBY_SCAN_TO_SERVICE, 100);
            }
        }

        // Registered here and unregistered in onPause, so connectivity is watched only while the
        // screen is in the foreground.
        Common.registerReceiverNetworkChanged(mContext, mNetworkChangeReceiver);

        // Creates the shared OWProxy if none exists. If that fails, an error dialog is already
        // showing, so the method returns without loading terminal data or handling a push.
        if(Common.mOWProxy == null) {
            showLoading(true);

            if(initOWireModule() == false) {
                return;
            }
        }

        // Terminal data that arrived through onNewIntent is loaded here, since onNewIntent only
        // stores it.
        if(mTerminalData != null && !mTerminalData.isEmpty()) {
            mEventHandler.sendEmptyMessage(Common.HANDLER_WEBVIEW_LOAD);

        } else {
            L.d("mTerminalData not exist");
        }

        // A pending push is handled only when no BLE permission request is in progress,
        // checkLocationSetting returns true, and a push type is set.
        if(mCheckingBlePermission == false && checkLocationSetting() && mPushType >= 0) {
            onPushProc();
        }
    }

    private DialogInterface.OnClickListener mFinishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            shutDownApp();
        }
    };

    /**
     * Builds Common.mOWProxy from the fixed generation arguments shown and the stored proximity
     * flag, then calls initialize. Any exception shows an error dialog whose button calls
     * shutDownApp, hides the progress bar and returns false.
     */
    private boolean initOWireModule() {
        boolean is_proximity = SPManager.getInstance(mContext).getIsProximity();

        L.i("initOWireModule(), isProximity : " + is_proximity);

        try {
            OWOtpGenInfo otp_gen_info = new OWOtpGenInfo(6, OWHmacAlgo.SHA1, 60L);
            Common.mOWProxy = new OWProxy(otp_gen_info, mContext, is_proximity);

            OWResultInitialize result_initialize = Common.mOWProxy.initialize();
            L.d("[OWResult] getExistkey : " + result_initialize.getExistkey() + ", getPublicKey : " + result_initialize.getPublicKey());

        } catch (Exception e) {
            e.printStackTrace();
            L.e(e.getMessage());
            Common.showErrorMsgAndFinishWithOnUiThread(mContext, e.getMessage(), mFinishListener);

            showLoading(false);
            return false;
        }

        L.i("initOWireModule() >>> return true");
        showLoading(false);
        return true;
    }

    /**
     * Only direct-message pushes (type 2) with non-empty data are delivered, through
     * HANDLER_WEBVIEW_PUSH_DIRECT_MSG. Other types are left untouched.
     */
    private void onPushProc() {
        L.d("onPushProc() >>> mPushType : " + mPushType + ", mPushFormat : " + mPushFormat);

        // direct message push
        if(mPushType == 2 &&
                mPushEventInfo.getData() != null && !mPushEventInfo.getData().isEmpty()){

            L.d("mPushType >>> INTENT_VALUE_PUSH_EVENT_TYPE_DIRECT_MSG");
            mEventHandler.sendEmptyMessage(Common.HANDLER_WEBVIEW_PUSH_DIRECT_MSG);
        }
    }

    /**
     * For intents not sent from a push, terminal data is stored if present; otherwise stored push
     * data is cleared. For push intents, the push state is reloaded. onResume, which follows, does
     * the actual load or delivery.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i("========== [[ onNewIntent ]]");

        boolean isRecevedFromGCM = intent.getBooleanExtra("RECEIVE_STATUS_FROM_GCM", false);

        if(isRecevedFromGCM == false) {
            L.d("onNewIntent INTENT_KEY_RECEIVE_STATUS_FROM_GCM is false");

            if(intent.hasExtra("terminalData")) {
                checkTerminalData(intent);
            } else {
                Common.setPushData(mContext, null);
            }
        } else {
            checkPushData();
        }
    }

    /**
     * The network receiver and any SMS receiver are unregistered whenever the activity leaves the
     * foreground. An SMS listener therefore has to be started again after returning.
     */
    @Override
    protected void onPause() {
        L.i("========== [[ onPause ]]");
        super.onPause();

        Common.unRegisterReceiverNetworkChanged(mContext);

        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Teardown order: receivers first, then BLE work matching mBleActionType, then the proxy, the
     * service binding and queued results. The WebView is destroyed last, after its cookies and
     * cache are cleared.
     */
    @Override
    protected void onDestroy() {
        L.i("========== [[ onDestroy ]]");
        super.onDestroy();

        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        if(screenLockReceiver != null) {
            unregisterReceiver(screenLockReceiver);
            screenLockReceiver = null;
        }

        if(mBleActionType == BLE_ACTION_TYPE_TAGGING || mBleActionType == BLE_ACTION_TYPE_NEARAP) {
            onBleStopTagging();
        } else if(mBleActionType == BLE_ACTION_TYPE_SEND) {
            onBleStopSendBle();
        }

        mBleActionType = BLE_ACTION_TYPE_NONE;

        // The shared proxy is released only when auto-detect is off. While auto-detect runs, it
        // stays in Common.
        if(SPManager.getInstance(mContext).getIsAutoDetect() == false && Common.mOWProxy != null) {
            Common.mOWProxy = null;
        }

        // Unbinds only when bound and the Messenger is connected. A bind still waiting for its
        // connection is not undone here.
        if(Common.foreGroundService != null && mIsBound == true && mForeGroundServiceMessenger != null) {
            unbindService(mConnection);
            mIsBound = false;
        }

        // Drops results still waiting for page load, so none is delivered to the WebView that is
        // about to be destroyed.
        mEventHandler.removeMessages(Common.HANDLER_WEBVIEW_SEND_RESULT);
        Common.webViewActivity = null;

        clearPushStatus();
        clearCookiesAndCache();
        clearWebview();

        shutdown = true;
    }

    /**
     * On a sub-page with history, back navigates inside the WebView but is ignored while a page
     * loads. On the main page, or with no history, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        L.i("========== [[ onBackPressed ]]");

        if (wvMainWebview.canGoBack() == true && mIsMainPage == false) {
            if(mIsPageLoading == false) {
                wvMainWebview.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets push type, format and event in memory and clears the stored push data, so the same
     * push is not handled twice.
     */
    private void clearPushStatus() {
        L.i("========== [[ clearPushStatus ]]");

        mPushType   = -1;
        mPushFormat = -1;
        mPushEventInfo = null;
        Common.setPushData(mContext, null);
    }

    /**
     * Sets up views and the WebView before deciding on the first load. With terminal data pending,
     * the load is left to onResume so the URL can carry it.
     */
    private void onInit() {
        L.i("========== [[ onInit ]]");

        onWidget();
        onWebViewSet();

        onClickListenerRegister();
        onValueSet();

        L.d("Common.USED_OTP_SERVER : false, Common.mLibOtp : " + Common.mLibOtp);

        if(mTerminalData != null && !mTerminalData.isEmpty()) {
            L.d("mTerminalData exist ");

        } else {
            mEventHandler.sendEmptyMessage(Common.HANDLER_WEBVIEW_LOAD);
        }
    }

    private void onWidget(){
        progressBar       = (ProgressBar) findViewById(R.id.progressBarWebview);
        wvMainWebview     = (WebView) findViewById(R.id.wvMainWebview);
    }

    private void onClickListenerRegister(){

    }

    private void onValueSet(){

    }

    /**
     * Attaches the tap-counting listener only on the info page; every other page removes it.
     */
    private void onLogTouchListenerRegister(boolean bRegister){
        if (bRegister == true) {
            wvMainWebview.setOnTouchListener(mOnTouchListener);
        } else {
            wvMainWebview.setOnTouchListener(null);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.wvMainWebview) {
                L.i("[onClick], wvMainWebview");
            }
        }
    };

    /**
     * Returns false so the WebView still gets every touch; the listener only counts finger lifts.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {       //2초 안에 6번 터치하면 로그보기 화면으로 진입한다.
                checkInfoOnClickEvent();
            }
            return false;
        }
    };

    /**
     * The window starts at the first tap and counts taps. For example, taps at 0, 300, 600, 900,
     * 1200 and 1500 ms reach 6 within 2000 ms and open the log screen. A tap at 2100 ms resets the
     * count without starting a new window, so the next tap starts one.
     */
    private void checkInfoOnClickEvent() {
        if (clickedInfoCnt <= 0) {
            clickedStartedTime = System.currentTimeMillis();
        }

        clickedInfoCnt++;

        long checkClickedTerm = System.currentTimeMillis() - clickedStartedTime;

        if (checkClickedTerm > CLIECKED_COMPLETE_TERM) {
            L.d("CLIECKED_COMPLETE_TERM OVER");
            clickedInfoCnt = 0;

        } else if (clickedInfoCnt >= CLIECKED_COMPLETE_CNT) {
            clickedInfoCnt = 0;

            // The log screen opens only with external storage write permission; otherwise the
            // gesture is used up and nothing opens.
            if (Common.checkExternalStorageWritePermission(mContext)) {
                Intent intent = new Intent(mContext, LogActivity.class);
                startActivity(intent);
            } else {
                L.e("Permission Denied!!!");
            }
        }
    }

    private void showLoading(final boolean bShow){
        // Library and OkHttp callbacks call this from their own threads; views change on the main
        // thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bShow) {
                    progressBar.setVisibility(View.VISIBLE);

                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Removes all WebView cookies without waiting for completion, since the callback is null.
     */
    private void clearCookiesAndCache() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Must run last in onDestroy, because the WebView cannot be used after destroy.
     */
    private void clearWebview() {
        wvMainWebview.clearHistory();
        wvMainWebview.clearCache(true);
        wvMainWebview.destroy();
    }

    /**
     * Enables JavaScript, registers AndroidBridge under Common.ANDROID_BRIDGE_NAME and sets both
     * clients. LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
     * network only on a cache miss.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void onWebViewSet() {
        WebChromeClient mMainWebChromeClient = new mMainWebChromeClient();
        wvMainWebview.getSettings().setJavaScriptEnabled(true);

        wvMainWebview.addJavascriptInterface(new AndroidBridge(), Common.ANDROID_BRIDGE_NAME);

        wvMainWebview.setWebViewClient(new mMainWebviewClient());
        wvMainWebview.setWebChromeClient(mMainWebChromeClient);

        wvMainWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wvMainWebview.getSettings().setDatabaseEnabled(true);
        wvMainWebview.getSettings().setDomStorageEnabled(true);

        wvMainWebview.getSettings().setGeolocationEnabled(true);
    }

    /**
     * Serves both page URLs and "javascript:" result URLs. When offline it returns without
     * loading, so a result sent while offline does not reach the page. Page loads show the
     * progress bar and arm the connection-cancel timeout.
     */
    private void onLoadWebview(String strAddress, boolean bLoadingView) {
        L.d("onLoadWebview()");

        if (Common.isConnectedNetwork(mContext) == false) {
            L.e("onLoadWebview >>>>> Network disabled");
            return;
        }

        if (bLoadingView == true) {
            showLoading(true);
            mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_CONNECTION_CANCEL, Common.WEBVIEW_CONNNECT_TIMEOUT);
        }

        L.d("onLoadWebview() >>> url : " + strAddress);

        wvMainWebview.loadUrl(strAddress);
    }

    /**
     * Same checks as onLoadWebview, but POSTs postData as bytes in the platform default charset.
     */
    private void onLoadWebviewToPost(String url, String postData, boolean bLoadingView) {
        L.d("onLoadWebviewToPost()");

        if (Common.isConnectedNetwork(mContext) == false) {
            L.e("onLoadWebviewToPost >>>>> Network disabled");
            return;
        }

        if (bLoadingView == true) {
            showLoading(true);
            mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_CONNECTION_CANCEL, Common.WEBVIEW_CONNNECT_TIMEOUT);
        }

        wvMainWebview.postUrl(url, postData.getBytes());
    }

    private void setUrlNameAndSetLogListener(String url) {
        if (url != null) {
            String urlSplit[] 		= url.split("/");
            int j 					= urlSplit.length;

            if (j > 0) {
                mUrlName 			= urlSplit[urlSplit.length - 1];

                if (mUrlName.equalsIgnoreCase("shopAppInfo.do") == true) {
                    onLogTouchListenerRegister(true);
                } else {
                    onLogTouchListenerRegister(false);
                }
            }
        }
    }

    /**
     * Decides which navigations stay in the WebView, maps load errors to messages and keeps
     * mIsPageLoading in step with page loads.
     */
    private class mMainWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i("shouldOverrideUrlLoading()");

            setUrlNameAndSetLogListener(url);

            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Only the app's own pages load here, where the bridge is; others go to a browser.
                if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(Common.mUrlShopCareAp).getHost())) {
                    L.d("outside page >>> browser");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                L.d("http: or https: >>> return false");
                return false;
            }

            // Phone links open the dialer with the number filled in. Mail links open a share
            // intent with fixed extras. Every other scheme returns true and is not loaded.
            if (url.startsWith("tel:")) {
                L.d("tel >>>");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                L.d("mailto >>>");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "email address" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT, "Enter your Question, Enquiry or Feedback below:\n\n");
                startActivity(intent);
                return true;
            }

            return true;
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Picks a string resource for the error code, with unknown codes using the generic
            // message. The message is only logged and never shown to the user.
            L.e("[onReceivedError] errorCode : " + errorCode + ", description : " + description);

            String message = getResources().getString(R.string.webview_error_unkown);

            switch (errorCode) {
                case ERROR_AUTHENTICATION:                      		// server or proxy hash the auth request
                    message = getResources().getString(R.string.webview_error_authentication);
                    break;

                case ERROR_BAD_URL:                             		// malformed URL (잘못된 URL)
                    message = getResources().getString(R.string.webview_error_bad_url);
                    break;

                case ERROR_CONNECT:                             		// failed to connect to the server (서버에 접속 실패)
                    message = getResources().getString(R.string.webview_error_connect);
                    break;

                case ERROR_FAILED_SSL_HANDSHAKE:                		// failed to perform SSL handshake
                    message = getResources().getString(R.string.webview_error_failed_ssl_handshake);
                    break;

                case ERROR_FILE:                                		// generic file error
                    message = getResources().getString(R.string.webview_error_file);
                    break;

                case ERROR_FILE_NOT_FOUND:                      		// file not found
                    message = getResources().getString(R.string.webview_error_file_not_found);
                    break;

                case ERROR_HOST_LOOKUP:                         		// server or proxy hostname lookup failed (서버의 Host를 찾을 수 없음)
                    message = getResources().getString(R.string.webview_error_host_lookup);
                    break;

                case ERROR_IO:                                  		// failed to read or write to the server
                    message = getResources().getString(R.string.webview_error_io);
                    break;

                case ERROR_PROXY_AUTHENTICATION:                		// failed to authenticate with proxy
                    message = getResources().getString(R.string.webview_error_proxy_auttentication);
                    break;
                case ERROR_REDIRECT_LOOP:                               // too many redirects (같은 사이트만 과도하게 재방문 하는 행위를 막기위해 과도하게 재방문 할 경우 에러가 발생)
                    message = getResources().getString(R.string.webview_error_redirect_loop);
                    break;
                case ERROR_TIMEOUT:                             		// connection timed out
                    message = getResources().getString(R.string.webview_error_timeout);
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    message = getResources().getString(R.string.webview_error_too_many_requests); // too many requests on page
                    break;
                case ERROR_UNKNOWN:                             		// generic error
                    message = getResources().getString(R.string.webview_error_unkown);
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:             		// unsupported auth scheme
                    message = getResources().getString(R.string.webview_error_unsupported_auth_scheme);
                    break;
                case ERROR_UNSUPPORTED_SCHEME:                  		// unsupported URI scheme
                    message = getResources().getString(R.string.webview_error_unsupported_scheme);
                    break;
                default: message = getResources().getString(R.string.webview_error_unkown);
                    break;
            }

            L.e("[onReceivedError], message : " + message);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Set on each page start; it holds back queued results until onPageFinished.
            mIsPageLoading = true;
            L.d("[WebViewClient] onPageStarted(), mIsPageLoading : " + mIsPageLoading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mIsPageLoading = false;
            L.d("[WebViewClient] onPageFinished(), mIsPageLoading : " + mIsPageLoading);
        }
    }

    /**
     * Grants geolocation requests, shows page alerts and confirms as native dialogs, and routes
     * file input to the camera or gallery.
     */
    public class mMainWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            L.i("onGeolocationPermissionsShowPrompt()");

            // Allows the origin without retaining the grant, since the third argument is false, so
            // the WebView asks again on later requests.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onProgressChanged(final WebView view, final int nNewProgress) {
            L.d("onProgressChanged, progress : " + nNewProgress);

            // Full progress hides the progress bar and cancels the pending connection timeout. A
            // load that never reaches 100 lets the timeout finish the activity.
            if (nNewProgress == 100) {
                showLoading(false);
                mEventHandler.removeMessages(Common.HANDLER_WEBVIEW_CONNECTION_CANCEL);
            }
        }

        /**
         * Returning true tells the WebView the alert is handled. The page stays blocked until OK
         * calls confirm, and the dialog cannot be dismissed without a button.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getText(R.string.notice))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        };

        /**
         * OK maps to confirm and Cancel to cancel. The dialog cannot be dismissed otherwise, so
         * the JavaScript confirm always receives exactly one answer.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle(getText(R.string.notice))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        };

        /**
         * Any earlier callback still pending is answered with null first, so it is not left
         * waiting. The new one is kept until onActivityResult, and the capture flag chooses
         * camera-only or a chooser.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            L.e("onShowFileChooser()");

            if(filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }

            filePathCallbackLollipop = filePathCallback;

            boolean isCapture = fileChooserParams.isCaptureEnabled();
            runCamera(isCapture);

            return true;
        }
    }

    /**
     * The camera writes to a fixed "sample.png" in the app's files directory, shared through the
     * "<package>.fileprovider" authority, so each capture replaces the last. Without capture, a
     * gallery pick chooser is shown with the camera offered as an extra choice.
     */
    private void runCamera(boolean fromCapture){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(getFilesDir(), "sample.png");
        cameraImageUri = FileProvider.getUriForFile(
                WebViewActivity.this,
                getApplicationContext().getPackageName() + ".fileprovider",
                file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        if(!fromCapture){
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
            i.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooserIntent = Intent.createChooser(i, "사진 가져올 방법을 선택하세요.");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { cameraIntent });

            startActivityForResult(chooserIntent,FILECHOOSER_LOLLIPOP_REQ_CODE);
        } else {
            startActivityForResult(cameraIntent,FILECHOOSER_LOLLIPOP_REQ_CODE);
        }
    }

    /**
     * Reads "key", pads or cuts it to 16 bytes and passes it to AESCrypt.generateRsa. result[0]
     * goes out as privateKey and result[1] as publicKey. When the JSON has no "key", nothing is
     * sent back.
     */
    private void genKeyPairForAsyncKey(String data) {
        JSONObject jsonData = null;
        String key = null;

        try {
            jsonData = new JSONObject(data);
            key = jsonData.getString("key");

            String result[] = AESCrypt.generateRsa(makeLength16(key));
            sendResultToWeb(new WebResultInfo("setAsyncKey", true, getJsonForRSA(result[0], result[1])));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the UTF-8 bytes and fixes the length at 16. Arrays.copyOf cuts longer keys and pads
     * shorter ones with zero bytes, which the loop replaces with ASCII '0'. For example, "abc"
     * becomes "abc" followed by thirteen '0' characters.
     */
    private byte[] makeLength16(String key) {
        byte[] asciiBytes = key.getBytes(StandardCharsets.UTF_8);
        int sourceLength = asciiBytes.length;
        byte[] finalByte = Arrays.copyOf(asciiBytes, 16);

        if(sourceLength < 16) {
            int plusCount = 16 - sourceLength;

            for(int i=0; i<plusCount;i++) {
                finalByte[sourceLength + i] = '0';
            }
        }

        return finalByte;
    }

    private SMSReceiver smsReceiver;

    /**
     * The receiver is registered for SMS_RETRIEVED_ACTION before the retriever starts, so an early
     * message is not missed. Success and failure of the start task are ignored, and any exception
     * is only printed.
     */
    private void startSMSListener() {
        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // API successfully started
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Fail to start API
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOTPReceived(String message) {
        if (ConfirmCodeRegex.isMyConfirmCode(message)) {

            String strResp = ConfirmCodeRegex.getConfirmCode(message);
            ArrayList<ParamInfo> paramList = new ArrayList<>();
            paramList.add(new ParamInfo("msg", strResp));
            sendResultToWeb(new WebResultInfo("setSMSMessage", true, getJsonDataForParams(paramList)));
        }

        if(smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onOTPTimeOut() {
        Common.showToast(this, "OTP Time out");
    }

    @Override
    public void onOTPReceivedError(String message) {
        Common.showToast(this, message);
    }

    /**
     * Reads a comma-separated "otpIdList", turns it into a request body and asks the proxy for
     * those terminals. The callback answers setOtpIdInfo with the returned extra parsed as JSON,
     * or with code 100007.5 on failure; a parse or call error answers 100007.6.
     */
    private void searchOtpIdInfoList(String strList){
        L.i("searchOtpIdInfoList(), info : " + strList);

        JSONObject jsonData 		= null;
        String strList_result 		= null;

        try {
            jsonData 				= new JSONObject(strList);
            strList_result 			= jsonData.getString("otpIdList");
            L.d("otpIdList : " + strList_result);

            String list[] 			= strList_result.split(",");

            L.d("list.length : " + list.length);

            String req = getRequestDataFromTermianalList(list);

            L.d("req : " + req);

            String selectTerminalURL = Common.urlSearchTerminalList;

            Common.mOWProxy.searchTerminalList(selectTerminalURL,
                    req,
                    (terminal) -> {
                        L.d("result >>> " + terminal.toString());

                        showLoading(false);

                        if(terminal.getResult() == true) {
                            L.d("result.getList() : " + terminal.toString());

                            String strResultData = terminal.getExtra();
                            JSONObject resJsonObj = getJsonFromString(strResultData);

                            L.d("resJsonObj.toString() : " + resJsonObj.toString());
                            sendResultToWeb(new WebResultInfo("setOtpIdInfo", true, resJsonObj));

                        } else {
                            L.e("searchOtpIdInfoList() >>> result false");
                            sendResultToWeb(new WebResultInfo("setOtpIdInfo", false, "100007.5"));
                        }

                        return Unit.INSTANCE;
                    });

        } catch (Exception e) {
            e.printStackTrace();
            L.e("searchOtpIdInfoList() Exception : " + e.getMessage());
            sendResultToWeb(new WebResultInfo("setOtpIdInfo", false, "100007.6"));
        }
    }

    /**
     * Returns null instead of throwing when the string is not a JSON object.
     */
    private JSONObject getJsonFromString(String str){
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            L.e(e.getMessage());
        }

        return jsonObj;
    }

    /**
     * For ids "a,b" this produces
     * {"list":[{"serviceName":"oterminal-2","id":"a"},{"serviceName":"oterminal-2","id":"b"}]}.
     * Every entry uses the same fixed service name.
     */
    private String getRequestDataFromTermianalList(String[] strOtpIdList) {
        JSONObject root = new JSONObject();

        try {
            JSONArray jarry = new JSONArray();

            for(int i=0; i<strOtpIdList.length; i++) {
                JSONObject jobj = new JSONObject();

                jobj.put("serviceName","oterminal-2");
                jobj.put("id",strOtpIdList[i]);

                jarry.put(jobj);
            }

            root.put("list",jarry);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Opens the given "url" with ACTION_VIEW outside the WebView. A missing or unparsable url
     * opens nothing and sends no answer.
     */
    private void showBrowser(String info) {
        L.i("showBrowser(), info : " + info);

        JSONObject jsonData = null;
        String url = null;

        try {
            jsonData = new JSONObject(info);
            url = jsonData.getString("url");
            L.d("url : " + url);

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("showBrowser() Exception : " + e.getMessage());
        }

        if(url != null && !url.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * actionType 1, which is the default, plays beep_1 and 2 plays beep_2; any other value plays
     * nothing. Each call creates a new MediaPlayer.
     */
    private void onSound(String info) {
        L.d("onSound() >>> info : " + info);

        JSONObject jsonData 		= null;
        int 	   nActionType;
        MediaPlayer mp 				= null;

        try {
            jsonData            = new JSONObject(info);
            nActionType      	= jsonData.optInt("actionType", 1);

            if (nActionType == 1) {
                mp = MediaPlayer.create(WebViewActivity.this, R.raw.beep_1);
            } else if (nActionType == 2) {
                mp = MediaPlayer.create(WebViewActivity.this, R.raw.beep_2);
            }

            if (mp != null) {
                mp.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("onSound() Exception : " + e.getMessage());
            Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.err_parsing_error) + " (100003.4)");
        }
    }

    /**
     * Returns "" when the JSON has no "type" and null when the string is not JSON. executeMobile
     * rejects both with a toast.
     */
    private String getWebviewExcuteType(String data) {
        JSONObject jsonData = null;
        String type = null;

        try {
            jsonData = new JSONObject(data);
            type = jsonData.optString("type", "");

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getWebviewExcuteType() Exception : " + e.getMessage());
            type = null;
        }

        return type;
    }

    /**
     * Every result goes through the handler, so it is delivered on the main thread in posting
     * order and waits for any page load to finish.
     */
    private void sendResultToWeb(WebResultInfo info) {
        Message msg = mEventHandler.obtainMessage(Common.HANDLER_WEBVIEW_SEND_RESULT, info);
        mEventHandler.sendMessage(msg);
    }

    private void sendResultToWebDeleayd(WebResultInfo info, int delayMilliSecond) {
        Message msg = mEventHandler.obtainMessage(Common.HANDLER_WEBVIEW_SEND_RESULT, info);
        mEventHandler.sendMessageDelayed(msg, delayMilliSecond);
    }

    /**
     * "isMain" defaults to true. The status bar colour defaults to colorPrimaryDark written as "#"
     * plus 8 hex ARGB digits, for example 0xFF303F9F gives "#ff303f9f". A colour that
     * Color.parseColor cannot read throws IllegalArgumentException, which is caught with the parse
     * error.
     */
    private void setPage(String data) {
        L.i("setPage(), info : " + data);
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(data);

            mIsMainPage = jsonData.optBoolean("isMain", true);

            String colorScheme = jsonData.optString("statusbarColor", "#"+Integer.toHexString(ContextCompat.getColor(mContext, R.color.colorPrimaryDark)));
            boolean isStatusbarTextDark = jsonData.optBoolean("isStatusbarTextDark", false);
            setStatusBarColor(colorScheme, isStatusbarTextDark);

        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            L.e("setIsMainPage() Exception : " + e.getMessage());
            Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.err_parsing_error) + " (100003.5)");
        }
    }

    /**
     * The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so the window
     * paints the status bar colour. The light status bar flag requests dark icons; otherwise the
     * flags are reset to visible.
     */
    private void setStatusBarColor(String color, boolean isDarkText) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(color));

        if(isDarkText) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Stores the page-supplied "userId" straight away, even when it is empty.
     */
    private void saveUserId(String data) {
        L.i("saveUserId(), info : " + data);
        JSONObject jsonData = null;
        String userId = null;

        try {
            jsonData = new JSONObject(data);
            userId = jsonData.optString("userId", "");

            SPManager.getInstance(this).setUserId(userId);

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("saveUserId() Exception : " + e.getMessage());
            Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.err_parsing_error) + " (100003.6)");
        }
    }

    /**
     * Captures "userId" and "mobile" into fields for registration and returns true only when both
     * are non-empty. The fields are overwritten even when the result is false.
     */
    private boolean getUserInfo(String info) {
        boolean bRes = false;

        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(info);
            mUserId = jsonData.optString("userId", "");
            mMobile = jsonData.optString("mobile", "");

            if (mUserId == null || mUserId.isEmpty() || mMobile == null || mMobile.isEmpty()) {
                bRes = false;
            } else {
                bRes = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getUserInfo() Exception : " + e.getMessage());
        }

        return bRes;
    }

    /**
     * Returns false only for invalid JSON. Missing fields fall back to -60 and an empty otp id,
     * which means tagging any terminal.
     */
    private boolean getTaggingInfo(String info) {
        boolean bRes = false;
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(info);
            mTaggingRssi = jsonData.optInt("taggingRssi", -60);
            mOtpId       = jsonData.optString("otpId", "");

            L.d("mTaggingRssi : " + mTaggingRssi + ", mOtpId : " + mOtpId);

            bRes = true;

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getTaggingInfo() Exception : " + e.getMessage());
        }

        return bRes;
    }

    /**
     * Same parsing as getTaggingInfo. The two differ only in which BLE action the caller starts
     * afterwards.
     */
    private boolean getNearAPInfo(String info) {
        boolean bRes = false;
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(info);
            mTaggingRssi = jsonData.optInt("taggingRssi", -60);
            mOtpId       = jsonData.optString("otpId", "");

            L.d("mTaggingRssi : " + mTaggingRssi + ", mOtpId : " + mOtpId);

            bRes = true;

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getNearAPInfo() Exception : " + e.getMessage());
        }

        return bRes;
    }

    /**
     * "proximityType" defaults to 1. Invalid JSON leaves the previous type in place and the sensor
     * untouched.
     */
    private void checkSendBleProximityType(String info) {
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(info);

            mSendBleProximityType = jsonData.optInt("proximityType", 1);

            checkProximityFlagAndStart();

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("checkSendBleProximityType() Exception : " + e.getMessage());
        }
    }

    /**
     * Starts the sensor only when proximity is enabled in storage and the type is not 1. Otherwise
     * it stores near as true, so "isProximity" queries report near and sending is not held back.
     */
    private void checkProximityFlagAndStart() {
        boolean isProximity = SPManager.getInstance(mContext).getIsProximity();
        L.d("isProximity : " + isProximity + ", mSendBleProximityType : " + mSendBleProximityType);

        if(isProximity == true && mSendBleProximityType != 1) {
            startProximitySensor();
        } else {
            SPManager.getInstance(mContext).setIsProximityNear(true);
        }
    }

    /**
     * On success with notifications enabled, an empty or different stored push id triggers
     * setPushId, and mSetPushIdResult finishes the registration. Otherwise registration completes
     * after 100 ms. Failures answer registerOtpResult with the server error code or a local code.
     */
    private OtpResult mRegisterOtpResult = new OtpResult() {
        @Override
        public void onReceiveResult(String result) {
            L.e("=======[mLibOtp]======mRegisterOtpResult");
            JSONObject jsonObj = null;

            if(result != null) {
                try {
                    jsonObj = new JSONObject(result);
                    Boolean resultBoolean = jsonObj.getBoolean("result");

                    if(resultBoolean == true) {
                        if(Common.availableNotificationSetting(mContext) == true) {
                            String savedPushId = SPManager.getInstance(mContext).getRegistrationId();

                            // Compares the current Common.pushID with the id saved in preferences;
                            // either an empty saved id or a mismatch leads to a re-registration.
                            if (savedPushId.isEmpty() || !Common.pushID.equals(savedPushId)) {
                                L.e("~~~~~~~~~~~~~~~~>>> Different PushId");
                                L.d("savedPushId : " + savedPushId);
                                L.d("Common.pushID : " + Common.pushID);

                                Common.mLibOtp.setPushId(mContext, Common.pushID, savedPushId, mSetPushIdResult);
                                return;
                            }
                        }

                        mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_REGISTER_COMPLETE, 100);

                    } else {
                        L.e("mRegisterOtpResult >>> msg : " + jsonObj.optString("errorMsg"));
                        sendResultToWeb(new WebResultInfo("registerOtpResult", false, jsonObj.optString("errorCode", "")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorInfo errInfo = Common.getExceptionErrorInfo("100003.8", getString(R.string.err_action), e.getMessage());
                    L.e("mRegisterOtpResult Exception : " + errInfo.getErrMsg());
                    sendResultToWeb(new WebResultInfo("registerOtpResult", false, errInfo.getErrCode()));
                }
            } else {
                L.e("mRegisterOtpResult result null");
                sendResultToWeb(new WebResultInfo("registerOtpResult", false, "100004.1"));
            }
        }
    };

    /**
     * Final step of registration after a push id update. Success sends the same completion message
     * as a direct registration, and every failure answers registerOtpResult.
     */
    private OtpResult mSetPushIdResult = new OtpResult() {
        @Override
        public void onReceiveResult(String result) {
            L.e("=======[mLibOtp]======mSetPushIdResult");
            JSONObject jsonObj = null;

            if(result != null) {
                try {
                    jsonObj = new JSONObject(result);
                    Boolean resultBoolean = jsonObj.getBoolean("result");

                    if(resultBoolean == true) {
                        mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_REGISTER_COMPLETE, 100);

                    } else {
                        String msg = jsonObj.optString("errorMsg");
                        L.e("mSetPushIdResult result is false >>> Error : " + msg);

                        msg = jsonObj.optString("errorMsg");

                        sendResultToWeb(new WebResultInfo("registerOtpResult", false, jsonObj.optString("errorCode", "")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorInfo errInfo = Common.getExceptionErrorInfo("100003.9", getString(R.string.err_action), e.getMessage());
                    L.e("mSetPushIdResult Exception : " + errInfo.getErrMsg());
                    sendResultToWeb(new WebResultInfo("registerOtpResult", false, errInfo.getErrCode()));
                }
            } else {
                L.e("mSetPushIdResult result null");
                sendResultToWeb(new WebResultInfo("registerOtpResult", false, "100005.2"));
            }
        }
    };

    /**
     * Hides the progress bar first, then expects "data" with "otp", "startTime" and "timeLength".
     * A missing field throws and is reported as 100003.10.
     */
    private OtpResult mOtpInfoResult = new OtpResult() {
        @Override
        public void onReceiveResult(String result) {
            L.e("=======[mLibOtp]======mOtpInfoResult");

            showLoading(false);

            JSONObject jsonObj = null;

            if(result != null) {
                try {
                    jsonObj = new JSONObject(result);
                    Boolean resultBoolean = jsonObj.getBoolean("result");

                    if(resultBoolean == true) {
                        JSONObject jsonObjData = jsonObj.getJSONObject("data");

                        mOtpInfo = new OtpInfo(
                                jsonObjData.getString("otp"),
                                jsonObjData.getInt("startTime"),
                                jsonObjData.getInt("timeLength")
                        );
                        mEventHandler.sendEmptyMessage(Common.HANDLER_WEBVIEW_SEND_OTP_INFO);

                    } else {
                        L.e("mOtpInfoResult >>> msg : " + jsonObj.optString("errorMsg"));
                        sendResultToWeb(new WebResultInfo("setOtpInfo", false, jsonObj.optString("errorCode", "")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorInfo errInfo = Common.getExceptionErrorInfo("100003.10", getString(R.string.err_action), e.getMessage());
                    L.e("mOtpInfoResult Exception : " + errInfo.getErrMsg());
                    sendResultToWeb(new WebResultInfo("setOtpInfo", false, errInfo.getErrCode()));
                }
            } else {
                L.e("mOtpInfoResult result null");
                sendResultToWeb(new WebResultInfo("setOtpInfo", false, "100006.3"));
            }
        }
    };

    /**
     * The registration payload comes from getRegisterData. Only InvalidParameterException is
     * caught here, and it is reported both as a toast and to the page.
     */
    private void registerOtp() {
        try {
            Common.mLibOtp.registerUser(mContext, getRegisterData(), mRegisterOtpResult);
        } catch(java.security.InvalidParameterException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.2", getString(R.string.err_action), e.getMessage());
            L.e("registerOtp >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("registerOtpResult", false, errInfo.getErrCode()));
        }
    }

    /**
     * Requests a user OTP; the result arrives later through mOtpInfoResult.
     */
    private void requestUserOtp() {
        try {
            Common.mLibOtp.requestOtp(mContext, OTP.OtpType.UserOtp, mOtpInfoResult);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.3", getString(R.string.err_action), e.getMessage());
            L.e("requestUserOtp >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setOtpInfo", false, errInfo.getErrCode()));
        }
    }

    /**
     * Server addresses and ports come from Common, the phone number from the last getUserInfo
     * call, and the two passwords from the constant fields.
     */
    private String getRegisterData() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("otpMobileAddr", Common.serverAddrOtpmobile);
            jsonObj.put("otpMobilePort", Common.serverPortOtpmobile);
            jsonObj.put("provisionAddr", Common.serverAddrProvisioning);
            jsonObj.put("provisionPort", Common.serverPortProvisioning);
            jsonObj.put("phoneNo", mMobile);
            jsonObj.put("tempPw", mTempPassword);
            jsonObj.put("userPw", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getRegisterData() Exception : " + e.getMessage());
        }

        return jsonObj.toString();
    }

    /**
     * All four fields are required. An empty service name, otp id or key, or a missing or negative
     * expireDt (which defaults to -1), answers 100005.4 without touching the terminal.
     */
    private void registerTerminal(String info) {
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject(info);

            String      serviceName = jsonData.optString("serviceName", "");
            String      otpId       = jsonData.optString("otpId", "");
            String      otpKey      = jsonData.optString("otpKey", "");
            int         expireDt    = jsonData.optInt("expireDt", -1);

            L.d("registerBeaconInfo() >>>>> otpId : " + otpId
                    + ", serviceName : " + serviceName + ", expireDt : " + expireDt);

            if (serviceName == null || serviceName.isEmpty() || otpId == null || otpId.isEmpty() ||
                    otpKey == null || otpKey.isEmpty() || expireDt < 0) {

                sendResultToWeb(new WebResultInfo("registerTerminalResult", false, "100005.4"));

            } else {
                onBleRegisterTerminal(serviceName, otpId, otpKey, expireDt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100003.7", getString(R.string.err_action), e.getMessage());
            L.e("registerBeaconInfo() Exception : " + errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("registerTerminalResult", false, errInfo.getErrCode()));
        }
    }

    /**
     * Picks each value's JSON type: a non-null string wins, then a non-negative int, otherwise the
     * boolean. A negative int such as -1 is therefore written as the boolean value, not as a
     * number.
     */
    private JSONObject getJsonDataForParams(ArrayList<ParamInfo> list) {
        JSONObject jsonData = new JSONObject();
        String strValue = null;
        boolean bValue = false;
        int nValue = -1;

        try {
            for(int i=0;i<list.size();i++) {
                strValue = list.get(i).getStrValue();
                bValue = list.get(i).isbValue();
                nValue = list.get(i).getnValue();

                if(strValue != null) {
                    jsonData.put(list.get(i).getKey(), strValue);

                } else if(nValue >= 0) {
                    jsonData.put(list.get(i).getKey(), nValue);

                } else {
                    jsonData.put(list.get(i).getKey(), bValue);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.5", getString(R.string.err_parsing_error), e.getMessage());
            L.e("getJsonDataForParams Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        return jsonData;
    }

    /**
     * Always writes "cnt". The "list" array of otpId and otp pairs is added only when cnt is above
     * zero, so an empty scan yields {"cnt":0}.
     */
    private JSONObject getJsonForTerminalList(ArrayList<SignalInfo> list) {
        JSONObject jsonData = new JSONObject();
        String otpId = null;
        String otp = null;
        int cnt = list.size();

        try {
            jsonData.put("cnt", cnt);

            if(cnt > 0) {
                JSONArray jarry = new JSONArray();

                for(int i=0; i<cnt; i++) {
                    otpId = list.get(i).getOtpId();
                    otp = list.get(i).getOtp();

                    JSONObject jobj = new JSONObject();
                    jobj.put("otpId",otpId);
                    jobj.put("otp",otp);

                    jarry.put(jobj);
                }

                jsonData.put("list",jarry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.6", getString(R.string.err_parsing_error), e.getMessage());
            L.e("getJsonForTerminalList() Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        L.d("getJsonForTerminalList() >>> " + jsonData.toString());

        return jsonData;
    }

    /**
     * Wraps the OTP string as {"userOtp": ...}.
     */
    private JSONObject getJsonForOtpInfo(String strOtp) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("userOtp", strOtp);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.7", getString(R.string.err_parsing_error), e.getMessage());
            L.e("getJsonForOtpInfo() Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        L.d("getJsonForOtpInfo() >>> " + jsonData.toString());

        return jsonData;
    }

    /**
     * Pairs the tagged terminal's otp id and otp for setTagging and setNearTerminal answers.
     */
    private JSONObject getJsonForTagging(String otpId, String otp){
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("otpId", otpId);
            jsonData.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.8", getString(R.string.err_parsing_error), e.getMessage());
            L.e("getJsonForTagging() Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        L.d("getJsonForTagging() >>> " + jsonData.toString());

        return jsonData;
    }

    /**
     * Holds both RSA keys for the setAsyncKey answer; only the public key is logged.
     */
    private JSONObject getJsonForRSA(String privateKey, String publicKey){
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("privateKey", privateKey);
            jsonData.put("publicKey", publicKey);
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getJsonForRSA() Exception : " + e.getMessage());
            Common.showToastWithOnUiThreadToLong(mContext, e.getMessage());
        }

        L.d("getJsonForRSA() >>> publicKey : " + publicKey);

        return jsonData;
    }

    /**
     * Loads the result as a javascript: URL without the progress bar, so it neither shows loading
     * nor arms the connection timeout.
     */
    private void onLoadWebViewToResult(String type, boolean bValue, String code, JSONObject jsonData) {
        String uploadData = makeUploadDataAndUrl(type, bValue, code, jsonData);
        L.d("[web_interface] onLoadWebViewToResult(), >>> url : " + uploadData);

        onLoadWebview(uploadData, false);
    }

    /**
     * Type-only form of the executeWeb call. After escaping, a value such as {"t":"it's"} is
     * embedded as {"t":"it\'s"} inside the single-quoted argument.
     */
    private String makeUploadDataAndUrl(String type) {
        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.9", getString(R.string.err_parsing_error), e.getMessage());
            L.e("makeUploadDataAndUrl() Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        // backslashes and single quotes would be read by the JS string literal
        return "javascript:executeWeb('" + resultObj.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    /**
     * Builds {"type","result","code","data"}. JSONObject.put with a null value removes the key, so
     * a null code or null data leaves that key out.
     */
    private String makeUploadDataAndUrl(String type, boolean bValue, String code, JSONObject jsonData) {
        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("type", type);
            resultObj.put("result", bValue);
            resultObj.put("code", code);
            resultObj.put("data", jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100005.10", getString(R.string.err_parsing_error), e.getMessage());
            L.e("makeUploadDataAndUrl() Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }

        // backslashes and single quotes would be read by the JS string literal
        return "javascript:executeWeb('" + resultObj.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    /**
     * Modal notice whose only button finishes the activity.
     */
    private void displayErrorMsgAndFinish(String message) {
        L.e("[displayErrorMsgAndFinish] message : " + message);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.notice))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Modal notice: "exit" finishes the activity, and "OK" goes one page back in the WebView
     * through the handler.
     */
    private void displayErrorMsgAndPrevOrFinish(String message) {
        L.e("[displayErrorMsgAndPrevOrFinish] message : " + message);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.notice))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEventHandler.sendEmptyMessage(Common.HANDLER_WEBVIEW_SEND_BACK_PRESS);
                    }
                })
                .show();
    }

    /**
     * Creates a new PermissionHelper on each call and marks a check as running. When permissions
     * are already granted it returns true; otherwise it starts a request answered in
     * onRequestPermissionsResult.
     */
    private boolean checkBlePermission() {
        mPermissionHelper = new PermissionHelper(this,this, Common.PERMISSIONS);
        mCheckingBlePermission = true;

        if(mPermissionHelper.checkPermission()){
            L.d("========== [[ checkBlePermission ]] >>> true");
            return true;
        }

        L.d("========== [[ checkBlePermission ]] >>> false");
        mPermissionHelper.requestPermission();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i("========== [[ onRequestPermissionsResult ]]");

        if (mPermissionHelper.permissionResult(requestCode, permissions, grantResults)){
            L.d("permissionResult return true");
            checkBlueTooth();

        } else {
            L.d("permissionResult return false");

            if(mBleActionType == BLE_ACTION_TYPE_SCANNING) {
                sendResultToWeb(new WebResultInfo("setTerminalList", false, "100001.1"));

            } else if(mBleActionType == BLE_ACTION_TYPE_TAGGING) {
                sendResultToWeb(new WebResultInfo("setTagging", false, "100001.1"));

            } else if(mBleActionType == BLE_ACTION_TYPE_NEARAP) {
                sendResultToWeb(new WebResultInfo("setNearTerminal", false, "100001.1"));

            } else {
                Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.required_location_permission));
            }
        }
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Clears the permission-checking flag first. Without an adapter, the pending request gets
     * 100001.2. With Bluetooth off, the system enable dialog opens and onActivityResult continues.
     * Otherwise the operation for mBleActionType starts at once.
     */
    private void checkBlueTooth() {
        L.i("========== [[ checkBlueTooth ]]");

        mCheckingBlePermission = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            L.e("Blutooth not supported device");

            if(mBleActionType == BLE_ACTION_TYPE_SCANNING) {
                sendResultToWeb(new WebResultInfo("setTerminalList", false, "100001.2"));

            } else if(mBleActionType == BLE_ACTION_TYPE_TAGGING) {
                sendResultToWeb(new WebResultInfo("setTagging", false, "100001.2"));

            } else if(mBleActionType == BLE_ACTION_TYPE_NEARAP) {
                sendResultToWeb(new WebResultInfo("setNearTerminal", false, "100001.2"));

            } else {
                Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.bluetooth_not_supported_device));
            }

        } else { // 블루투스가 존재하는 기기에서
            if (mBluetoothAdapter.isEnabled() == false) {
                mIsShowCheckPopup = true;
                Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); // 블루투스 활성화를 위한 기기 내부 옵션창 호출을 위한 설정
                startActivityForResult(i, Common.REQUEST_CODE_ENABLE_BT);
            } else {
                if(mBleActionType == BLE_ACTION_TYPE_SCANNING) {
                    onBleGetTerminals();

                } else if(mBleActionType == BLE_ACTION_TYPE_TAGGING) {
                    onBleStartTagging();

                } else if(mBleActionType == BLE_ACTION_TYPE_NEARAP) {
                    onBleStartNearTerminal();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILECHOOSER_NORMAL_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    if (filePathCallbackNormal == null) return;
                    // Within this branch resultCode is already RESULT_OK, so only a null intent
                    // makes the result null.
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    filePathCallbackNormal.onReceiveValue(result);
                    filePathCallbackNormal = null;
                }
                break;
            case FILECHOOSER_LOLLIPOP_REQ_CODE:
                if(resultCode == RESULT_OK){
                    if (filePathCallbackLollipop == null) return;
                    // A camera shot returns no intent or no data, so the saved cameraImageUri is
                    // inserted and parseResult returns it to the page.
                    if (data == null) data = new Intent();
                    if (data.getData() == null) data.setData(cameraImageUri);
                    filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    filePathCallbackLollipop = null;
                } else {
                    if (filePathCallbackLollipop != null) {
                        filePathCallbackLollipop.onReceiveValue(null);
                        filePathCallbackLollipop = null;
                    }
                    if (filePathCallbackNormal != null) {
                        filePathCallbackNormal.onReceiveValue(null);
                        filePathCallbackNormal = null;
                    }
                }
                break;
            // Enabling Bluetooth resumes the pending scan, tagging or near search. Refusing shows
            // a toast and finishes the activity.
            case Common.REQUEST_CODE_ENABLE_BT: {
                mIsShowCheckPopup = false;

                if (resultCode == Activity.RESULT_OK) {
                    if(mBleActionType == BLE_ACTION_TYPE_SCANNING) {
                        onBleGetTerminals();

                    } else if(mBleActionType == BLE_ACTION_TYPE_TAGGING) {
                        onBleStartTagging();

                    } else if(mBleActionType == BLE_ACTION_TYPE_NEARAP) {
                        onBleStartNearTerminal();
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.required_bluetooth_setting_and_finish));
                    finish();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The scan reports to the callback after BLE_SCAN_PERIOD_SECONDS. A successful result is
     * turned into SignalInfo items and sent; an unsuccessful one sends no answer. Only a thrown
     * exception answers 100006.1.
     */
    private void onBleGetTerminals() {
        L.i("onBleGetTerminals()");

        ArrayList<SignalInfo> list = new ArrayList<>();

        try {
            Common.mOWProxy.getTerminals("oterminal-2", BLE_SCAN_PERIOD_SECONDS,
                    (terminals) -> {
                        L.d("result >>> " + terminals.toString());

                        showLoading(false);

                        if(terminals.getResult() == true) {
                            L.d("result.getList() : " + terminals.getList().toString());

                            List<OWResultTerminalsData> terminalsDataList = terminals.getList();

                            L.d("terminalsDataList.size() : " + terminalsDataList.size());
                            for(int i=0; i<terminalsDataList.size(); i++) {
                                String otpId = terminalsDataList.get(i).getOtpId();
                                String otp = terminalsDataList.get(i).getOtp();

                                list.add(new SignalInfo(otpId, otp));
                            }

                            setTerminalListResult(list);
                        }

                        return Unit.INSTANCE;
                    });

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.1", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleGetTerminals() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setTerminalList", false, errInfo.getErrCode()));
        }
    }

    /**
     * Logs each terminal and sends the list as setTerminalList.
     */
    private void setTerminalListResult(ArrayList<SignalInfo> list) {
        L.i("setTerminalListResult() >>> cnt : " + list.size() + ", list : " + list.toString());

        for(int i=0;i<list.size(); i++) {
            L.d("setTerminalListResult >>>>> otpId : " + list.get(i).getOtpId() + ", otp : " + list.get(i).getOtp());
        }

        sendResultToWeb(new WebResultInfo("setTerminalList", true, getJsonForTerminalList(list)));
    }

    /**
     * With no otp id, any terminal above mTaggingRssi can match; otherwise only the given one. The
     * boolean argument is true here and false in onBleStartNearTerminal, which is otherwise
     * identical. A successful callback answers setTagging and vibrates; a failed one sends
     * nothing.
     */
    private void onBleStartTagging() {
        L.i("onBleStartTagging(), mTaggingRssi : " + mTaggingRssi);

        try {
            if(mOtpId.isEmpty()) {
                L.d("onBleStartTagging() >> otpId X >>> Common.mOWProxy.startTagging()");

                Common.mOWProxy.startTagging("oterminal-2", mTaggingRssi, true, (terminal) -> {
                    L.d("result : " + terminal.toString());

                    if(terminal.getResult() == true) {
                        L.d("taggingOtpId : " + terminal.getOtpId() + ", taggingOtp : " + terminal.getOtp());

                        String otpId = terminal.getOtpId();
                        String otp = terminal.getOtp();

                        L.d("onBleStartTagging() >>> otpId : " + terminal.getOtpId() + ", otp : " + terminal.getOtp());

                        sendResultToWeb(new WebResultInfo("setTagging", true, getJsonForTagging(otpId, otp)));
                        Common.onVibrate(mContext, Common.VIBRATE_PATTERN);
                    }

                    return Unit.INSTANCE;
                });

            } else {
                L.d("onBleStartTagging() >> otpId O >>> Common.mOWProxy.startTagging()");
                Common.mOWProxy.startTaggingWithOtpId("oterminal-2", mOtpId, mTaggingRssi, true, (terminal) -> {
                    L.d("result : " + terminal.toString());

                    if(terminal.getResult() == true) {
                        L.d("taggingOtpId : " + terminal.getOtpId() + ", taggingOtp : " + terminal.getOtp());

                        String otpId = terminal.getOtpId();
                        String otp = terminal.getOtp();

                        L.d("onBleStartTagging() >>> otpId : " + terminal.getOtpId() + ", otp : " + terminal.getOtp());

                        sendResultToWeb(new WebResultInfo("setTagging", true, getJsonForTagging(otpId, otp)));
                        Common.onVibrate(mContext, Common.VIBRATE_PATTERN);
                    }

                    return Unit.INSTANCE;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.2", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleStartTagging() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setTagging", false, errInfo.getErrCode()));
        }
    }

    /**
     * Mirrors onBleStartTagging with the boolean argument false and answers under setNearTerminal.
     * It uses the same error code 100006.2 for exceptions.
     */
    private void onBleStartNearTerminal() {
        L.i("onBleStartNearTerminal(), mTaggingRssi : " + mTaggingRssi + ", mOtpId : " + mOtpId);

        try {
            if(mOtpId.isEmpty()) {
                L.d("onBleStartNearTerminal() >> otpId X >>> Common.mOWProxy.startTagging()");

                Common.mOWProxy.startTagging("oterminal-2", mTaggingRssi, false, (terminal) -> {
                    L.d("result : " + terminal.toString());

                    if(terminal.getResult() == true) {
                        L.d("taggingOtpId : " + terminal.getOtpId() + ", taggingOtp : " + terminal.getOtp());

                        String otpId = terminal.getOtpId();
                        String otp = terminal.getOtp();

                        L.d("onBleStartNearTerminal() >>> otpId : " + terminal.getOtpId() + ", otp : " + terminal.getOtp());

                        sendResultToWeb(new WebResultInfo("setNearTerminal", true, getJsonForTagging(otpId, otp)));
                        Common.onVibrate(mContext, Common.VIBRATE_PATTERN);
                    }

                    return Unit.INSTANCE;
                });

            } else {
                L.d("onBleStartNearTerminal() >> otpId O >>> Common.mOWProxy.startTaggingWithOtpId()");

                Common.mOWProxy.startTaggingWithOtpId("oterminal-2", mOtpId, mTaggingRssi, false, (terminal) -> {
                    L.d("result : " + terminal.toString());

                    if(terminal.getResult() == true) {
                        L.d("taggingOtpId : " + terminal.getOtpId() + ", taggingOtp : " + terminal.getOtp());

                        String otpId = terminal.getOtpId();
                        String otp = terminal.getOtp();

                        L.d("onBleStartNearTerminal() >>> otpId : " + terminal.getOtpId() + ", otp : " + terminal.getOtp());

                        sendResultToWeb(new WebResultInfo("setNearTerminal", true, getJsonForTagging(otpId, otp)));
                        Common.onVibrate(mContext, Common.VIBRATE_PATTERN);
                    }

                    return Unit.INSTANCE;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.2", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleStartNearTerminal() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setNearTerminal", false, errInfo.getErrCode()));
        }
    }

    /**
     * Stops both tagging and near searches, since onDestroy and "stopTagging" both send them here.
     * The action type is reset only when the stop call does not throw.
     */
    private void onBleStopTagging() {
        L.i("onBleStopTagging()");

        try {
            Common.mOWProxy.stopTagging();
            mBleActionType = BLE_ACTION_TYPE_NONE;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.3", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleStopTagging() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }
    }

    /**
     * getKeyInfo runs first, so a proxy without a registered terminal fails before advertising
     * starts. Success is reported as soon as startSendBle returns; its callback only logs.
     */
    private boolean onBleStartSendBle() {
        L.i("onBleStartSendBle()");

        try {
            OWKeyInfo result = Common.mOWProxy.getKeyInfo();
            L.d("ServiceName : " + result.getServiceName() + ", OtpId : " + result.getOtpId());

            Common.mOWProxy.startSendBle((owResult) -> {
                L.d("result >>> " + owResult.toString());
                return Unit.INSTANCE;
            });

            sendResultToWeb(new WebResultInfo("sendBleResult", true));
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.4", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleStartSendBle() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("sendBleResult", false, errInfo.getErrCode()));
        }

        return false;
    }

    /**
     * Stops the proximity sensor together with advertising, so no further setProximityResult
     * messages arrive. "sendBle" calls this first to end any earlier run.
     */
    private void onBleStopSendBle() {
        L.i("onBleStopSendBle()");

        try {
            stopProximitySensor();
            Common.mOWProxy.stopSendBle();
            mBleActionType = BLE_ACTION_TYPE_NONE;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.5", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleStopSendBle() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
        }
    }

    /**
     * Reports existence as whether getKeyInfo returns a key; the call itself still answers true.
     */
    private void onBleIsExistenceTerminal() {
        L.i("onBleIsExistenceTerminal()");

        try {
            OWKeyInfo result = Common.mOWProxy.getKeyInfo();
            ArrayList<ParamInfo> list = new ArrayList<>();

            if(result == null) {
                list.add(new ParamInfo("existence", false));
            } else {
                list.add(new ParamInfo("existence", true));
            }

            sendResultToWeb(new WebResultInfo("setTerminalExistence", true, getJsonDataForParams(list)));

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.6", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleIsExistenceTerminal() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setTerminalExistence", false, errInfo.getErrCode()));
        }
    }

    /**
     * Sends the proxy's public key under "publicKey". An exception answers 100006.7.
     */
    private void onBleGetTerminalPublicKey() {
        L.i("onBleGetTerminalPublicKey()");

        try {
            String resPublicKey = Common.mOWProxy.getPublicKey();

            ArrayList<ParamInfo> list = new ArrayList<>();
            list.add(new ParamInfo("publicKey", resPublicKey));

            sendResultToWeb(new WebResultInfo("setTerminalPublicKey", true, getJsonDataForParams(list)));

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.7", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleGetTerminalPublicKey() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setTerminalPublicKey", false, errInfo.getErrCode()));
        }
    }

    /**
     * Stores the terminal in the proxy and answers registerTerminalResult true only if
     * registerTerminal does not throw.
     */
    private void onBleRegisterTerminal(String serviceName, String otpId, String otpKey, int expireDt) {
        L.i("onBleRegisterTerminal()");

        try {
            Common.mOWProxy.registerTerminal(serviceName, otpId, otpKey, expireDt);
            sendResultToWeb(new WebResultInfo("registerTerminalResult", true));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.8", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleRegisterTerminal() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("registerTerminalResult", false, errInfo.getErrCode()));
        }
    }

    /**
     * A missing key answers 100007.4. Otherwise the otp id and expireDt are sent. expireDt goes
     * through getJsonDataForParams, so a negative value would be written as a boolean.
     */
    private void onBleGetTerminalInfo() {
        L.i("onBleGetTerminalInfo()");

        try {
            OWKeyInfo result = Common.mOWProxy.getKeyInfo();

            if(result == null) {
                sendResultToWeb(new WebResultInfo("setTerminalInfo", false, "100007.4"));

            } else {
                String          otpId   = result.getOtpId();
                int             expireDt= result.getExpireDt();

                ArrayList<ParamInfo> list = new ArrayList<>();
                list.add(new ParamInfo("otpId", otpId));
                list.add(new ParamInfo("expireDt", expireDt));

                sendResultToWeb(new WebResultInfo("setTerminalInfo", true, getJsonDataForParams(list)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.9", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleGetTerminalInfo() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("setTerminalInfo", false, errInfo.getErrCode()));
        }
    }

    /**
     * Destroys the registered terminal in the proxy and answers deleteTerminalResult.
     */
    private void onBleDeleteTerminal() {
        L.i("onBleDeleteTerminal()");

        try {
            Common.mOWProxy.destroyTerminal();
            sendResultToWeb(new WebResultInfo("deleteTerminalResult", true));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo errInfo = Common.getExceptionErrorInfo("100006.10", getString(R.string.err_ble_action), e.getMessage());
            L.e("onBleDeleteTerminal() >>> Exception : " + errInfo.getErrMsg());
            Common.showToastWithOnUiThreadToLong(mContext, errInfo.getErrMsg());
            sendResultToWeb(new WebResultInfo("deleteTerminalResult", false, errInfo.getErrCode()));
        }
    }

    // ================ biometric ===============
    private void onStartBiometric() {
        // Callbacks run through MainThreadExecutor. BiometricPrompt needs the negative button text
        // set because no device-credential fallback is configured.
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();

        final BiometricPrompt biometricPrompt = new BiometricPrompt(
                WebViewActivity.this, new MainThreadExecutor(), authenticationCallback);

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometrics_title))
                .setDescription(getString(R.string.biometrics_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        // Errors, including cancel, are mapped to authResult codes; success is authResult 0.
        // Single failed attempts are only logged, since the prompt stays open for another try.
        // Both answers use result true and carry the outcome in authResult.
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                L.d("onAuthenticationError() >>> errorCode : " + errorCode + ", errString : " + errString);

                int authResult = getBiometricsErrorCode(errorCode);

                ArrayList<ParamInfo> list = new ArrayList<>();
                list.add(new ParamInfo("authResult", authResult));
                sendResultToWeb(new WebResultInfo("setAuthBiometric", true, getJsonDataForParams(list)));
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                L.d("onAuthenticationSucceeded()");

                ArrayList<ParamInfo> list = new ArrayList<>();
                list.add(new ParamInfo("authResult", 0));
                sendResultToWeb(new WebResultInfo("setAuthBiometric", true, getJsonDataForParams(list)));
            }

            @Override
            public void onAuthenticationFailed() {
                L.d("onAuthenticationFailed()");
            }
        };
    }

    /**
     * Maps prompt errors to page codes: timeout 2, no biometrics 3, user or negative-button cancel
     * 4, either lockout 5, anything else 1. For example, ERROR_LOCKOUT_PERMANENT gives 5.
     */
    private int getBiometricsErrorCode(int errorCode) {
        int authResult = 1;

        switch (errorCode) {
            case BiometricPrompt.ERROR_TIMEOUT:
                authResult = 2;
                break;

            case BiometricPrompt.ERROR_LOCKOUT:
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                authResult = 5;
                break;

            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                authResult = 4;
                break;

            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                authResult = 3;
                break;

            default:
                break;
        }

        return authResult;

    }

    // ================ web bridge ===============
    private class AndroidBridge {
        /**
         * The WebView calls this on a background thread. Each request is posted to the main-thread
         * handler, so the work inside runs on the UI thread in arrival order.
         */
        @JavascriptInterface
        public void executeMobile(final String data) {
            mAndroidBridgeHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.e("[mAndroidBridgeHandler] executeMobile : " + data);

                    String strType = getWebviewExcuteType(data);
                    L.d("[web_interface] strType : " + strType);

                    if (strType == null || strType.isEmpty()) {
                        L.e("[mAndroidBridgeHandler] executeMobile invalid type params");
                        Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.err_parsing_error) + " (100003.1)");
                        return;
                    }

                    // Types match case-insensitively. A type not listed here is ignored and gets
                    // no answer.
                    if (strType.equalsIgnoreCase("setPage")) {
                        setPage(data);

                    } else if (strType.equalsIgnoreCase("registerOtp")) {
                        if (getUserInfo(data) == false) {
                            sendResultToWeb(new WebResultInfo("registerOtpResult", false, "100003.2"));
                            return;
                        }
                        registerOtp();

                    } else if (strType.equalsIgnoreCase("getTerminalList")) {
                        // The action type is set before the permission check so that
                        // onRequestPermissionsResult, checkBlueTooth and onActivityResult know
                        // which request to continue or fail.
                        mBleActionType = BLE_ACTION_TYPE_SCANNING;
                        if (checkBlePermission()) {
                            checkBlueTooth();
                        }

                    } else if (strType.equalsIgnoreCase("getOtpInfo")) {
                        requestUserOtp();

                    } else if (strType.equalsIgnoreCase("getTagging")) {
                        // Parse failure answers 100003.3 and leaves mBleActionType as it was.
                        if (getTaggingInfo(data) == false) {
                            sendResultToWeb(new WebResultInfo("setTagging", false, "100003.3"));
                            return;
                        }
                        mBleActionType = BLE_ACTION_TYPE_TAGGING;
                        if (checkBlePermission()) {
                            checkBlueTooth();
                        }

                    } else if (strType.equalsIgnoreCase("getNearTerminal")) {
                        if (getNearAPInfo(data) == false) {
                            sendResultToWeb(new WebResultInfo("setNearTerminal", false, "100003.3"));
                            return;
                        }
                        mBleActionType = BLE_ACTION_TYPE_NEARAP;
                        if (checkBlePermission()) {
                            checkBlueTooth();
                        }

                    } else if (strType.equalsIgnoreCase("getUserId")) {
                        String userId = SPManager.getInstance(mContext).getUserId();

                        ArrayList<ParamInfo> list = new ArrayList<>();
                        list.add(new ParamInfo("userId", userId));
                        sendResultToWeb(new WebResultInfo("setUserId", true, getJsonDataForParams(list)));

                    } else if (strType.equalsIgnoreCase("getAppVersion")) {
                        String appVersion = Common.getAppVersionName(mContext);

                        ArrayList<ParamInfo> list = new ArrayList<>();
                        list.add(new ParamInfo("appVersion", appVersion));
                        sendResultToWeb(new WebResultInfo("setAppVersion", true, getJsonDataForParams(list)));

                    } else if (strType.equalsIgnoreCase("saveUserId")) {
                        saveUserId(data);

                    } else if (strType.equalsIgnoreCase("getPushId")) {
                        String pushId = SPManager.getInstance(mContext).getRegistrationId();

                        // An empty stored push id answers 100005.1 instead of sending an empty
                        // value.
                        if (pushId.isEmpty()) {
                            sendResultToWeb(new WebResultInfo("setPushId", false, "100005.1"));
                        } else {
                            ArrayList<ParamInfo> list = new ArrayList<>();
                            list.add(new ParamInfo("pushId", pushId));
                            sendResultToWeb(new WebResultInfo("setPushId", true, getJsonDataForParams(list)));
                        }

                    } else if (strType.equalsIgnoreCase("playSound")) {
                        onSound(data);

                    } else if (strType.equalsIgnoreCase("getTerminalExistence")) {
                        onBleIsExistenceTerminal();

                    } else if (strType.equalsIgnoreCase("getTerminalPublicKey")) {
                        onBleGetTerminalPublicKey();

                    } else if (strType.equalsIgnoreCase("registerTerminal")) {
                        registerTerminal(data);

                    } else if (strType.equalsIgnoreCase("sendBle")) {
                        // Stops any earlier advertising and proximity listening, applies the new
                        // proximity type, and then starts advertising 300 ms later through
                        // HANDLER_WEBVIEW_SEND_BLE.
                        onBleStopSendBle();
                        checkSendBleProximityType(data);
                        mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_WEBVIEW_SEND_BLE, 300);

                    } else if (strType.equalsIgnoreCase("getTerminalInfo")) {
                        onBleGetTerminalInfo();

                    } else if (strType.equalsIgnoreCase("deleteTerminal")) {
                        onBleDeleteTerminal();

                    } else if (strType.equalsIgnoreCase("stopTagging")) {
                        onBleStopTagging();

                    } else if (strType.equalsIgnoreCase("stopSendBle")) {
                        onBleStopSendBle();

                    } else if (strType.equalsIgnoreCase("showBrowser")) {
                        showBrowser(data);

                    } else if (strType.equalsIgnoreCase("getAuthBiometric")) {
                        onStartBiometric();

                    } else if (strType.equalsIgnoreCase("startAutoDetect")) {
                        // The service is started asynchronously. Success is reported as soon as
                        // the start intent is sent.
                        startForegroundServiceForAutoDetect();
                        sendResultToWeb(new WebResultInfo("startAutoDetectResult", true));

                    } else if (strType.equalsIgnoreCase("stopAutoDetect")) {
                        stopForegroundServiceForAutoDetect();
                        sendResultToWeb(new WebResultInfo("stopAutoDetectResult", true));

                    } else if (strType.equalsIgnoreCase("isAutoDetectRunning")) {
                        boolean isRunning = SPManager.getInstance(mContext).getIsAutoDetect();

                        ArrayList<ParamInfo> list = new ArrayList<>();
                        list.add(new ParamInfo("isRunning", isRunning));
                        sendResultToWeb(new WebResultInfo("isAutoDetectRunningResult", true, getJsonDataForParams(list)));

                    } else if (strType.equalsIgnoreCase("isProximity")) {
                        // Reads the stored near state. It is written by the sensor listener in
                        // type 2, and set to true when the sensor is not used.
                        boolean isProximityNear = SPManager.getInstance(mContext).getIsProximityNear();
                        L.d("isProximityNear : " + isProximityNear);

                        ArrayList<ParamInfo> list = new ArrayList<>();
                        list.add(new ParamInfo("isNear", isProximityNear));
                        sendResultToWeb(new WebResultInfo("setProximityResult", true, getJsonDataForParams(list)));

                    } else if (strType.equalsIgnoreCase("getOtpIdInfo")) {
                        searchOtpIdInfoList(data);

                    } else if (strType.equalsIgnoreCase("startSMSparser")) {
                        startSMSListener();

                    } else if (strType.equalsIgnoreCase("stopSMSparser")) {
                        // Unregisters the SMS receiver if one is waiting; the retriever task
                        // itself is left alone.
                        if (smsReceiver != null) {
                            unregisterReceiver(smsReceiver);
                            smsReceiver = null;
                        }

                    } else if (strType.equalsIgnoreCase("getAsyncKey")) {
                        genKeyPairForAsyncKey(data);
                    }
                }
            });
        }
    }
}
