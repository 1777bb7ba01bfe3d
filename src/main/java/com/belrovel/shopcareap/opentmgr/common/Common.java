/*
 * Gathers, in one static class, the constants, shared mutable state and helper routines that other
 * parts of this Android app read and call. loadUserConfig first restores every server address,
 * port and flag through initConfig, then may override them from a key=value text file on external
 * storage, and persists the web address through SPManager. Several groups of methods share static
 * state: setPin and equalsPin share a digest, the showProgress family shares one dialog under a
 * lock, setTimer, setInstantTimer and killTimer share a map of main-looper handlers keyed by id,
 * and initCipher and createKey both need mKeyStore assigned first. Other helpers check
 * connectivity, post work to the UI thread, format numbers and phone numbers, convert hex, and
 * turn beacon, ticket, REST and push JSON into info objects or Bundles.
 */
package com.belrovel.shopcareap.opentmgr.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.IntroActivity;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.WebViewActivity;
import com.belrovel.shopcareap.opentmgr.enums.PermissionType;
import com.belrovel.shopcareap.opentmgr.info.BeaconInfo;
import com.belrovel.shopcareap.opentmgr.info.ErrorInfo;
import com.belrovel.shopcareap.opentmgr.info.PushEventInfo;
import com.belrovel.shopcareap.opentmgr.info.RestInfo;
import com.belrovel.shopcareap.opentmgr.info.TicketInfo;
import com.belrovel.shopcareap.opentmgr.service.ForeGroundService;
import com.belrovel.shopcareap.opentmgr.sharedpreferences.SPManager;
import com.belrovel.shopcareap.opentmgr.utils.DLog;

import io.belrovel.android.ndualauth.nowirecore.OWProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is static, so values set by one component, such as the server fields, pushID or
 * the activity references, are seen by every other component for the life of the process.
 */
public class Common
{
    //=====================================================================================
    //                                  Constants
    //=====================================================================================
    public static final boolean SHOW_LOG								=																false;
    /**
     * The same name and code are repeated as APP_PRODUCT_NAME_OPEN_TERMINAL_MANAGER and
     * APP_PRODUCT_CODE_OPEN_TERMINAL_MANAGER near the end of the class, and the two pairs hold
     * equal values.
     */
    public static final String APP_PRODUCT_NAME						=																"OpenTerminal_Manager";
    public static final String APP_PRODUCT_CODE 					=																"5.15.0";

    /*                          VALUE_PUSH_EVENT_TYPE and VALUE_PUSH_EVENT_FORMAT                          */
    public static final int	INTENT_VALUE_PUSH_EVENT_TYPE_AUTHDATA = 0;		// 1.인증데이터 push(일반, 셀프인증 모두)
    /**
     * These are values of the push payload's "type" field. setPushData saves the data object only
     * for type 0 and type 2, so for an action push (1) the saved data stays empty.
     */
    public static final int	INTENT_VALUE_PUSH_EVENT_TYPE_ACTION = 1;		// 2.action push
    public static final int	INTENT_VALUE_PUSH_EVENT_TYPE_DIRECT_MSG = 2;	// 3.어드민 직접 push 메세지

	/**
	 * These are values of the "format" field. getPushEventInfo substitutes -1 when the field is
	 * absent, and -1 matches none of them.
	 */
	public static final int	INTENT_VALUE_PUSH_EVENT_FORMAT_OK = 0;
	public static final int	INTENT_VALUE_PUSH_EVENT_FORMAT_CANCEL = 1;		// 플러터 팝업 취소할때
    public static final int INTENT_VALUE_PUSH_EVENT_FORMAT_DEL_ACCOUNT = 2; // 1.계정 자동 삭제(와이어 삭제, 푸시 설정 해제 등 일정 시간 이후에 처리 하기 위한 푸시)

    /**
     * Each error code is a string of the form family.case. The part before the dot groups related
     * failures (100001 beacon and Bluetooth, 100003 parsing, 100005 invalid data, 100006 BLE
     * actions), and the part after it numbers the case. Because the codes are strings, "100003.10"
     * stays distinct from "100003.1"; as decimal numbers the two would be equal.
     */
    public static final String ERR_CODE_WEBVIEW_SUCCESS = "100000.0";           // 정상

    // 100000
    public static final String ERR_CODE_WEBVIEW_FAIL = "100000.1";

    // 100001
    public static final String ERR_CODE_WEBVIEW_BEACON_PERMISSION_DENIED = "100001.1";
    /**
     * These Bluetooth and beacon codes extend the 100001 family in order after the
     * permission-denied case.
     */
    public static final String ERR_CODE_WEBVIEW_BLUETOOTH_UNSUPPORTED_DEVICE = "100001.2";
    public static final String ERR_CODE_WEBVIEW_BLUETOOTH_REQUIRED_SETTING = "100001.3";
    public static final String ERR_CODE_WEBVIEW_WAITING_FOR_BEACON_BINDING = "100001.4";
    public static final String ERR_CODE_WEBVIEW_NOT_REGISTERED_BEACON = "100001.5";
    public static final String ERR_CODE_WEBVIEW_FAILED_SEND_BEACON_SIGNAL = "100001.6";

    // 100003
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_1 = "100003.1";
    /**
     * The suffixes run from .1 to .10 with no meaning beyond position. A caller picks one to mark
     * which parse step failed, so the same number should not be reused for two steps.
     */
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_2 = "100003.2";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_3 = "100003.3";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_4 = "100003.4";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_5 = "100003.5";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_6 = "100003.6";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_7 = "100003.7";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_8 = "100003.8";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_9 = "100003.9";
    public static final String ERR_CODE_WEBVIEW_FAIL_TO_PARSE_DATA_10 = "100003.10";

    // 100004
    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_1 = "100004.1";

    // 100005
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_1 = "100005.1";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_2 = "100005.2";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_3 = "100005.3";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_4 = "100005.4";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_5 = "100005.5";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_6 = "100005.6";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_7 = "100005.7";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_8 = "100005.8";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_9 = "100005.9";
    public static final String ERR_CODE_WEBVIEW_INVALID_DATA_10 = "100005.10";

    // 100006
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_1 = "100006.1";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_2 = "100006.2";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_3 = "100006.3";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_4 = "100006.4";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_5 = "100006.5";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_6 = "100006.6";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_7 = "100006.7";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_8 = "100006.8";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_9 = "100006.9";
    public static final String ERR_CODE_WEBVIEW_BLE_ACTION_10 = "100006.10";

    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_2 = "100005.2";
    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_3 = "100006.3";
    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_4 = "100007.4";
    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_5 = "100007.5";
    public static final String ERR_CODE_WEBVIEW_BAD_RESPONSE_6 = "100007.6";

    //=====================================================================================
    //                           GO Admin Intent, Bridge 정의
    //=====================================================================================
    public static final String INTENT_KEY_RECEIVE_STATUS_FROM_GCM               = "RECEIVE_STATUS_FROM_GCM";
    /**
     * "alert" is the plain intent key kept next to the structured event keys that follow.
     */
    public static final String INTENT_KEY_PUSH_ALERT        			  		 	= "alert";

    // INTENT_KEY_PUSH_EVENT = "authevent"
    public static final String INTENT_KEY_PUSH_EVENT                          	= "authevent";
    /**
     * These keys name the fields that getPushEventInfo reads from the push JSON through optInt and
     * optJSONObject. Renaming one changes what is parsed from incoming payloads.
     */
    public static final String INTENT_KEY_PUSH_EVENT_FORMAT                     = "format";
    public static final String INTENT_KEY_PUSH_EVENT_TYPE                       = "type";

    // jsonObject data
    public static final String INTENT_KEY_PUSH_EVENT_DATA                       = "data";
    /**
     * These are field names inside the push "data" object. getPushEventInfo reads each with
     * optString and a default of "", so a missing field gives an empty string rather than an
     * exception.
     */
    public static final String INTENT_KEY_PUSH_EVENT_DATA_USER_NAME             = "userName";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_CORP_DOMAIN           = "corpDomain";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_CELL_DOMAIN           = "cellDomain";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_TITLE_1               = "title1";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_TITLE_2				= "title2";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_CORP_CODE             = "corpCode";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_SIGN_TETXT            = "signText";
    public static final String INTENT_KEY_PUSH_EVENT_DATA_PASSWORD              = "password";

    // 직접 푸시 메세지(어드민에서 메세지 보낼때), 바로 가기 URL 관련
    public static final String	PUSH_VALUE_TYPE_DIRECT_MSG					= "1";        //직접 발송한 푸쉬

    //1.리퀘스트 요청
    public static final int REQUEST_PUSH_TYPE_NONE							= -1;         // type 없을때
    /**
     * Request push codes are spaced by thousands per kind, and SNS authentication sits at a
     * hundreds offset from common authentication (21100 against 21000). REQUEST_PUSH_TYPE_NONE, at
     * -1, cannot collide with any of them.
     */
    public static final int REQUEST_PUSH_TYPE_AUTH_COMMON               	= 21000;	   // 1.상태값 "authdata" push(일반 인증)
    public static final int REQUEST_PUSH_TYPE_AUTH_SNS                      = 21100;	   // 1.상태값 "authdata" push(SNS 인증)
    public static final int REQUEST_PUSH_TYPE_DEL_ACCOUNT         	    	= 22000;      // 2.계정 자동 삭제 push
    public static final int REQUEST_PUSH_TYPE_LOGIN_END_EVENT           	= 23000;      // 3.로그인 종료(취소) push
    public static final int REQUEST_PUSH_TYPE_DIRECT_MSG                 	= 24000;      // 4.직접 발송(어드민에서 보냄) 메세지

	//2.리퀘스트 요청 결과 값
	public static final int PARAMS_VALUE_AUTH_SUCCESS               = 0;		// 1.인증성공
	/**
	 * Authentication outcomes run from 0 to 6. The direct-message status of 100 sits outside that
	 * range, so the two kinds of value stay apart.
	 */
	public static final int PARAMS_VALUE_AUTH_FAIL             		= 1;		// 2.인증실패
	public static final int PARAMS_VALUE_AUTH_TIMEOUT             	= 2;		// 3.타임아웃
	public static final int PARAMS_VALUE_AUTH_NOT_EXIST_BIOMETRICS  = 3;		// 4.생체인식(지문) 정보 없음
	public static final int PARAMS_VALUE_AUTH_CANCEL             	= 4;		// 5.취소버튼
	public static final int PARAMS_VALUE_AUTH_LOCKOUT               = 5;		// 5.인증 잠금
	public static final int PARAMS_VALUE_AUTH_ETC             		= 6;		// 6.기타정보
	public static final int PARAMS_VALUE_STATUS_DIRECT_MSG			= 100;		// 7.직접 푸시 메세지(어드민에서 푸시메세지 보낸거 수신)

	/**
	 * These are uppercase literals, so any comparison made against them with equals is
	 * case-sensitive.
	 */
	public static final String INTENT_VALUE_LOGINENDEVENT_OK        	= "OK";
    public static final String INTENT_VALUE_LOGINENDEVENT_CANCEL    	= "CANCEL";

    /**
     * A WebView given a URL that starts with the javascript: scheme runs the rest of the string as
     * script in the loaded page instead of navigating to it.
     */
    public static final String JAVASCRIPT_EXECUTEWEB_FUNC             = "javascript:executeWeb";

    /**
     * This push state lives in mutable static fields, so it lasts as long as the process and is
     * visible to every class. No method in this class assigns or clears these fields.
     */
    public static int mPushTypeStatus;
    public static String mPushData;
    public static String mPushAlert;

    /**
     * The receive and send sides both use the field name "type" to carry the command name. Most
     * commands below come as a receive key such as getUserId paired with a send key such as
     * setUserId.
     */
    public static final String BRIDGE_RECEIVE_KEY_TYPE                          = "type";

    public static final String BRIDGE_SEND_KEY_TYPE                             = "type";


    //=====================================================================================
    //												일반 Beacon
    //=====================================================================================
    public static final String BRIDGE_RECEIVE_KEY_GET_NEAR_TERMINAL             = "getNearTerminal";
    public static final String BRIDGE_RECEIVE_KEY_GET_APP_VERSION               = "getAppVersion";
    public static final String BRIDGE_SEND_KEY_SET_NEAR_TERMINAL                = "setNearTerminal";
    public static final String BRIDGE_SEND_KEY_SET_APP_VERSION                  = "setAppVersion";

    /**
     * The push-id pair follows the same get/set naming as the other bridge commands.
     */
    public static final String BRIDGE_RECEIVE_KEY_GET_PUSH_ID                   = "getPushId";
    public static final String BRIDGE_SEND_KEY_SET_PUSH_ID                      = "setPushId";

    public static final String BRIDGE_SEND_KEY_SET_PUSH_DIRECT_MSG              = "setPushDirectMsg";

    /**
     * isProximity is paired with setProximityResult rather than with a set-prefixed key of the
     * same stem.
     */
    public static final String BRIDGE_RECEIVE_KEY_IS_PROXIMITY   				= "isProximity";
    public static final String BRIDGE_SEND_KEY_SET_PROXIMITY_RESULT				= "setProximityResult";

    //=====================================================================================
    //												COMMON
    //=====================================================================================
    public static final String BRIDGE_RECEIVE_KEY_GET_USER_ID                   = "getUserId";
    public static final String BRIDGE_SEND_KEY_SET_USER_ID                      = "setUserId";

    public static final String BRIDGE_RECEIVE_KEY_SAVE_USER_ID                  = "saveUserId";

    public static final String BRIDGE_RECEIVE_KEY_GET_OTPID_INFO                = "getOtpIdInfo";
    public static final String BRIDGE_SEND_KEY_SET_OTPID_INFO                   = "setOtpIdInfo";

    /**
     * BRIDGE_RECEIVE_KEY_STOP_TAGGING and BRIDGE_SEND_KEY_STOP_TAGGING hold the identical text
     * "stopTagging", so the string alone does not tell the direction. The direction must come from
     * where the key is used.
     */
    public static final String BRIDGE_RECEIVE_KEY_STOP_TAGGING                  = "stopTagging";
    public static final String BRIDGE_RECEIVE_KEY_GET_TAGGING                   = "getTagging";
    public static final String BRIDGE_SEND_KEY_SET_TAGGING                      = "setTagging";

    public static final String BRIDGE_SEND_KEY_STOP_TAGGING                     = "stopTagging";

    public static final String BRIDGE_RECEIVE_KEY_GET_AUTH_BIOMETRIC            = "getAuthBiometric";
    public static final String BRIDGE_SEND_KEY_SET_AUTH_BIOMETRIC               = "setAuthBiometric";

    /**
     * The SMS parser has start and stop commands on the receive side and a single send key,
     * setSMSMessage, for the parsed text.
     */
    public static final String BRIDGE_RECEIVE_KEY_SET_START_SMS_PARSER          = "startSMSparser";

    public static final String BRIDGE_SEND_KEY_SET_SMS_MESSAGE                  = "setSMSMessage";

    public static final String BRIDGE_RECEIVE_KEY_SET_STOP_SMS_PARSER           = "stopSMSparser";

    public static final String BRIDGE_RECEIVE_KEY_GET_OTP_INFO                  = "getOtpInfo";
    public static final String BRIDGE_SEND_KEY_SET_OTP_INFO                     = "setOtpInfo";

