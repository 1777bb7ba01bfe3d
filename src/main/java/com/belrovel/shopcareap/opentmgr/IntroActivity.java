/*
 * Drives the app's startup checks as a chain of steps, each a message on mEventHandler, and opens
 * WebViewActivity once all of them pass. The chain starts with network availability and then
 * checks runtime permissions, that Bluetooth is on, and gets the Firebase push token. It then asks
 * a server whether this device model uses the proximity sensor, sets up OWProxy and the OTP
 * library, shows a certificate expiry notice, registers the push id, and checks the location and
 * overlay settings. A step that opens a system screen or a dialog stops the chain, and
 * onActivityResult, onRequestPermissionsResult, onResume or a button click sends the next message.
 * State is shared through static fields on Common (pushID, mOWProxy, mLibOtp) and through
 * SPManager preferences, and many failures show a dialog whose button ends the app.
 */
package com.belrovel.shopcareap.opentmgr;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belrovel.otplibrary.LibCommon.OtpResult;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.common.BaseActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.belrovel.shopcareap.opentmgr.common.PermissionHelper;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import com.belrovel.shopcareap.opentmgr.utils.DLog;
import com.google.firebase.iid.FirebaseInstanceId;

import io.belrovel.android.ndualauth.nowirecore.OWHmacAlgo;
import io.belrovel.android.ndualauth.nowirecore.OWOtpGenInfo;
import io.belrovel.android.ndualauth.nowirecore.OWProxy;
import io.belrovel.android.ndualauth.nowirecore.OWResultInitialize;

import java.io.IOException;
import java.security.InvalidParameterException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, from which it inherits shutdown, shutDownApp and checkLocationSetting,
 * none of which are declared here.
 */
public class IntroActivity extends BaseActivity {

    /**
     * Holds this activity so that anonymous callbacks, including the OkHttp callbacks that run on
     * a worker thread, can pass it as a Context. It is set in onCreate.
     */
    private Context mContext = null;
    private boolean connectedNetwork = false;
    private final int NEXT_ACTIVITY_DELAYED = 700;
    private LinearLayout llIntroBg;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Upper bound for push token retries in HANDLER_INTRO_GET_FCM_PUSHID. With one first read plus
     * 10 retries 500 ms apart, a token that stays null brings up the give-up dialog on the 11th
     * read, about five seconds in.
     */
    private final int MAX_RETRY_CNT_GET_PUSHID = 10;
    /**
     * Counts null token reads. It is reset to 0 when the give-up dialog appears, so Retry starts a
     * full new round and shows the progress indicator again.
     */
    private int mTryGetPushIdCnt = 0;
    /**
     * Set once checkSystemSettings has run. Together with mCheckingBlePermission, it makes
     * onResume rerun the settings check when the user returns from a location or overlay screen.
     */
    private boolean mCheckingSystemSettings;
    /**
     * Set by checkBlePermission, and one of the two flags that onResume requires before it resends
     * the settings step.
     */
    private boolean mCheckingBlePermission;
    /**
     * Created anew by each checkBlePermission call and reused in onRequestPermissionsResult to
     * judge the grant result.
     */
    private PermissionHelper mPermissionHelper;
    /**
     * Holds the terminalData extra of the launching intent, which is forwarded to WebViewActivity.
     * It stays null when the extra is absent.
     */
    private String mTerminalData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("테스트 모드", "false");
        // Full screen, hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        Common.loadUserConfig(this);
        L.i("========== [[ onCreate ]]");
        // Static handle to this screen for other code. It is cleared again in onDestroy.
        Common.introActivity = this;
        // Inherited flag that the ValidNetworkActivity result handler checks before it rechecks
        // the network.
        shutdown = false;
        mContext = this;

        // Both flags start false so that onResume, which also runs right after onCreate, does not
        // start the settings check before the earlier steps.
        mCheckingBlePermission = false;
        mCheckingSystemSettings = false;
        onWidget();
        checkIntent(getIntent());

        // Runs before the first step is posted. Later steps read isProximity and the registration
        // id from this same store.
        SPManager.getInstance(this).checkMigrateData();

