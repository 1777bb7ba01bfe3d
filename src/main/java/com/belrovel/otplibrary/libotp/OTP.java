package com.belrovel.otplibrary.libotp;

import android.content.Context;

import com.belrovel.otplibrary.LibCommon.LCommon;
import com.belrovel.otplibrary.LibCommon.LKeyStoreRsa;
import com.belrovel.otplibrary.LibCommon.LOtpHelper;
import com.belrovel.otplibrary.LibCommon.OtpResult;
import com.belrovel.otplibrary.R;
import com.belrovel.otplibrary.info.ErrorInfo;
import com.belrovel.otplibrary.info.PushEventInfo;
import com.belrovel.otplibrary.info.ServerInfo;
import com.belrovel.otplibrary.sharedpreferences.LSPManager;
import com.belrovel.otplibrary.utils.L;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Otp lib.
 */
public class OTP {
    /**
     * Keys of the result envelope: getResult writes them and getErrorInfo reads them back, so the
     * two stay in step only while both use these same four names; changing one key here changes
     * the JSON every OtpResult receives.
     */
    private final String KEY_RESULT = "result";
    private final String KEY_ERROR_CODE = "errorCode";
    private final String KEY_ERROR_MSG = "errorMsg";
    private final String KEY_DATA = "data";

    /**
     * Static, so every OTP instance in the process shares this one helper; every network,
     * registration and OTP-core call in this class goes through it, and getUserOtp also reads its
     * elapsed array to date the current code.
     */
    public static LOtpHelper mOtpHelper = new LOtpHelper();

    /**
     * The only callback slot. Each method that takes an OtpResult overwrites it, so if a second
     * operation starts while a worker thread from the first is still running, the first worker's
     * later results go to the second caller. Null means stopped: checkCallback then fails and
     * onCallbackReturn sends nothing.
     */
    private OtpResult mCallback = null;


    private void setCallback(OtpResult callback) {
        mCallback = callback;
    }

    /**
     * Acts as the cancellation check for worker threads. They call it after each blocking step,
     * and a false result makes them return at once without sending any result, which is how
     * stopOtp abandons work already in progress.
     */
    private boolean checkCallback() {
        if (mCallback == null) {
            L.e("checkCallback() is null");
            return false;
        }
        return true;
    }

    /**
     * Copies mCallback into a local before the null test so the test and the call use the same
     * reference even if another thread clears the field in between. The String[] form holds the
     * code and message at the LCommon.INDEX_ERR_CODE and INDEX_ERR_MSG positions. The envelope
     * string is built twice, once for the trace line and once for delivery.
     */
    private void onCallbackReturn(boolean result, String[] errorCodeAndMsg) {
        OtpResult callback = mCallback;
        if (callback == null) {
            L.e("onCallbackReturn() >>> callback is null");
            return;
        }

        L.d("onCallbackReturn() >>> " + getResult(result, errorCodeAndMsg));
        callback.onReceiveResult(getResult(result, errorCodeAndMsg));
    }

    /**
     * Same delivery path as the two-argument form, but the envelope gets a "data" member holding
     * jsonData; when jsonData is null the key is left out instead of being written as JSON null.
     */
    private void onCallbackReturn(boolean result, String[] errorCodeAndMsg, JSONObject jsonData) {
        OtpResult callback = mCallback;
        if (callback == null) {
            L.e("onCallbackReturn() >>> callback is null");
            return;
        }

        L.d("onCallbackReturn() >>> " + getResult(result, errorCodeAndMsg, jsonData));
        callback.onReceiveResult(getResult(result, errorCodeAndMsg, jsonData));
    }

    /**
     * Used where the code and message come from an ErrorInfo or a locally built message rather
     * than from a String[] constant; the delivered envelope carries no "data" member.
     */
    private void onCallbackReturn(boolean result, String errCode, String errMsg) {
        OtpResult callback = mCallback;
        if (callback == null) {
            L.e("onCallbackReturn() >>> callback is null");
            return;
        }

        L.d("onCallbackReturn() >>> " + getResult(result, errCode, errMsg));
        callback.onReceiveResult(getResult(result, errCode, errMsg));
    }


    /**
     * Chosen by requestOtp: ServicePassword runs getServiceOtp, which depends on saved push data,
     * and UserOtp runs getUserOtp, which uses the saved default domain.
     */
    public enum OtpType {
        ServicePassword,
        UserOtp,
    }

    /**
     * Chosen by requestApproval: Ok runs getSendApproval, which signs and sends an approval, and
     * Cancel runs getSendCancel, which sends a cancel without a signature.
     */
    public enum ApprovalType {
        Ok,
        Cancel,
    }

    /**
     * Mapped to the numeric request type of requestLogList: All gives 0, Success gives 1 and Fail
     * gives 2.
     */
    public enum LogType {
        All,
        Success,
        Fail,
    }

    /**
     * Saved by initialize and migrateData and read back from LSPManager by later calls.
     * AutoPassword needs provisioning and log endpoints, refreshes the corp list on initialize and
     * takes the domain from push data; AP_Enterprise uses the default domain's stored server entry
     * and checks registration at the server.
     */
    public enum AppBundleType {
        AutoPassword,
        AP_Enterprise,
    }


    /**
     * 초기화된 데이터들을 중지 한다.
     */
    public void stopOtp() {
        // Touches no stored data; it only empties the callback slot.
        L.i("========== stopOtp() ==========");

        // With the slot null, any running worker returns at its next checkCallback and any
        // onCallbackReturn it still reaches does nothing, so the caller gets no further results.
        setCallback(null);
    }

    /**
     * 초기화된 데이터들을 삭제한다.
     *
     * @param context
     */
    public boolean resetOtp(Context context) {
        // Clears the saved endpoints, registration id, default domain and every stored server
        // entry, but keeps the uuid, app product code, bundle type and push data. After this,
        // checkInitData fails for AutoPassword until initialize saves the endpoints again. Returns
        // false only when context is null.
        L.i("========== resetOtp() ==========");
        if (context == null) {
            L.e("parameter is null");
            return false;
        }

        // init url 삭제
        LSPManager.getInstance(context).delProvisionAddr();
        LSPManager.getInstance(context).delProvisionPort();
        LSPManager.getInstance(context).delLogAddr();
        LSPManager.getInstance(context).delLogPort();

        LSPManager.getInstance(context).delRegistrationId();

        // domain 삭제
        LSPManager.getInstance(context).delDefaultDomain();
        // The list is read once before any deletion, and each entry is then deleted by its domain,
        // so deleting inside the loop does not shift the indexes being walked.
        ArrayList<ServerInfo> serverInfoList = LSPManager.getInstance(context).getAllServerInfo();
        for (int i = 0; i < serverInfoList.size(); i++) {
            String strDomain = serverInfoList.get(i).getDomain();
            LSPManager.getInstance(context).delServerInfo(strDomain);
        }

        return true;
    }

    /**
     * 내부 데이터 초기화
     *
     * @param context
     */
    public void destroy(Context context) {
        // Clears only the data of one OTP or approval round (push data, user OTP, session id and
        // rotp info) and leaves registration, domains and endpoints in place. Context is not
        // checked for null.
        L.i("========== destroy() ==========");

        LSPManager.getInstance(context).delPushData();
        LSPManager.getInstance(context).delUserOtp();
        LSPManager.getInstance(context).delSessionId();
        LSPManager.getInstance(context).delRotpInfo();
    }