    /**
     * Register and delete commands are paired with keys that end in Result, not with set-prefixed
     * keys.
     */
    public static final String BRIDGE_RECEIVE_KEY_REGISTER_OTP                  = "registerOtp";
    public static final String BRIDGE_SEND_KEY_REGISTER_OTP_RESULT              = "registerOtpResult";

    public static final String BRIDGE_RECEIVE_KEY_REGISTER_TERMINAL             = "registerTerminal";
    public static final String BRIDGE_SEND_KEY_REGISTER_TERMINAL_RESULT         = "registerTerminalResult";

    public static final String BRIDGE_RECEIVE_KEY_DELETE_TERMINAL               = "deleteTerminal";
    public static final String BRIDGE_SEND_KEY_DELETE_TERMINAL_RESULT           = "deleteTerminalResult";

    public static final String BRIDGE_RECEIVE_KEY_GET_TERMINAL_LIST             = "getTerminalList";
    public static final String BRIDGE_SEND_KEY_SET_TERMINAL_LIST                = "setTerminalList";

    public static final String BRIDGE_RECEIVE_KEY_GET_TERMINAL_EXISTENCE         = "getTerminalExistence";
    public static final String BRIDGE_SEND_KEY_SET_TERMINAL_EXISTENCE           = "setTerminalExistence";

    public static final String BRIDGE_RECEIVE_KEY_GET_TERMINAL_INFO				= "getTerminalInfo";
    public static final String BRIDGE_SEND_KEY_SET_TERMINAL_INFO				= "setTerminalInfo";

    public static final String BRIDGE_RECEIVE_KEY_GET_TERMINAL_PUBLICKEY		= "getTerminalPublicKey";
    public static final String BRIDGE_SEND_KEY_SET_TERMINAL_PUBLICKEY			= "setTerminalPublicKey";

    public static final String BRIDGE_RECEIVE_KEY_GET_ASYNC_KEY					= "getAsyncKey";
    public static final String BRIDGE_SEND_KEY_SET_ASYNC_KEY					= "setAsyncKey";

    public static final String BRIDGE_RECEIVE_KEY_PLAY_SOUND					= "playSound";

    /**
     * startAutoDetect and isAutoDetectRunning each have their own Result key, while stopAutoDetect
     * is paired with stopAutoDetectResult further down.
     */
    public static final String BRIDGE_RECEIVE_KEY_START_AUTODETECT				= "startAutoDetect";
    public static final String BRIDGE_RECEIVE_KEY_IS_AUTODETECT_RUNNING			= "isAutoDetectRunning";
    public static final String BRIDGE_SEND_KEY_START_AUTODETECT_RESULT			= "startAutoDetectResult";
    public static final String BRIDGE_SEND_KEY_IS_AUTODETECT_RUNNING_RESULT		= "isAutoDetectRunningResult";

    public static final String BRIDGE_RECEIVE_KEY_STOP_AUTODETECT				= "stopAutoDetect";
    public static final String BRIDGE_SEND_KEY_STOP_AUTODETECT_RESULT			= "stopAutoDetectResult";

    public static final String BRIDGE_RECEIVE_KEY_SHOW_BROWSER					= "showBrowser";

    public static final String BRIDGE_RECEIVE_KEY_SET_PAGE						= "setPage";

    /**
     * As with stopTagging, the receive and send stopSendBle keys are the same string.
     */
    public static final String BRIDGE_RECEIVE_KEY_SEND_BLE						= "sendBle";
    public static final String BRIDGE_SEND_KEY_SEND_BLE_RESULT					= "sendBleResult";
    public static final String BRIDGE_RECEIVE_KEY_STOP_SEND_BLE					= "stopSendBle";
    public static final String BRIDGE_SEND_KEY_STOP_SEND_BLE					= "stopSendBle";

    //=====================================================================================
    //                                  Constants
    //=====================================================================================

    //웹뷰 연결 옵션(Ms.)
    public static final int WEBVIEW_CONNNECT_TIMEOUT                    =   60000;

    /**
     * Unlike the final constants around it, this field is not final, so any class can change it at
     * run time.
     */
    public static int FINGERPRINT_LOCK_MSG_TIMEOUT                      =   3000;

    //지문인증
    public static final int AUTH_TYPE_NONE                              =   10000;  // 인증 필요 없음
    /**
     * Authentication kinds are coded by family. 10000 means none, 11100 to 11300 form one family
     * and 12100 to 12200 another, and the hundreds digit separates the device and server variants
     * within a family.
     */
    public static final int AUTH_TYPE_PIN                               =   11100;  // PIN인증
    public static final int AUTH_TYPE_NFILTER_DEVICE                    =   11200;  // nFilter 인증 (단말방식)
    public static final int AUTH_TYPE_NFILTER_SERVER                    =   11300;  // nFilter 인증 (서버방식)
    public static final int AUTH_TYPE_FINGERPRINT_DEVICE                =   12100;  // 지문인증(단말)
    public static final int AUTH_TYPE_FINGERPRINT_FIDO                  =   12200;  // 지문인증(FIDO)


    /**
     * These request codes share the number 1001 with HANDLER_INTRO_CHECK_INIT. That only works
     * while activity-result codes and handler message codes are checked in separate places.
     */
    public static final int REQUEST_CODE_ENABLE_BT                      =   1000;	//블투투스 설정창 이동 Request 코드
    public static final int REQUEST_CODE_SETTING_GPS                    =   1001;   //gps 설정창 이동 Request 코드
    public static final int REQUEST_CODE_OVERLAY_PERMISSION             =   1002;   //오버레이 설정창 이동 Request 코드

    /**
     * 3000 is also the value of FINGERPRINT_LOCK_MSG_TIMEOUT. The two constants share a number but
     * not a meaning.
     */
    public static final int HANDLER_CHECK_NETWORK_CHANGED               =   3000;   //네트워크상태변경

    /**
     * The intro message codes are identifiers, not a sequence. Their values do not follow the
     * order in which the names are listed, for example CHECK_NETWORK is 1000 while CHECK_INIT is
     * 1001.
     */
    public static final int HANDLER_INTRO_CHECK_INIT                    =   1001;	//인트로 - 초기화
    public static final int HANDLER_INTRO_CHECK_NETWORK             	= 	1000;   //인트로 - 네트워크상태확인
    public static final int HANDLER_INTRO_CHECK_PERMISSION				=	1002;   //인트로 - 권한확인
    public static final int HANDLER_INTRO_CHECK_SYSTEM_SETTINGS			= 	1006;   //인트로 - 시스템설정확인(블루투스등)
    public static final int HANDLER_INTRO_START_NEXT_ACTIVITY			= 	1003;   //인트로 - 다음 액티비티구동
    public static final int HANDLER_INTRO_GET_FCM_PUSHID				= 	1004;   //인트로 - 푸시ID받기
    public static final int HANDLER_INTRO_CHECK_PROXIMITY_MODEL			= 	1005;   //인트로 - 근접 모델 확인
    public static final int HANDLER_INTRO_CHECK_REGISTERED_PUSH_ID		= 	1007;   //등록된 Push Id 획득 확인

    /**
     * Web view message codes start at 2000, apart from the intro codes at 1000 and the network
     * code at 3000, so one handler could tell them all apart.
     */
    public static final int HANDLER_WEBVIEW_CONNECTION_CANCEL           =   2000;   //웹뷰 - 웹연결취소
    public static final int HANDLER_WEBVIEW_SEND_BACK_PRESS             =   2001;   //이전 버튼 처리

    public static final int HANDLER_WEBVIEW_LOAD                        =   2002;   //웹로드

    public static final int HANDLER_WEBVIEW_REGISTER_COMPLETE           =   2003;   //디바이스 등록 완료

    public static final int HANDLER_WEBVIEW_SEND_OTP_INFO               =   2004;   //OTP 인증 생성 (GO Admin 요청)
    public static final int HANDLER_WEBVIEW_SEND_RESULT                 =   2005;   //인증 결과 전달 (GO Admin 요청)
    public static final int HANDLER_WEBVIEW_SEND_BLE					=  	2006;

    public static final int HANDLER_WEBVIEW_PUSH_DIRECT_MSG             =   2030;   //직접 푸쉬한 메세지 받기

    public static final int HANDLER_WEBVIEW_STANBY_SCAN_TO_SERVICE      =   2031;   //beacon 스캔 대기를 service 에 넣음

    /**
     * The two network validation types differ only in the last digit: 1000 for any network and
     * 1001 for mobile data.
     */
    public static final int VALIDATION_NETWORK_TYPE_ALL                 =   1000;
    public static final int VALIDATION_NETWORK_TYPE_DATA                =   1001;

    public static final String DIALOG_FRAGMENT_TAG                      =   "FingerprintFragment";

    /**
     * These are keystore alias strings. createKey stores an AndroidKeyStore key under whatever
     * name it is given, and initCipher looks a key up by name, so the same constant has to be
     * passed to both.
     */
    public static final String DEFAULT_KEY_NAME                       	=   "FilingOTPCloud_default_key";
    public static final String KEY_NAME_NOT_INVALIDATED                 =   "FilingOTPCloud_key_not_invalidated";
    public static final String SECRET_MESSAGE                           =   "FilingOTPCloud secret message";
    /**
     * This request code is 100, well below the 1000-range codes above.
     */
    public static final int REQUESTCODE_RC_COARSE_LOCATION             	=   100;

    /**
     * This is the broadcast action that registerReceiverNetworkChanged places in its IntentFilter.
     */
    public static final String RECEIVER_ACTION_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * All three channels use high importance. On Android that lets a notification appear as a
     * heads-up banner.
     */
    public static final int NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
    public static final int NOTIFICATION_IMPORTANCE_SERVICE = NotificationManager.IMPORTANCE_HIGH;
    public static final int NOTIFICATION_IMPORTANCE_SCANNING = NotificationManager.IMPORTANCE_HIGH;
    /**
     * Posting a notification with an id that is already in use replaces the earlier notification.
     * Distinct ids 1 to 3 let the general, service and scanning notifications exist side by side.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_SERVICE_ID = 2;
    public static final int NOTIFICATION_SCANNING_SUMMARY_ID = 3;
    /**
     * Each channel id is paired with the channel name of the same role further down, for example
     * channel-02 with ChannelNameService.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "channel-01";
    public static final String NOTIFICATION_SERVICE_CHANNEL_ID = "channel-02";
    public static final String NOTIFICATION_SCANNING_CHANNEL_ID = "channel-03";
    public static final String NOTIFICATION_CHANNEL_NAME = "ChannelName";
    public static final String NOTIFICATION_SERVICE_CHANNEL_NAME = "ChannelNameService";
    public static final String NOTIFICATION_SCANNING_CHANNEL_NAME = "ChannelNameScanning";
    /**
     * isRequiredLocationSetting compares LGE with Build.MANUFACTURER using equals, so the match is
     * case-sensitive. The Samsung constant is lowercase, which shows that manufacturer strings
     * differ in case.
     */
    public static final String MANUFACTURERS_LGE = "LGE";
    public static final String MANUFACTURERS_SAMSUNG = "samsung";

    //=====================================================================================
    //                                  Value (Final)
    //=====================================================================================
    public static final String SHARED_TAG								= "OpenTerminal_Manager";
    /**
     * These are the key names of a library result object: a result flag, an error code, a data
     * payload and an error message.
     */
    public static final String LIB_RESULT_ISRESULT						= "result";
    public static final String LIB_RESULT_ERR_CODE						= "errorCode";
    public static final String LIB_RESULT_DATA							= "data";
    public static final String LIB_RESULT_ERR_MSG						= "errorMsg";

    // js 로 intent & result 값 전달을 위한 key 값.
    public static final String PARAMS_KEY_APP_VERSION                   = "appVersion";
    /**
     * These keys carry values between the native side and the page. Several share text with keys
     * elsewhere, for example "otpId" here and "publicKey" in PARAMS_KEY_RSA_PUBLIC_KEY.
     */
    public static final String PARAMS_KEY_OTP_KEY                       = "otpKey";
    public static final String PARAMS_KEY_NOTI_ID                       = "notiID";
    public static final String PARAMS_KEY_IS_STATUSBAR_TEXT_DARK        = "isStatusbarTextDark";
    public static final String PARAMS_KEY_IS_MAIN                       = "isMain";
    public static final String PARAMS_KEY_URL                           = "url";
    public static final String PARAMS_KEY_STATUSBAR_COLOR               = "statusbarColor";
    public static final String PARAMS_KEY_SERVICE_NAME                  = "serviceName";
    public static final String PARAMS_KEY_MOBILE                        = "mobile";
    public static final String PARAMS_KEY_PUSH_ID                       = "pushId";
    public static final String PARAMS_KEY_OTPID_LIST                    = "otpIdList";
    public static final String PARAMS_KEY_OTP_ID                        = "otpId";
    public static final String PARAMS_KEY_USER_ID                       = "userId";
    public static final String PARAMS_KEY_PUBLIC_KEY					= "publicKey";
    public static final String PARAMS_KEY_PROXIMITY_TYPE                = "proximityType";


    /**
     * This field is mutable and holds the same text, "mobile", as PARAMS_KEY_MOBILE.
     */
    public static String ANDROID_BRIDGE_NAME 							= "mobile";

    /**
     * These three field names form the reply envelope sent across the bridge: a code, a data
     * payload and a result.
     */
    public static final String BRIDGE_SEND_KEY_CODE                     = "code";
    public static final String BRIDGE_SEND_KEY_DATA                     = "data";
    public static final String BRIDGE_SEND_KEY_RESULT                   = "result";


    /**
     * These values are 0 and 1, the same numbers as INTENT_VALUE_PUSH_EVENT_FORMAT_OK and
     * INTENT_VALUE_PUSH_EVENT_FORMAT_CANCEL, so a format value only has meaning in context.
     */
    public static final int INTENT_VALUE_PUSH_EVENT_FORMAT_AUTH_COMMON  = 0;      // js 정책정보(push format 값.)
    public static final int INTENT_VALUE_PUSH_EVENT_FORMAT_AUTH_SELF    = 1;      // js push format 값

    /**
     * This is the default for urlSearchTerminalList. loadUserConfig can swap its scheme, host and
     * port through getUrlAtServer and keep the path.
     */
    public static final String URL_SEARCH_TERMINAL_LIST 				= "http://tis.alpha-station.example:3100/tis/api/rest/client/terminal/terminals/";

    /**
     * These two keys name the action kind and the outcome of an authentication.
     */
    public static final String PARAMS_KEY_ACTION_TYPE                   = "actionType";
    public static final String PARAMS_KEY_AUTH_RESULT                   = "authResult";

    //< 오픈 터미널에서 사용하는 공통 정의 >
    public static final int PARAMS_VALUE_PROXIMITY_NOT_USED             = 1;    // rssi 값 사용 안함
    /**
     * The proximity modes are 1 for not using signal strength, 2 for a fixed saved value and 3 for
     * a value that changes in real time.
     */
    public static final int PARAMS_VALUE_PROXIMITY_SAVED                = 2;    // 고정된 값으로 사용하는 경우
    public static final int PARAMS_VALUE_PROXIMITY_REALTIME             = 3;    // 실시간 변경되는 값으로 사용하는 경우

