/*
 * Stores the app's settings through SharedPreferencesControl, with a get, set and del method per
 * key. The registration id, user id and PIN are encrypted with KeyStoreAes on write and decrypted
 * on read; every other key is stored as given. checkMigrateData moves the registration id and user
 * id out of a SecuredPreferenceStore into this storage when no registration id is stored yet.
 * getInstance builds a new object on each call, so instances share state only through the
 * underlying stores.
 */
package com.belrovel.shopcareap.opentmgr.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.common.KeyStoreAes;

import devliving.online.securedpreferencestore.DefaultRecoveryHandler;
import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import java.security.KeyStore;
import java.util.List;

public class SPManager {

    /**
     * Backing store for every key, both encrypted and plain.
     */
    private SharedPreferencesControl sharef = null;
    /**
     * Set only during migration; it stays null when migration never runs or the store can't be
     * obtained.
     */
    private SecuredPreferenceStore prefStore = null;
    private final String SP_KEY_REGISTRATION_ID = "registration_id";
    private final String SP_KEY_USER_ID = "user_id";
    private final String SP_KEY_URL_WEBVIEW = "urlWebview";
    private final String SP_KEY_AUTH_TYPE = "authType";
    private final String SP_KEY_CERT_TYPE = "certType";
    private final String SP_KEY_PIN = "pin";
    private final String SP_KEY_PUSH_AUTH_EVENT = "pushAuthEvent";
    private final String SP_KEY_PUSH_TYPE = "pushType";
    private final String SP_KEY_PUSH_FORMAT = "pushFormat";
    private final String SP_KEY_PUSH_DATA = "pushData";
    private final String SP_KEY_CUSTOM_DATA = "customData";
    private final String SP_KEY_APP_UAID = "appUaid";
    private final String SP_KEY_DETECT_AUTO = "isAutoDetect";
    private final String SP_KEY_DETECT_PROXIMITY = "isProximity";
    private final String SP_KEY_DETECT_PROXIMITY_NEAR = "isProximityNear";
    Context mContext;

    private SPManager(Context context)
    {
        mContext = context;
        sharef = SharedPreferencesControl.getInstance(context);
    }

    /**
     * An empty registration id, including one whose decryption returned null, counts as "not yet
     * migrated". Call this before the first read of the registration or user id.
     */
    public void checkMigrateData() {
        L.i("========================= checkMigrateData()");
        String sRegistrationId = getRegistrationId();
        if(sRegistrationId == null || sRegistrationId.isEmpty()) {
            tryMigrate();
        }
    }

    /**
     * getSharedInstance throws when the store has not been initialised, so the catch initialises
     * it and tries again.
     */
    private void tryMigrate() {
        L.i("=========================tryMigrate()");
        try {
            prefStore = SecuredPreferenceStore.getSharedInstance();
            migrateData();
        } catch (Exception e) {
            L.e("SecuredPreferenceStore.getSharedInstance() Exception : " + e.getMessage());
            e.printStackTrace();
            initSecuredPreferenceStore();
        }
    }