    /**
     * push 아이디 설정 및 uuid 생성
     *
     * @param context
     * @param newPushId
     * @param oldPushId
     * @param callback
     * @throws InvalidParameterException
     */
    public void setPushId(final Context context, final String newPushId, final String oldPushId, OtpResult callback) throws InvalidParameterException {
        // Validation happens on the caller's thread and throws InvalidParameterException before
        // any state changes; newPushId must be non-empty, while oldPushId only has to be non-null
        // and may be empty.
        L.i("========== setPushId() ========== pushId : " + newPushId);
        if (context == null || callback == null || newPushId == null || oldPushId == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (newPushId.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        L.d("try Thread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");

                // 저장된 uuid 값이 없을 때만 생성
                String uuid = LSPManager.getInstance(context).getUUID();

                L.d("uuid : " + ((uuid != null && !uuid.isEmpty()) ? "uuid exist" : "uuid is empty"));

                if (uuid == null || uuid.isEmpty()) {
                    uuid = LCommon.getUUID();
                }


                // Stops quietly when stopOtp or a newer call has cleared the slot; nothing is sent
                // and nothing is stored.
                if (!checkCallback()) {
                    return;
                }

                // The key must be loaded, or created and loaded, before LKeyStoreRsa.getPublicKey
                // below, because the public key goes to the server with the push id.
                ErrorInfo retInfo = checkAndLoadKeyStoreRSAKey(context);
                if (!retInfo.isResult()) {
                    L.e("setPushId >>>>> checkAndLoadKeyStoreRSAKey() failed >>>>> result : false, ErrCode : " + retInfo.getErrCode() + ", ErrMsg : " + retInfo.getErrMsg());
                    onCallbackReturn(false, retInfo.getErrCode(), retInfo.getErrMsg());
                    return;
                }

                if (!checkCallback()) {
                    return;
                }

                L.d("setPushId >>>>> request mOtpHelper.setPushId(), uuid : " + uuid + ", pushId : " + newPushId);

                ErrorInfo errorInfo = null;

                String serverAddr = null;
                int serverPort = -1;

                // Picks the server by bundle type: AutoPassword uses the provisioning endpoint,
                // and AP_Enterprise uses the endpoint stored for the default domain when one is
                // set. Any other case leaves the address null and the port at -1.
                if (LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AutoPassword) {
                    serverAddr = LSPManager.getInstance(context).getProvisionAddr();
                    serverPort = LSPManager.getInstance(context).getProvisionPort();
                } else if (LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AP_Enterprise) {
                    String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
                    if (defaultDomain != null && !defaultDomain.isEmpty()) {
                        serverAddr = LSPManager.getInstance(context).getOtpMobileAddr(defaultDomain);
                        serverPort = LSPManager.getInstance(context).getOtpMobilePort(defaultDomain);
                    }
                }

                String publicKey = LKeyStoreRsa.getPublicKey();
                // When no endpoint was resolved (null address or port 0 or below) the server call
                // is skipped and the method still saves the uuid and push id and reports success.
                // For example, AP_Enterprise with no default domain sends nothing but returns
                // result true.
                if (serverAddr != null && serverPort > 0) {
                    errorInfo = mOtpHelper.setPushId(context, serverAddr, serverPort, uuid, newPushId, oldPushId, publicKey);
                    L.d("setPushId >>>>> response mOtpHelper.setPushId(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                    if (!errorInfo.isResult()) {
                        L.e("setPushId >>>>> syncServerData() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }

                    String strRet = errorInfo.getData();
                    L.d("strRet : " + strRet);

                    // A transport-level success is not enough: LCommon.getOtpServerResult reads
                    // the response body for the SET_PUSHID action, and its own failure is reported
                    // instead of success.
                    errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_SET_PUSHID, strRet);

                    if (!errorInfo.isResult()) {
                        L.e("setPushId >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }
                }

                // Saved last, so storage keeps the previous uuid and push id whenever any step
                // above failed.
                LSPManager.getInstance(context).setUUID(uuid);
                LSPManager.getInstance(context).setRegistrationId(newPushId);

                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        }).start();
    }

    /**
     * 서비스 비밀번호 알림받을 때 받은 사용자 정보 및 서비스 정보를 저장한다.
     *
     * @param context
     * @param pushData
     */
    public boolean setPushData(Context context, String pushData) {
        // Stores the raw string as given, without parsing. It is parsed later through
        // LCommon.getPushEventInfo by getServiceOtp, getSendApproval and getDomainFromPushData.
        // Returns false for a null context or null or empty data.
        L.i("========== setPushData() ==========");
        if (context == null || pushData == null || pushData.isEmpty()) {
            L.e("parameter is null");
            return false;
        }

        LSPManager.getInstance(context).setPushData(pushData);
        return true;
    }

    /**
     * 기존 데이터 Migration
     *
     * @param context
     * @param appBundleType
     * @param strJsonData
     * @return
     */
    public boolean migrateData(Context context, AppBundleType appBundleType, String strJsonData) {
        // Returns false without touching storage when the JSON cannot be read or required fields
        // are missing. For
        // AutoPassword every field and a non-empty "list" are required; other bundle types need
        // only "appProductCode".
        L.i("========== migrateData() ========== AppBundleType : " + appBundleType);

        try {
            L.d("AppBundleType : " + appBundleType);
            // A string that is not valid JSON throws JSONException, which the catch below turns
            // into a false return.
            JSONObject json = new JSONObject(strJsonData);
            if (appBundleType == AppBundleType.AutoPassword) {
                String appProductCode = json.optString("appProductCode", "");
                String provisionAddr = json.optString("provisionAddr", "");
                int provisionPort = json.optInt("provisionPort", -1);
                String logAddr = json.optString("logAddr", "");
                int logPort = json.optInt("logPort", -1);

                String registrationId = json.optString("registration_id", "");
                String uuid = json.optString("uuid", "");
                String defaultDomain = json.optString("serverDefaultDomain", "");

                // getJSONArray throws JSONException when "list" is missing or is not an array, so
                // that case also ends in the catch and returns false before anything is written.
                JSONArray jsonArrayList = json.getJSONArray("list");

                L.d("provisionAddr : " + provisionAddr);
                L.d("provisionPort : " + provisionPort);
                L.d("logAddr : " + logAddr);
                L.d("logPort : " + logPort);
                L.d("registrationId : " + registrationId);
                L.d("uuid : " + uuid);
                L.d("serverDefaultDomain : " + defaultDomain);
                L.d("jsonArrayList.length() : " + jsonArrayList.length());

                // parameter valid check
                if (appProductCode.isEmpty() || provisionAddr.isEmpty() || provisionPort < 0 || logAddr.isEmpty() || logPort < 0 || registrationId.isEmpty() || uuid.isEmpty() || defaultDomain.isEmpty() || jsonArrayList.length() <= 0) {
                    L.e("migrateData() >>>>> Invalid parameters");
                    return false;
                }

                // domain 데이터 삭제
                deleteDomainData(context);

                LSPManager.getInstance(context).setAppBundleType(appBundleType);
                LSPManager.getInstance(context).setAppProductCode(appProductCode);
                LSPManager.getInstance(context).setProvisionAddr(provisionAddr);
                LSPManager.getInstance(context).setProvisionPort(provisionPort);
                LSPManager.getInstance(context).setLogAddr(logAddr);
                LSPManager.getInstance(context).setLogPort(logPort);
                LSPManager.getInstance(context).setRegistrationId(registrationId);
                LSPManager.getInstance(context).setUUID(uuid);
                LSPManager.getInstance(context).setDefaultDomain(defaultDomain);

                // Entries are stored as read, without checks, so a missing field is saved as an
                // empty string or port -1. If an element is not a JSON object, getJSONObject
                // throws and the method returns false, but the settings written above stay saved.
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject jsonList = jsonArrayList.getJSONObject(i);
                    String domain = jsonList.optString("domain", "");
                    String addr = jsonList.optString("addr", "");
                    int port = jsonList.optInt("port", -1);
                    String serialNumber = jsonList.optString("serialNumber", "");
                    String keyData = jsonList.optString("keyData", "");

                    // The domain is the storage key; two entries with the same domain leave the
                    // later one in storage.
                    LSPManager.getInstance(context).setServerInfo(domain, addr, port, keyData, serialNumber);

                }

            } else {
                // Other bundle types migrate from the single-server settings already in storage,
                // so the JSON only supplies the product code.
                String appProductCode = json.optString("appProductCode", "");
                // parameter valid check
                if (appProductCode.isEmpty()) {
                    L.e("migrateData() >>>>> Invalid parameters");
                    return false;
                }

                // 기존 데이터
                String serverAddr = LSPManager.getInstance(context).getServerAddr();
                int serverPort = LSPManager.getInstance(context).getServerPort();
                String serialNumber = LSPManager.getInstance(context).getSerialNumberOld();
                String keyData = LSPManager.getInstance(context).getKeyDataOld();

                LSPManager.getInstance(context).setAppBundleType(appBundleType);
                LSPManager.getInstance(context).setAppProductCode(appProductCode);

                // The legacy server address serves as both the domain key and the address, and
                // also becomes the default domain, so later calls find it through
                // getDefaultDomain.
                LSPManager.getInstance(context).setDefaultDomain(serverAddr);
                LSPManager.getInstance(context).setServerInfo(serverAddr, serverAddr, serverPort, keyData, serialNumber);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("migrateData() Exception : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 초기화 정보 저장 및 사용자 등록 상태 확인
     *
     * @param context
     * @param appBundleType
     * @param strJsonData
     * @param callback
     * @throws InvalidParameterException
     */
    public void initialize(final Context context, final AppBundleType appBundleType, String strJsonData, OtpResult callback) throws InvalidParameterException {
        // Argument and JSON checks run on the caller's thread and throw InvalidParameterException.
        // The registration check and list refresh run on a worker thread and report through the
        // callback.
        L.i("========== initialize() ========== LIB_OTP_VERSION : " + LCommon.LIB_OTP_VERSION + ", AppBundleType : " + appBundleType + ", strJsonData : " + strJsonData);

        if (context == null || callback == null || appBundleType == null || strJsonData == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (strJsonData.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        L.d("AppBundleType : " + appBundleType);
        // The bundle type is saved before the JSON is checked, so a call rejected below still
        // changes the stored bundle type.
        LSPManager.getInstance(context).setAppBundleType(appBundleType);

        // For AutoPassword all four endpoint fields are required and saved; other bundle types
        // need only appProductCode. The product code is saved last, after every check has passed.
        try {
            JSONObject json = new JSONObject(strJsonData);
            String appProductCode = json.optString("appProductCode", "");
            if (appBundleType == AppBundleType.AutoPassword) {
                String provisionAddr = json.optString("provisionAddr", "");
                int provisionPort = json.optInt("provisionPort", -1);
                String logAddr = json.optString("logAddr", "");
                int logPort = json.optInt("logPort", -1);

                // parameter valid check
                if (appProductCode.isEmpty() || provisionAddr.isEmpty() || provisionPort < 0 || logAddr.isEmpty() || logPort < 0) {
                    L.e("parameter invalid");
                    throw new InvalidParameterException();
                }

                LSPManager.getInstance(context).setProvisionAddr(provisionAddr);
                LSPManager.getInstance(context).setProvisionPort(provisionPort);
                LSPManager.getInstance(context).setLogAddr(logAddr);
                LSPManager.getInstance(context).setLogPort(logPort);

            } else {
                // parameter valid check
                if (appProductCode.isEmpty()) {
                    L.e("parameter invalid");
                    throw new InvalidParameterException();
                }
            }

            LSPManager.getInstance(context).setAppProductCode(appProductCode);

        } catch (JSONException e) {
            e.printStackTrace();
            L.e("init() Exception : " + e.getMessage());
            throw new InvalidParameterException();
        }

        // The callback is stored only after validation, so a rejected call leaves the previous
        // callback in place.
        setCallback(callback);

        L.d("try Thread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");

                String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();

                L.d("defaultDomain : " + defaultDomain);

                // With no default domain there is nothing to check. The envelope still says result
                // true but carries the NOT_REGISTERED_AT_APP code, so callers have to read
                // errorCode and not only result.
                if (defaultDomain == null || defaultDomain.isEmpty()) {
                    onCallbackReturn(true, ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_APP[0], context.getString(R.string.err_msg_server_cannot_find_certification_info_and_reissue) + " (" + ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_APP[0] + ")");
                    return;
                }

                ErrorInfo errorInfo = null;
                // Only non-AutoPassword apps confirm registration at the server; a null return
                // means the callback was cleared, so the worker stops without reporting.
                if (appBundleType != AppBundleType.AutoPassword) {
                    // 사용자 등록 유무 확인
                    L.d("check checkRegisteredUserAtServer");

                    errorInfo = checkRegisteredUserAtServer(context);
                    if (errorInfo == null) {
                        L.e("errorInfo is null");
                        return;
                    }

                    if (!errorInfo.isResult()) {
                        L.e("initialize >>>>> checkRegisteredUserAtServer() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        // A server answer of not registered is reported with result true and its
                        // own code, as the no-domain case is; any other failure is reported with
                        // result false.
                        if (errorInfo.getErrCode().equals(ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_SERVER[0])) {
                            onCallbackReturn(true, ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_SERVER[0], context.getString(R.string.err_msg_server_cannot_find_certification_info_and_reissue) + " (" + ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_SERVER[0] + ")");
                        } else {
                            onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        }

                        return;
                    }
                }

                // AutoPassword instead fetches the corp list and lets syncList drop stored domains
                // the server no longer lists before success is reported.
                if (appBundleType == AppBundleType.AutoPassword) {
                    // cell list 최신화
                    L.d("check getCorpList");
                    errorInfo = getCorpList(context, defaultDomain);
                    if (errorInfo == null) {
                        L.e("errorInfo is null");
                        return;
                    }

                    if (!errorInfo.isResult()) {
                        L.e("initialize >>>>> getCorpList() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }

                    syncList(context, errorInfo.getJsonData().toString());
                }

                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        }).start();
    }

    /**
     * 버전 체크 및 공지 조회
     *
     * @param context
     * @param strJsonData
     * @param callback
     * @throws InvalidParameterException
     */
    public void checkVersionAndNotice(final Context context, String strJsonData, OtpResult callback) throws InvalidParameterException {
        // Provisioning endpoint and app version are resolved and checked on the caller's thread; a
        // bad or incomplete request throws InvalidParameterException before the callback is
        // stored.
        L.i("========== checkVersionAndNotice() ========== strJsonData : " + strJsonData);

        if (context == null || callback == null || strJsonData == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (strJsonData.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        final String appVersion;
        final String provisionAddr;
        final int provisionPort;

        try {
            JSONObject json = new JSONObject(strJsonData);

            // 전달받은 provision 정보가 없으면 저장된 값을 사용
            String initDomain = json.optString("provisionAddr", "");
            int initPort = json.optInt("provisionPort", -1);

            appVersion = json.optString("appVersion", "");

            // The endpoint from the JSON is used only when both the address and a port of 0 or
            // more are present; otherwise the stored pair is used. For example
            // {"appVersion":"2.1"} alone falls back to the stored endpoint, and if the stored port
            // is -1 the call throws.
            if (initDomain.isEmpty() || initPort < 0) {
                provisionAddr = LSPManager.getInstance(context).getProvisionAddr();
                provisionPort = LSPManager.getInstance(context).getProvisionPort();
            } else {
                provisionAddr = initDomain;
                provisionPort = initPort;
            }
            if (provisionAddr == null || provisionAddr.isEmpty() || provisionPort < 0 || appVersion == null || appVersion.isEmpty()) {
                L.e("parameter is empty, provisionAddr : " + provisionAddr + ", provisionPort : " + provisionPort + ", appVersion : " + appVersion);
                throw new InvalidParameterException();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("checkVersionAndNotice Exception : " + e.getMessage());
            throw new InvalidParameterException();
        }

        setCallback(callback);

        // Init-data failure is reported through the callback on the caller's thread, and the app
        // and library versions are then not saved.
        if (!checkInitData(context)) {
            L.e("checkVersionAndNotice >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        // Saved before the worker starts, so they stay stored even if the version check then
        // fails.
        LSPManager.getInstance(context).setAppVersion(appVersion);
        LSPManager.getInstance(context).setLibOtpVersion(LCommon.LIB_OTP_VERSION);

        L.d("try Thread");

        new Thread(new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");

                if (!checkCallback()) {
                    return;
                }

                String appProductCode = LSPManager.getInstance(context).getAppProductCode();

                L.d("checkVersionAndNotice >>>>> request mOtpHelper.checkVersion(), provisionAddr : " + provisionAddr + ", provisionPort : " + provisionPort + ", appProductCode : " + appProductCode + ", appVersion : " + appVersion);
                // The product code is read from storage on the worker thread, so it is whatever
                // initialize or migrateData last saved.
                ErrorInfo errorInfo = mOtpHelper.checkVersion(context, provisionAddr, provisionPort, appProductCode, appVersion);
                L.d("checkVersionAndNotice >>>>> response mOtpHelper.checkVersion(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("checkVersionAndNotice >>>>> checkVersion() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                String data = errorInfo.getData();
                try {
                    // Transport success and server result are checked separately; a failure at
                    // either step ends with its own code and message.
                    errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_CHECK_VERSION, data);
                    if (!errorInfo.isResult()) {
                        L.e("checkVersionAndNotice >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }

                    JSONObject resultJsonData = errorInfo.getJsonData();

                    // optString with a null fallback makes a missing field null, which the
                    // completeness checks below test for.
                    String checkVerionResult = resultJsonData.optString("result", null);
                    String noticeType = resultJsonData.optString("noticeType", null);
                    String noticeId = resultJsonData.optString("noticeId", null);
                    // The notice id is accepted under either key spelling, "noticeId" first and
                    // then "noticeID".
                    if (noticeId == null) {
                        noticeId = resultJsonData.optString("noticeID", null);
                    }
                    String notice = resultJsonData.optString("notice", null);


                    // AutoPassword needs the four notice fields; other bundle types also need
                    // serverVersion, which is then saved. If any required field is missing the
                    // caller gets BAD_RESPONSE_DATA.
                    if (LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AutoPassword) {
                        if (checkVerionResult != null && noticeType != null && noticeId != null && notice != null) {
                            // The notice text is passed through LCommon.getBase64ToString before
                            // it goes to the caller.
                            notice = LCommon.getBase64ToString(notice);

                            JSONObject resultData = new JSONObject();
                            resultData.put("checkVerionResult", checkVerionResult);
                            resultData.put("noticeType", noticeType);
                            resultData.put("noticeId", noticeId);
                            resultData.put("notice", notice);

                            onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, resultData);
                        } else {
                            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_CHECK_VERSION, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
                            L.e("checkVersionAndNotice >>>>> setting result data parameter error >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                            onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        }
                    } else {
                        String serverVersion = resultJsonData.optString("serverVersion", null);

                        // fidoType defaults to 0 when absent. fidoServerUrl may be null, and
                        // org.json's put with a null value removes the key, so it is simply left
                        // out of the result.
                        int fidoType = resultJsonData.optInt("fidoType", 0);
                        String fidoServerUrl = resultJsonData.optString("fidoServerUrl", null);

                        if (checkVerionResult != null && noticeType != null && noticeId != null && notice != null && serverVersion != null) {
                            notice = LCommon.getBase64ToString(notice);
                            LSPManager.getInstance(context).setServerVersion(serverVersion);

                            JSONObject resultData = new JSONObject();
                            resultData.put("checkVerionResult", checkVerionResult);
                            resultData.put("noticeType", noticeType);
                            resultData.put("noticeId", noticeId);
                            resultData.put("notice", notice);
                            resultData.put("serverVersion", serverVersion);
                            resultData.put("fidoType", fidoType);
                            resultData.put("fidoServerUrl", fidoServerUrl);

                            onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, resultData);
                        } else {
                            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_CHECK_VERSION, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
                            L.e("checkVersionAndNotice >>>>> setting result data parameter error >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                            onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_CHECK_VERSION, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
                    L.e("checkVersionAndNotice >>>>> setting result data Exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                }
            }
        }).start();
    }

    /**
     * 사이트 목록을 조회
     *
     * @param context
     * @param callback
     * @throws InvalidParameterException
     */
    public void requestSiteList(final Context context, OtpResult callback) throws InvalidParameterException {
        // Without a default domain it answers an empty list at once; otherwise it asks the server
        // through getCorpList.
        L.i("========== requestSiteList() ==========");
        if (context == null || callback == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        // Here the init-data failure is sent straight to mCallback on the caller's thread, since
        // the slot was filled just above.
        if (!checkInitData(context)) {
            L.e("requestSiteList >>>>> checkInitData() failed");
            mCallback.onReceiveResult(getResult(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")"));
            return;
        }

        L.d("try Thread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                if (!checkCallback()) {
                    return;
                }

                ErrorInfo errorInfo;
                String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
                try {
                    // No default domain means nothing is registered, so success with
                    // {"cnt":0,"list":[]} is sent without any network call.
                    if (defaultDomain.isEmpty()) {
                        JSONArray jsonData = new JSONArray();
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("cnt", 0);
                        resultObject.put("list", jsonData);
                        onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, resultObject);
                    } else {
                        // The domain argument is only traced inside getCorpList; the helper call
                        // there takes no domain.
                        errorInfo = getCorpList(context, defaultDomain);
                        // A null result means the callback was cleared during the request, so the
                        // worker stops without reporting.
                        if (!checkCallback() || errorInfo == null) {
                            return;
                        }

                        if (!errorInfo.isResult()) {
                            L.e("requestSiteList >>>>> getCorpList() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                            onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                            return;
                        }

                        onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, errorInfo.getJsonData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_SYNCSITEPLIST, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
                    L.e("requestSiteList >>>>> setting result data Exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                }
            }
        }).start();
    }

    /**
     * 로그 조회
     *
     * @param context
     * @param logType
     * @param strJsonData
     * @param callback
     * @throws InvalidParameterException
     */
    public void requestLogList(final Context context, final LogType logType, String strJsonData, OtpResult callback) throws InvalidParameterException {
        // Paging and date fields are checked on the caller's thread; any missing value, or a
        // negative page number or page size, throws InvalidParameterException.
        L.i("========== requestLogList() ========== LogType : " + logType + ", strJsonData : " + strJsonData);

        if (context == null || callback == null || logType == null || strJsonData == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (strJsonData.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        final String startDate;
        final String endDate;
        final int cntPerPage;
        final int pageNo;
        final int requestType;

        try {
            JSONObject json = new JSONObject(strJsonData);
            startDate = json.optString("startDate", "");
            endDate = json.optString("endDate", "");
            cntPerPage = json.optInt("cntPerPage", -1);
            pageNo = json.optInt("pageNo", -1);
            // Example: LogType.Fail gives requestType 2, LogType.Success gives 1, and LogType.All
            // or any other value gives 0.
            if (logType == LogType.Success) {
                requestType = 1;
            } else if (logType == LogType.Fail) {
                requestType = 2;
            } else {
                requestType = 0;
            }
            if (startDate.isEmpty() || endDate.isEmpty() || cntPerPage < 0 || pageNo < 0 || requestType < 0) {
                L.e("parameter is empty");
                throw new InvalidParameterException();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("requestLogList Exception : " + e.getMessage());
            throw new InvalidParameterException();
        }

        setCallback(callback);

        // The stored log endpoint is read only to check that one is saved; it is not passed to
        // getLogList.
        String logAddr = LSPManager.getInstance(context).getLogAddr();
        int logPort = LSPManager.getInstance(context).getLogPort();

        // Reported through the callback on the caller's thread when the product code, provisioning
        // settings or log endpoint are not stored.
        if (!checkInitData(context) || logAddr == null || logAddr.isEmpty() || logPort < 0) {
            L.e("requestLogList >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                if (!checkCallback()) {
                    return;
                }

                L.d("requestLogList >>>>> request mOtpHelper.getLogList(), pageNo : " + pageNo + ", cntPerPage : " + cntPerPage + ", startDate : " + startDate + ", endDate : " + endDate + ", requestType : " + requestType);
                // Dates are passed on as the caller wrote them; this code does not check their
                // format.
                ErrorInfo errorInfo = mOtpHelper.getLogList(context, pageNo, cntPerPage, startDate, endDate, requestType);
                L.d("requestLogList >>>>> response mOtpHelper.getLogList(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("requestLogList >>>>> getLogList() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());

                    return;
                }

                String strRet;
                JSONObject jsonData;

                try {
                    strRet = errorInfo.getData();

                    errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_GETLOGLIST, strRet);
                    if (!errorInfo.isResult()) {
                        L.e("requestLogList >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());

                        return;
                    }

                    jsonData = errorInfo.getJsonData();
                    onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, jsonData);
                } catch (Exception e) {
                    e.printStackTrace();

                    errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETLOGLIST, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
                    L.e("requestLogList >>>>> setting result data Exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                }
            }
        };

        new Thread(task).start();
    }

    /**
     * 사용자 폰의 인증 만료일 조회
     *
     * @param context
     * @return
     * @throws InvalidParameterException
     */
    public String getExpireDate(Context context) throws InvalidParameterException {
        // Synchronous: the result envelope is returned as a string instead of going through a
        // callback, and the helper call runs on the caller's thread.
        L.i("========== getExpireDate() ==========");
        if (context == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (!checkInitData(context)) {
            L.e("getExpireDate >>>>> checkInitData() failed");
            return getResult(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
        }

        // The domain comes from push data for AutoPassword and from the default domain otherwise;
        // getDomainFromPushData is called twice, once for the trace line and once for the request.
        String strPushData = LSPManager.getInstance(context).getPushData();
        L.d("getExpireDate >>>>> request mOtpHelper.getExpireDate(), getDomainFromPushData(context, pushData) : " + getDomainFromPushData(context, strPushData));
        ErrorInfo errorInfo = mOtpHelper.getExpireDate(context, getDomainFromPushData(context, strPushData));
        L.d("getExpireDate >>>>> response mOtpHelper.getExpireDate(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        // The helper's result, code, message and data are copied into the envelope unchanged.
        return getResult(errorInfo.isResult(), errorInfo.getErrCode(), errorInfo.getErrMsg(), errorInfo.getJsonData());
    }

    /**
     * 사용자 등록 유/무 조회
     *
     * @param context
     * @return
     * @throws InvalidParameterException
     */
    public boolean checkRegisteredUser(Context context) throws InvalidParameterException {
        // A local check with no server call: true means the init data is valid and a default
        // domain is stored. initialize runs the server-side check for non-AutoPassword apps.
        L.i("========== checkRegisteredUser() ==========");
        if (context == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (!checkInitData(context)) {
            L.e("checkRegisteredUser >>>>> checkInitData() failed");
            return false;
        }


        String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
        if (defaultDomain == null || defaultDomain.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 사용자 등록하기
     *
     * @param context
     * @param strJsonData
     * @param callback
     * @throws InvalidParameterException
     */
    public void registerUser(final Context context, String strJsonData, OtpResult callback) throws InvalidParameterException {
        // All seven JSON fields are required and checked on the caller's thread; the account is
        // then registered on a worker thread and its settings are saved only when every server
        // step succeeds.
        L.i("========== registerUser() ==========");
        if (context == null || callback == null || strJsonData == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (strJsonData.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        final String otpMobileAddr;
        final int otpMobilePort;
        final String provisionAddr;
        final int provisionPort;
        final String phoneNo;
        final String tempPw;
        final String userPw;

        try {
            JSONObject json = new JSONObject(strJsonData);
            otpMobileAddr = json.optString("otpMobileAddr", "");
            otpMobilePort = json.optInt("otpMobilePort", -1);
            provisionAddr = json.optString("provisionAddr", "");
            provisionPort = json.optInt("provisionPort", -1);

            phoneNo = json.optString("phoneNo", "");
            tempPw = json.optString("tempPw", "");
            userPw = json.optString("userPw", "");

            // parameter valid check
            if (otpMobileAddr.isEmpty() || otpMobilePort < 0 || provisionAddr.isEmpty() || provisionPort < 0 || phoneNo.isEmpty() || tempPw.isEmpty() || userPw.isEmpty()) {
                L.e("parameter invalid");
                throw new InvalidParameterException();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("registerUser Exception : " + e.getMessage());
            throw new InvalidParameterException();
        }

        setCallback(callback);

        if (!checkInitData(context)) {
            L.e("registerUser >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");

                // The device key pair must be ready before LKeyStoreRsa.getPublicKey is read
                // below, because the public key is sent with the account registration.
                ErrorInfo retInfo = checkAndLoadKeyStoreRSAKey(context);
                if (!retInfo.isResult()) {
                    L.e("registerUser >>>>> checkAndLoadKeyStoreRSAKey() failed >>>>> result : false, ErrCode : " + retInfo.getErrCode() + ", ErrMsg : " + retInfo.getErrMsg());
                    onCallbackReturn(false, retInfo.getErrCode(), retInfo.getErrMsg());
                    return;
                }

                if (!checkCallback()) {
                    return;
                }

                // Reuses the stored uuid or makes a new one; the uuid sent with the registration
                // is the one saved at the end.
                String uuid = LSPManager.getInstance(context).getUUID();
                if (uuid == null || uuid.isEmpty()) {
                    uuid = LCommon.getUUID();
                }
                String publicKey = LKeyStoreRsa.getPublicKey();

                if (!checkCallback()) {
                    return;
                }

                L.d("registerUser >>>>> request mOtpHelper.registerAccount(), otpMobileAddr : " + otpMobileAddr + ", otpMobilePort : " + otpMobilePort + ", phoneNo : " + phoneNo + ", uuid : " + uuid + ", publicKey : " + publicKey);
                ErrorInfo errorInfo = mOtpHelper.registerAccount(context, otpMobileAddr, otpMobilePort, phoneNo, tempPw, userPw, uuid, publicKey);
                L.d("registerUser >>>>> response mOtpHelper.registerAccount(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("registerUser >>>>> registerAccount() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                String strRet = errorInfo.getData();

                errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_REGISTER_ACCOUNT, strRet);
                if (!errorInfo.isResult()) {
                    if (!checkCallback()) {
                        return;
                    }

                    L.e("registerUser >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                JSONObject jsonData = errorInfo.getJsonData();
                // The key container from the server is checked by validOTP, which returns the
                // serial number stored with the server entry; a missing container becomes an empty
                // string.
                String keyContainer = jsonData.optString("keyContainer", "");

                L.d("registerUser >>>>> request mOtpHelper.validOTP()");
                errorInfo = mOtpHelper.validOTP(context, keyContainer);
                L.d("registerUser >>>>> response mOtpHelper.validOTP(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("registerUser >>>>> validOTP() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }
                String serialNumber = errorInfo.getData();

                // set Domain info
                LSPManager.getInstance(context).setDefaultDomain(otpMobileAddr);
                LSPManager.getInstance(context).setServerInfo(otpMobileAddr, otpMobileAddr, otpMobilePort, keyContainer, serialNumber);
                LSPManager.getInstance(context).setUUID(uuid);

                LSPManager.getInstance(context).setProvisionAddr(provisionAddr);
                LSPManager.getInstance(context).setProvisionPort(provisionPort);

                // The log endpoint is set to the provisioning endpoint, so requestLogList and
                // checkInitData have an endpoint after registration without a separate initialize.
                LSPManager.getInstance(context).setLogAddr(provisionAddr);
                LSPManager.getInstance(context).setLogPort(provisionPort);

                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        };

        new Thread(task).start();
    }

    /**
     * 연계사 추가하기
     *
     * @param context
     * @param strJsonData
     * @param callback
     * @throws InvalidParameterException
     */
    public void addSite(final Context context, String strJsonData, OtpResult callback) throws InvalidParameterException {
        // siteUrl and confirmCode must both be present; after that the provisioning endpoint and
        // product code must be stored, but the log endpoint is not required.
        L.i("========== addSite() ==========");
        if (context == null || callback == null || strJsonData == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        if (strJsonData.isEmpty()) {
            L.e("parameter is empty");
            throw new InvalidParameterException();
        }

        final String siteUrl;
        final String confirmCode;
        // parameter valid check
        try {
            JSONObject json = new JSONObject(strJsonData);
            siteUrl = json.optString("siteUrl", "");
            confirmCode = json.optString("confirmCode", "");
            if (siteUrl.isEmpty() || confirmCode.isEmpty()) {
                L.e("parameter invalid");
                throw new InvalidParameterException();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("" + e.getMessage());
            throw new InvalidParameterException();
        }

        setCallback(callback);


        if (!checkInitDataForProvisioning(context)) {
            L.e("addSite >>>>> checkInitDataForProvisioning() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                // The key pair is loaded up front because a new site is registered with the public
                // key read just below.
                ErrorInfo errorInfo = checkAndLoadKeyStoreRSAKey(context);
                if (!errorInfo.isResult()) {
                    L.e("addSite >>>>> checkAndLoadKeyStoreRSAKey() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }


                String uuid = LSPManager.getInstance(context).getUUID();
                if (uuid == null || uuid.isEmpty()) {
                    uuid = LCommon.getUUID();
                }

                String publicKey = LKeyStoreRsa.getPublicKey();

                if (!checkCallback()) {
                    return;
                }

                L.d("addSite >>>>> request mOtpHelper.getCell(), siteUrl : " + siteUrl);
                // The site URL is first resolved to a cell server; getServerInfo then takes its
                // domain and port from the response data.
                errorInfo = mOtpHelper.getCell(context, siteUrl);
                L.d("addSite >>>>> response mOtpHelper.getCell(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("addSite >>>>> getCell() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                String strRet = errorInfo.getData();
                errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_GETCELL, strRet);
                if (!errorInfo.isResult()) {
                    L.e("addSite >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                String cellData = errorInfo.getData();
                ServerInfo cellServerInfo = getServerInfo(cellData);
                if (cellServerInfo == null) {
                    errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETCELL, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
                    L.e("addSite >>>>> serverInfo null >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                // A stored entry for the cell domain decides the path: known sites get an extra
                // round (IP token update, new OTP code, addSite), while new sites go straight to
                // registerSite with the uuid and public key.
                ServerInfo findServerInfo = LSPManager.getInstance(context).getServerInfo(cellServerInfo.getDomain());
                boolean isAlreadyRegisteredSite = findServerInfo != null;

                String otpCode = "";
                if (isAlreadyRegisteredSite) {
                    if (!checkCallback()) {
                        return;
                    }

                    // 기존 등록된 연계사인 경우, 유효성 검증결과 업데이트
                    L.d("addSite >>>>> request mOtpHelper.requestUpdateIpToken(), serverInfo.getDomain() : " + cellServerInfo.getDomain());
                    errorInfo = mOtpHelper.requestUpdateIpToken(context, cellServerInfo.getDomain());
                    L.d("addSite >>>>> response mOtpHelper.requestUpdateIpToken(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                    if (!errorInfo.isResult()) {
                        L.e("addSite >>>>> requestUpdateIpToken() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }

                    if (!checkCallback()) {
                        return;
                    }

                    // 기존 등록된 연계사인 경우, sessionId 값 삭제
                    LSPManager.getInstance(context).delSessionId();

                    try {
                        L.d("addSite >>>>> request mOtpHelper.getOtpCode(), serverInfo.getDomain() : " + cellServerInfo.getDomain());
                        otpCode = mOtpHelper.getOtpCode(context, cellServerInfo.getDomain());
                        L.d("addSite >>>>> response mOtpHelper.getOtpCode()");
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Exceptions from OTP generation carry a message that
                        // LCommon.getCoreErrorInfo turns into a code and message pair for the
                        // callback.
                        String[] errInfo = LCommon.getCoreErrorInfo(context, e.getMessage());
                        String errCode = errInfo[LCommon.INDEX_ERR_CODE];
                        String errMsg = errInfo[LCommon.INDEX_ERR_MSG];

                        L.e("addSite >>>>> getOtpCode Exception >>>>> result : false, ErrCode : " + errCode + ", ErrMsg : " + errMsg);
                        onCallbackReturn(false, errCode, errMsg);
                        return;
                    }
                    if (otpCode == null || otpCode.isEmpty()) {
                        errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETOTPCODE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
                        L.e("addSite >>>>> otpCode null or empty >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }
                }

                if (!checkCallback()) {
                    return;
                }
                if (isAlreadyRegisteredSite) {
                    // 기존 등록된 연계사인 경우
                    String serialNumber = LSPManager.getInstance(context).getSerialNumber(cellServerInfo.getDomain());
                    L.d("addSite >>>>> request mOtpHelper.addSite(), serverInfo.getAddr() : " + cellServerInfo.getAddr() + ", serverInfo.getPort() : " + cellServerInfo.getPort() + ", siteUrl : " + siteUrl + ", serialNumber : " + serialNumber);

                    errorInfo = mOtpHelper.addSite(context, cellServerInfo.getAddr(), cellServerInfo.getPort(), confirmCode, siteUrl, serialNumber, otpCode);
                    L.d("addSite >>>>> response mOtpHelper.addSite(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());
                } else {
                    L.d("addSite >>>>> request mOtpHelper.registerSite(), serverInfo.getAddr() : " + cellServerInfo.getAddr() + ", serverInfo.getPort() : " + cellServerInfo.getPort() + ", siteUrl : " + siteUrl + ", uuid : " + uuid + ", publicKey : " + publicKey);

                    errorInfo = mOtpHelper.registerSite(context, cellServerInfo.getAddr(), cellServerInfo.getPort(), confirmCode, siteUrl, uuid, publicKey);
                    L.d("addSite >>>>> response mOtpHelper.registerSite(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                }

                if (!errorInfo.isResult()) {
                    L.e("addSite >>>>> registerSite() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                strRet = errorInfo.getData();

                // The response is read under the action type matching the request that was sent,
                // so errors map to the right action.
                if (isAlreadyRegisteredSite) {
                    errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_ADD_SITE, strRet);
                } else {
                    errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_REGISTER_SITE, strRet);
                }

                if (!errorInfo.isResult()) {
                    if (!checkCallback()) {
                        return;
                    }

                    L.e("addSite >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                // 신규 연계사인 경우, 응답값으로 연계사 정보 저장
                if (!isAlreadyRegisteredSite) {
                    JSONObject jsonData = errorInfo.getJsonData();
                    String strKeyContainer = jsonData.optString("keyContainer", "");
                    L.d("addSite >>>>> request mOtpHelper.validOTP()");

                    errorInfo = mOtpHelper.validOTP(context, strKeyContainer);
                    L.d("addSite >>>>> response mOtpHelper.validOTP(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                    if (!checkCallback()) {
                        return;
                    }
                    if (!errorInfo.isResult()) {
                        L.e("addSite >>>>> validOTP() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                        onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                        return;
                    }
                    String serialNumber = errorInfo.getData();

                    // The cell domain serves as the key and the address, as getServerInfo built
                    // it.
                    LSPManager.getInstance(context).setServerInfo(cellServerInfo.getDomain(), cellServerInfo.getAddr(), cellServerInfo.getPort(), strKeyContainer, serialNumber);

                    // The first site saved becomes the default domain; later sites leave the
                    // existing default unchanged.
                    if (LSPManager.getInstance(context).getDefaultDomain().isEmpty()) {
                        LSPManager.getInstance(context).setDefaultDomain(cellServerInfo.getDomain());
                    }

                    // The uuid is saved only for a new site, because it was sent with
                    // registerSite.
                    LSPManager.getInstance(context).setUUID(uuid);
                }
                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        };

        new Thread(task).start();
    }

    /**
     * 사이트 삭제 후 연계사 목록 동기화
     *
     * @param context
     * @param callback
     * @throws InvalidParameterException
     */
    public void deleteSite(Context context, OtpResult callback) throws InvalidParameterException {
        // No site is deleted here; it fetches the current corp list from the server and syncList
        // removes stored entries the server no longer lists, moving the default domain when
        // needed.
        L.i("========== deleteSite() ==========");
        if (context == null || callback == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        if (!checkInitDataForProvisioning(context)) {
            L.e("deleteSite >>>>> checkInitDataForProvisioning() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                if (!checkCallback()) {
                    return;
                }

                String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();

                // An empty or missing default domain is passed along; getCorpList uses it only in
                // a trace line.
                ErrorInfo errorInfo = getCorpList(context, defaultDomain);
                if (!checkCallback() || errorInfo == null) {
                    return;
                }

                if (!errorInfo.isResult()) {
                    L.e("init >>>>> getCorpList() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                syncList(context, errorInfo.getJsonData().toString());

                if (!checkCallback()) {
                    return;
                }

                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        };

        new Thread(task).start();
    }

    /**
     * Otp 요청하기
     *
     * @param context
     * @param otpType
     * @param callback
     * @throws InvalidParameterException
     */
    public void requestOtp(final Context context, final OtpType otpType, OtpResult callback) throws InvalidParameterException {
        // Clears the previous round's OTP, corp code, rotp info and session id on the caller's
        // thread before the worker starts, so approval data from an earlier request cannot be sent
        // with a new one.
        L.i("========== requestOtp() ========== OtpType : " + otpType);
        if (context == null || callback == null || otpType == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        if (!checkInitData(context)) {
            L.e("requestOtp >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        LSPManager.getInstance(context).delUserOtp();
        LSPManager.getInstance(context).delCorpCode();
        LSPManager.getInstance(context).delRotpInfo();
        LSPManager.getInstance(context).delSessionId();


        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                ErrorInfo errorInfo = null;

                // The worker builds the OTP through the helper for the chosen type; both helpers
                // return null when the callback was cleared.
                if (otpType == OtpType.ServicePassword) {
                    errorInfo = getServiceOtp(context);
                } else if (otpType == OtpType.UserOtp) {
                    errorInfo = getUserOtp(context);
                }

                // A null result means the callback was cleared or the type matched no branch; the
                // worker then stops without reporting.
                if (!checkCallback() || errorInfo == null) {
                    return;
                }

                if (!errorInfo.isResult()) {
                    L.e("requestOtp >>>>> request failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                L.e("requestOtp >>>>> request success >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                // On success the helper's data object, holding the OTP fields, is passed to the
                // caller as "data".
                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, errorInfo.getJsonData());
            }
        };

        new Thread(task).start();
    }

    /**
     * 승인
     *
     * @param context
     * @param approvalType
     * @param callback
     * @throws InvalidParameterException
     */
    public void requestApproval(final Context context, final ApprovalType approvalType, OtpResult callback) throws InvalidParameterException {
        // Approval relies on state saved by an earlier ServicePassword requestOtp: the stored user
        // OTP and corp code are sent with the approval and the corp code with a cancel.
        L.i("========== requestApproval() ========== ApprovalType : " + approvalType);
        if (context == null || callback == null || approvalType == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        if (!checkInitData(context)) {
            L.e("requestApproval >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");
                ErrorInfo errorInfo = null;

                // Ok signs and sends the approval; Cancel sends a cancel without signing.
                if (approvalType == ApprovalType.Ok) {
                    errorInfo = getSendApproval(context);
                } else if (approvalType == ApprovalType.Cancel) {
                    errorInfo = getSendCancel(context);
                }

                if (!checkCallback() || errorInfo == null) {
                    return;
                }

                if (!errorInfo.isResult()) {
                    L.e("requestApproval >>>>> request failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                L.e("requestApproval >>>>> request success >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS);
            }
        };

        new Thread(task).start();
    }

    /**
     * 서버에서 암호화된 데이터를 받고 복호화한 정보를 return 한다
     *
     * @param context
     * @param callback
     * @throws InvalidParameterException
     */
    public void requestServiceOtpPushData(final Context context, OtpResult callback) throws InvalidParameterException {
        // Fetches the encrypted push payload from the server, decrypts it with the stored uuid and
        // returns the message part under "pushData".
        L.i("========== requestServiceOtpPushData() ==========");
        if (context == null || callback == null) {
            L.e("parameter is null");
            throw new InvalidParameterException();
        }

        setCallback(callback);

        if (!checkInitData(context)) {
            L.e("requestServiceOtpPushData >>>>> checkInitData() failed");
            onCallbackReturn(false, ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_INIT_DATA[0] + ")");
            return;
        }

        L.d("try Thread");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                L.i("=========== Thread start ===========");

                if (!checkCallback()) {
                    return;
                }

                String uuid = LSPManager.getInstance(context).getUUID();
                if (!checkCallback()) {
                    return;
                }

                String serverAddr;
                int serverPort;
                // AutoPassword fetches from the provisioning endpoint; other bundle types use the
                // endpoint stored for the default domain.
                if (LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AutoPassword) {
                    serverAddr = LSPManager.getInstance(context).getProvisionAddr();
                    serverPort = LSPManager.getInstance(context).getProvisionPort();
                } else {
                    String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
                    serverAddr = LSPManager.getInstance(context).getOtpMobileAddr(defaultDomain);
                    serverPort = LSPManager.getInstance(context).getOtpMobilePort(defaultDomain);
                }

                // The request carries a signature computed by LCommon.getSignatureForHmacSha1 from
                // the registration id and uuid; with no stored registration id an empty string is
                // sent.
                String hash = "";
                String registrationId = LSPManager.getInstance(context).getRegistrationId();
                if (registrationId != null && !registrationId.isEmpty()) {
                    hash = LCommon.getSignatureForHmacSha1(registrationId, uuid);
                }

                L.d("requestServiceOtpPushData >>>>> request mOtpHelper.getPushData(), serverAddr : " + serverAddr + ", serverPort : " + serverPort);
                ErrorInfo errorInfo = mOtpHelper.getPushData(context, serverAddr, serverPort, uuid, hash);
                L.d("requestServiceOtpPushData >>>>> response mOtpHelper.getPushData(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

                if (!errorInfo.isResult()) {
                    L.e("requestServiceOtpPushData >>>>> getPushData() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                String strRet = errorInfo.getData();
                errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_GETPUSHMESSAGE, strRet);

                if (!errorInfo.isResult()) {
                    L.e("requestServiceOtpPushData >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
                    onCallbackReturn(false, errorInfo.getErrCode(), errorInfo.getErrMsg());
                    return;
                }

                JSONObject jsonData = errorInfo.getJsonData();
                String encData = jsonData.optString("enc", "");
                L.e("enc : " + encData);

                // The numeric suffixes _1 to _4 on the same error code tell which step failed:
                // missing enc, failed decryption, missing title or message, or failure building
                // the result.
                if (encData == null || encData.isEmpty()) {
                    L.e("requestServiceOtpPushData >>>>> get parameter error(enc)");
                    onCallbackReturn(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + " (" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0] + "_1)");
                    return;
                }

                // decrypt
                String strSourceData = LCommon.getDecryptAES(context, encData, uuid);

                if (strSourceData == null || strSourceData.isEmpty()) {
                    L.e("requestServiceOtpPushData >>>>> getDecryptAES error(enc)");
                    onCallbackReturn(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + " (" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0] + "_2)");
                    return;
                }

                String[] titleAndMessage = getRotpEventFromSocketPush(strSourceData);
                if (titleAndMessage == null) {
                    L.e("requestServiceOtpPushData >>>>> getRotpEventFromSocketPush() failed");
                    onCallbackReturn(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + " (" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0] + "_3)");
                    return;
                }

                JSONObject resultData = new JSONObject();
                try {
                    // Index 1 holds the message; the title at index 0 is checked to be non-empty
                    // but not returned.
                    resultData.put("pushData", titleAndMessage[1]);

                } catch (Exception e) {
                    e.printStackTrace();

                    L.e("requestServiceOtpPushData >>>>> setting result data Exception");
                    onCallbackReturn(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + " (" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR[0] + "_4)");
                }

                onCallbackReturn(true, ErrorInfo.LIB_ERR_SUCCESS, resultData);
            }
        };

        new Thread(task).start();
    }



    /** ---------------------------------------------------------------------------------------------
     * @Private Source
     *  ---------------------------------------------------------------------------------------------*/

    private ErrorInfo getErrorInfo(String strResult) {
        // Turns an envelope string from getResult back into an ErrorInfo, so private helpers can
        // hand results to callers that treat them like LOtpHelper results. Missing keys give false
        // and empty strings, "data" becomes null when absent, and malformed JSON makes it return
        // null.
        boolean result;
        String errCode;
        String errMsg;
        JSONObject jsonData = null;
        ErrorInfo info = null;
        try {
            JSONObject json = new JSONObject(strResult);
            result = json.optBoolean(KEY_RESULT, false);
            errCode = json.optString(KEY_ERROR_CODE, "");
            errMsg = json.optString(KEY_ERROR_MSG, "");

            jsonData = json.optJSONObject(KEY_DATA);
            info = new ErrorInfo(result, errCode, errMsg, jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Takes the code and message from the positions LCommon.INDEX_ERR_CODE and INDEX_ERR_MSG. An
     * exception while building is swallowed, so a partial object may be returned.
     */
    private String getResult(boolean result, String[] errInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_RESULT, result);
            json.put(KEY_ERROR_CODE, errInfo[LCommon.INDEX_ERR_CODE]);
            json.put(KEY_ERROR_MSG, errInfo[LCommon.INDEX_ERR_MSG]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Adds "data" only when jsonData is non-null, so a null never shows up as a JSON null value.
     */
    private String getResult(boolean result, String[] errInfo, JSONObject jsonData) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_RESULT, result);
            object.put(KEY_ERROR_CODE, errInfo[LCommon.INDEX_ERR_CODE]);
            object.put(KEY_ERROR_MSG, errInfo[LCommon.INDEX_ERR_MSG]);
            if (jsonData != null) {
                object.put(KEY_DATA, jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Example: result false, code "E1" and message "fail" give
     * {"result":false,"errorCode":"E1","errorMsg":"fail"}.
     */
    private String getResult(boolean result, String errCode, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_RESULT, result);
            json.put(KEY_ERROR_CODE, errCode);
            json.put(KEY_ERROR_MSG, errMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Same as the three-string form plus an optional "data" member; a null jsonData leaves the key
     * out.
     */
    private String getResult(boolean result, String errCode, String errMsg, JSONObject jsonData) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_RESULT, result);
            object.put(KEY_ERROR_CODE, errCode);
            object.put(KEY_ERROR_MSG, errMsg);
            if (jsonData != null) {
                object.put(KEY_DATA, jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 서비스패스워드 - OTP요청
     *
     * @param context
     */
    private ErrorInfo getServiceOtp(final Context context) {
        // Builds a service OTP in strict order: push data, domain, IP token update, rotp update,
        // timeout decision, rotp info (whose session id is stored), OTP code, rotp code, push
        // event fields, and then the stored OTP and corp code. A null return means the callback
        // was cleared at a checkpoint; any failure comes back as an ErrorInfo with result false.
        L.i("========== getServiceOtp() ==========");

        LSPManager.getInstance(context).delUserOtp();
        LSPManager.getInstance(context).delCorpCode();

        LSPManager.getInstance(context).delRotpInfo();
        LSPManager.getInstance(context).delSessionId();

        ErrorInfo errorInfo = null;

        String pushData = LSPManager.getInstance(context).getPushData();
        // Without push data saved by setPushData there is no domain or event to answer, so the
        // request ends with INVALID_PUSHDATA.
        if (pushData == null || pushData.isEmpty()) {
            L.e("push Data is Empty");
            return getErrorInfo(getResult(false, ErrorInfo.LIB_ERR_INVALID_PUSHDATA[0], context.getString(R.string.err_msg_lib_invalid_initdata) + " (" + ErrorInfo.LIB_ERR_INVALID_PUSHDATA[0] + ")"));
        }

        if (!checkCallback()) {
            return null;
        }

        // For AutoPassword the cell domain in the push data picks the server; otherwise the
        // default domain is used.
        String domain = getDomainFromPushData(context, pushData);
        L.d("getServiceOtp >>>>> request mOtpHelper.requestUpdateIpToken(), domain : " + domain);
        ErrorInfo updateIpTokenErrInfo = mOtpHelper.requestUpdateIpToken(context, domain);
        L.d("getServiceOtp >>>>> response mOtpHelper.requestUpdateIpToken(), result : " + updateIpTokenErrInfo.isResult());
        L.d("isResult : " + updateIpTokenErrInfo.isResult() + ", getErrCode : " + updateIpTokenErrInfo.getErrCode() + ", getErrMsg : " + updateIpTokenErrInfo.getErrMsg() + ", errCode : " + updateIpTokenErrInfo.getErrCode() + ", errMsg : " + updateIpTokenErrInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!updateIpTokenErrInfo.isResult()) {
            L.e("getServiceOtp >>>>> requestUpdateIpToken() failed >>>>> result : false, ErrCode : " + updateIpTokenErrInfo.getErrCode() + ", ErrMsg : " + updateIpTokenErrInfo.getErrMsg());
            return getErrorInfo(getResult(false, updateIpTokenErrInfo.getErrCode(), updateIpTokenErrInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        L.d("getServiceOtp >>>>> request mOtpHelper.requestUpdateRotp(), domain : " + domain);
        ErrorInfo rotpErrorInfo = mOtpHelper.requestUpdateRotp(context, domain);
        L.d("getServiceOtp >>>>> response mOtpHelper.requestUpdateRotp(), result : " + rotpErrorInfo.isResult());
        L.d("isResult : " + rotpErrorInfo.isResult() + ", getErrCode : " + rotpErrorInfo.getErrCode() + ", getErrMsg : " + rotpErrorInfo.getErrMsg() + ", errCode : " + rotpErrorInfo.getErrCode() + ", errMsg : " + rotpErrorInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!rotpErrorInfo.isResult()) {
            L.e("getServiceOtp >>>>> requestUpdateRotp() failed >>>>> result : false, ErrCode : " + rotpErrorInfo.getErrCode() + ", ErrMsg : " + rotpErrorInfo.getErrMsg());
            return getErrorInfo(getResult(false, rotpErrorInfo.getErrCode(), rotpErrorInfo.getErrMsg()));
        }

        // LCommon.setTimeoutDicision is given the same domain and has to succeed before the rotp
        // info is read.
        ErrorInfo result = LCommon.setTimeoutDicision(context, domain);

        L.d("isResult : " + result.isResult() + ", getErrCode : " + result.getErrCode() + ", getErrMsg : " + result.getErrMsg());
        if (!checkCallback()) {
            return null;
        }

        if (!result.isResult()) {
            L.e("getServiceOtp >>>>> setTimeoutDicision() failed >>>>> result : false, ErrCode : " + result.getErrCode() + ", ErrMsg : " + result.getErrMsg());
            return getErrorInfo(getResult(false, result.getErrCode(), result.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        L.d("getServiceOtp >>>>> request mOtpHelper.getRotpInfo(), domain : " + domain);
        LOtpHelper.RotpInfo ropt = mOtpHelper.getRotpInfo(context, domain);
        L.d("getServiceOtp >>>>> response mOtpHelper.getRotpInfo(), result : " + result.isResult() + ", errCode : " + result.getErrCode() + ", errMsg : " + result.getErrMsg());

        // The session id from the rotp info is stored before the codes are made, replacing the one
        // cleared at the start.
        LSPManager.getInstance(context).setSessionId(ropt.serviceSessionID);

        if (!checkCallback()) {
            return null;
        }

        String otp = "";
        try {
            L.d("getServiceOtp >>>>> request mOtpHelper.getOtpCode(), domain : " + domain);
            otp = mOtpHelper.getOtpCode(context, domain);
            L.d("getServiceOtp >>>>> response mOtpHelper.getOtpCode()");
        } catch (Exception e) {
            e.printStackTrace();

            String[] errInfo = LCommon.getCoreErrorInfo(context, e.getMessage());
            String errCode = errInfo[LCommon.INDEX_ERR_CODE];
            String errMsg = errInfo[LCommon.INDEX_ERR_MSG];

            L.e("getServiceOtp >>>>> getOtpCode Exception >>>>> result : false, ErrCode : " + errCode + ", ErrMsg : " + errMsg);
            return getErrorInfo(getResult(false, errCode, errMsg));
        }
        if (otp == null || otp.isEmpty()) {
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETOTPCODE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
            L.e("getServiceOtp >>>>> otpCode null or empty >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        String strRotp = "";
        try {
            L.d("getServiceOtp >>>>> request mOtpHelper.getRotpCode(), domain : " + domain);
            // Two codes are made: the OTP code, which is stored for the approval step, and the
            // rotp code, which is returned to the caller as "otp".
            strRotp = mOtpHelper.getRotpCode(context, domain);
            L.d("getServiceOtp >>>>> response mOtpHelper.getRotpCode()");
        } catch (Exception e) {
            e.printStackTrace();

            String[] errInfo = LCommon.getCoreErrorInfo(context, e.getMessage());
            String errCode = errInfo[LCommon.INDEX_ERR_CODE];
            String errMsg = errInfo[LCommon.INDEX_ERR_MSG];

            L.e("getServiceOtp >>>>> getRotpCode Exception >>>>> result : false, ErrCode : " + errCode + ", ErrMsg : " + errMsg);
            return getErrorInfo(getResult(false, errCode, errMsg));
        }
        if (strRotp == null || strRotp.isEmpty()) {
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETROTPCODE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
            L.e("getServiceOtp >>>>> rotpCode null or empty >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        PushEventInfo pushEvent = LCommon.getPushEventInfo(pushData);
        if (pushEvent == null) {
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETOTPCODE, ErrorInfo.LIB_ERR_INVALID_PUSHDATA[0]);
            L.e("getServiceOtp >>>>> getPushEventInfo() exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("otp", strRotp);
            jsonData.put("startTime", ropt.serviceStartSeconds);
            // The session term is parsed as an integer and divided by 1000, so "60000" gives
            // timeLength 60. A non-numeric term throws NumberFormatException, which the catch
            // reports as RESULT_PARSE_ERROR.
            jsonData.put("timeLength", Integer.parseInt(ropt.serviceSessionTerm) / 1000);
            jsonData.put("userName", pushEvent.getUserName());
            jsonData.put("corpDomain", pushEvent.getCorpDomain());
            jsonData.put("title_1", pushEvent.getTitle_1());
            jsonData.put("title_2", pushEvent.getTitle_2());
            jsonData.put("password", pushEvent.getPassword());
        } catch (Exception e) {
            e.printStackTrace();

            L.e("getServiceOtp Exception > " + e.getMessage());
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_REQUESTSERVICEOTP, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
            L.e("getServiceOtp >>>>> setting result data Exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        // Saved only after everything above succeeded; getSendApproval sends both values and
        // getSendCancel sends the corp code.
        LSPManager.getInstance(context).setUserOtp(otp);
        LSPManager.getInstance(context).setCorpCode(pushEvent.getCorpCode());

        return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS, jsonData));
    }

    /**
     * 사용자OTP - OTP요청
     *
     * @param context
     */
    private ErrorInfo getUserOtp(final Context context) {
        // Builds a user OTP for the default domain: IP token update, then the OTP code, then a
        // start time derived from the helper's elapsed counter. A null return means the callback
        // was cleared.
        L.i("========== getUserOtp() ==========");

        LSPManager.getInstance(context).delSessionId();

        if (!checkCallback()) {
            return null;
        }

        String domain = LSPManager.getInstance(context).getDefaultDomain();
        L.d("getUserOtp >>>>> request mOtpHelper.requestUpdateIpToken(), domain : " + domain);
        ErrorInfo errorInfo = mOtpHelper.requestUpdateIpToken(context, domain);
        L.d("getUserOtp >>>>> response mOtpHelper.requestUpdateIpToken(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("getUserOtp >>>>> requestUpdateIpToken() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        // The session id is cleared again after the token update and before the OTP code is made.
        LSPManager.getInstance(context).delSessionId();

        String otpCode = "";
        try {
            L.d("getUserOtp >>>>> request mOtpHelper.getOtpCode(), domain : " + domain);
            otpCode = mOtpHelper.getOtpCode(context, domain);
            L.d("getUserOtp >>>>> response mOtpHelper.getOtpCode()");
        } catch (Exception e) {
            e.printStackTrace();

            String[] errInfo = LCommon.getCoreErrorInfo(context, e.getMessage());
            String errCode = errInfo[LCommon.INDEX_ERR_CODE];
            String errMsg = errInfo[LCommon.INDEX_ERR_MSG];

            L.e("getUserOtp >>>>> getOtpCode Exception >>>>> result : false, ErrCode : " + errCode + ", ErrMsg : " + errMsg);
            return getErrorInfo(getResult(false, errCode, errMsg));
        }
        if (otpCode == null || otpCode.isEmpty()) {
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_GETOTPCODE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
            L.e("getUserOtp >>>>> otpCode null or empty >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        JSONObject jsonData = new JSONObject();

        int startTime = 0;
        int elapsed = mOtpHelper.elapsed[0];
        long millis = Calendar.getInstance().getTime().getTime();

        // 현재 시각(초) - 경과 시간
        startTime = (int) (millis / 1000L) - elapsed;

        if (!checkCallback()) {
            return null;
        }

        try {
            jsonData.put("otp", otpCode);
            jsonData.put("startTime", startTime);
            // The period is fixed at 60 seconds here, unlike the service OTP, which takes its
            // length from the rotp session term.
            jsonData.put("timeLength", 60);
        } catch (Exception e) {
            e.printStackTrace();

            L.e("getUserOtp Exception > " + e.getMessage());
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_REQUESTUSEROTP, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
            L.e("getUserOtp >>>>> setting result data Exception >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS, jsonData));
    }

    /**
     * 승인요청 - 승인하기
     *
     * @param context
     */
    private ErrorInfo getSendApproval(final Context context) {
        // Sends the approval for the current service OTP: it needs the key pair, saved rotp info
        // and parseable push data, signs the push event's sign text with LKeyStoreRsa.getSignature
        // and sends that with the stored user OTP and corp code.
        L.i("========== getSendApproval() ==========");

        if (!checkCallback()) {
            return null;
        }

        ErrorInfo errorInfo = checkAndLoadKeyStoreRSAKey(context);
        if (!errorInfo.isResult()) {
            L.e("getSendApproval >>>>> checkAndLoadKeyStoreRSAKey() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        if (!checkCallback()) {
            return null;
        }

        String rotpInfo = LSPManager.getInstance(context).getRotpInfo();
        // Missing rotp info means no usable OTP round is in progress, so nothing is sent.
        if (rotpInfo == null || rotpInfo.isEmpty()) {
            L.e("getSendApproval >>>>> getRotpInfo() failed");
            return getErrorInfo(getResult(false, ErrorInfo.LIB_ERR_INVALID_ROTPINFO));
        }

        if (!checkCallback()) {
            return null;
        }

        String strPush = LSPManager.getInstance(context).getPushData();
        PushEventInfo pushEventInfo = LCommon.getPushEventInfo(strPush);
        if (pushEventInfo == null) {
            L.e("getSendApproval >>>>> getPushEventInfo() failed");
            return getErrorInfo(getResult(false, ErrorInfo.LIB_ERR_INVALID_PUSHDATA));
        }
        String strSignText = pushEventInfo.getSignText();
        // The signature covers only the sign text carried in the push event, and it is made after
        // the key pair was loaded above.
        String strSignature = LKeyStoreRsa.getSignature(strSignText);

        if (!checkCallback()) {
            return null;
        }

        String domain = getDomainFromPushData(context, strPush);

        L.d("getSendApproval >>>>> request mOtpHelper.sendUserApprovalEventForPki(), domain : " + domain + ", LSPManager.getInstance(context).getCorpCode() : " + LSPManager.getInstance(context).getCorpCode());
        errorInfo = mOtpHelper.sendUserApprovalEventForPki(context, domain, LSPManager.getInstance(context).getUserOtp(), LSPManager.getInstance(context).getCorpCode(), strSignature);
        L.d("getSendApproval >>>>> response mOtpHelper.sendUserApprovalEventForPki(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("getSendApproval >>>>> sendUserApprovalEventForPki() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        String strRet = errorInfo.getData();
        // The approval counts only when the server result for the approval action also succeeds.
        errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_SENDUSERAPPROVALACTION, strRet);
        if (!errorInfo.isResult()) {
            if (!checkCallback()) {
                return null;
            }

            L.d("getSendApproval >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS));
    }

    /**
     * 승인요청 - 취소하기
     *
     * @param context
     */
    private ErrorInfo getSendCancel(final Context context) {
        // Sends a cancel for the domain taken from push data with the stored corp code; unlike
        // approval it neither loads keys nor signs. Only the transport result is checked, not
        // LCommon.getOtpServerResult.
        L.i("========== getSendCancel() ==========");
        if (!checkCallback()) {
            return null;
        }

        String strPush = LSPManager.getInstance(context).getPushData();
        String domain = getDomainFromPushData(context, strPush);

        L.d("getSendCancel >>>>> request mOtpHelper.sendUserApprovalCancel(), domain : " + domain + ", LSPManager.getInstance(context).getCorpCode() : " + LSPManager.getInstance(context).getCorpCode());
        ErrorInfo errorInfo = mOtpHelper.sendUserApprovalCancel(context, domain, LSPManager.getInstance(context).getCorpCode());
        L.d("getSendCancel >>>>> response mOtpHelper.sendUserApprovalCancel(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("getSendCancel >>>>> sendUserApprovalEvent() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS));
    }

    /**
     * 연계사 목록 가져오기
     *
     * @param context
     */
    private ErrorInfo getCorpList(Context context, String defaultDomain) {
        // The defaultDomain argument appears only in a trace line; the helper call takes just the
        // context. On success the envelope's data is the server's JSON, whose "list" array
        // syncList and checkCellDomain read.
        L.d("getCorpList >>>>> domain : " + defaultDomain);

        L.d("getCorpList >>>>> request mOtpHelper.getCorpList()");
        ErrorInfo errorInfo;
        errorInfo = mOtpHelper.getCorpList(context);
        L.d("getCorpList >>>>> response mOtpHelper.getCorpList(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        // A null return tells callers that the callback was cleared; they stop without reporting.
        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("getCorpList >>>>> getCorpList() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }


        String strRet = errorInfo.getData();
        L.d("getCorpList >>>>> errorInfo.getData() : " + strRet);

        errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_GETCORPLIST, strRet);

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("getCorpList >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        L.d("getCorpList >>>>> [LIB_ERR_SUCCESS] errorInfo.getJsonData() : " + errorInfo.getJsonData().toString() + ", errorInfo.getData() : " + errorInfo.getData());

        return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS, errorInfo.getJsonData()));
    }

    /**
     * 연계사 목록 동기화
     *
     * @param context
     * @param serverJsonList
     */

    private void syncList(Context context, String serverJsonList) {
        // Removes every stored server entry whose domain is not a "cellDomain" in the server list
        // and keeps the default domain pointing at a stored entry. If the server data has no
        // "list" array, checkCellDomain is false for every domain and all stored entries are
        // removed.
        L.i("========== syncList() ==========");

        ArrayList<ServerInfo> serverInfoList;
        serverInfoList = LSPManager.getInstance(context).getAllServerInfo();
        L.d("syncList() >>> savedCellList.size() : " + serverInfoList.size() + ", savedCellList : " + serverInfoList.toString());

        // The loop walks a snapshot read before any deletion, so index i still names the original
        // entry after earlier entries were deleted.
        for (int i = 0; i < serverInfoList.size(); i++) {
            boolean isExist = checkCellDomain(serverInfoList.get(i).getDomain(), serverJsonList);
            if (!isExist) // false
            {
                // delete cellInfo
                L.e("syncList() >>> exist delete cell domain >>> " + serverInfoList.get(i).getDomain());

                LSPManager.getInstance(context).delServerInfo(serverInfoList.get(i).getDomain());

                ArrayList<ServerInfo> remainList = LSPManager.getInstance(context).getAllServerInfo();
                L.d("syncList() >>> serverInfoList.size() : " + remainList.size());

                // Example: stored a, b and c with default b, and the server lists a and c. b is
                // deleted, two entries remain, and since b was the default, a becomes the default.
                // With exactly one entry left it becomes the default whether or not the deleted
                // one was; with none left the default is cleared.
                if (remainList.size() == 1) {
                    L.d("serverInfoList.size() == 1");
                    // default domain setting
                    LSPManager.getInstance(context).setDefaultDomain(remainList.get(0).getDomain());
                } else if (remainList.size() > 1) {
                    L.d("serverInfoList.size() > 1");

                    String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
                    if (serverInfoList.get(i).getDomain().equals(defaultDomain)) {
                        LSPManager.getInstance(context).setDefaultDomain(remainList.get(0).getDomain());
                    }
                } else {
                    L.d("delDefaultDomain()");

                    LSPManager.getInstance(context).delDefaultDomain();
                }
            }
        }
    }

    /**
     * Asks the server whether the default domain's serial is registered. Success requires both
     * "existence" and "serverVersion" in the data; true existence saves the server version, and
     * false gives NOT_REGISTERED_AT_SERVER, which initialize reports with result true. A null
     * return means the callback was cleared.
     */
    private ErrorInfo checkRegisteredUserAtServer(Context context) {
        L.i("========== checkRegisteredUserAtServer() ==========");

        if (!checkCallback()) {
            return null;
        }

        ErrorInfo errorInfo = null;

        L.d("checkRegisteredUserAtServer >>>>> request mOtpHelper.checkRegisteredSerial()");
        String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
        errorInfo = mOtpHelper.checkRegisteredSerial(context, defaultDomain);
        L.d("checkRegisteredUserAtServer >>>>> response mOtpHelper.checkRegisteredSerial(), result : " + errorInfo.isResult() + ", errCode : " + errorInfo.getErrCode() + ", errMsg : " + errorInfo.getErrMsg());

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        String strRet = errorInfo.getData();
        errorInfo = LCommon.getOtpServerResult(context, LCommon.LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL, strRet);

        if (!checkCallback()) {
            return null;
        }

        if (!errorInfo.isResult()) {
            L.e("checkRegisteredUserAtServer >>>>> getOtpServerResult() failed >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg(), null));
        }

        // isNull is true both for a missing key and for a JSON null, so either case counts as a
        // bad response.
        if (errorInfo.getJsonData().isNull("existence") || errorInfo.getJsonData().isNull("serverVersion")) {
            errorInfo = LCommon.getLibErrorInfo(context, LCommon.LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
            L.e("checkRegisteredUserAtServer >>>>> get result data parameter error >>>>> result : false, ErrCode : " + errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
            return getErrorInfo(getResult(false, errorInfo.getErrCode(), errorInfo.getErrMsg()));
        }

        boolean existence = errorInfo.getJsonData().optBoolean("existence", false);
        String serverVersion = errorInfo.getJsonData().optString("serverVersion", "");

        if (!checkCallback()) {
            return null;
        }

        if (existence) // true
        {
            LSPManager.getInstance(context).setServerVersion(serverVersion);
            return getErrorInfo(getResult(true, ErrorInfo.LIB_ERR_SUCCESS));
        }
        // false
        else {
            L.e("checkRegisteredUserAtServer >>>>> existence false");
            return getErrorInfo(getResult(false, ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_SERVER[0], context.getString(R.string.err_msg_server_cannot_find_certification_info_and_reissue) + " (" + ErrorInfo.LIB_ERR_NOT_REGISTERED_AT_SERVER[0] + ")"));
        }
    }


    /**
     * Returns true only when some element of "list" has a "cellDomain" exactly equal to the given
     * domain, case included. Any parse error or a missing "list" gives false, which syncList
     * treats as a domain to delete.
     */
    private boolean checkCellDomain(String cellDomainVal, String jsonArrayList) {
        L.i("checkCellDomain() >>> cellDomain : " + cellDomainVal);

        try {
            JSONObject jsonLists = new JSONObject(jsonArrayList);
            JSONArray jsonArray = jsonLists.optJSONArray("list");

            if (jsonArray == null) {
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCellList = jsonArray.getJSONObject(i);
                String cellDomain = jsonCellList.optString("cellDomain", "");

                if (cellDomainVal.equals(cellDomain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            L.e("checkCellDomain Exception : " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts from the default domain and switches to the push event's cell domain only when the
     * bundle is AutoPassword, the push data parses and that cell domain is non-empty.
     */
    private String getDomainFromPushData(Context context, String pushData) {
        String defaultDomain = LSPManager.getInstance(context).getDefaultDomain();
        if (pushData != null && !pushData.isEmpty() && LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AutoPassword) {
            PushEventInfo pushEventInfo = LCommon.getPushEventInfo(pushData);
            if (pushEventInfo != null && !pushEventInfo.getCellDomain().isEmpty()) {
                defaultDomain = pushEventInfo.getCellDomain();
            }
        }

        return defaultDomain;
    }

    /**
     * Builds an entry from the getCell response, using cellDomain as both domain and address. It
     * needs a non-empty domain and a port above 0, so port 0 is rejected here although other
     * checks accept it. Key data and serial number stay null until registration supplies them; a
     * parse error returns null.
     */
    private ServerInfo getServerInfo(String serverInfoJsonData) {
        L.i("getServerInfo(), data : " + serverInfoJsonData);
        ServerInfo serverInfo = null;

        try {
            JSONObject jsonData = new JSONObject(serverInfoJsonData);
            String domain = jsonData.optString("cellDomain", "");
            int port = jsonData.optInt("cellOtpMobilePort", -1);

            L.d("domain : " + domain + ", port : " + port);
            if (!domain.isEmpty() && port > 0) {
                String addr = domain;
                serverInfo = new ServerInfo(domain, addr, port, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("getServerInfo() Exception : " + e.getMessage());
        }

        return serverInfo;
    }

    /**
     * Prepares the device RSA key pair in three steps: load the keystore, create the key if it is
     * absent, then load the private and public keys. Each failure returns its own error code with
     * a localized message; success lets callers use LKeyStoreRsa.getPublicKey and getSignature.
     */
    private ErrorInfo checkAndLoadKeyStoreRSAKey(Context context) {
        L.i("checkAndLoadKeyStoreRSAKey()");

        boolean result = true;
        // KeyStore 불러오기
        result = LKeyStoreRsa.loadKeyStore();
        if (!result) {
            L.e("KeyStore load fail");
            return new ErrorInfo(false, ErrorInfo.LIB_ERR_FAILED_LOAD_KEYSTORE[0], context.getString(R.string.err_msg_lib_keystore_failed_to_load) + " (" + ErrorInfo.LIB_ERR_FAILED_LOAD_KEYSTORE[0] + ")");
        }

        // 키 있는지 확인 후 없으면 해당 키 생성
        if (!LKeyStoreRsa.existRSAKeyFromKeyStore()) {
            result = LKeyStoreRsa.createKeyForRSA(context);
            if (!result) {
                L.e("createKeyForRSA fail");
                return new ErrorInfo(false, ErrorInfo.LIB_ERR_FAILED_CREATE_KEYSTORE_RSA_KEY[0], context.getString(R.string.err_msg_lib_keystore_failed_to_create_rsakey) + " (" + ErrorInfo.LIB_ERR_FAILED_CREATE_KEYSTORE_RSA_KEY[0] + ")");
            }
        }

        // privateKey, publicKey 불러오기
        result = LKeyStoreRsa.loadRSAKeys();
        if (!result) {
            L.e("load RSAKey fail");
            return new ErrorInfo(false, ErrorInfo.LIB_ERR_FAILED_LOAD_KEYSTORE_RSA_KEY[0], context.getString(R.string.err_msg_lib_keystore_failed_to_load_rsakey) + " (" + ErrorInfo.LIB_ERR_FAILED_LOAD_KEYSTORE_RSA_KEY[0] + ")");
        }

        return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS);
    }

    /**
     * 초기화 정보 저장 유무 체크
     *
     * @param context
     * @return
     */
    private boolean checkInitData(Context context) {
        // A product code is always required; AutoPassword also needs the provisioning and log
        // endpoints. Ports of 0 or more pass, and -1, the default used when none was given, fails.
        String appProductCode = LSPManager.getInstance(context).getAppProductCode();

        if (appProductCode == null || appProductCode.isEmpty()) {
            L.e("checkInitData() >>> appProductCode is Empty");
            return false;
        }

        if(LSPManager.getInstance(context).getAppBundleType() == AppBundleType.AutoPassword) {
            String provisionAddr = LSPManager.getInstance(context).getProvisionAddr();
            int provisionPort = LSPManager.getInstance(context).getProvisionPort();

            String logAddr = LSPManager.getInstance(context).getLogAddr();
            int logPort = LSPManager.getInstance(context).getLogPort();

            if (provisionAddr.isEmpty() || provisionPort < 0 || logAddr.isEmpty() || logPort < 0) {
                L.e("checkInitData() >>> fail, provisionAddr : " + provisionAddr + ", provisionPort : " + provisionPort + ", logAddr : " + logAddr + ", logPort : " + logPort);
                return false;
            }
        }

        return true;
    }

    /**
     * 초기화 정보 중 register url 이 저장 유무 체크
     *
     * @param context
     * @return
     */
    private boolean checkInitDataForProvisioning(Context context) {
        // Checks the provisioning endpoint and product code whatever the bundle type, since
        // addSite and deleteSite reach provisioning and need no log endpoint.
        String addr = LSPManager.getInstance(context).getProvisionAddr();
        int port = LSPManager.getInstance(context).getProvisionPort();


        String appProductCode = LSPManager.getInstance(context).getAppProductCode();

        if (addr == null || addr.isEmpty() || port < 0 || appProductCode == null || appProductCode.isEmpty()) {
            L.e("checkInitDataForProvisioning() >>> fail, provisionAddr : " + addr + ", provisionPort : " + port + ", appProductCode : " + appProductCode);
            return false;
        }

        return true;
    }

    /**
     * 초기화 정보 중 check version 을 위한 provision url 저장 유무 체크
     *
     * @param context
     * @return
     */
    private boolean checkInitDataForVersionAndNotice(Context context) {
        // Needs only a stored provisioning address and a port of 0 or more; the product code is
        // not checked.
        String addr = LSPManager.getInstance(context).getProvisionAddr();
        int port = LSPManager.getInstance(context).getProvisionPort();


        if (addr == null || addr.isEmpty() || port < 0) {
            return false;
        }

        return true;
    }

    /**
     * Reads the decrypted push JSON into a two-element array of title and message. Returns null
     * when either is empty or the string is not valid JSON.
     */
    private String[] getRotpEventFromSocketPush(String strJsonDataEnc) {
        String[] ret = new String[2];

        try {
            JSONObject json = new JSONObject(strJsonDataEnc);
            String title = json.optString("title", "");
            String message = json.optString("message", "");

            if (title.isEmpty() || message.isEmpty()) {
                return null;
            }

            ret[0] = title;
            ret[1] = message;

            return ret;
        } catch (Exception e) {
            L.e("getRotpEventFromSocketPush() Exception : " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes every stored server entry by domain from a snapshot taken first. The default domain
     * is left as it is; migrateData sets a new one right after calling this.
     */
    private void deleteDomainData(Context context) {
        L.i("========== deleteDomainData() ==========");

        ArrayList<ServerInfo> serverInfoList = LSPManager.getInstance(context).getAllServerInfo();
        ServerInfo serverInfo;

        L.d("deleteMigrateData() start >>>>> serverInfoList.size() : " + serverInfoList.size());

        for (int i = 0; i < serverInfoList.size(); i++) {
            serverInfo = serverInfoList.get(i);
            LSPManager.getInstance(context).delServerInfo(serverInfo.getDomain());
        }

        serverInfoList = LSPManager.getInstance(context).getAllServerInfo();
        L.d("deleteMigrateData() end >>>>> serverInfoList.size() : " + serverInfoList.size());

    }


}