    /**
     * These sound selectors are 1 and 2. No 0 value is defined.
     */
    public static final int PARAMS_VALUE_ON_SOUND_1             		= 1;    // 사운드 1
    public static final int PARAMS_VALUE_ON_SOUND_2             		= 2;    // 사운드 2

    /**
     * These keys describe list-style replies: a running flag, a count, the list itself, an
     * existence flag and an expiry.
     */
    public static final String PARAMS_KEY_IS_RUNNING					= "isRunning";
    public static final String PARAMS_KEY_CNT							= "cnt";
    public static final String PARAMS_KEY_LIST							= "list";
    public static final String PARAMS_KEY_EXISTENCE						= "existence";
    public static final String PARAMS_KEY_EXPIRE_DT						= "expireDt";

    public static final String PARAMS_KEY_OTP							= "otp";
    public static final String PARAMS_KEY_TERMINALDATA					= "terminalData";
    /**
     * This key has the same text as PARAMS_KEY_PUBLIC_KEY, so the two cannot be told apart in one
     * JSON object.
     */
    public static final String PARAMS_KEY_RSA_PUBLIC_KEY				= "publicKey";
    public static final String PARAMS_KEY_RSA_PRIVATE_KEY				= "privateKey";
    public static final String PARAMS_KEY_IS_NEAR						= "isNear";
    /**
     * This key carries a tagging RSSI, a negative dBm reading of the kind compared against
     * BEACON_TAP_RSSI.
     */
    public static final String PARAMS_KEY_TAGGING_RSSI					= "taggingRssi";

    /**
     * userOtp is a separate key from otp above, so a user's code and a generated code can travel
     * together.
     */
    public static final String PARAMS_KEY_USER_OTP						= "userOtp";

    //설정 파일명
    public static final String CONFIG_FILE_NAME                         = "OpenTerminal_Manager_User_Config.txt";

    /**
     * When this is false, loadUserConfig stops right after initConfig and prints the defaults. It
     * then never checks the storage permission or opens the config file.
     */
    public static boolean isConfigFile                                  = true;

    //푸시 받기 시 토스트 출력
    public static boolean showPushToast                                 = false;

    /**
     * getSdcardDir appends this folder name to the external storage root. delSdcardFiles empties
     * that folder whenever initConfig runs with the permission check passing.
     */
    private static final String LOG_FOLDER                              = "belrovel";


    //=====================================================================================
    //                                  Server URL
    //=====================================================================================
    private static final String HTTP                                    = "http://";
    /**
     * Some host constants below are built as this prefix plus a host name, so they differ from
     * their plain counterparts only by the leading label.
     */
    private static final String DEV 									= "dev.";

	/**
	 * This default ends in a query parameter name with an empty value, which leaves room to append
	 * a model. getUrlAtServer keeps this query part when it replaces the host.
	 */
	public static final String SERVER_ADDR_CHECK_PROXIMITY_MODEL       = "http://resource.gamma-res.example/resource/rest/api/useIr?model=";

	//공통
	public static final String SERVER_ADDR_OTP_COMMON					= "testovotp.beta-store.example";
	/**
	 * This is the default port for serverPortOtpmobile. A config line otpMobileServerPort can
	 * replace it, and initConfig restores it on the next load.
	 */
	public static final int SERVER_PORT_OTPMOBILE						= 12010;

	/**
	 * The test and terminal host constants hold the same address as each other.
	 */
	public static final String SERVER_ADDR_OTP_TEST                     = "otp.delta-key.example";

	public static final String SERVER_ADDR_OTP_APTERMINAL               = "otp.delta-key.example";

	/**
	 * The provisioning address uses port 12011, one above the OTP mobile port 12010.
	 */
	public static final String SERVER_ADDR_PROVISIONING					= "auth.alpha-station.example";
	public static final int SERVER_PORT_PROVISIONING					= 12011;

	/**
	 * This is the default for serverAddrOtpmobile and is the same host as the provisioning server.
	 */
	public static final String SERVER_ADDR_OTPMOBILE					= "auth.alpha-station.example";

	//오픈 터미널
	public static final String SERVER_ADDR_OTP_OPEN_TERMINAL			= "auth.alpha-station.example";

	//오픈 터미널 관리
	public static final String SERVER_ADDR_OTP_OPEN_TERMINAL_MANAGER 	= "auth.alpha-station.example";

	//언택트 카드(언택트 패스)
	public static final String SERVER_ADDR_OTP_OPEN_CARD				= "auth.user.zeta-entry.example";

	// 언터택트(콘택트 리스)
	public static final String SERVER_ADDR_OTP_CONTACTLESS				= "dev.auth.user.zeta-entry.example";

	//자동 비밀번호 자료실 등록 Flutter
	public static final String SERVER_ADDR_OTP_AUTOPASSWORD_MEMBERSHIPP_READER = "testovotp.epsilon-login.example";

	//자동 비밀번호 자료실 등록
	public static final String SERVER_ADDR_OTP_AUTOPASSWORD_MEMBERSHIP	= "testovotp.epsilon-login.example";

	//자동 비밀번호 자료실 상세
	public static final String SERVER_ADDR_OTP_AUTOPASSWORD_IDCARD		= "otp.delta-key.example";

	//언태그트 기업
	public static final String SERVER_ADDR_OTP_UNTACT_CORP				= "dev.auth.user.alpha-station.example";

    /**
     * This is the default for urlNotificationAction. A notificationActionServerAddr line in the
     * config file keeps its path and replaces the part before it.
     */
    public static final String URL_NOTIFICATION_ACTION                  = "http://203.0.113.93/admin/idcard/autoDetectAction";

    //서버 주소, 포트
    public static String serverAddrOtpmobile = SERVER_ADDR_OTPMOBILE;
    /**
     * These fields are the working copies of the defaults above. initConfig resets each of them on
     * every loadUserConfig, and the config file may then overwrite them. Any read made before
     * loadUserConfig runs sees the declared defaults.
     */
    public static int serverPortOtpmobile = SERVER_PORT_OTPMOBILE;
    public static String serverAddrProvisioning = SERVER_ADDR_PROVISIONING;
    public static int serverPortProvisioning = SERVER_PORT_PROVISIONING;
    public static String urlCheckProximityModel = SERVER_ADDR_CHECK_PROXIMITY_MODEL;
    public static String urlSearchTerminalList = URL_SEARCH_TERMINAL_LIST;
    public static String urlNotificationAction = URL_NOTIFICATION_ACTION;

    //=====================================================================================
    // 공통
    //=====================================================================================
    public static final boolean USED_OTP_SERVER                         = false;
    /**
     * These are global feature switches: the OTP server off, proximity on and the SMS service on.
     * They are separate from the per-app switches further down.
     */
    public static final boolean USED_PROXIMITY                          = true;
    public static final boolean USE_SMS_SERVICE                         = true;

    //=====================================================================================
    // Beacon
    //=====================================================================================
    public static final long[] VIBRATE_PATTERN 							= new long[]{ 0, 500, 200 };
    /**
     * These three values describe a vibration and a screen setting. VIBRATE_PATTERN reads as 0 ms
     * wait, 500 ms vibrate and 200 ms pause when passed to onVibrate.
     */
    public static final boolean KEEP_SCREEN_ON							=																true;

    private static final String OTERMINAL								= "oterminal-2";

    /**
     * RSSI is a negative dBm value that rises toward zero as a transmitter gets closer, so -55 is
     * a stronger reading than this -60 and -70 is a weaker one.
     */
    public static final int BEACON_TAP_RSSI                             = -60;

    /**
     * The public scan service name equals the private OTERMINAL value. The per-app names below
     * take one of only a few distinct strings.
     */
    public static final String BLE_SCAN_SERVICENAME                     = "oterminal-2";
    private static final String BLE_SCAN_SERVICENAME_COMMON             = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_REAL               = "owire-00002";
    private static final String BLE_SCAN_SERVICENAME_ATTENDANCE         = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_AUTOPASSWORD_ACCESS_MANAGER = "owire-00002";
    private static final String BLE_SCAN_SERVICENAME_AUTOPASSWORD_IDCARD = "owire-00002";
    private static final String BLE_SCAN_SERVICENAME_AUTOPASSWORD_IDCARD_TERMINAL = "owire-00002";
    private static final String BLE_SCAN_SERVICENAME_AUTOPASSWORD_MEMBERSHIP = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_AUTOPASSWORD_MEMBERSHIP_READER = "owire-00002";
    private static final String BLE_SCAN_SERVICENAME_CONTACTLESS        = "oterminal-1";
    private static final String BLE_SCAN_SERVICENAME_IDCARD             = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_MAINFAMILY         = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_MANAGER            = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_MILEAGE            = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_OPEN_CARD          = "oterminal-2";
    private static final String BLE_SCAN_SERVICENAME_OPEN_TERMINAL      = "oterminal-2";
    private static final String BLE_SCAN_SERVICENAME_OPEN_TERMINAL_MANAGER = "oterminal-2";
    private static final String BLE_SCAN_SERVICENAME_PAGER              = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_SHOP_MILEAGE       = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_SMART_IDCARD       = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_SMART_IDCARD_MANAGER = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_SMART_IDCARD_TERMINAL = "owire-00001";
    private static final String BLE_SCAN_SERVICENAME_UNTACT_CORP        = "oterminal-1";
    private static final String BLE_SCAN_SERVICENAME_VOUCHER            = "owire-00001";

    /**
     * This array is built at class load by calling getAppPermissions. Its contents therefore
     * depend on the API level of the device running the app, not on the level used to build it.
     */
    private static final String[] PERMISSIONS_BLE_NOTIFICATION = getAppPermissions(PermissionType.DEFAULT);

    /**
     * This is the camera variant of the list. On devices below API 33 it also adds storage
     * permissions.
     */
    private static final String[] PERMISSIONS_BLE_NOTIFICATION_CAMERA = getAppPermissions(PermissionType.CAMERA);

    // 앱별 권한 목록 (선언 순서대로 참조)
    private static final String[] PERMISSIONS_VOUCHER = PERMISSIONS_BLE_NOTIFICATION_CAMERA;
    /**
     * Each per-app list is a reference to one of the two arrays above, not a copy, so a write into
     * any element would change every list that shares that array. Java rejects a simple-name
     * forward reference in a static initializer, which is why each alias may only name a field
     * declared before it.
     */
    private static final String[] PERMISSIONS_ATTENDANCE = PERMISSIONS_VOUCHER;
    private static final String[] PERMISSIONS_MILEAGE = PERMISSIONS_ATTENDANCE;
    private static final String[] PERMISSIONS_PAGER = PERMISSIONS_MILEAGE;
    private static final String[] PERMISSIONS_MANAGER = PERMISSIONS_BLE_NOTIFICATION;
    private static final String[] PERMISSIONS_SHOP_MILEAGE = PERMISSIONS_PAGER;
    private static final String[] PERMISSIONS_IDCARD = PERMISSIONS_SHOP_MILEAGE;
    private static final String[] PERMISSIONS_MAINFAMILY = PERMISSIONS_IDCARD;
    private static final String[] PERMISSIONS_OPEN_TERMINAL = PERMISSIONS_MANAGER;
    private static final String[] PERMISSIONS_OPEN_TERMINAL_MANAGER = PERMISSIONS_OPEN_TERMINAL;
    private static final String[] PERMISSIONS_OPEN_CARD = PERMISSIONS_MAINFAMILY;
    private static final String[] PERMISSIONS_AUTOPASSWORD_IDCARD_TERMINAL = PERMISSIONS_OPEN_TERMINAL_MANAGER;
    private static final String[] PERMISSIONS_AUTOPASSWORD_ACCESS_MANAGER = PERMISSIONS_AUTOPASSWORD_IDCARD_TERMINAL;
    private static final String[] PERMISSIONS_AUTOPASSWORD_IDCARD = PERMISSIONS_OPEN_CARD;
    private static final String[] PERMISSIONS_SMART_IDCARD_TERMINAL = PERMISSIONS_AUTOPASSWORD_ACCESS_MANAGER;
    private static final String[] PERMISSIONS_SMART_IDCARD_MANAGER = PERMISSIONS_SMART_IDCARD_TERMINAL;
    private static final String[] PERMISSIONS_SMART_IDCARD = PERMISSIONS_AUTOPASSWORD_IDCARD;
    private static final String[] PERMISSIONS_CONTACTLESS = PERMISSIONS_SMART_IDCARD;
    private static final String[] PERMISSIONS_AUTOPASSWORD_MEMBERSHIP = PERMISSIONS_CONTACTLESS;
    private static final String[] PERMISSIONS_AUTOPASSWORD_MEMBERSHIP_READER = PERMISSIONS_AUTOPASSWORD_MEMBERSHIP;
    private static final String[] PERMISSIONS_UNTACT_CORP = PERMISSIONS_AUTOPASSWORD_MEMBERSHIP_READER;
    /**
     * Following the chain of aliases, PERMISSIONS resolves to PERMISSIONS_BLE_NOTIFICATION, the
     * list without the camera. On API 33 and later it holds six entries (two location, three
     * Bluetooth, notifications), on API 31 and 32 it holds five, and below 31 it holds only the
     * two location permissions.
     */
    public static final String[] PERMISSIONS = PERMISSIONS_SMART_IDCARD_MANAGER;


    /**
     * 공통 Setting
     */
    //서버 url 접속 유무
    public static final boolean USED_OTP_SERVER_PAGER = false;
    /**
     * These are per-app switches for whether an OTP server is used. A value only takes effect
     * where some code reads it.
     */
    public static final boolean USED_OTP_SERVER_IDCARD = true;
    public static final boolean USED_OTP_SERVER_MANAGER = false;
    public static final boolean USED_OTP_SERVER_OPEN_TERMINAL = false;
    public static final boolean USED_OTP_SERVER_OPEN_TERMINAL_MANAGER = false;
    public static final boolean USED_OTP_SERVER_OPEN_SMART_IDCARD_MANAGER = false;
    public static final boolean USED_OTP_SERVER_SMART_IDCARD = true;
    public static final boolean USED_OTP_SERVER_SMART_IDCARD_TERMINAL = false;
    public static final boolean USED_OTP_SERVER_AUTOPASSWORD_MEMBERSHIP_READER = true;
    public static final boolean USED_OTP_SERVER_CONTACTLESS				=																true;
    public static final boolean USED_OTP_SERVER_MILEAGE					=                                                               true;
    public static final boolean USED_OTP_SERVER_ATTENDANCE				=                                                               true;
    public static final boolean USED_OTP_SERVER_VOUCHER					=                                                               true;
    public static final boolean USED_OTP_SERVER_SHOP_MILEAGE			=                                                               true;
    public static final boolean USED_OTP_SERVER_MAINFAMILY				=                                                               true;
    public static final boolean USED_OTP_SERVER_OPEN_CARD				=                                                               true;
    public static final boolean USED_OTP_SERVER_UNTACT_CORP				=                                                               true;
    public static final boolean USED_OTP_SERVER_AUTOPASSWORD_MEMBERSHIP	=                                                               true;
    public static final boolean USED_OTP_SERVER_AUTOPASSWORD_IDCARD		=                                                               true;
    public static final boolean USED_OTP_SERVER_AUTOPASSWORD_ACCESS_MANAGER =                                                            false;
    public static final boolean USED_OTP_SERVER_AUTOPASSWORD_IDCARD_TERMINAL =                                                           false;