    /**
     * An init failure is only printed. If the second getSharedInstance also fails, prefStore stays
     * null and migration is skipped for this run.
     */
    private void initSecuredPreferenceStore() {
        L.i("=========================initSecuredPreferenceStore()");
        try {
            SecuredPreferenceStore.init(
                    mContext,
                    new DefaultRecoveryHandler()
            );

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The replacement handler shows a Toast and then defers to the default recovery, whose
        // return value is passed through.
        SecuredPreferenceStore.setRecoveryHandler(new DefaultRecoveryHandler() {
            @Override
            protected boolean recover(Exception exception, KeyStore keyStore, List<String> corruptedPrefs, SharedPreferences sharedPreferences) {
                Toast.makeText(mContext, "Encryption key got invalidated, will try to start over.", Toast.LENGTH_SHORT).show();
                return super.recover(exception, keyStore, corruptedPrefs, sharedPreferences);
            }
        });

        try {
            prefStore = SecuredPreferenceStore.getSharedInstance();
            migrateData();
        } catch (Exception e) {
            L.e("SecuredPreferenceStore.getSharedInstance() Exception : " + e.getMessage());
            e.printStackTrace();
        }

        if(prefStore == null)
            L.e("prefStore is null");
        else
            L.e("prefStore is not null");
    }

    /**
     * Each key is migrated on its own, so a user id is still moved when no registration id exists.
     * Each value is written encrypted into sharef before it is removed from the old store; apply()
     * commits that removal asynchronously. For example, an old registration_id "abc" is stored via
     * setRegistrationId("abc") and then deleted from prefStore.
     */
    private void migrateData() {
        L.i("=========================migrateData()");
        String sRegistrationId = prefStore.getString(SP_KEY_REGISTRATION_ID, "");
        if(sRegistrationId != null && !sRegistrationId.isEmpty()) {
            L.d("=========================try migrateData() >>> setRegistrationId");
            setRegistrationId(sRegistrationId);
            prefStore.edit().remove(SP_KEY_REGISTRATION_ID).apply();
            L.d("=========================try migrateData() >>> getRegistrationId : " + getRegistrationId());
        }

        String sUserId = prefStore.getString(SP_KEY_USER_ID, "");
        if(sUserId != null && !sUserId.isEmpty()) {
            L.d("=========================try migrateData() >>> setUserId");
            setUserId(sUserId);
            prefStore.edit().remove(SP_KEY_USER_ID).apply();
            L.d("=========================try migrateData() >>> getUserId : " + getUserId());
        }
    }

    /**
     * Only the keys listed in getIsSecuredPreferenceStore are encrypted; every other value is
     * returned unchanged.
     */
    private String getEncData(String strKey, String strData) {
        String strRetData = strData;
        if(getIsSecuredPreferenceStore(strKey)) {
            strRetData = KeyStoreAes.getInstance(mContext).getEncrypt(strData);
        }
        return strRetData;
    }

    private String getDecData(String strKey, String strData) {
        String strRetData = strData;
        // An empty stored value, which is also the default when the key is unset, is returned
        // without any decryption attempt.
        if(!strRetData.isEmpty()) {
            if(getIsSecuredPreferenceStore(strKey)) {
                strRetData = KeyStoreAes.getInstance(mContext).getDecrypt(strData);
                // A null result from getDecrypt becomes "", so the three encrypted getters return
                // an empty string rather than null in that case.
                if(strRetData == null)
                    strRetData = "";
            }
        }
        return strRetData;
    }

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static SPManager getInstance(Context context)
    {
        return new SPManager(context);
    }

    /**
     * Adding a key here makes any plain value already stored under it go through getDecrypt on the
     * next read.
     */
    private boolean getIsSecuredPreferenceStore(String strKey) {
        if(strKey.equals(SP_KEY_REGISTRATION_ID)
        || strKey.equals(SP_KEY_USER_ID)
        || strKey.equals(SP_KEY_PIN)) {
            return true;
        }

        return false;
    }

    /******************************** Migrate 대상 ********************************/
    public String getRegistrationId() {
        // Returns "" when unset; that empty value is what checkMigrateData uses to decide whether
        // to migrate.
        return getDecData(SP_KEY_REGISTRATION_ID, sharef.getValue(SP_KEY_REGISTRATION_ID, ""));  //앱의 최초 실행 구분 플래그 & uniqueNumber
    }

    public void setRegistrationId(String registration_id) {
        sharef.setValue(SP_KEY_REGISTRATION_ID, getEncData(SP_KEY_REGISTRATION_ID, registration_id));
    }

    /**
     * After removal, getRegistrationId returns "" and the next checkMigrateData tries migration
     * again.
     */
    public void delRegistrationId() {
        sharef.onRemove(SP_KEY_REGISTRATION_ID);
    }

    public String getUserId() {
        // Encrypted like the registration id; returns "" when the key is unset.
        return getDecData(SP_KEY_USER_ID, sharef.getValue(SP_KEY_USER_ID, ""));  //사용자가 등록하려고 하는 AccountId
    }

    public void setUserId(String user_id) {
        sharef.setValue(SP_KEY_USER_ID, getEncData(SP_KEY_USER_ID, user_id));
    }

    public void delUserId() {
        sharef.onRemove(SP_KEY_USER_ID);
    }


    /******************************** SharedPreferences 저장 대상 ********************************/
    public String getUrlWebview() {
        return sharef.getValue(SP_KEY_URL_WEBVIEW, "");
    }

    public void setUrlWebview(String urlWebview) {
        sharef.setValue(SP_KEY_URL_WEBVIEW, urlWebview);
    }

    public void delUrlWebview() {
        sharef.onRemove(SP_KEY_URL_WEBVIEW);
    }

    public int getAuthType() {
        // 10000 is returned when no auth type has been stored.
        return sharef.getValue(SP_KEY_AUTH_TYPE, 10000);  //Push 및 연동서비스 인증/등록 구분
    }

    public void setAuthType(int nType) {
        sharef.setValue(SP_KEY_AUTH_TYPE, nType);
    }

    public void delAuthType() {
        sharef.onRemove(SP_KEY_AUTH_TYPE);
    }

    public int getCertType() {
        // 10000 is returned when no cert type has been stored.
        return sharef.getValue(SP_KEY_CERT_TYPE, 10000);  //Push 및 연동서비스 인증서 구분
    }

    public void setCertType(int nType) {
        sharef.setValue(SP_KEY_CERT_TYPE, nType);
    }

    public void delCertType() {
        sharef.onRemove(SP_KEY_CERT_TYPE);
    }

    public String getPin() {
        // The PIN is encrypted at rest and is never part of migration.
        return getDecData(SP_KEY_PIN, sharef.getValue(SP_KEY_PIN, ""));  //OPEN T Manager 접속 PIN Number
    }

    public void setPin(String pin) {
        sharef.setValue(SP_KEY_PIN, getEncData(SP_KEY_PIN, pin));
    }

    public void delPin() {
        sharef.onRemove(SP_KEY_PIN);
    }

    public String getPushAuthEvent() {
        return sharef.getValue(SP_KEY_PUSH_AUTH_EVENT, "");
    }

    public void setPushAuthEvent(String pushValue) {
        sharef.setValue(SP_KEY_PUSH_AUTH_EVENT, pushValue);
    }

    public void delPushAuthEvent() {
        sharef.onRemove(SP_KEY_PUSH_AUTH_EVENT);
    }

    public String getPushData() {
        return sharef.getValue(SP_KEY_PUSH_DATA, "");  //Push message body Data
    }

    public void setPushData(String pushData) {
        sharef.setValue(SP_KEY_PUSH_DATA, pushData);
    }

    public void delPushData() {
        sharef.onRemove(SP_KEY_PUSH_DATA);
    }

    public int getPushType() {
        // -1 is returned when no push type has been stored.
        return sharef.getValue(SP_KEY_PUSH_TYPE, -1);
    }

    public void setPushType(int pushType) {
        sharef.setValue(SP_KEY_PUSH_TYPE, pushType);
    }

    public void delPushType() {
        sharef.onRemove(SP_KEY_PUSH_TYPE);
    }

    public int getPushFormat() {
        // -1 is returned when no push format has been stored.
        return sharef.getValue(SP_KEY_PUSH_FORMAT, -1);  //Push message body format
    }

    public void setPushFormat(int pushFormat) {
        sharef.setValue(SP_KEY_PUSH_FORMAT, pushFormat);
    }

    public void delPushFormat() {
        sharef.onRemove(SP_KEY_PUSH_FORMAT);
    }

    public String getCustomData() {
        return sharef.getValue(SP_KEY_CUSTOM_DATA, "");
    }

    public void setCustomData(String customData) {
        sharef.setValue(SP_KEY_CUSTOM_DATA, customData);
    }

    public void delCustomData() {
        sharef.onRemove(SP_KEY_CUSTOM_DATA);
    }
    public String getAppUaid() {
        return sharef.getValue(SP_KEY_APP_UAID, "");
    }

    public void setAppUaid(String appUaid) {
        sharef.setValue(SP_KEY_APP_UAID, appUaid);
    }

    public void delAppUaid() {
        sharef.onRemove(SP_KEY_APP_UAID);
    }

    public boolean getIsAutoDetect() {
        // false is returned when the key is unset.
        return sharef.getValue(SP_KEY_DETECT_AUTO, false);
    }

    public void setIsAutoDetect(boolean isAutoDetect) {
        sharef.setValue(SP_KEY_DETECT_AUTO, isAutoDetect);
    }

    public void delIsAutoDetect() {
        sharef.onRemove(SP_KEY_DETECT_AUTO);
    }

    public boolean getIsProximity() {
        return sharef.getValue(SP_KEY_DETECT_PROXIMITY, false);
    }

    public void setIsProximity(boolean isProximity) {
        sharef.setValue(SP_KEY_DETECT_PROXIMITY, isProximity);
    }

    public void delIsProximity() {
        sharef.onRemove(SP_KEY_DETECT_PROXIMITY);
    }

    public boolean getIsProximityNear() {
        // Unlike the other flags, this one defaults to true when the key is unset.
        return sharef.getValue(SP_KEY_DETECT_PROXIMITY_NEAR, true);
    }

    public void setIsProximityNear(boolean isProximityNear) {
        sharef.setValue(SP_KEY_DETECT_PROXIMITY_NEAR, isProximityNear);
    }

    public void delIsProximityNear() {
        sharef.onRemove(SP_KEY_DETECT_PROXIMITY_NEAR);
    }
}