        // Only the first step is chosen here. Without a network, HANDLER_INTRO_CHECK_NETWORK opens
        // ValidNetworkActivity and loops until the network is up, then sends the permission step.
        if (Common.isConnectedNetwork(this))
            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_PERMISSION);
        else
            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_NETWORK);
    }

    /**
     * Clears mTerminalData first, so an intent without the extra leaves it null.
     */
    private void checkIntent(Intent intent) {
        mTerminalData = null;
        L.e("getIntent().hasExtra(\"terminalData\") : " + getIntent().hasExtra("terminalData"));
        if (intent.hasExtra("terminalData")) {
            mTerminalData = intent.getStringExtra("terminalData");
            L.e("========================================================================");
            L.d("mTerminalData : " + mTerminalData);
            L.e("========================================================================");
        }
    }

    @Override
    protected void onResume() {
        L.i("========== [[ onResume ]], mCheckingSystemSettings : " + mCheckingSystemSettings);
        super.onResume();
        // Both flags are true only after the chain has reached checkSystemSettings, so returning
        // from an earlier screen, such as the Bluetooth prompt, does not jump ahead.
        if (mCheckingBlePermission && mCheckingSystemSettings) {
            DLog.d("onResume", "mCheckingBlePermission");
            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_SYSTEM_SETTINGS);
        }
    }

    @Override
    protected void onDestroy() {
        L.i("========== [[ onDestroy ]]");
        super.onDestroy();
        Common.introActivity = null;
        // Pending steps are dropped here, so none runs on the closed screen.
        mEventHandler.removeCallbacksAndMessages(null);
    }

    private void onWidget() {
        llIntroBg = (LinearLayout) findViewById(R.id.llIntroBg);
        llIntroBg.setBackgroundResource(R.drawable.splash_opentmgr);
    }

    /**
     * Runs the last two gates in order: location, then overlay. When checkLocationSetting or
     * checkOverlayPermission returns false, it stops at once, and the chain resumes only when
     * onResume sends HANDLER_INTRO_CHECK_SYSTEM_SETTINGS again.
     */
    private void checkSystemSettings() {
        L.i("checkSystemSettings()");
        // Set before the gates so that a screen opened by either gate leads back here through
        // onResume.
        mCheckingSystemSettings = true;
        // check location
        if (!checkLocationSetting()) {
            return;
        }

        // check overlay < 'Place on top' for android 10
        if (!checkOverlayPermission()) {
            L.d("checkOverlayPermission is false");
            return;
        }
        mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_START_NEXT_ACTIVITY);
    }


    /**
     * Android 10 이상일 때 다른 앱 위에 표시 권한 설정 체크
     */
    private boolean checkOverlayPermission() {
        // Below Q it returns true without checking. On Q or later without the permission, it shows
        // a non-cancelable dialog whose only button opens this app's overlay settings page. The
        // answer arrives in onActivityResult, which finishes the screen if the permission is still
        // denied.
        L.i("checkPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(this)) {
                L.d("try setting permission < ACTION_MANAGE_OVERLAY_PERMISSION");
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.notice))
                        .setMessage(getString(R.string.neet_to_overlay_setting))
                        .setPositiveButton(getString(R.string.btn_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, Common.REQUEST_CODE_OVERLAY_PERMISSION);
                            }
                        })
                        .setCancelable(false)
                        .show();
                return false;
            }
        }
        return true;
    }


    /**
     * Opens this app's notification settings page. Any exception from building or starting the
     * intent, such as no activity to handle it, is only logged.
     */
    private void openNotificationSetting() {
        String pkgName = getPackageName();

        try {
            Intent intent = new Intent();
            // Above API 26 the NEW_TASK flag is added. At exactly 26 the same action and
            // EXTRA_APP_PACKAGE are sent without that flag. Below 26 the package and uid go in the
            // app_package and app_uid extras instead.
            if (Build.VERSION.SDK_INT > 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", pkgName);
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            L.e("Exception : " + e.getMessage());
        }
    }


    /**
     * Asks the server whether the proximity sensor is used for this device model and stores the answer,
     * then continues with HANDLER_INTRO_CHECK_INIT.
     */
    private void checkProximityFromModel() {
        L.i("checkProximityFromModel()");

        String deviceModelName = Build.MODEL;
        L.d("deviceModelName = " + deviceModelName);

        // The model name is appended to the base URL as is. For a model ABC-1, the request goes to
        // Common.urlCheckProximityModel followed directly by ABC-1.
        String url = Common.urlCheckProximityModel + deviceModelName;

        // Uses a new client for each call. enqueue runs the request off the main thread, and both
        // callbacks below run on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("=================== onFailure() >>> " + e.getMessage());
                call.cancel();
                // An I/O failure is final for this launch. The error dialog is shown on the UI
                // thread, and its button ends the app through mFinishListener.
                Common.showErrorMsgAndFinishWithOnUiThread(mContext, getString(R.string.connection_failed_retry_later), mFinishListener);
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text. An empty body, or a body without a boolean result
                // field, is handled the same way as a connection failure.
                String result = response.body().string();
                L.e("=================== onResponse() >>> " + result);

                if (result == null || result.isEmpty()) {
                    L.e(getString(R.string.connection_failed_retry_later));
                    Common.showErrorMsgAndFinishWithOnUiThread(mContext, getString(R.string.connection_failed_retry_later), mFinishListener);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isProximity = jsonObject.getBoolean("result");
                    // Stored whether true or false. initOWireModule reads it back and may still
                    // force it to false when the device lacks the sensor.
                    SPManager.getInstance(mContext).setIsProximity(isProximity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    L.e(getString(R.string.connection_failed_retry_later));
                    Common.showErrorMsgAndFinishWithOnUiThread(mContext, getString(R.string.connection_failed_retry_later), mFinishListener);
                    return;
                }
                // Sending through the main-looper handler moves the next step off the worker
                // thread.
                mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_INIT);
            }
        });
    }

    /**
     * Returns the boolean result field of a JSON reply. On malformed JSON or a missing field, it
     * shows the fatal error dialog and returns false, so false can mean either a negative reply or
     * a failure.
     */
    private boolean getRestResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean reqResult = jsonObject.getBoolean("result");
            return reqResult;
        } catch (JSONException e) {
            L.e("[getRestResult] Exception : " + e.getMessage());
            e.printStackTrace();
            L.e(getString(R.string.connection_failed_retry_later));
            Common.showErrorMsgAndFinishWithOnUiThread(mContext, getString(R.string.connection_failed_retry_later), mFinishListener);
        }
        return false;
    }

    /**
     * Returns true only when SensorManager reports a default proximity sensor.
     */
    private boolean checkSupportedProximitySensor() {
        // check for proximity sensor
        SensorManager sensorManagerr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor_proximity = sensorManagerr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor_proximity == null) {
            L.e("Not Supported Proximity Sensor");
            return false;
        }
        return true;
    }

    /**
     * Builds the OWProxy into Common.mOWProxy and calls initialize on it. If either step throws,
     * it shows a fatal dialog with the exception message and returns false, and
     * HANDLER_INTRO_CHECK_INIT then sends nothing further.
     */
    private boolean initOWireModule() {
        // Proximity is used only when the server allowed it for this model and the device has the
        // sensor. For example, a server answer of true on a device with no sensor is overwritten
        // with false before it is read back.
        if (!checkSupportedProximitySensor())
            SPManager.getInstance(mContext).setIsProximity(false);

        boolean proximity = SPManager.getInstance(mContext).getIsProximity();

        L.i("initOWireModule(), isProximity : " + proximity);

        try {
            // Fixed OTP generation settings, using SHA1 as the HMAC algorithm.
            OWOtpGenInfo otpGenInfo = new OWOtpGenInfo(6, OWHmacAlgo.SHA1, 60L);
            Common.mOWProxy = new OWProxy(otpGenInfo, mContext, proximity);

            OWResultInitialize ret = Common.mOWProxy.initialize();
            L.d("[OWResult] getExistkey : " + ret.getExistkey() + ", getPublicKey : " + ret.getPublicKey());

        } catch (Exception e) {
            e.printStackTrace();
            L.e(e.getMessage());
            Common.showErrorMsgAndFinishWithOnUiThread(mContext, e.getMessage(), mFinishListener);
            return false;
        }

        L.i("initOWireModule() >>> return true");
        return true;
    }

    /**
     * Runs every step on the main looper one message at a time, so steps never overlap each other
     * or UI work. Each case either sends the next message or waits for a callback that will, and
     * onDestroy empties the queue.
     */
    Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Common.HANDLER_INTRO_CHECK_PERMISSION:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_PERMISSION");
                    // When permissions are missing, checkBlePermission requests them, and
                    // onRequestPermissionsResult calls checkBlueTooth once they are granted.
                    if (checkBlePermission())
                        checkBlueTooth();
                    break;
                case Common.HANDLER_INTRO_GET_FCM_PUSHID:
                    L.i("mEventHandler >> HANDLER_INTRO_GET_FCM_PUSHID, mTryGetPushIdCnt : " + mTryGetPushIdCnt);

                    // The token can be null until Firebase has produced one, which is why the case
                    // polls below.
                    Common.pushID = FirebaseInstanceId.getInstance().getToken();
                    L.d("FCM Common.pushID : " + Common.pushID);

                    if (Common.pushID == null) {
                        // Progress appears only on the first null read, so the retries do not open
                        // it again each time.
                        if (mTryGetPushIdCnt == 0)
                            Common.showProgress(IntroActivity.this, getString(R.string.initializing_push_id));

                        mTryGetPushIdCnt++;
                        if (mTryGetPushIdCnt <= MAX_RETRY_CNT_GET_PUSHID)
                            mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_INTRO_GET_FCM_PUSHID, 500);
                        else {
                            Common.hideProgress();
                            mTryGetPushIdCnt = 0;
                            // Retry restarts polling with the count back at 0. The settings button
                            // opens this app's notification settings page.
                            new AlertDialog.Builder(IntroActivity.this)
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.notice_empty_pushid))
                                    .setNegativeButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_GET_FCM_PUSHID);
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.btn_setting), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            openNotificationSetting();
                                        }
                                    }).setCancelable(false).show();
                        }
                    } else {
                        Common.hideProgress();
                        mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_PROXIMITY_MODEL);
                    }
                    break;
                case Common.HANDLER_INTRO_CHECK_SYSTEM_SETTINGS:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_SYSTEM_SETTINGS");
                    checkSystemSettings();
                    break;
                case Common.HANDLER_INTRO_CHECK_PROXIMITY_MODEL:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_PROXIMITY_MODEL");
                    checkProximityFromModel();
                    break;
                case Common.HANDLER_INTRO_CHECK_INIT:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_INIT");
                    // When this returns false, initOWireModule has already shown its error dialog.
                    if (initOWireModule()) {
                        // Saves the current token as the registration id before the OTP library is
                        // set up.
                        SPManager.getInstance(IntroActivity.this).setRegistrationId(Common.pushID);
                        // The library's callback runs on its worker thread; its result is handled
                        // here, on the main thread, and goes on through 1007 to 1006.
                        Common.mLibOtp = new OTP();
                        Common.mLibOtp.initialize(mContext, OTP.AppBundleType.AP_Enterprise, getLibOtpInitData(), new OtpResult() {
                            @Override
                            public void onReceiveResult(final String data) {
                                mEventHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInitOtpResult.onReceiveResult(data);
                                    }
                                });
                            }
                        });
                    }
                    break;
                case Common.HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID");
                    // False means a setPushId request was sent, and mSetPushIdResult sends the
                    // settings step on success.
                    if (checkRegisteredPushId())
                        mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_SYSTEM_SETTINGS);
                    break;
                case Common.HANDLER_INTRO_START_NEXT_ACTIVITY:
                    L.i("mEventHandler >>> HANDLER_INTRO_START_NEXT_ACTIVITY");
                    onStartWebViewActivity();
                    break;
                case Common.HANDLER_INTRO_CHECK_NETWORK:
                    L.i("mEventHandler >>> HANDLER_INTRO_CHECK_NETWORK");
                    if (Common.isConnectedNetwork(mContext)) {
                        L.d("Network availabled");
                        Common.invokeLater(mContext, new Runnable() {
                            @Override
                            public void run() {
                                mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_PERMISSION);
                            }
                        });
                    } else {
                        L.e("Network disabled");
                        Common.invokeLater(mContext, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(IntroActivity.this, ValidNetworkActivity.class);
                                // The network check runs again when the screen closes.
                                startActivityForResult(intent, 1003);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * 알림 설정이 켜져 있고 저장된 PUSHID와 다르면 라이브러리를 통해 서버에 등록한다.
     *
     * @return 등록이 필요 없으면 true
     */
    private boolean checkRegisteredPushId() {
        // 먼저 푸시 수신 설정 상태 체크하고, 꺼져 있으면 pushid를 비운다.
        if (Common.availableNotificationSetting(this)) {
            // Common.pushID is non-null here because the token step only moves on with a non-null
            // token, so equals cannot throw. A saved id that is empty or differs from it triggers
            // setPushId with the new id and the old one.
            String intentPushID = SPManager.getInstance(this).getRegistrationId();
            // pushID 변경된 경우 서버에 등록한다.
            if (intentPushID.isEmpty() || !Common.pushID.equals(intentPushID)) {
                L.e("~~~~~~~~~~~~~~~~>>> Different PushId");
                L.d("savedPushId : " + intentPushID);
                L.d("Common.pushID : " + Common.pushID);

                try {
                    Common.mLibOtp.setPushId(this, Common.pushID, intentPushID, mSetPushIdResult);
                } catch (InvalidParameterException e) {
                    e.printStackTrace();
                }
                // Returns false so the caller does not continue. An InvalidParameterException from
                // setPushId is only printed.
                return false;
            }
        } else {
            Common.pushID = "";
        }
        return true;
    }

    /**
     * Handles the OTP library's init reply, which the Runnable posted in HANDLER_INTRO_CHECK_INIT
     * has already moved onto the main thread. Null data, a false result or any parsing error ends
     * with the fatal dialog. A true result leads to the push id step, after the expiry check for
     * registered users.
     */
    OtpResult mInitOtpResult = new OtpResult() {
        @Override
        public void onReceiveResult(String data) {
            L.e("=======[mLibOtp]======mInitOtpResult");
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        // When checkExpireDate returns false, it has shown either the expiry
                        // notice, whose OK button sends this same push id message, or a fatal
                        // dialog.
                        boolean isRegisteredUser = Common.mLibOtp.checkRegisteredUser(mContext);
                        if (isRegisteredUser) {
                            //1. Certificate Expire Date check
                            boolean checkCertExpire = checkExpireDate();
                            //2. Check Result
                            if (checkCertExpire) {
                                mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID);
                            }

                        } else {
                            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID);
                        }
                    } else {
                        L.e("mInitOtpResult result is false >>> Error : " + jsonObject.optString("errorMsg"));
                        L.e("mInitOtpResult >>> msg : " + jsonObject.optString("errorMsg"));
                        Common.showErrorMsgAndFinishWithOnUiThread(IntroActivity.this, getString(R.string.connection_failed_retry_later), mFinishListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("mInitOtpResult Exception : " + e.getMessage());
                    Common.showErrorMsgAndFinishWithOnUiThread(IntroActivity.this, getString(R.string.connection_failed_retry_later), mFinishListener);
                }
            } else {
                Common.showErrorMsgAndFinishWithOnUiThread(IntroActivity.this, getString(R.string.connection_failed_retry_later), mFinishListener);
            }
        }
    };

    /**
     * Handles the reply to setPushId from checkRegisteredPushId. On a true result, it saves the
     * new id locally and moves to the settings step, the same step checkRegisteredPushId sends
     * when no registration is needed.
     */
    OtpResult mSetPushIdResult = new OtpResult() {
        @Override
        public void onReceiveResult(String data) {
            L.e("=======[mLibOtp]======mSetPushIdResult, result : " + data);
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        // 요청한 PushId를 핸드폰 내부에도 업데이트
                        SPManager.getInstance(IntroActivity.this).setRegistrationId(Common.pushID);
                        mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_SYSTEM_SETTINGS);
                    } else {
                        L.e("mSetPushIdResult result is false >>> Error : " + jsonObject.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the JSON init data passed to OTP.initialize, holding only appProductCode.
     */
    private String getLibOtpInitData() {
        JSONObject reqdata = new JSONObject();
        try {
            reqdata.put("appProductCode", "5.15.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqdata.toString();
    }

    /**
     * Returns true to let the caller continue. A null expiry answer continues, as does a remainDay
     * of 0, below 0, missing (read as -1) or above 31. A value from 1 to 31 shows a notice and
     * returns false. A false result or a parsing error shows the fatal dialog and returns false.
     */
    private boolean checkExpireDate() {
        L.i("checkExpireDate()");
        String expireDate = Common.mLibOtp.getExpireDate(mContext);
        if (expireDate != null) {
            try {
                JSONObject jsonObject = new JSONObject(expireDate);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    JSONObject resultObject = jsonObject.getJSONObject("data");
                    long remainDay = resultObject.optLong("remainDay", -1);
                    L.d("remainDay : " + remainDay);

                    if (remainDay > 0 && remainDay <= 31) {
                        // The day count replaces the !!remainday!! marker in the string resource,
                        // so remainDay 5 gives the message with 5 in that place.
                        String message = getString(R.string.certification_expire_message).replace("!!remainday!!", String.format("%d", remainDay));
                        new AlertDialog.Builder(IntroActivity.this)
                                .setTitle(getString(R.string.certification_expire_notice))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID);
                                    }
                                }).setCancelable(false).show();
                        return false;
                    }
                } else {
                    L.e("getExpireDate result is false >>> Error : " + jsonObject.optString("errorMsg"));
                    Common.showErrorMsgAndFinishWithOnUiThread(IntroActivity.this, jsonObject.optString("errorMsg"), mFinishListener);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e("checkExpireDate() Exception : " + e.getMessage());
                Common.showErrorMsgAndFinishWithOnUiThread(IntroActivity.this, getString(R.string.err_parsing_error) + " (100003.6)", mFinishListener);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when PermissionHelper.checkPermission reports Common.PERMISSIONS granted.
     * Otherwise it starts the request and returns false, and the answer comes to
     * onRequestPermissionsResult.
     */
    private boolean checkBlePermission() {
        mPermissionHelper = new PermissionHelper(this, this, Common.PERMISSIONS);
        mCheckingBlePermission = true;
        if (mPermissionHelper.checkPermission()) {
            L.d("========== [[ checkBlePermission ]] >>> true");
            return true;
        } else {
            L.d("========== [[ checkBlePermission ]] >>> false");
            mPermissionHelper.requestPermission();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i("========== [[ onRequestPermissionsResult ]]");
        // Relies on the mPermissionHelper built by checkBlePermission. A denial ends the app
        // through showErrorMsgAndFinish.
        if (mPermissionHelper.permissionResult(requestCode, permissions, grantResults)) {
            L.d("permissionResult return true");
            checkBlueTooth();
        } else {
            L.d("permissionResult return false");
            showErrorMsgAndFinish(getString(R.string.required_app_permissions_and_finish));
        }
    }

    /**
     * Has three outcomes. No adapter is fatal. A disabled adapter opens the system enable prompt,
     * which is answered in onActivityResult. An enabled adapter goes straight to the push token
     * step.
     */
    private void checkBlueTooth() {
        L.d("checkBlueTooth()");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 블루투스 기기가 지원 되지 않는다면(null)
        if (mBluetoothAdapter == null) {
            L.e("Blutooth not supported device");
            showErrorMsgAndFinish(getString(R.string.bluetooth_not_supported_device));
        }
        // 블루투스 기기가 비활성 상태라면(mBluetoothAdapter.isEnabled() == false) - BLE를 지원하지만 비활성상태인 블루투스
        else if (!mBluetoothAdapter.isEnabled()) {
            L.d("[checkBlueTooth] state is inactive");
            // 블루투스 활성화 요청 대화상자 호출
            L.d("[checkBlueTooth] startActivityForResult >>> BluetoothAdapter.ACTION_REQUEST_ENABLE");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Common.REQUEST_CODE_ENABLE_BT);
        }
        // 블루투스 기기가 활성상태라면(else == 블루투스 지원 && mBluetoothAdapter.isEnabled() == true)
        else {
            L.d("[checkBlueTooth] state is active");
            // FCM 푸시 ID 획득 단계로 진행
            mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_GET_FCM_PUSHID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues the chain for screens and prompts opened by this activity, keyed by their
        // request codes.
        switch (requestCode) {
            case Common.REQUEST_CODE_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // FCM 푸시 ID 획득 단계로 진행
                    mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_GET_FCM_PUSHID);
                } else if (resultCode == RESULT_CANCELED) {
                    // Refusing to turn Bluetooth on closes the screen. Result codes other than OK
                    // and CANCELED do nothing.
                    Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.required_bluetooth_setting_and_finish));
                    finish();
                }
                break;

            case Common.REQUEST_CODE_SETTING_GPS:
                DLog.d("테스트 위치권한", "resultCode : " + resultCode + ", boolean : " + Common.isLocationSetting(this));
                if (Common.isLocationSetting(this)) {
                    // onResume runs the settings checks again (1006).
                    L.d("location enabled");
                } else {
                    Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.required_location_setting_and_finish));
                    finish();
                }
                break;

            case Common.REQUEST_CODE_OVERLAY_PERMISSION:

                // Finishes only when the permission is still denied on Q or later. A grant does
                // nothing here, because onResume reruns the settings check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
                    L.e("required permission >>> ACTION_MANAGE_OVERLAY_PERMISSION");
                    Common.showToastWithOnUiThreadToLong(mContext, getString(R.string.required_overlay_setting_and_finish));
                    finish();
                } else {
                    L.e("granted permission");
                }
                break;

            case 1003:
                // Skipped once shutdown is set.
                if (!shutdown)
                    mEventHandler.sendEmptyMessage(Common.HANDLER_INTRO_CHECK_NETWORK);
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last step of the chain. It opens WebViewActivity with SINGLE_TOP and CLEAR_TOP, so an
     * existing instance in the task is reused and activities above it are cleared. It passes on
     * terminalData when the launch intent had it, and finishes this screen so Back does not return
     * to it.
     */
    private void onStartWebViewActivity() {
        L.i("========== [[ onStartWebViewActivity ]]");
        Intent intent = new Intent(IntroActivity.this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mTerminalData != null)
            intent.putExtra("terminalData", mTerminalData);
        startActivity(intent);
        finish();
    }

    /**
     * Button action for the fatal dialogs raised through
     * Common.showErrorMsgAndFinishWithOnUiThread. It hands off to the inherited shutDownApp.
     */
    private DialogInterface.OnClickListener mFinishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            shutDownApp();
        }
    };

    /**
     * Shows a non-cancelable dialog whose OK button sends the task back, removes it and then kills
     * this process. It is used when permissions are denied or Bluetooth is unsupported.
     */
    private void showErrorMsgAndFinish(String msg) {
        L.e("========== [[ showErrorMsgAndFinish ]], message : " + msg);
        new AlertDialog.Builder(IntroActivity.this)
                .setTitle(getString(R.string.notice))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        moveTaskToBack(true);
                        finishAndRemoveTask();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    /**
     * Shows a non-cancelable network error dialog. OK rechecks the network through the handler
     * after 300 ms.
     */
    private void showNetworkError() {
        L.e("========== [[ showNetworkError ]]");
        new AlertDialog.Builder(IntroActivity.this)
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.disconnected_network))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mEventHandler.sendEmptyMessageDelayed(Common.HANDLER_INTRO_CHECK_NETWORK, 300);
                    }
                }).show();
    }

}