    //근접 사용 유무
    public static final boolean USED_PROXIMITY_CONTACTLESS				=																true;
    /**
     * These are per-app proximity switches. Only the MANAGER entry is false.
     */
    public static final boolean USED_PROXIMITY_ATTENDANCE				=                                                               true;
    public static final boolean USED_PROXIMITY_PAGER					=                                                               true;
    public static final boolean USED_PROXIMITY_MILEAGE					=                                                               true;
    public static final boolean USED_PROXIMITY_SHOP_MILEAGE				=                                                               true;
    public static final boolean USED_PROXIMITY_VOUCHER					=                                                               true;
    public static final boolean USED_PROXIMITY_MANAGER					=                                                               false;
    public static final boolean USED_PROXIMITY_OPEN_TERMINAL 			= 																true;
    public static final boolean USED_PROXIMITY_OPEN_TERMINAL_MANAGER	=																true;
    public static final boolean USED_PROXIMITY_SMART_IDCARD_TERMINAL	=																true;
    public static final boolean USED_PROXIMITY_SMART_IDCARD				=																true;
    public static final boolean USED_PROXIMITY_IDCARD					=																true;
    public static final boolean USED_PROXIMITY_OPEN_CARD				=                                                               true;
    public static final boolean USED_PROXIMITY_UNTACT_CORP				=                                                               true;
    public static final boolean USED_PROXIMITY_AUTOPASSWORD_IDCARD_TERMINAL	=																true;
    public static final boolean USED_PROXIMITY_AUTOPASSWORD_ACCESS_MANAGER	=                                                             true;
    public static final boolean USED_PROXIMITY_AUTOPASSWORD_MEMBERSHIP_READER	=																true;
    public static final boolean USED_PROXIMITY_AUTOPASSWORD_IDCARD			=                                                               true;
    public static final boolean USED_PROXIMITY_AUTOPASSWORD_MEMBERSHIP		=                                                               true;
    public static final boolean USED_PROXIMITY_OPEN_SMART_IDCARD_MANAGER	=                                                               true;
    public static final boolean USED_PROXIMITY_MAINFAMILY					=																true;

    //화면 켜저 있는 지 Setting
    public static final boolean KEEP_SCREEN_ON_UNTACT_CORP              =                                                               false;
    /**
     * These are per-app screen-on switches, grouped like the other per-app tables so that one
     * product's settings can be found by its suffix.
     */
    public static final boolean KEEP_SCREEN_ON_CONTACTLESS				=																false;
    public static final boolean KEEP_SCREEN_ON_OPEN_TERMINAL			=																true;
    public static final boolean KEEP_SCREEN_ON_OPEN_TERMINAL_MANAGER	=																true;
    public static final boolean KEEP_SCREEN_ON_OPEN_SMART_IDCARD_MANAGER	=																false;
    public static final boolean KEEP_SCREEN_ON_SMART_IDCARD_TERMINAL	=																true;
    public static final boolean KEEP_SCREEN_ON_SMART_IDCARD				= 																false;
    public static final boolean KEEP_SCREEN_ON_OPEN_CARD				= 																false;
    public static final boolean KEEP_SCREEN_ON_IDCARD					= 																false;
    public static final boolean KEEP_SCREEN_ON_AUTOPASSWORD_MEMBERSHIP	= 																false;
    public static final boolean KEEP_SCREEN_ON_AUTOPASSWORD_MEMBERSHIP_READER	= 																false;
    public static final boolean KEEP_SCREEN_ON_AUTOPASSWORD_IDCARD_TERMINAL	= 																true;
    public static final boolean KEEP_SCREEN_ON_AUTOPASSWORD_IDCARD		= 																false;
    public static final boolean KEEP_SCREEN_ON_AUTOPASSWORD_ACCESS_MANAGER	= 																false;
    public static final boolean KEEP_SCREEN_ON_MAINFAMILY				= 																false;
    public static final boolean KEEP_SCREEN_ON_MANAGER					= 																true;
    public static final boolean KEEP_SCREEN_ON_SHOP_MILEAGE             =                                                               false;

    public static final boolean KEEP_SCREEN_ON_PAGER                    =                                                               false;
    public static final boolean KEEP_SCREEN_ON_MILEAGE                  =                                                               false;
    public static final boolean KEEP_SCREEN_ON_VOUCHER                  =                                                               false;
    public static final boolean KEEP_SCREEN_ON_ATTENDANCE               =                                                               false;

    //백그라운드 종료 여부
    public static final boolean APP_FINISH_IN_BACKGROUND                =                                                               false;

    /**
     * These are per-app flags for finishing the app in the background. They are private, so only
     * code inside this class could read them.
     */
    private static final boolean FINISH_IN_BACKGROUND_CONTACTLESS = true;
    private static final boolean FINISH_IN_BACKGROUND_UNTACT_CORP = true;
    private static final boolean FINISH_IN_BACKGROUND_OPEN_CARD = true;
    private static final boolean FINISH_IN_BACKGROUND_AUTOPASSWORD_MEMBERSHIP = true;
    private static final boolean FINISH_IN_BACKGROUND_AUTOPASSWORD_IDCARD = true;
    private static final boolean FINISH_IN_BACKGROUND_ATTENDANCE = false;
    private static final boolean FINISH_IN_BACKGROUND_AUTOPASSWORD_ACCESS_MANAGER = false;
    private static final boolean FINISH_IN_BACKGROUND_AUTOPASSWORD_IDCARD_TERMINAL = false;
    private static final boolean FINISH_IN_BACKGROUND_AUTOPASSWORD_MEMBERSHIP_READER = false;
    private static final boolean FINISH_IN_BACKGROUND_IDCARD = false;
    private static final boolean FINISH_IN_BACKGROUND_MAINFAMILY = false;
    private static final boolean FINISH_IN_BACKGROUND_MANAGER = false;
    private static final boolean FINISH_IN_BACKGROUND_MILEAGE = false;
    private static final boolean FINISH_IN_BACKGROUND_OPEN_TERMINAL = false;
    private static final boolean FINISH_IN_BACKGROUND_OPEN_TERMINAL_MANAGER = false;
    private static final boolean FINISH_IN_BACKGROUND_PAGER = false;
    private static final boolean FINISH_IN_BACKGROUND_SHOP_MILEAGE = false;
    private static final boolean FINISH_IN_BACKGROUND_SMART_IDCARD = false;
    private static final boolean FINISH_IN_BACKGROUND_SMART_IDCARD_MANAGER = false;
    private static final boolean FINISH_IN_BACKGROUND_SMART_IDCARD_TERMINAL = false;
    private static final boolean FINISH_IN_BACKGROUND_VOUCHER = false;

    //SMS 서비스 사용유무 설정
    private static final boolean USE_SMS_SERVICE_UNTACT_CORP            =                                                               true;
    /**
     * These are per-app SMS service switches. They are private, so the public USE_SMS_SERVICE
     * above is the switch other classes can see.
     */
    private static final boolean USE_SMS_SERVICE_CONTACTLESS			=																true;
    private static final boolean USE_SMS_SERVICE_OPEN_TERMINAL			=																false;
    private static final boolean USE_SMS_SERVICE_OPEN_TERMINAL_MANAGER	=																true;
    private static final boolean USE_SMS_SERVICE_OPEN_CARD				=																true;
    private static final boolean USE_SMS_SERVICE_AUTOPASSWORD_IDCARD_TERMINAL	=																false;
    private static final boolean USE_SMS_SERVICE_AUTOPASSWORD_IDCARD    =                                                               false;
    private static final boolean USE_SMS_SERVICE_SMART_IDCARD_TERMINAL	=																false;
    private static final boolean USE_SMS_SERVICE_SMART_IDCARD_MANAGER	=																false ;
    private static final boolean USE_SMS_SERVICE_SMART_IDCARD			=																false;
    private static final boolean USE_SMS_SERVICE_IDCARD					=																false;
    private static final boolean USE_SMS_SERVICE_AUTOPASSWORD_MEMBERSHIP =																false;
    private static final boolean USE_SMS_SERVICE_AUTOPASSWORD_MEMBERSHIP_READER =																false;
    private static final boolean USE_SMS_SERVICE_AUTOPASSWORD_ACCESS_MANAGER =															false;
    private static final boolean USE_SMS_SERVICE_MAINFAMILY				=																false;
    private static final boolean USE_SMS_SERVICE_MANAGER                =                                                               false;
    private static final boolean USE_SMS_SERVICE_SHOP_MILEAGE           =                                                               false;
    private static final boolean USE_SMS_SERVICE_VOUCHER                =                                                               false;
    private static final boolean USE_SMS_SERVICE_MILEAGE                =                                                               false;
    private static final boolean USE_SMS_SERVICE_PAGER                  =                                                               false;
    private static final boolean USE_SMS_SERVICE_ATTENDANCE             =                                                               false;


    //URL
    private static final String URL_OTP_SERVER_MILEAGE					= 															"testovotp.beta-store.example";
    /**
     * These are per-app OTP server hosts. Several apps share one host value.
     */
    private static final String URL_OTP_SERVER_SHOP_MILEAGE				= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_MAINFAMILY				= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_ATTENDANCE				= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_IDCARD					= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_MANAGER					= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_PAGER					= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_SMART_IDCARD				= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_VOUCHER					= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_AUTOPASSWORD_ACCESS_MANAGER = 														"otp.delta-key.example";
    private static final String URL_OTP_SERVER_AUTOPASSWORD_IDCARD		= 															"otp.delta-key.example";
    private static final String URL_OTP_SERVER_AUTOPASSWORD_IDCARD_TERMINAL = "otp.delta-key.example";
    private static final String URL_OTP_SERVER_AUTOPASSWORD_MEMBERSHIP	= 															"testovotp.epsilon-login.example";
    private static final String URL_OTP_SERVER_AUTOPASSWORD_MEMBERSHIP_READER = 													"testovotp.epsilon-login.example";
    private static final String URL_OTP_SERVER_SMART_IDCARD_MANAGER		= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_SMART_IDCARD_TERMINAL	= 															"testovotp.beta-store.example";
    private static final String URL_OTP_SERVER_UNTACT_CORP				= 															"dev.auth.user.alpha-station.example";
    /**
     * This host is built from the DEV prefix, so it differs from URL_OTP_SERVER_OPEN_CARD only by
     * that leading label.
     */
    private static final String URL_OTP_SERVER_CONTACTLESS				= 															DEV + "auth.user.zeta-entry.example";
    private static final String URL_OTP_SERVER_OPEN_CARD				= 															"auth.user.zeta-entry.example";
    private static final String URL_OTP_SERVER_OPEN_TERMINAL			= 															"auth.alpha-station.example";
    private static final String URL_OTP_SERVER_OPEN_TERMINAL_MANAGER	= 															"auth.alpha-station.example";

    /**
     * These are per-app web front addresses. The contactless and corporate entries add the DEV
     * prefix after the scheme.
     */
    private static final String URL_WEBVIEW_FRONT_CONTACTLESS			= 															"http://" + DEV + "service.zeta-entry.example";
    private static final String URL_WEBVIEW_FRONT_OPEN_CARD				= "http://service.zeta-entry.example";
    private static final String URL_WEBVIEW_FRONT_OPEN_TERMINMAL		= "http://service.alpha-station.example";
    private static final String URL_WEBVIEW_FRONT_OPEN_TERMINMAL_MANAGER = "http://service.alpha-station.example";
    private static final String URL_WEBVIEW_FRONT_UNTACT_CORP			= 															"http://" + DEV + "service.alpha-station.example";
    private static final String URL_WEBVIEW_FRONT_SHOPCARE				= 															"http://admin.beta-store.example/mobile";
    private static final String URL_WEBVIEW_FRONT_TERMINAL				= "http://testadmin.beta-store.example";
    private static final String URL_WEBVIEW_FRONT_TEST					= "http://testovotp.epsilon-login.example/admin/idcard/p/main";
    private static final String URL_WEBVIEW_FRONT_AUTOPASSWORD_IDCARD	= "http://203.0.113.91";
    private static final String URL_WEBVIEW_FRONT_AUTOPASSWORD_MEMBERSHIP = "http://203.0.113.93";
    private static final String URL_WEBVIEW_FRONT_AUTOPASSWORD_MEMBERSHIP_READER = "http://203.0.113.93";
    private static final String URL_WEBVIEW_FRONT_AUTOPASSWORD_TERMINAL	= "http://logon.eta-works.example";

    /**
     * This page address is the contactless front plus a path, so changing the front constant moves
     * this page with it.
     */
    private static final String URL_WEBVIEW_CONTACTLESS					= 															URL_WEBVIEW_FRONT_CONTACTLESS + "/opencard/mobile/untact/main";
    private static final String URL_WEBVIEW_OPEN_CARD					= 															"http://service.zeta-entry.example/opencard/mobile/smartorder/main";
    private static final String URL_WEBVIEW_OPEN_TERMINAL				= 															"http://service.alpha-station.example/openTerminal/mobile/terminal/login";
    private static final String URL_WEBVIEW_OPEN_TERMINAL_MANAGER		= 															"http://service.alpha-station.example/openTerminal/mobile/manager/login";
    private static final String URL_WEBVIEW_MILEAGE						= 															"http://admin.beta-store.example/mobile/mileage/main";
    private static final String URL_WEBVIEW_SHOP_MILEAGE				= 															"http://admin.beta-store.example/mobile/userMileage/main";
    private static final String URL_WEBVIEW_MAINFAMILY					= 															"http://admin.beta-store.example/mobile/userMileage/main";
    private static final String URL_WEBVIEW_PAGER						= 															"http://admin.beta-store.example/mobile/bell/main";
    private static final String URL_WEBVIEW_OPEN_SMART_IDCARD_MANAGER	= 															"http://testadmin.beta-store.example";
    private static final String URL_WEBVIEW_SMART_IDCARD				=																"http://testadmin.beta-store.example";
    private static final String URL_WEBVIEW_SMART_IDCARD_TERMINAL		=																"http://testadmin.beta-store.example";
    private static final String URL_WEBVIEW_AUTOPASSWORD_MEMBERSHIP		= 															"http://203.0.113.93/admin/idcard/p/main";
    private static final String URL_WEBVIEW_AUTOPASSWORD_MEMBERSHIP_READER =															"http://203.0.113.93/admin/idcard/p/terminalLogin";
    private static final String URL_WEBVIEW_UNTACT_CORP					= 															"http://" + DEV + "service.alpha-station.example/openTerminal/mobile/terminal/login";
    private static final String URL_WEBVIEW_AUTOPASSWORD_IDCARD_TERMINAL	= 														"http://logon.eta-works.example/admin/idcard/p/terminalLogin";
    private static final String URL_WEBVIEW_MANAGER						= 															"http://admin.beta-store.example/mobile/admin/login_new";
    private static final String URL_WEBVIEW_AUTOPASSWORD_IDCARD			= 														"http://203.0.113.91/admin/idcard/p/main";
    private static final String URL_WEBVIEW_VOUCHER						= 															"http://admin.beta-store.example/mobile/shop/main";
    private static final String URL_WEBVIEW_ATTENDANCE					= 															"http://admin.beta-store.example/mobile/commute/main";
    private static final String URL_WEBVIEW_AUTOPASSWORD_ACCESS_MANAGER	= 																"http://logon.eta-works.example";
    private static final String URL_WEBVIEW_IDCARD						= 															"http://admin.beta-store.example/mobile/company/main";

    /**
     * The TIS entries below write the port inside their literals or take it from
     * URL_TIS_FRONT_POINT_COMMON, rather than appending this constant.
     */
    private static final String URL_TIS_PORT							= ":3100";
    private static final String URL_TIS_END_POINT						= "/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_FRONT_POINT_COMMON				= "http://tis.kr.alpha-station.example:3100";
    /**
     * This address is built as the common front point, which already carries the port, followed by
     * the shared endpoint path that ends in a slash.
     */
    private static final String URL_TIS_ATTENDANCE						= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_AUTOPASSWORD_ACCESS_MANAGER		= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_AUTOPASSWORD_IDCARD				= "http://otp.delta-key.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_AUTOPASSWORD_IDCARD_TERMINAL	= "http://otp.delta-key.example:3100/tis/api/rest/client/terminal/terminals/";
    /**
     * Unlike the entries beside it, this literal and the reader one below start with the host and
     * have no scheme.
     */
    private static final String URL_TIS_AUTOPASSWORD_MEMBERSHIP			= "testovotp.epsilon-login.example/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_AUTOPASSWORD_MEMBERSHIP_READER	= "testovotp.epsilon-login.example/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_CONTACTLESS						= "http://tis.zeta-entry.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_IDCARD							= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_MAINFAMILY						= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_MANAGER							= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_MILEAGE							= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_OPEN_CARD						= "http://tis.zeta-entry.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_OPEN_TERMINAL					= "http://tis.alpha-station.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_OPEN_TERMINAL_MANAGER			= "http://tis.alpha-station.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_PAGER							= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_SHOP_MILEAGE					= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_SMART_IDCARD					= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_SMART_IDCARD_MANAGER			= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_SMART_IDCARD_TERMINAL			= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;
    private static final String URL_TIS_UNTACT_CORP						= "http://dev.tis.alpha-station.example:3100/tis/api/rest/client/terminal/terminals/";
    private static final String URL_TIS_VOUCHER							= URL_TIS_FRONT_POINT_COMMON + URL_TIS_END_POINT;

    /**
     * This is the default page address. initConfig copies it into mUrlShopCareAp and saves it
     * through SPManager, and a shopCareApServerAddr line in the config file replaces it on that
     * load.
     */
    public static final String URL_WEBVIEW = "http://service.alpha-station.example/openTerminal/mobile/manager/login";
    /**
     * This is the current web address. initConfig resets it to URL_WEBVIEW, and loadUserConfig may
     * set it from the file. Both also write it to SPManager.
     */
    public static String	mUrlShopCareAp = URL_WEBVIEW;
    /**
     * These are shared values with no initializer, so pushID is null and authType is 0 until some
     * caller assigns them.
     */
    public static String pushID;
    public static int authType;

    /**
     * These are static references to live activity and service instances, starting as null. While
     * a field holds an instance, that component stays reachable even after it has finished.
     */
    public static IntroActivity introActivity                           =                                                               null;
    public static WebViewActivity webViewActivity                       =                                                               null;

    public static ForeGroundService foreGroundService                   =                                                               null;
    /**
     * initCipher and createKey both call load on this keystore, so it must be assigned, for
     * example with KeyStore.getInstance("AndroidKeyStore"), before either one runs.
     */
    public static KeyStore mKeyStore;
    /**
     * These are shared library instances. They start as null and are never assigned in this class.
     */
    public static OTP mLibOtp;

    /**
     * This static flag starts false and has no writer in this class.
     */
    public static boolean isSubmitToServer                              =                                                               false;
    public static OWProxy mOWProxy;

    /**
     * This single slot keeps only the receiver from the latest registration, which is the one
     * unRegisterReceiverNetworkChanged removes.
     */
    private static BroadcastReceiver mReceiver = null;

    /**
     * Registers the given receiver for the connectivity-change action on the passed context and
     * keeps a reference, so the same receiver can later be unregistered through a context.
     */
    public static void registerReceiverNetworkChanged(Context context, BroadcastReceiver receiver)
    {
        L.i("registerReceiverNetworkChanged()");
        Common.mReceiver = receiver;

        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION_CONN_CONNECTIVITY_CHANGE);
        // The registration is tied to the context it is made on. Unregistering through a different
        // context fails to find it.
        context.registerReceiver(Common.mReceiver, filter);
    }

    /**
     * Unregisters the remembered receiver and clears the slot. Calling this when nothing is
     * registered does nothing.
     */
    public static void unRegisterReceiverNetworkChanged(Context context)
    {
        L.i("unRegisterReceiverNetworkChanged()");
        // The null check and the reset make a repeated call a no-op. On a second call,
        // unregisterReceiver would otherwise throw IllegalArgumentException for a receiver that is
        // no longer registered.
        if (Common.mReceiver != null) {
            context.unregisterReceiver(Common.mReceiver);
            Common.mReceiver = null;
        }
    }

    /**
     * Computes an MD5 digest of the string's bytes and returns it as lowercase hex, built by
     * appending each byte through Integer.toHexString. setPin and equalsPin both go through this
     * method, so stored and entered values are encoded the same way.
     */
    public static String encrypt(String strPin) throws NoSuchAlgorithmException
    {
        StringBuffer pinCodeBuff = new StringBuffer();
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
            // getBytes with no argument uses the platform default charset. The same PIN therefore
            // digests the same way on one device, but non-ASCII input depends on that charset.
            md.update(strPin.getBytes());
            byte b[] = md.digest();
            // Masking with 0xFF turns the signed byte into a value from 0 to 255 before
            // formatting. Byte -1 becomes "ff" instead of "ffffffff".
            for(int i=0 ; i < b.length; i++)
                pinCodeBuff.append(Integer.toHexString(b[i] & 0xFF));
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // The exception is printed and then rethrown, so callers such as setPin still receive
            // it and can handle it.
            throw e;
        }
        return pinCodeBuff.toString();
    }

    /**
     * Holds the digest from encrypt, never the raw PIN. It stays null until setPin succeeds, and
     * in that state equalsPin always returns false.
     */
    private static String pin;
    /**
     * Replaces the stored digest with the digest of strPin. If MD5 is unavailable, the exception
     * is printed and pin keeps its previous value.
     */
    public static void setPin(String strPin)
    {
        try {
            pin = encrypt(strPin);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a PIN has been set and the digest of strPin equals the stored digest.
     * A null strPin throws NullPointerException from getBytes, which this method does not catch.
     */
    public static boolean equalsPin(String strPin)
    {
        if(pin == null || pin.length() == 0)
            return false;

        try
        {
            // The entered value is digested the same way setPin digested the stored one, so
            // comparing the two hex strings compares the PINs.
            String encPin = encrypt(strPin);
            if(pin.equals(encPin))
                return true;
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the run-time configuration. It always resets to the defaults first, then, if the
     * config file is allowed, storage is readable and the file exists, applies each recognized
     * key=value line, and always finishes by printing the result.
     */
    public static void loadUserConfig(Context context)
    {
        // Passes the app's internal files directory to L.setRootFilePath before any other L call
        // in this method.
        L.setRootFilePath(context.getFilesDir().getPath());

        L.i("loadUserConfig()");

        // Restoring defaults first means a setting absent from the file, or any early return
        // below, leaves the built-in value rather than one left over from an earlier load.
        initConfig(context);
        if(!isConfigFile)
        {
            printConfig(context);
            return;
        }

        // Below API 29 this gate needs WRITE_EXTERNAL_STORAGE to be granted. From API 29 on,
        // checkExternalStorageWritePermission returns true without checking.
        if(!Common.checkExternalStorageWritePermission(context))
        {
            L.e("READ_EXTERNAL_STORAGE Permission Denied!!");
            printConfig(context);
            return;
        }

        String extStroageState = Environment.getExternalStorageState();
        L.d("getExternalStorageState : " + extStroageState);

        // Reading goes ahead only when storage is mounted read-write or read-only. Any other
        // state, such as removed or unmounted, keeps the defaults.
        if(!extStroageState.equals(Environment.MEDIA_MOUNTED)
                && !extStroageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            printConfig(context);
            return;
        }

        try
        {
            FileInputStream fis = null;
            // The config file is looked for at the root of external storage under
            // CONFIG_FILE_NAME. If it is absent, nothing is read and the defaults stay.
            File fileAP = new File(Environment.getExternalStorageDirectory().toString(), CONFIG_FILE_NAME);
            L.d("file.exists() : " + fileAP.exists());
            if(fileAP.exists())
            {
                fis = new FileInputStream(fileAP.getPath());
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                // Each line is treated as key=value and the key is matched as a prefix, so a line
                // such as showLogX=true also counts as showLog. Lines whose value comes back
                // blank, including lines with no '=' or with more than one, are skipped.
                while((line = reader.readLine()) != null)
                {
                    String value = getConfigValue(line);
                    if(value == null || value.isEmpty())
                    {
                        continue;
                    }
                    else if(line.indexOf("showPushToast") == 0)
                    {
                        // Only the exact strings "true" and "TRUE" turn the toast on. "True" or
                        // "yes" turn it off.
                        if(value.equals("true") || value.equals("TRUE"))
                            showPushToast = true;
                        else
                            showPushToast = false;

                    } else if(line.indexOf("showLog") == 0)
                    {
                        // The same literal test applies here: "true" or "TRUE" passes true to
                        // L.enable, and any other non-empty value passes false.
                        if(value.equals("true") || value.equals("TRUE"))
                            L.enable(true);
                        else
                            L.enable(false);
                    }
                    else if(line.startsWith("otpMobileServerAddr"))
                    {
                        // The address is taken as written, with no check of its format.
                        serverAddrOtpmobile = value;
                    }
                    else if(line.startsWith("otpMobileServerPort"))
                    {
                        // Integer.parseInt throws on a non-numeric port. The catch below then ends
                        // the whole loop, so later lines are not read, while settings from earlier
                        // lines stay applied.
                        serverPortOtpmobile = Integer.parseInt(value);
                    }else if(line.startsWith("provisioningServerAddr"))
                    {
                        serverAddrProvisioning = value;
                    }else if(line.startsWith("provisioningServerPort"))
                    {
                        // The provisioning port uses the same parse as the OTP port, and a bad
                        // value has the same effect of ending the read.
                        serverPortProvisioning = Integer.parseInt(value);
                    }
                    else if(line.startsWith("proximityModelServerAddr"))
                    {
                        // getUrlAtServer keeps the path and query of the default and puts the
                        // given value in front. The value should therefore be a scheme, host and
                        // optional port with no trailing slash, since the kept part already begins
                        // with one.
                        urlCheckProximityModel = getUrlAtServer(SERVER_ADDR_CHECK_PROXIMITY_MODEL, value);
                    }
                    else if(line.startsWith("terminalListServerAddr"))
                    {
                        // The terminal-list address is rebuilt the same way, keeping the default's
                        // path, which ends in a slash.
                        urlSearchTerminalList = getUrlAtServer(URL_SEARCH_TERMINAL_LIST, value);
                    }
                    else if(line.startsWith("notificationActionServerAddr"))
                    {
                        urlNotificationAction = getUrlAtServer(URL_NOTIFICATION_ACTION, value);
                    }
                    else if(line.startsWith("shopCareApServerAddr"))
                    {
                        // The new address is also saved through SPManager, so the stored web
                        // address follows the file as well as the static field does.
                        mUrlShopCareAp = value;
                        SPManager.getInstance(context).setUrlWebview(mUrlShopCareAp);
                    }
                }
                // The stream is closed only after the loop completes normally.
                fis.close();
            }
        } catch (Exception e)
        {
            // Any failure while reading is printed and swallowed. printConfig still runs, and
            // settings applied before the failure stay in effect.
            e.printStackTrace();
        }

        printConfig(context);
    }

    /**
     * Resets every configurable field to its declared default, saves the default web address
     * through SPManager, and clears the log folder when the storage check passes.
     */
    private static void initConfig(Context context)
    {
        showPushToast = false;
        L.enable(false);
        // These assignments mirror the field declarations, so a new configurable field needs a
        // reset line here as well as a default.
        serverAddrOtpmobile = SERVER_ADDR_OTPMOBILE;
        serverPortOtpmobile = SERVER_PORT_OTPMOBILE;
        serverAddrProvisioning = SERVER_ADDR_PROVISIONING;
        serverPortProvisioning = SERVER_PORT_PROVISIONING;
        urlCheckProximityModel = SERVER_ADDR_CHECK_PROXIMITY_MODEL;
        urlSearchTerminalList = URL_SEARCH_TERMINAL_LIST;
        urlNotificationAction = URL_NOTIFICATION_ACTION;
        mUrlShopCareAp = URL_WEBVIEW;
        DLog.d("테스트 url", URL_WEBVIEW);
        // The default address is saved even when the config file later replaces it, so the stored
        // value always matches mUrlShopCareAp when loading ends.
        SPManager.getInstance(context).setUrlWebview(mUrlShopCareAp);

        // The log folder is emptied on every load before the config file is read, whenever the
        // permission check passes.
        if(checkExternalStorageWritePermission(context)) {
            delSdcardFiles();
        }
    }

    /**
     * Returns true on API 29 and above without consulting the legacy permission. Below 29 it
     * returns true only when WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean checkExternalStorageWritePermission(Context context)
    {
        if(android.os.Build.VERSION.SDK_INT >= 29)
        {
            return true;
        }
        else
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Builds the path of the LOG_FOLDER folder under the external storage root. It only builds the
     * path and does not create the folder.
     */
    public static String getSdcardDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + LOG_FOLDER).getPath();
    }

    /**
     * Deletes each direct entry of the log folder. File.delete fails on a non-empty subfolder and
     * its return value is ignored, and any exception is printed and passed to L.e.
     */
    public static void delSdcardFiles() {
        File dirFile = new File(getSdcardDir());
        File[] fileList = null;

        try {
            if (dirFile.exists()) {
                fileList = dirFile.listFiles();

                // listFiles returns an array only for a directory. A failure here is caught by the
                // handler below.
                for (int i = 0; i < fileList.length; i++) {
                    fileList[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("delSdcardFiles Exception : " + e.getMessage());
        }
    }

    /**
     * Writes the effective values after a load through L.d: the toast flag, the L.getEnable state,
     * the OTP mobile address and port, and the web address. The provisioning and URL fields are
     * not included.
     */
    private static void printConfig(final Context context)
    {
        L.d("=============================================================================");
        L.d("=================================[[ Config ]]================================");
        L.d("=============================================================================");
        L.d("showPushToast : " + showPushToast);
        L.d("showLog : " + L.getEnable());

        L.d("serverAddrOtpmobile : " + serverAddrOtpmobile);
        L.d("serverPortOtpmobile : " + serverPortOtpmobile);
        L.d("mUrlShopCareAp : " + mUrlShopCareAp);

        L.d("=============================================================================");
        L.d("=============================================================================");
    }

    // The url's path at another server address, e.g. "http://127.0.0.1:8080" for "http://host/a?b=".
    private static String getUrlAtServer(String url, String serverAddr)
    {
        // Searching from the index of "//" plus 2 skips past the scheme separator, so the first
        // '/' found starts the path. A url without such a slash makes indexOf return -1, substring
        // throws, and loadUserConfig's catch then ends reading.
        return serverAddr + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Splits the line on every '=' and returns the trimmed second part only when there are exactly
     * two parts. "otpMobileServerPort = 12010" gives "12010". "key=" gives "" because split drops
     * the trailing empty part, and "a=b=c" gives "".
     */
    private static String getConfigValue(String line)
    {
        if(line == null || line.isEmpty())
            return "";

        String[] splitData = line.split("=");
        if(splitData.length != 2)
            return "";

        // Only the value is trimmed. A space before the key stops the prefix match in
        // loadUserConfig.
        return splitData[1].trim();
    }   //getConfigValue()

    /**
     * Encodes the string for a URL query using UTF-8 form encoding, so "a b&c" becomes "a+b%26c".
     * Java requires every platform to support UTF-8, and a null input throws NullPointerException.
     */
    public static String getURLEncoding(String str)
    {
        String re = null;
        try {
            re = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Returns true when there is an active network, background data is allowed, and that network
     * is not a connected Wi-Fi network. The result is false when there is no active network or
     * background data is off.
     */
    public static boolean networkCheck(Context _ctx)
    {
        boolean networkOk					= false;
        ConnectivityManager conMgr 			= (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo 				= conMgr.getActiveNetworkInfo();

        if((netInfo != null) && conMgr.getBackgroundDataSetting())
        {
            int type = netInfo.getType();

            if(type == ConnectivityManager.TYPE_WIFI && netInfo.isConnected())
            {
                networkOk = false;
            }
            else // cell 정보로 연결해서 받고 있는 경우.
            {
                networkOk = true;
            }
        }
        return networkOk;
    }

    /**
     * Returns true only when the active network is mobile and connected and background data is
     * allowed. In every other case, including no active network, it returns false.
     */
    public static boolean is3GNetwork(Context _ctx)
    {
        boolean isOk					= false;
        ConnectivityManager conMgr 			= (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo 				= conMgr.getActiveNetworkInfo();

        if((netInfo != null) && conMgr.getBackgroundDataSetting())
        {
            int type = netInfo.getType();

            if(type == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected())
            {
                isOk = true;
            }
            else
            {
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Reports whether the mobile network is available, not whether it is connected. getNetworkInfo
     * returns null on a device without that network type, and the resulting exception is turned
     * into false.
     */
    public static boolean is3GAvailable(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null)
        {
            return false;
        }

        try
        {
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isAvailable = info.isAvailable();
            // This line passes both flags to L.e for diagnosis. Only isAvailable decides the
            // return value.
            L.e("info.isAvailable() : " + info.isAvailable() + ", info.isConnected() : " + info.isConnected());

            return isAvailable;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true only when the mobile network is both available and connected. A null
     * NetworkInfo or any other exception falls through to false.
     */
    public static boolean is3GConnected(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null)
            return false;

        try
        {
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (info.isAvailable() && info.isConnected());
        }
        catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Checks Wi-Fi first and mobile second. Either one being connected is enough to return true.
     */
    public static boolean isConnectedNetwork(Context context)
    {
        return (isWifiConnected(context) || is3GConnected(context));
    }

    /**
     * This check mirrors is3GConnected for the Wi-Fi network type, with the same rule that a null
     * network info gives false.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null)
            return false;

        try
        {
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (info.isAvailable() && info.isConnected());
        }
        catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, whatever the connection state. It is true
     * even when no access point is joined.
     */
    public static boolean isWifiEnabled(Context context)
    {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.isWifiEnabled();

    }

    /**
     * Returns true whenever the active network is connected. The roaming branch does nothing, so
     * roaming does not change the result.
     */
    public static boolean haveInternet(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.isRoaming())
        {

        }
        return true;
    }

    /**
     * Reads the airplane-mode setting with a default of 0 when it is absent, and returns true only
     * for the value 1.
     */
    public static boolean isAirPlaneMode(final Context context)
    {
        int airPlane = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        return (airPlane == 1);
    }

    /**
     * Puts one space between characters but none after the last, so "1234" becomes "1 2 3 4". An
     * empty string gives "", and a null string throws NullPointerException.
     */
    public static String putSpace(String str)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<str.length(); i++)
        {
            sb.append(str.charAt(i));
            if(i < str.length() -1)
                sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * Same as the two-argument form, with no extra listener to chain.
     */
    public static void setTypeAsCurrency(EditText edittext) {
        setTypeAsCurrency(edittext, null);
    }

    /**
     * Installs a focus listener that reformats the field as a grouped number when it loses focus,
     * then forwards the event to the optional listener. This replaces any focus listener already
     * set on the view.
     */
    public static void setTypeAsCurrency(final EditText editText, final View.OnFocusChangeListener listener)
    {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View view, boolean hasFocus) {
                // The reformat happens only on focus loss. "1234567" becomes "1,234,567", and text
                // that does not parse becomes "" because toDecimalFormat returns an empty string
                // on failure, which clears the field.
                if (!hasFocus) {
                    String txtEdit = editText.getText().toString();
                    txtEdit = toDecimalFormat(txtEdit);
                    editText.setText(txtEdit);
                }

                // The caller's listener runs after the reformat, so on focus loss it sees the
                // already formatted text.
                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
            }
        });
    }

    /**
     * Splits an event string on the '|' character. "a|b|c" gives three parts, "a|b|" gives two
     * because String.split drops trailing empty strings, and null or empty input gives null.
     */
    public static String[] getParseRotpEvent(String authEvent)
    {
        if(authEvent == null)
            return null;
        if(authEvent.isEmpty())
            return null;

        // The pipe is escaped because split takes a regular expression, where an unescaped '|'
        // means alternation and would split between every character.
        String parseText 					= "\\|";
        String[] splitData 					= authEvent.split(parseText);
        return splitData;
    }

    /**
     * Shows or hides the bar on the UI thread through invokeLater. GONE, unlike INVISIBLE, also
     * frees the bar's layout space.
     */
    public static void showLoading(Context context, final ProgressBar progressBar, final boolean bShow)
    {
        invokeLater(context, new Runnable() {
            @Override
            public void run()
            {
                if(bShow)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the one progress dialog shared by all showProgress variants. It is null when no dialog
     * is showing.
     */
    static ProgressDialog				sp 						= null;
    /**
     * This lock guards every read and write of sp, so a show and a hide from different threads
     * cannot interleave.
     */
    static Object						syncProgressDialog		= new Object();
    /**
     * Dismisses any dialog already showing, then shows an indeterminate spinner dialog with an
     * empty title.
     */
    public static void showProgress(Context act, String msg)
    {
        synchronized (syncProgressDialog)
        {
            // The lock is already held here when hideProgress is called. Java monitors are
            // reentrant, so taking it again on the same thread does not deadlock.
            if(sp != null)
            {
                hideProgress();
            }
            sp = ProgressDialog.show(act, "", msg, true);
        }
    }

    /**
     * This is the same as the two-argument form except that the caller supplies the title.
     */
    public static void showProgress(Context act, String subject, String msg)
    {
        synchronized (syncProgressDialog)
        {
            if(sp != null)
            {
                hideProgress();
            }

            sp = ProgressDialog.show(act, subject, msg, true);
        }
    }

    /**
     * Dismisses the current dialog if there is one and clears the slot. Calling it with nothing
     * showing is harmless.
     */
    public static void hideProgress()
    {
        synchronized (syncProgressDialog)
        {
            if(sp != null) sp.dismiss();
            sp = null;
        }
    }

    /**
     * Shows a horizontal determinate bar that runs from 0 to maxValue and cannot be cancelled with
     * the back key. setProgress later moves it.
     */
    public static void showProgress(Context act, String msg, int maxValue)
    {
        synchronized (syncProgressDialog)
        {
            if(sp != null)
            {
                hideProgress();
            }
            sp = new ProgressDialog(act);
            sp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sp.setMax(maxValue);
            sp.setMessage(msg);
            sp.setCancelable(false);
            sp.show();
        }
    }

    /**
     * This is the same as the three-argument determinate form with a title added.
     */
    public static void showProgress(Context act, String subject, String msg, int maxValue)
    {
        synchronized (syncProgressDialog)
        {
            if(sp != null)
            {
                hideProgress();
            }
            sp = new ProgressDialog(act);
            sp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sp.setMax(maxValue);
            sp.setTitle(subject);
            sp.setMessage(msg);
            sp.setCancelable(false);
            sp.show();
        }
    }


    /**
     * Updates the bar of whichever dialog is current, and does nothing when none is showing. A
     * value of 50 with a max of 100 draws the bar half full.
     */
    public static void setProgress(int value)
    {
        synchronized (syncProgressDialog)
        {
            if(sp != null) sp.setProgress(value);
        }
    }

    /**
     * Runs the runnable on the UI thread later. It does nothing for a null context, posts to the
     * main looper for a non-Activity context, and goes through runOnUiThread for an Activity.
     */
    public static void invokeLater(Context context, final Runnable thread)
    {
        if(context == null) {
            L.e("invokeLater() >> context is null");
            return;
        }

        // Only an Activity has runOnUiThread; any other context (a service's) posts to the main looper.
        if(!(context instanceof Activity)) {
            new Handler(Looper.getMainLooper()).post(thread);
            return;
        }

        // The helper thread is never the UI thread, so runOnUiThread always posts rather than
        // running at once. The runnable therefore runs after the current UI work even when
        // invokeLater itself was called on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(thread);
            }
        }).start();
    }

    /**
     * Runs the runnable on a new background thread on every call. The runnable must not touch
     * views, since only the UI thread may change them.
     */
    public static void invokeLaterNUI(Context context, final Runnable thread)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                thread.run();
            }
        }).start();
    }

    /**
     * Holds the single pending timer of snoozeExec. Each new call cancels the previous one, so
     * only the most recent request fires.
     */
    static Timer snoozeExecTimer = null;
    /**
     * After miliSecond milliseconds, runs the runnable on act's UI thread. act must be an
     * Activity, otherwise the cast throws ClassCastException on the timer thread and the runnable
     * never runs.
     */
    public static void snoozeExec(Context act, int miliSecond, Runnable runnable)
    {
        // Cancelling here discards a scheduled action that has not fired yet. Two calls 100 ms
        // apart with a 500 ms delay run only the second action, about 600 ms after the first call.
        if(snoozeExecTimer != null)
        {
            snoozeExecTimer.cancel();
            snoozeExecTimer = null;
        }

        Timer timer = new Timer();
        // The local timer variable is what the task cancels and compares, so it stays correct even
        // after the static field moves on to a newer timer.
        snoozeExecTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)act).runOnUiThread(runnable);
                timer.cancel();
                // The identity check clears the field only if no newer call has replaced it.
                // Otherwise a finishing old task would drop the reference to a newer pending
                // timer.
                if (snoozeExecTimer == timer) snoozeExecTimer = null;
            }
        }, miliSecond);
    }

    static Timer snoozeAltExecTimer = null;
    /**
     * This works like snoozeExec but has its own slot, so one action from each method can be
     * pending at the same time without cancelling the other.
     */
    public static void snoozeAltExec(Context act, int miliSecond, Runnable runnable)
    {
        if(snoozeAltExecTimer != null)
        {
            snoozeAltExecTimer.cancel();
            snoozeAltExecTimer = null;
        }

        Timer timer = new Timer();
        snoozeAltExecTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)act).runOnUiThread(runnable);
                timer.cancel();
                if (snoozeAltExecTimer == timer) snoozeAltExecTimer = null;
            }
        }, miliSecond);
    }

    /**
     * Maps a caller-chosen id to the main-looper handler that drives that timer. Hashtable
     * synchronizes each single get, put and remove.
     */
    static Hashtable<Integer, Handler> timerHandlers = new Hashtable<Integer, Handler>();
    /**
     * Starts a repeating timer on the main thread under timerID, replacing any timer with that id.
     * run executes at once or after interval milliseconds, and then again interval milliseconds
     * after each run finishes.
     */
    public static void setTimer(final int timerID, final int interval, boolean bImmdExec, final Runnable run)
    {
        // An existing handler under this id loses its pending tick and its map entry. Ticks are
        // re-sent only from inside handleMessage, so the old loop stops.
        Handler timer = timerHandlers.get(timerID);
        if(timer != null)
        {
            timer.removeMessages(1);
            timerHandlers.remove(timerID);
        }

        // Each tick is message 1 on the main looper, so run always executes on the UI thread.
        timer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                run.run();
                // The next tick is queued after run returns, so the real period is interval plus
                // run's duration. With an interval of 1000 ms and a run that takes 50 ms, ticks
                // are about 1050 ms apart.
                sendEmptyMessageDelayed(1, interval);
            }
        };

        timerHandlers.put(timerID, timer);

        // With bImmdExec true the first run happens on the next main-loop pass. With false it
        // first waits one full interval.
        if(bImmdExec)
        {
            timer.sendEmptyMessage(1);
        }
        else
        {
            timer.sendEmptyMessageDelayed(1, interval);
        }
    }

    /**
     * Runs run once on the main thread after interval milliseconds, then removes itself. Because
     * it shares the id space of setTimer, reusing an id replaces a repeating timer with a one-shot
     * one.
     */
    public static void setInstantTimer(final int timerID, final int interval, final Runnable run)
    {
        Handler timer = timerHandlers.get(timerID);
        if(timer != null)
        {
            timer.removeMessages(1);
            timerHandlers.remove(timerID);
        }

        timer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                run.run();
                // killTimer removes the map entry after the single run, so the id is free for
                // reuse.
                killTimer(timerID);
            }
        };

        timerHandlers.put(timerID, timer);
        timer.sendEmptyMessageDelayed(1, interval);
    }

    /**
     * Stops the timer under timerID and forgets it. An unknown id does nothing.
     */
    public static void killTimer(int timerID)
    {
        Handler timer = timerHandlers.get(timerID);
        if(timer != null)
        {
            timer.removeMessages(1);
            // removeCallbacksAndMessages with null clears every message and callback queued on
            // this handler, not only message 1.
            timer.removeCallbacksAndMessages(null);
            timerHandlers.remove(timerID);
        }
    }

    /**
     * Binds the list to the spinner with the platform's simple item and dropdown layouts.
     * ArrayAdapter keeps a reference to the given list, so later changes to it show after
     * notifyDataSetChanged.
     */
    public static void setSpinnerData(Context context, Spinner sprTargetSpinner, List<String> list)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprTargetSpinner.setAdapter(adapter);
    }

    /**
     * The array constructor of ArrayAdapter wraps the array in a fixed-size list, so calling add
     * on this adapter throws UnsupportedOperationException.
     */
    public static void setSpinnerData(Context context, Spinner sprTargetSpinner, String[] cellCompNames)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cellCompNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprTargetSpinner.setAdapter(adapter);
    }

    /**
     * Float.toString always writes a decimal part, so 1500f becomes "1500.0" and is formatted as
     * "1,500.0".
     */
    public static String toDecimalFormat(float value)
    {
        return toDecimalFormat(Float.toString(value));
    }

    /**
     * With the flag set, a whole value drops its decimal part: 1500f becomes "1,500", while
     * 1500.5f stays "1,500.5".
     */
    public static String toDecimalFormat(float value, boolean bOnlyMultipleTenThousand)
    {
        return toDecimalFormat(Float.toString(value), bOnlyMultipleTenThousand);
    }

    /**
     * Same as toDecimalFormat with the flag set. 1500f gives "1,500" and 12.25f gives "12.25".
     */
    public static String toCurrencyFormat(float value)
    {
        return toDecimalFormat(Float.toString(value), true);
    }

    /**
     * Double.toString switches to exponent form from 10^7 up, so 1.0E7 arrives as "1.0E7". It
     * parses back to 10000000 and, with the flag, formats as "10,000,000".
     */
    public static String toCurrencyFormat(double value)
    {
        return toDecimalFormat(Double.toString(value), true);
    }

    /**
     * Long.toString has no dot, so the integer branch applies: 1234567 gives "1,234,567".
     */
    public static String toDecimalFormat(long value)
    {
        return toDecimalFormat(Long.toString(value));
    }
    /**
     * Without the flag, 1.0E7 counts three characters after the dot ("0E7"), is capped at two
     * places and gives "10,000,000.00".
     */
    public static String toDecimalFormat(double value)
    {
        return toDecimalFormat(Double.toString(value));
    }
    public static String toDecimalFormat(double value, boolean bOnlyMultipleTenThousand)
    {
        return toDecimalFormat(Double.toString(value), bOnlyMultipleTenThousand);
    }

    /**
     * As with long, the integer branch applies, and -1234 gives "-1,234".
     */
    public static String toDecimalFormat(int value)
    {
        return toDecimalFormat(Integer.toString(value));
    }

    /**
     * Same as the two-argument form with the whole-number flag off.
     */
    public static String toDecimalFormat(String value)
    {
        return toDecimalFormat(value, false);
    }

    /**
     * Groups the digits of a numeric string and keeps at most two decimal places. The branch is
     * chosen by how many characters follow the first dot, and null, empty or unparsable input
     * gives "". String.format uses the default locale, so the separators follow it.
     */
    public static String toDecimalFormat(String value, boolean bOnlyMultipleTenThousand)
    {
        if(value == null || value.length() == 0)
            return "";

        // Commas are removed first, so already formatted text formats again cleanly: "1,234.5"
        // becomes "1,234.5" rather than failing to parse.
        value = 																killToken(value, ',');

        int nTailCount														= -1;

        // nTailCount counts the characters after the first dot, and is -1 when there is no dot.
        // "12.345" gives 3 and "12." gives 0.
        int tailPos 														= value.indexOf('.');
        if (tailPos != -1)
        {
            String buff 													= value.substring(tailPos + 1);
            nTailCount														= buff.length();
        }

        String strNumber = "";
        try
        {
            if(nTailCount > 0)
            {
                // At most two decimals are kept. "3.14159" formats with "%,.2f" as "3.14".
                if(nTailCount > 2)
                {
                    nTailCount												= 2;
                }

                double nValue 												= Double.parseDouble(value);
                double nFloorNo 											= Math.floor(nValue);

                // A parsed value equal to its floor is whole. With the flag set it loses its
                // decimals, so "1234.0" becomes "1,234" instead of "1,234.0".
                if(bOnlyMultipleTenThousand && nValue == nFloorNo)
                {
                    strNumber 													= String.format("%,.0f", nValue);
                }
                else
                {
                    // The pattern is assembled from the count, so "1234.5" uses "%,.1f" and gives
                    // "1,234.5".
                    strNumber 													= String.format("%,." 								+ nTailCount + "f", nValue);
                }
            }
            else if(nTailCount == 0)
            {
                // A trailing dot with no digits is kept after grouping, so "1234." gives "1,234.".
                long lValue 												= Long.parseLong(killToken(value, '.'));
                strNumber 													= String.format("%,d.", lValue);
            }
            else
            {
                // With no dot the value is parsed as a long. Digits beyond the long range, or any
                // letter, throw, and the catch below returns "".
                long lValue 												= Long.parseLong(killToken(value, '.'));
                strNumber 													= String.format("%,d", lValue);
            }
        }
        catch (Exception e)
        {
            // Any failure returns an empty string rather than the input, so callers cannot tell
            // bad input from empty input.
            return "";
        }

        return 																strNumber;
    }

    /**
     * Strips the grouping commas so the text can be parsed, turning "1,234.5" into "1234.5". It
     * returns null for null or empty input.
     */
    public static String toValueFormat(String value)
    {
        if(value == null || value.length() == 0)
            return null;

        value 																= killToken(value, ',');
        return 																value;
    }

    /**
     * Returns 0 for empty input. Non-numeric text throws NumberFormatException from parseDouble,
     * which this method does not catch.
     */
    public static double toValueFormatDouble(String value)
    {
        if(value == null || value.length() == 0)
            return 0f;

        return 																Double.parseDouble(toValueFormat(value));
    }

    /**
     * The cast truncates toward zero and clamps at the int range. "-2.7" gives -2, and
     * "3,000,000,000" gives 2147483647.
     */
    public static int toValueFormatInt(String value)
    {
        if(value == null || value.length() == 0)
            return 0;

        return 																(int)toValueFormatDouble(value);
    }

    /**
     * The value passes through a double, so integers above 2^53 lose precision:
     * "9,007,199,254,740,993" comes back as 9007199254740992.
     */
    public static long toValueFormatLong(String value)
    {
        if(value == null || value.length() == 0)
            return 0;

        return 																(long)toValueFormatDouble(value);
    }

    /**
     * Returns the string with every occurrence of token removed, so "1,234,567" with ',' gives
     * "1234567". A null value throws NullPointerException.
     */
    public static String killToken(String value, char token)
    {
        // The buffer is sized for the worst case, where no character is removed, and only the
        // first cnt characters are turned into the result.
        char sign[] 														= new char[value.length()];
        int cnt 															= 0;
        for(int i = 0; i < value.length(); i++)
        {
            char ch 														= value.charAt(i);
            if(ch != token)
            {
                sign[cnt] 													= ch;
                cnt 														++;
            }
        }
        return 																new String(sign, 0, cnt);
    }

    /**
     * Asks the input method to show the keyboard for editText 100 ms later on the view's queue.
     * The field must hold focus by then for showSoftInput to take effect.
     */
    public static void showSoftkeyboard(Context context, final EditText editText)
    {
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100L);
    }

    /**
     * Hides the keyboard through the field's window token. If the field is not attached to a
     * window, the token is null and the call has no effect.
     */
    public static void hideSoftkeyboard(Context act, EditText edittext)
    {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the current state. If the keyboard is already showing, this call hides
     * it instead.
     */
    public static void showSoftkeyboard(Context act)
    {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * This also toggles, so calling it while the keyboard is hidden can bring it up rather than
     * keep it hidden.
     */
    public static void hideSoftkeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

    /**
     * Rewrites a phone number as three hyphen-separated groups. "01012345678" becomes
     * "010-1234-5678", "0212345678" becomes "02-1234-5678" and "0311234567" becomes
     * "031-123-4567". Null returns null.
     */
    public static String normalizePhoneNumber(String phoneNumber)
    {
        if(phoneNumber == null)
            return null;

        // Input shorter than nine characters is returned as given, before any hyphens are removed,
        // so a short hyphenated string stays untouched.
        if(phoneNumber.length() < 9) // 최소 02-000-0000
            return phoneNumber;

        // 하이픈 있는 경우
        if(phoneNumber.indexOf('-') != -1)
            phoneNumber = killToken(phoneNumber, '-');

        // phoneFirst starts as "02" and keeps that value only when the remainder begins with "02".
        // Every other path assigns it.
        String phoneFirst = "02";
        String phoneMiddle = "";
        String phoneFooter = "";
        String temp = "";

        // The last four characters always form the final group.
        temp = phoneNumber.substring(phoneNumber.length() - 4);
        phoneFooter = temp;

        temp = phoneNumber.substring(0, phoneNumber.length() - 4);
        // For a number starting with 02, the middle group is whatever follows the 02, whether
        // three or four digits.
        if(temp.startsWith("02"))
        {
            phoneMiddle = temp.substring(2);
        }
        else
        {
            // For other prefixes, a remainder shorter than seven characters uses a three-digit
            // middle group and a longer one uses four. For "031123" that gives first "031" and
            // middle "123".
            if(temp.length() < 7)
            {
                phoneFirst = temp.substring(0, temp.length() - 3);
                phoneMiddle = temp.substring(temp.length() - 3);
            }
            else
            {
                phoneFirst = temp.substring(0,  temp.length() - 4);
                phoneMiddle = temp.substring(temp.length() - 4);
            }
        }

        // The groups are joined with hyphens in a fixed order: area or carrier prefix, middle,
        // last four.
        return String.format("%s-%s-%s", phoneFirst, phoneMiddle, phoneFooter);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first. "0A" gives 10 and "FF" gives
     * -1 as a signed byte. An odd length throws at charAt(i+1).
     */
    public static byte[] hexStringToByteArray(String sData)	{
        int nLen = sData.length();
        byte[] btData = new byte[nLen / 2];
        for (int i = 0; i < nLen; i += 2) {
            // Character.digit returns -1 for a character that is not hex, and that -1 is mixed
            // into the byte without any error.
            btData[i / 2] = (byte) ((Character.digit(sData.charAt(i), 16) << 4)
                    + Character.digit(sData.charAt(i+1), 16));
        }
        return btData;
    }

    /**
     * These are uppercase digits, so bytesToHex writes "FF", unlike encrypt, which produces
     * lowercase.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();


    /**
     * Writes each byte as exactly two uppercase hex characters, so byte -1 becomes "FF" and byte
     * 10 becomes "0A".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF makes the value unsigned. Its high four bits then pick the first
            // character and its low four bits the second.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Formats epoch milliseconds as yyyy.MM.dd HH:mm:ss on a 24-hour clock in the default time
     * zone. A new SimpleDateFormat is made on each call because instances of that class are not
     * thread-safe.
     */
    public static String getFormatTime(long msec)
    {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return fm.format(new Date(msec));
    }

    /**
     * This produces the same pattern and output as getFormatTime.
     */
    public static String getLongToStringFormat(long msec)
    {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return fm.format(new Date(msec));
    }

    /**
     * Shows a short toast. Toast.makeText needs a thread with a Looper, normally the UI thread.
     */
    public static void showToast(Context act, String message)
    {
        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastToLong(Context act, String message)
    {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the package's versionName, cut to its first three dot-separated parts when it has
     * four or more, so "a.b.c.d" becomes "a.b.c". Any failure is rethrown as a RuntimeException.
     */
    public static String getAppVersionName(Context context)
    {
        try
        {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            String[] version = packageInfo.versionName.split("\\.");
            L.i("packageInfo.versionName : " + packageInfo.versionName);
            // Names with three or fewer parts are returned unchanged.
            if(version.length >= 4)
            {
                String strRemovePlatform = version[0] + "." + version[1] + "." + version[2];
                return strRemovePlatform;
            }

            return packageInfo.versionName;
        }
        catch(Exception e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Loads mKeyStore and initializes the cipher for encryption with the secret key stored under
     * keyName. It returns false when that key has been permanently invalidated and throws a
     * RuntimeException for any other keystore or key failure.
     */
    public static boolean initCipher(Cipher cipher, String keyName)
    {
        L.i("[[SettingAuthFramgent --> initCipher]]");
        try
        {
            // load with null loads the platform keystore, which has no file or password. mKeyStore
            // has to be set before this call.
            mKeyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey)mKeyStore.getKey(keyName, null));
            return true;
        }
        catch(KeyPermanentlyInvalidatedException e)
        {
            // Android throws this exception once a key that requires user authentication has been
            // invalidated, for example after the lock screen changes. Returning false lets the
            // caller recreate the key.
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e)
        {
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so it has
            // to be caught first. Otherwise the compiler reports it as unreachable.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Generates an AES key under keyName in the Android keystore for CBC encryption and decryption
     * with PKCS7 padding. Generating under an existing alias replaces the key stored there.
     */
    public static void createKey(String keyName, boolean invalidatedByBiometricEnrollment)
    {
        L.i("[[SettingAuthFramgent --> createKey]]");
        try
        {
            mKeyStore.load(null);

            // Asking for the AndroidKeyStore provider keeps the key material inside the system
            // keystore, where the app can use the key but never read its bytes.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Because user authentication is required, the key can only be used after the user has
            // authenticated, and initCipher may later report that it has been invalidated.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());

            keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | NoSuchProviderException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses beacon JSON that must contain uuid, rssi, major and minor. A missing field or
     * malformed JSON prints the error and returns null.
     */
    public static BeaconInfo getBeaconForJsonString(String beaconData)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(beaconData);

            String uuid = jsonObj.getString("uuid");
            int rssi = jsonObj.getInt("rssi");
            String major = jsonObj.getString("major");
            String minor = jsonObj.getString("minor");

            return new BeaconInfo(uuid, rssi, major, minor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the same four fields from a Bundle. A missing rssi reads as 0 and a missing string
     * reads as null, with no error raised.
     */
    public static BeaconInfo getBeaconForBundle(Bundle bundle)
    {
        String uuid = bundle.getString("uuid");
        int rssi = bundle.getInt("rssi");
        String major = bundle.getString("major");
        String minor = bundle.getString("minor");

        return new BeaconInfo(uuid, rssi, major, minor);
    }

    /**
     * Copies the four beacon fields from JSON into a new Bundle that getBeaconForBundle can read
     * back. It returns null on any parse failure.
     */
    public static Bundle getBeaconBundle(String beaconData)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(beaconData);
            // The number of JSON keys is only a capacity hint for the Bundle. Extra keys in the
            // JSON are not copied.
            int beaconCount = jsonObj.length();

            String uuid = jsonObj.getString("uuid");
            int rssi = jsonObj.getInt("rssi");
            String major = jsonObj.getString("major");
            String minor = jsonObj.getString("minor");

            Bundle sendData = new Bundle(beaconCount);
            sendData.putString("uuid", uuid);
            sendData.putInt("rssi", rssi);
            sendData.putString("major", major);
            sendData.putString("minor", minor);

            return sendData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a ticket from a Bundle. desc defaults to "" and amount to 0, and the extra field is
     * always "".
     */
    public static TicketInfo getTicketForBundle(Bundle bundle)
    {
        String ticketId = bundle.getString("ticketId");
        int amount = bundle.getInt("amount");
        String desc = bundle.getString("desc", "");
        String extra = "";

        return new TicketInfo(ticketId, amount, desc, extra);
    }

    /**
     * Copies ticketId, amount and desc from JSON into a Bundle. desc is optional and defaults to
     * "", while a missing ticketId or amount returns null.
     */
    public static Bundle getTicketBundle(String ticketData)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(ticketData);
            int ticketCount = jsonObj.length();

            String ticketId = jsonObj.getString("ticketId");
            int amount = jsonObj.getInt("amount");
            String desc = jsonObj.optString("desc", "");

            Bundle sendData = new Bundle(ticketCount);
            sendData.putString("ticketId", ticketId);
            sendData.putInt("amount", amount);
            sendData.putString("desc", desc);

            return sendData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a RestInfo from a REST reply, defaulting result to false, msg and code to "", data to
     * null, and cnt to -1 when data or its cnt field is absent. Malformed JSON returns null.
     */
    public static RestInfo getRestInfo(String jsonString)
    {
        RestInfo restInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean isResult = jsonObject.optBoolean("result", false);
            String msg = jsonObject.optString("msg", "");
            String code = jsonObject.optString("code", "");
            JSONObject jsonData = jsonObject.optJSONObject("data");

            int cnt;
            // cnt stays -1 both when data is absent and when data has no cnt, so -1 cannot tell
            // the two cases apart.
            if (jsonData != null) {
                cnt = jsonData.optInt("cnt", -1);
            } else {
                cnt = -1;
            }

            restInfo = new RestInfo(isResult, msg, code, jsonData, cnt);
        } catch (JSONException e) {
            L.e("[getRestInfo] Exception : " + e.getMessage());
            e.printStackTrace();
        }
        // restInfo is still null here when parsing failed, so callers must check for null.
        return restInfo;
    }

    /**
     * Returns the auth_token field of the REST data object, or "" when the field is absent.
     */
    public static String getAuthTokenFromRest(JSONObject jsonData)
    {
        L.e("getAuthTokenFromRest(), jsonData : " + jsonData.toString());
        String authToken = "";
        try
        {
            authToken = jsonData.optString("auth_token", "");
        } catch (Exception e) {
            L.e("[getAuthTokenFromRest] Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return authToken;
    }

    /**
     * Builds an id from the uuid without its dashes, followed by "00" and the minor as at least
     * four uppercase hex digits. Minor "258" gives the suffix "000102", and a non-numeric minor
     * throws NumberFormatException.
     */
    public static String getApId(String uuid, String minor)
    {
        // "%04X" sets a minimum width, not a maximum. Minor 70000 is hex 11170 and gives the
        // suffix "0011170".
        String subMinor = "00" + String.format("%04X", Integer.parseInt(minor));
        String apId = uuid.replaceAll("-", "") + subMinor;

        return apId;
    }

    /**
     * Vibrates with an alternating wait/vibrate pattern in milliseconds. A repeat index of -1
     * plays the pattern once.
     */
    public static void onVibrate(Context context, long[] vibratePattern)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibratePattern, -1);
    }

    /**
     * Vibrates once for the given number of milliseconds.
     */
    public static void onVibrate(Context context, long vibrateTime)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateTime);
    }

    /**
     * Returns the app_name string resource, which getExceptionErrorInfo callers can pass as its
     * appName.
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Shows a long toast through invokeLater, so it can be called from a background thread.
     */
    public static void showToastWithOnUiThreadToLong(Context context, String message)
    {
        invokeLater(context, new Runnable() {
            @Override
            public void run() {
                showToastToLong(context, message);
            }
        });
    }

    /**
     * Shows a non-cancelable notice dialog on the UI thread. The OK button has no listener, so
     * pressing it only dismisses the dialog.
     */
    public static void showErrorMsgWithOnUiThread(Context context, final String message)
    {
        L.e("========== [[ showErrorMsgWithOnUiThread ]], message : " + message);
        invokeLater(context, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.notice))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok), null)
                        .show();
            }
        });
    }

    /**
     * Shows the same kind of dialog at once, with open as the OK handler. It does not switch
     * threads, so the caller must be on the UI thread and pass a context that can host a dialog
     * window, in practice an Activity.
     */
    public static void showErrorMsgAndFinish(Context context, String message, DialogInterface.OnClickListener open)
    {
        L.e("========== [[ showErrorMsgAndFinish ]], message : " + message);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), open)
                .show();
    }

    /**
     * This is the same dialog as showErrorMsgAndFinish, posted through invokeLater so it can be
     * requested from any thread.
     */
    public static void showErrorMsgAndFinishWithOnUiThread(Context context, final String message, final DialogInterface.OnClickListener open)
    {
        L.e("========== [[ showErrorMsgAndFinishWithOnUiThread ]], message : " + message);
        invokeLater(context, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.notice))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok), open)
                        .show();
            }
        });
    }

    /**
     * Builds the displayed message as the text, the code in parentheses, a newline and the app
     * name. Message "Timeout", code "E1" and app "X" give "Timeout (E1)" followed by "X" on the
     * next line.
     */
    public static ErrorInfo getExceptionErrorInfo(String resultCode, String resultMsg, String appName)
    {
        String msg = resultMsg + " (" + resultCode + ")\n" + appName;
        ErrorInfo errorInfo = new ErrorInfo(resultCode, msg);
        return errorInfo;
    }

    /**
     * Returns whether the user allows notifications for this app, as reported by
     * NotificationManagerCompat.
     */
    public static boolean availableNotificationSetting(Context context)
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        L.i("availableNotificationSetting() >>> " + notificationManagerCompat.areNotificationsEnabled());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Parses a push event JSON string into a PushEventInfo. Type and format default to -1, and
     * with no "data" object only the raw string, type and format are kept. Malformed JSON prints
     * the error and returns null.
     */
    public static PushEventInfo getPushEventInfo(String pushEvent)
    {
        try
        {
            JSONObject pushEventObject = new JSONObject(pushEvent);

            // -1 matches none of the defined type or format values, so a payload without these
            // fields is not mistaken for a real event.
            int type = pushEventObject.optInt(INTENT_KEY_PUSH_EVENT_TYPE, -1);
            int format = pushEventObject.optInt(INTENT_KEY_PUSH_EVENT_FORMAT, -1);
            String userName = "";
            String corpDomain = "";
            String cellDomain = "";
            String title_1 = "";
            String title_2 = "";
            String corpCode = "";
            String signText = "";
            String password = "";

            JSONObject jsonData = pushEventObject.optJSONObject(INTENT_KEY_PUSH_EVENT_DATA);
            // With no data object, the three-argument constructor is used and all data fields are
            // left out.
            if(jsonData == null)
            {
                return new PushEventInfo(pushEvent, type, format);
            }
            else
            {
                L.d("jsonData is not null");
                userName = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_USER_NAME, "");
                corpDomain = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_CORP_DOMAIN, "");
                cellDomain = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_CELL_DOMAIN, "");
                title_1 = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_TITLE_1, "");
                title_2 = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_TITLE_2, "");
                corpCode = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_CORP_CODE, "");
                signText = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_SIGN_TETXT, "");
                password = jsonData.optString(INTENT_KEY_PUSH_EVENT_DATA_PASSWORD, "");

                L.d("userName : " + userName + ", corpDomain : " + corpDomain + ", cellDomain : " + cellDomain
                        + ", title_1 : " + title_1 + ", title_2 : " + title_2
                        + ", corpCode : " + corpCode + ", signText : " + signText);
                // The full data object is passed both as a string and as a JSONObject, together
                // with each field that was read.
                return new PushEventInfo(pushEvent, type, format,
                        jsonData.toString(),
                        jsonData, userName, corpDomain, cellDomain, title_1, title_2, corpCode, signText, password);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            L.e("getPushEventInfo() Exception : " + e.getMessage());
        }
        // This is reached only after an exception, so null always means the payload could not be
        // parsed.
        return null;

    }

    /**
     * Saves a push event to SPManager. It clears the stored event, type, format and data first,
     * then writes the new values if the event is present and parses.
     */
    public static void setPushData(Context context, String pushEvent)
    {
        // Clearing first means an empty or unparsable event leaves nothing from an earlier push in
        // storage.
        SPManager.getInstance(context).setPushAuthEvent("");
        SPManager.getInstance(context).setPushType(-1);
        SPManager.getInstance(context).setPushFormat(-1);
        SPManager.getInstance(context).setPushData("");

        if(pushEvent == null || pushEvent.isEmpty())
        {
            return;
        }

        // A payload that does not parse returns here, so only the cleared values remain stored.
        PushEventInfo pushEventInfo = getPushEventInfo(pushEvent);
        if(pushEventInfo == null)
        {
            return;
        }
        int type = pushEventInfo.getType();
        SPManager.getInstance(context).setPushAuthEvent(pushEvent);
        SPManager.getInstance(context).setPushType(pushEventInfo.getType());
        SPManager.getInstance(context).setPushFormat(pushEventInfo.getFormat());

        // Only authentication-data (0) and direct-message (2) pushes store their data. For an
        // action push (1) the stored data stays "".
        if(type == INTENT_VALUE_PUSH_EVENT_TYPE_AUTHDATA || type == INTENT_VALUE_PUSH_EVENT_TYPE_DIRECT_MSG) {
            SPManager.getInstance(context).setPushData(pushEventInfo.getData());
        }
    }

    /**
     * Returns true when the manufacturer string is exactly "LGE" or the device runs API 28 or
     * later, and false otherwise.
     */
    public static boolean isRequiredLocationSetting()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        L.d("manufacturer : " + manufacturer);
        if (manufacturer.equals(MANUFACTURERS_LGE)) {
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled.
     */
    public static boolean isLocationSetting(Context context)
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPS = false;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isGPS = true;
        }

        L.e("=======================isGPS : " + isGPS);
        return isGPS;
    }

    /**
     * Builds the runtime permission list for the current API level. Both location permissions are
     * always included, and the Bluetooth, notification, camera and storage entries depend on the
     * level and the type.
     */
    private static String[] getAppPermissions(PermissionType permissionType)
    {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // The three Bluetooth runtime permissions exist only from API 31, so they are requested
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }

        // POST_NOTIFICATIONS became a runtime permission on API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (permissionType == PermissionType.CAMERA) {
            permissionList.add(Manifest.permission.CAMERA);
            // Read access to external storage is added only below API 33, and write access only
            // below API 29. On API 33 and later the camera list adds only CAMERA.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return permissionList.toArray(new String[0]);
    }

    /**
     * Returns the drawable resource used as the notification icon.
     */
    public static int getNotiIcon() {
        return R.drawable.ic_noti_trans_opentmgr;
    }

    //manager
    public static final String APP_PRODUCT_NAME_MANAGER                 =                                      "ShopCareAP_Manager";
    /**
     * This is one of the per-app product name and code pairs. The OPEN_TERMINAL_MANAGER pair
     * further down holds the same values as APP_PRODUCT_NAME and APP_PRODUCT_CODE at the top of
     * the class.
     */
    public static final String APP_PRODUCT_CODE_MANAGER                 =                                                         "5.12.0";

    //공유주차장 voucher
    public static final String APP_PRODUCT_NAME_VOUCHER                 =                                                   "Voucher";
    public static final String APP_PRODUCT_CODE_VOUCHER 				= 														"5.2.0";

    //고객 마일리지
    public static final String APP_PRODUCT_NAME_MILEAGE	= 														"Mileage";
    public static final String APP_PRODUCT_CODE_MILEAGE					= 														"5.3.0";

    //가맹점 마일리지
    public static final String APP_PRODUCT_NAME_SHOP_MILEAGE            = 														"ShopMileage";
    public static final String APP_PRODUCT_CODE_SHOP_MILEAGE			= 														"5.9.0";

    //ShopCare Ap pager 사용자
    public static final String APP_PRODUCT_NAME_PAGER 					= 														"Pager";
    public static final String APP_PRODUCT_CODE_PAGER 					= 														"5.1.0";

    //ShopCare Ap 출,퇴근
    public static final String APP_PRODUCT_NAME_ATTENDANCE           	= 														"Attendance";
    public static final String APP_PRODUCT_CODE_ATTENDANCE              = 														"5.4.0";

    //멤버쉽 전송기
    public static final String APP_PRODUCT_NAME_IDCARD                  = 														"Idcard";
    public static final String APP_PRODUCT_CODE_IDCARD                  =                                                         "5.11.0";

    //마이패밀리 사용자
    public static final String APP_PRODUCT_NAME_MAINFAMILY              = 														"MainFamily";
    public static final String APP_PRODUCT_CODE_MAINFAMILY              =                                                        "5.13.0";

    //오픈 터미널
    public static final String APP_PRODUCT_NAME_OPEN_TERMINAL			= 														"OpenTerminal";
    public static final String APP_PRODUCT_CODE_OPEN_TERMINAL 			= 														"5.14.0";

    //오픈 단말 관리
    public static final String APP_PRODUCT_NAME_OPEN_TERMINAL_MANAGER	= 														"OpenTerminal_Manager";
    /**
     * This pair equals the build's own APP_PRODUCT_NAME and APP_PRODUCT_CODE.
     */
    public static final String APP_PRODUCT_CODE_OPEN_TERMINAL_MANAGER	= 														"5.15.0";

    //오픈 스마트 신분증 관리자
    public static final String APP_PRODUCT_NAME_OPEN_SMART_IDCARD_MANAGER            = 														"Smart_IDCard_Manager";
    public static final String APP_PRODUCT_CODE_OPEN_SMART_IDCARD_MANAGER            = 														"5.19.0";

    //스마트 신분증 터미널
    public static final String APP_PRODUCT_NAME_SMART_IDCARD_TERMINAL   = 														"Smart_IDCard_Terminal";
    public static final String APP_PRODUCT_CODE_SMART_IDCARD_TERMINAL   =														"5.17.0";

    //스마트 신분증 사용자
    public static final String APP_PRODUCT_NAME_SMART_IDCARD            =														"Smart_IDCard";
    public static final String APP_PRODUCT_CODE_SMART_IDCARD            =														"5.18.0";

    //언택트
    public static final String APP_PRODUCT_NAME_CONTACTLESS					= 														"Contactless";
    public static final String APP_PRODUCT_CODE_CONTACTLESS					= 														"5.23.0";

    //언택트 카드 (언택트 패스)
    public static final String APP_PRODUCT_NAME_OPEN_CARD				= 														"OpenCard";
    public static final String APP_PRODUCT_CODE_OPEN_CARD				= 														"5.16.0";

    //언택트 기업용
    public static final String APP_PRODUCT_NAME_UNTACT_CORP				= 														"UntactCorp";
    public static final String APP_PRODUCT_CODE_UNTACT_CORP				= 														"5.26.0";

    //자동 비밀번호 자료실 등록
    public static final String APP_PRODUCT_NAME_AUTOPASSWORD_MEMBERSHIP	= 														"AutoPasswordMembership";
    public static final String APP_PRODUCT_CODE_AUTOPASSWORD_MEMBERSHIP	= 														"5.25.0";

    //자동 비밀번호 자료실 등록 Flutter
    public static final String APP_PRODUCT_NAME_AUTOPASSWORD_MEMBERSHIP_READER = 														"AutoPasswordMembershipReader";
    public static final String APP_PRODUCT_CODE_AUTOPASSWORD_MEMBERSHIP_READER = 														"5.24.0";

    //자동 비밀번호 자료실 상세
    public static final String APP_PRODUCT_NAME_AUTOPASSWORD_IDCARD     = 														"AutoPassword_IDCard";
    public static final String APP_PRODUCT_CODE_AUTOPASSWORD_IDCARD     = 														"5.20.0";

    //자동 비밀번호 자료실 터미널
    public static final String APP_PRODUCT_NAME_AUTOPASSWORD_IDCARD_TERMINAL = 														"AutoPassword_IDCard_Terminal";
    public static final String APP_PRODUCT_CODE_AUTOPASSWORD_IDCARD_TERMINAL = 														"5.21.0";

    //자동 비밀번호 자료실 접근 관리자
    public static final String APP_PRODUCT_NAME_AUTOPASSWORD_ACCESS_MANAGER = 														"AutoPassword_Access_Manager";
    public static final String APP_PRODUCT_CODE_AUTOPASSWORD_ACCESS_MANAGER = 														"5.22.0";
}
