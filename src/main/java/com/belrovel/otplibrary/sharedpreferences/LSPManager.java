/*
 * Stores the OTP library's settings on the device, routing each key either to an encrypted
 * SecuredPreferenceStore or to a plain shared-preferences wrapper. getIsSecuredPreferenceStore
 * makes the choice, and every get, set and delete method asks it first with the key's constant.
 * Server entries are spread over four domain-suffixed keys; getServerInfo, setServerInfo,
 * getAllServerInfo and delServerInfo read and write them as one ServerInfo and keep the default
 * domain pointing at a stored entry. The constructor must obtain the encrypted store, initialising
 * it when the shared instance cannot be fetched. The legacy keyData and serialNumber values are
 * moved from plain to encrypted storage the first time they are read.
 */
package com.belrovel.otplibrary.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belrovel.otplibrary.info.ServerInfo;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.utils.L;

import devliving.online.securedpreferencestore.DefaultRecoveryHandler;
import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LSPManager {

    /**
     * Kept for initialising the encrypted store and for the toast shown by its recovery handler.
     */
    Context mContext = null;
    /**
     * Plain preferences wrapper, used for every key outside the secured list and as the source
     * when legacy values are migrated.
     */
    private LSharedPreferencesControl sharef = null;
    /**
     * Encrypted store, set by the constructor or by initSecuredPreferenceStore; it stays null if
     * the second lookup there also fails.
     */
    private SecuredPreferenceStore prefStore = null;

    /**
     * Integer codes stored for the app bundle type: 100 reads back as AutoPassword and 200 as
     * AP_Enterprise; any other stored value, including the missing default -1, reads back as null.
     */
    private final int BUNDLE_TYPE_AUTOPASSWORD = 100;
    private final int BUNDLE_TYPE_AP_ENTERPRISE = 200;

    /**
     * Key names for single, non-domain entries; each get, set and delete method passes its
     * constant to getIsSecuredPreferenceStore to pick the store.
     */
    private final String serverAddr = "serverAddr";
    private final String serverPort = "serverPort";
    /**
     * Legacy keys without a domain suffix; their getters move a plain-stored value into the
     * encrypted store.
     */
    private final String keyDataOld = "keyData";
    private final String serialNumberOld = "serialNumber";
    private final String provisionAddr = "provisionAddr";
    private final String provisionPort = "provisionPort";
    private final String logAddr = "logAddr";
    private final String logPort = "logPort";
    private final String defaultDomain = "defaultDomain";
    private final String otpMobileAddr = "otpMobileAddr_"; // +"domain"
    private final String otpMobilePort = "otpMobilePort_"; // +"domain"
    /**
     * For domain "corp" the key becomes "keyData_corp"; it is stored encrypted because the prefix
     * "keyData_" is in the secured list.
     */
    private final String keyData = "keyData_"; // +"domain"
    private final String serialNumber = "serialNumber_"; // +"domain"
    private final String registrationId = "registration_id";
    private final String uuid = "uuid";
    private final String rotpInfo = "rotpInfo";
    private final String sessionId = "sessionId";
    private final String appBundleType = "appBundleType";
    private final String appProductCode = "appProductCode";
    private final String userOtp = "userOtp";
    private final String corpCode = "corpCode";
    private final String pushData = "pushData";
    private final String serverVersion = "serverVersion";
    private final String appVersion = "appVersion";
    private final String libOtpVersion = "libOtpVersion";

    /**
     * Builds a new manager on every call, with no cached instance; the stores it wraps come from
     * their own shared instances.
     */
    public static LSPManager getInstance(Context context) {
        return new LSPManager(context);
    }

    /**
     * Takes the plain wrapper first, then the shared encrypted store; if that lookup throws, the
     * store is initialised and fetched again.
     */
    private LSPManager(Context context) {
        this.mContext = context;
        sharef = LSharedPreferencesControl.getInstance(context);
        try {
            prefStore = SecuredPreferenceStore.getSharedInstance();
        } catch (Exception e) {
            L.e("SecuredPreferenceStore.getSharedInstance() Exception : " + e.getMessage());
            e.printStackTrace();
            initSecuredPreferenceStore();
        }
    }

    /**
     * Initialises the shared encrypted store with a default recovery handler; an init failure
     * becomes an IllegalStateException, so the constructor and getInstance fail with it.
     */
    private void initSecuredPreferenceStore() {
        try {
            SecuredPreferenceStore.init(mContext, new DefaultRecoveryHandler());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("SecuredPreferenceStore.init() failed", e);
        }
        // Replaces the handler set by init: on recovery it shows a short toast, then returns
        // whatever the default recovery returns.
        SecuredPreferenceStore.setRecoveryHandler(new DefaultRecoveryHandler() {
            @Override
            protected boolean recover(Exception e, KeyStore keyStore, List<String> corruptedItems, SharedPreferences itemsWithInvalidKeys) {
                Toast.makeText(mContext, "Encryption key got invalidated, will try to start over.", Toast.LENGTH_SHORT).show();
                return super.recover(e, keyStore, corruptedItems, itemsWithInvalidKeys);
            }
        });

        try {
            // Fetched again after init so that prefStore refers to the freshly initialised
            // instance.
            prefStore = SecuredPreferenceStore.getSharedInstance();
        } catch (Exception e) {
            L.e("SecuredPreferenceStore.getSharedInstance() Exception : " + e.getMessage());
            e.printStackTrace();
        }

        // A failed init throws above. If the second lookup fails, prefStore stays null and this log
        // line is the only sign. Every secured key then goes through a null prefStore.
        if (prefStore == null) {
            L.e("prefStore is null");
        } else {
            L.e("prefStore is not null");
        }
    }

    // Keys kept in the encrypted store; all others go to plain shared preferences.
    private boolean getIsSecuredPreferenceStore(String key) {
        // Matches by exact equality on the prefix constants, so callers pass the prefix, not the
        // full key: getKeyData("corp") checks "keyData_", which matches, while "keyData_corp"
        // itself would not.
        return (key.equals(keyData) || key.equals(serialNumber) || key.equals(registrationId) || key.equals(uuid) || key.equals(keyDataOld) || key.equals(serialNumberOld));
    }

    /**
     * Rebuilds one ServerInfo for each stored address key. Unlike getServerInfo it keeps
     * incomplete entries: a missing port comes back as -1 and missing key data or serial number as
     * "".
     */
    public ArrayList<ServerInfo> getAllServerInfo() {
        // Reads every entry of the store that holds the address keys; since "otpMobileAddr_" is
        // not in the secured list, that is the plain map.
        Map<String, ?> allMap = getIsSecuredPreferenceStore(otpMobileAddr) ? prefStore.getAll() : sharef.getAllMap();
        ArrayList<ServerInfo> array = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
        String key = null;
        String domain = null;
        String addr = null;
        int port = 0;
        String keyData = null;
        String serialNumber = null;
        for (Map.Entry<String, ?> entry : entrySet) {
            key = entry.getKey();
            // Only address keys start a record; the port, key data and serial number are then
            // looked up by domain, so a domain with no address is never listed.
            if (key.startsWith(otpMobileAddr)) {
                // Strips the prefix to get the domain: "otpMobileAddr_corp" becomes "corp".
                domain = key.replace(otpMobileAddr, "");
                addr = entry.getValue().toString();
                port = getOtpMobilePort(domain);
                keyData = getKeyData(domain);
                serialNumber = getSerialNumber(domain);
                L.d("getAllServerInfo() >>>>> domain : " + domain + ", addr : " + addr + ", port : " + port + ", serialNumber : " + serialNumber);
                array.add(new ServerInfo(domain, addr, port, keyData, serialNumber));
            }
        }
        return array;
    }

    /**
     * Returns null unless all four parts are present: address, key data and serial number
     * non-empty and port above zero. A missing port reads as -1 and so also gives null.
     */
    public ServerInfo getServerInfo(String domain) {
        String addr = getOtpMobileAddr(domain);
        int port = getOtpMobilePort(domain);
        String keyData = getKeyData(domain);
        String serialNumber = getSerialNumber(domain);
        return !addr.isEmpty() && port > 0 && !keyData.isEmpty() && !serialNumber.isEmpty() ?
                new ServerInfo(domain, addr, port, keyData, serialNumber) :
                null;
    }

    /**
     * Writes only when no address is stored for the domain, so a second call for the same domain
     * is ignored entirely, new port, key and serial included; call delServerInfo first to replace
     * an entry.
     */
    public void setServerInfo(String domain, String addr, int port, String keyData, String serialNumber) {
        String storedAddr = getOtpMobileAddr(domain);
        if (storedAddr.isEmpty()) {
            setOtpMobileAddr(domain, addr);
            setOtpMobilePort(domain, port);
            setKeyData(domain, keyData);
            setSerialNumber(domain, serialNumber);
        }
    }

    /**
     * Removes all four parts of the domain's entry, then repairs the default domain if it pointed
     * at this one.
     */
    public void delServerInfo(String domain) {
        delOtpMobileAddr(domain);
        delOtpMobilePort(domain);
        delKeyData(domain);
        delSerialNumber(domain);

        // The deletes run first so that getAllServerInfo should list only the remaining domains;
        // the default then moves to the first of them in map iteration order, or is removed when
        // none are left.
        if (domain.equals(getDefaultDomain())) {
            ArrayList<ServerInfo> allInfo = getAllServerInfo();
            if (allInfo.size() == 0) {
                delDefaultDomain();
            } else if (allInfo.size() > 0) {
                setDefaultDomain(allInfo.get(0).getDomain());
            }
        }
    }

    /**
     * Missing string values read back as ""; missing ports, as in getServerPort, read back as -1.
     */
    public String getServerAddr() {
        return getIsSecuredPreferenceStore(serverAddr) ? prefStore.getString(serverAddr, "") : sharef.getValue(serverAddr, "");
    }

    public void setServerAddr(String value) {
        if (getIsSecuredPreferenceStore(serverAddr)) {
            prefStore.edit().putString(serverAddr, value).apply();
        } else {
            sharef.setValue(serverAddr, value);
        }
    }

    public void delServerAddr() {
        if (getIsSecuredPreferenceStore(serverAddr)) {
            prefStore.edit().remove(serverAddr).apply();
        } else {
            sharef.onRemove(serverAddr);
        }
    }

    /**
     * Returns -1 when no port has been stored.
     */
    public int getServerPort() {
        return getIsSecuredPreferenceStore(serverPort) ? prefStore.getInt(serverPort, -1) : sharef.getValue(serverPort, -1);
    }

    public void setServerPort(int value) {
        if (getIsSecuredPreferenceStore(serverPort)) {
            prefStore.edit().putInt(serverPort, value).apply();
        } else {
            sharef.setValue(serverPort, value);
        }
    }

    public void delServerPort() {
        if (getIsSecuredPreferenceStore(serverPort)) {
            prefStore.edit().remove(serverPort).apply();
        } else {
            sharef.onRemove(serverPort);
        }
    }

    /**
     * Provision and log server address and port follow the same plain-store pattern, with "" and
     * -1 as the missing defaults.
     */
    public String getProvisionAddr() {
        return getIsSecuredPreferenceStore(provisionAddr) ? prefStore.getString(provisionAddr, "") : sharef.getValue(provisionAddr, "");
    }

    public void setProvisionAddr(String value) {
        if (getIsSecuredPreferenceStore(provisionAddr)) {
            prefStore.edit().putString(provisionAddr, value).apply();
        } else {
            sharef.setValue(provisionAddr, value);
        }
    }

    public void delProvisionAddr() {
        if (getIsSecuredPreferenceStore(provisionAddr)) {
            prefStore.edit().remove(provisionAddr).apply();
        } else {
            sharef.onRemove(provisionAddr);
        }
    }

    public int getProvisionPort() {
        return getIsSecuredPreferenceStore(provisionPort) ? prefStore.getInt(provisionPort, -1) : sharef.getValue(provisionPort, -1);
    }

    public void setProvisionPort(int value) {
        if (getIsSecuredPreferenceStore(provisionPort)) {
            prefStore.edit().putInt(provisionPort, value).apply();
        } else {
            sharef.setValue(provisionPort, value);
        }
    }

    public void delProvisionPort() {
        if (getIsSecuredPreferenceStore(provisionPort)) {
            prefStore.edit().remove(provisionPort).apply();
        } else {
            sharef.onRemove(provisionPort);
        }
    }

    public String getLogAddr() {
        return getIsSecuredPreferenceStore(logAddr) ? prefStore.getString(logAddr, "") : sharef.getValue(logAddr, "");
    }

    public void setLogAddr(String value) {
        if (getIsSecuredPreferenceStore(logAddr)) {
            prefStore.edit().putString(logAddr, value).apply();
        } else {
            sharef.setValue(logAddr, value);
        }
    }

    public void delLogAddr() {
        if (getIsSecuredPreferenceStore(logAddr)) {
            prefStore.edit().remove(logAddr).apply();
        } else {
            sharef.onRemove(logAddr);
        }
    }

    public int getLogPort() {
        return getIsSecuredPreferenceStore(logPort) ? prefStore.getInt(logPort, -1) : sharef.getValue(logPort, -1);
    }

    public void setLogPort(int value) {
        if (getIsSecuredPreferenceStore(logPort)) {
            prefStore.edit().putInt(logPort, value).apply();
        } else {
            sharef.setValue(logPort, value);
        }
    }

    public void delLogPort() {
        if (getIsSecuredPreferenceStore(logPort)) {
            prefStore.edit().remove(logPort).apply();
        } else {
            sharef.onRemove(logPort);
        }
    }

    // Moves a value still held in plain preferences into the secured store.
    public String getKeyDataOld() {
        String value;
        // Migration: when the encrypted copy is empty and a plain value exists, that value is
        // copied into the encrypted store and removed from the plain one, so later reads find it
        // encrypted. An empty plain value is left in place.
        if (getIsSecuredPreferenceStore(keyDataOld)) {
            value = prefStore.getString(keyDataOld, "");
            if (value.length() == 0) {
                value = sharef.getValue(keyDataOld, "");
                if (value.length() > 0) {
                    prefStore.edit().putString(keyDataOld, value).apply();
                    sharef.onRemove(keyDataOld);
                }
            }
        } else {
            value = sharef.getValue(keyDataOld, "");
        }
        return value;
    }

    public void setKeyDataOld(String value) {
        if (getIsSecuredPreferenceStore(keyDataOld)) {
            prefStore.edit().putString(keyDataOld, value).apply();
        } else {
            sharef.setValue(keyDataOld, value);
        }
    }

    /**
     * Removes the key from both stores, so that a plain copy left from before migration cannot be
     * migrated back on the next read.
     */
    public void delKeyDataOld() {
        if (getIsSecuredPreferenceStore(keyDataOld)) {
            prefStore.edit().remove(keyDataOld).apply();
            sharef.onRemove(keyDataOld);
        } else {
            sharef.onRemove(keyDataOld);
        }
    }

    /**
     * Same one-time migration as getKeyDataOld, plus dash removal on the returned value.
     */
    public String getSerialNumberOld() {
        String value;
        if (getIsSecuredPreferenceStore(serialNumberOld)) {
            value = prefStore.getString(serialNumberOld, "");
            if (value.length() == 0) {
                value = sharef.getValue(serialNumberOld, "");
                if (value.length() > 0) {
                    prefStore.edit().putString(serialNumberOld, value).apply();
                    sharef.onRemove(serialNumberOld);
                }
            }
        } else {
            value = sharef.getValue(serialNumberOld, "");
        }
        // Dashes are stripped only from the returned value; "AB-12-CD" is returned as "AB12CD"
        // while the stored value keeps its dashes. An empty value is returned as is.
        return (value == null || value.isEmpty()) ? value : value.replaceAll("-", "");
    }

    public void setSerialNumberOld(String value) {
        if (getIsSecuredPreferenceStore(serialNumberOld)) {
            prefStore.edit().putString(serialNumberOld, value).apply();
        } else {
            sharef.setValue(serialNumberOld, value);
        }
    }

    /**
     * Clears both stores for the same reason as delKeyDataOld.
     */
    public void delSerialNumberOld() {
        if (getIsSecuredPreferenceStore(serialNumberOld)) {
            prefStore.edit().remove(serialNumberOld).apply();
            sharef.onRemove(serialNumberOld);
        } else {
            sharef.onRemove(serialNumberOld);
        }
    }

    /**
     * The default domain is also rewritten by delServerInfo when the domain it names is deleted.
     */
    public String getDefaultDomain() {
        return getIsSecuredPreferenceStore(defaultDomain) ? prefStore.getString(defaultDomain, "") : sharef.getValue(defaultDomain, "");
    }

    public void setDefaultDomain(String value) {
        if (getIsSecuredPreferenceStore(defaultDomain)) {
            prefStore.edit().putString(defaultDomain, value).apply();
        } else {
            sharef.setValue(defaultDomain, value);
        }
    }

    public void delDefaultDomain() {
        if (getIsSecuredPreferenceStore(defaultDomain)) {
            prefStore.edit().remove(defaultDomain).apply();
        } else {
            sharef.onRemove(defaultDomain);
        }
    }

    /**
     * The address key doubles as the marker that a domain has an entry: setServerInfo checks it,
     * and getAllServerInfo lists domains from it.
     */
    public String getOtpMobileAddr(String domain) {
        return getIsSecuredPreferenceStore(otpMobileAddr) ? prefStore.getString(otpMobileAddr + domain, "") : sharef.getValue(otpMobileAddr + domain, "");
    }

    public void setOtpMobileAddr(String domain, String value) {
        if (getIsSecuredPreferenceStore(otpMobileAddr)) {
            prefStore.edit().putString(otpMobileAddr + domain, value).apply();
        } else {
            sharef.setValue(otpMobileAddr + domain, value);
        }
    }

    public void delOtpMobileAddr(String domain) {
        if (getIsSecuredPreferenceStore(otpMobileAddr)) {
            prefStore.edit().remove(otpMobileAddr + domain).apply();
        } else {
            sharef.onRemove(otpMobileAddr + domain);
        }
    }

    /**
     * Returns -1 when the domain has no port stored, which getServerInfo treats as incomplete.
     */
    public int getOtpMobilePort(String domain) {
        return getIsSecuredPreferenceStore(otpMobilePort) ? prefStore.getInt(otpMobilePort + domain, -1) : sharef.getValue(otpMobilePort + domain, -1);
    }

    public void setOtpMobilePort(String domain, int port) {
        if (getIsSecuredPreferenceStore(otpMobilePort)) {
            prefStore.edit().putInt(otpMobilePort + domain, port).apply();
        } else {
            sharef.setValue(otpMobilePort + domain, port);
        }
    }

    public void delOtpMobilePort(String domain) {
        if (getIsSecuredPreferenceStore(otpMobilePort)) {
            prefStore.edit().remove(otpMobilePort + domain).apply();
        } else {
            sharef.onRemove(otpMobilePort + domain);
        }
    }

    /**
     * Read from the encrypted store only; per-domain key data has no migration from plain storage.
     */
    public String getKeyData(String domain) {
        return getIsSecuredPreferenceStore(keyData) ? prefStore.getString(keyData + domain, "") : sharef.getValue(keyData + domain, "");
    }

    /**
     * The parameter shadows the field of the same name, so the key prefix has to be read through
     * this.keyData.
     */
    public void setKeyData(String domain, String keyData) {
        if (getIsSecuredPreferenceStore(this.keyData)) {
            prefStore.edit().putString(this.keyData + domain, keyData).apply();
        } else {
            sharef.setValue(this.keyData + domain, keyData);
        }
    }

    /**
     * Removes both the encrypted copy and any plain copy under the same domain key.
     */
    public void delKeyData(String domain) {
        if (getIsSecuredPreferenceStore(keyData)) {
            prefStore.edit().remove(this.keyData + domain).apply();
            sharef.onRemove(this.keyData + domain);
        } else {
            sharef.onRemove(this.keyData + domain);
        }
    }

    /**
     * Unlike getSerialNumberOld there is no migration here; a value that exists only in plain
     * storage is not found.
     */
    public String getSerialNumber(String domain) {
        String value;
        if (getIsSecuredPreferenceStore(serialNumber)) {
            value = prefStore.getString(serialNumber + domain, "");
        } else {
            value = sharef.getValue(serialNumber + domain, "");
        }
        // Same dash removal as the legacy getter, so ServerInfo objects built by getServerInfo and
        // getAllServerInfo carry the serial number without dashes.
        return (value == null || value.isEmpty()) ? value : value.replaceAll("-", "");
    }

    public void setSerialNumber(String domain, String value) {
        if (getIsSecuredPreferenceStore(serialNumber)) {
            prefStore.edit().putString(serialNumber + domain, value).apply();
        } else {
            sharef.setValue(serialNumber + domain, value);
        }
    }

    /**
     * Clears both stores, like the other secured delete methods.
     */
    public void delSerialNumber(String domain) {
        if (getIsSecuredPreferenceStore(serialNumber)) {
            prefStore.edit().remove(serialNumber + domain).apply();
            sharef.onRemove(serialNumber + domain);
        } else {
            sharef.onRemove(serialNumber + domain);
        }
    }

    /**
     * Registration id is one of the secured keys; its delete also clears any plain copy.
     */
    public String getRegistrationId() {
        return getIsSecuredPreferenceStore(registrationId) ? prefStore.getString(registrationId, "") : sharef.getValue(registrationId, "");
    }

    public void setRegistrationId(String value) {
        if (getIsSecuredPreferenceStore(registrationId)) {
            prefStore.edit().putString(registrationId, value).apply();
        } else {
            sharef.setValue(registrationId, value);
        }
    }

    public void delRegistrationId() {
        if (getIsSecuredPreferenceStore(registrationId)) {
            prefStore.edit().remove(registrationId).apply();
            sharef.onRemove(registrationId);
        } else {
            sharef.onRemove(registrationId);
        }
    }

    /**
     * The UUID is kept in the encrypted store as well; delUUID removes it from both stores.
     */
    public String getUUID() {
        return getIsSecuredPreferenceStore(uuid) ? prefStore.getString(uuid, "") : sharef.getValue(uuid, "");
    }

    public void setUUID(String value) {
        if (getIsSecuredPreferenceStore(uuid)) {
            prefStore.edit().putString(uuid, value).apply();
        } else {
            sharef.setValue(uuid, value);
        }
    }

    public void delUUID() {
        if (getIsSecuredPreferenceStore(uuid)) {
            prefStore.edit().remove(uuid).apply();
            sharef.onRemove(uuid);
        } else {
            sharef.onRemove(uuid);
        }
    }

    /**
     * Kept in plain preferences, as are all the keys from here to the end.
     */
    public String getRotpInfo() {
        return getIsSecuredPreferenceStore(rotpInfo) ? prefStore.getString(rotpInfo, "") : sharef.getValue(rotpInfo, "");
    }

    public void setRotpInfo(String value) {
        if (getIsSecuredPreferenceStore(rotpInfo)) {
            prefStore.edit().putString(rotpInfo, value).apply();
        } else {
            sharef.setValue(rotpInfo, value);
        }
    }

    public void delRotpInfo() {
        if (getIsSecuredPreferenceStore(rotpInfo)) {
            prefStore.edit().remove(rotpInfo).apply();
        } else {
            sharef.onRemove(rotpInfo);
        }
    }

    public String getSessionId() {
        return getIsSecuredPreferenceStore(sessionId) ? prefStore.getString(sessionId, "") : sharef.getValue(sessionId, "");
    }

    public void setSessionId(String value) {
        if (getIsSecuredPreferenceStore(sessionId)) {
            prefStore.edit().putString(sessionId, value).apply();
        } else {
            sharef.setValue(sessionId, value);
        }
    }

    public void delSessionId() {
        if (getIsSecuredPreferenceStore(sessionId)) {
            prefStore.edit().remove(sessionId).apply();
        } else {
            sharef.onRemove(sessionId);
        }
    }

    /**
     * Reads the stored code (or -1 when absent) and maps 100 and 200 to the two bundle types;
     * every other value gives null.
     */
    public OTP.AppBundleType getAppBundleType() {
        int value = getIsSecuredPreferenceStore(appBundleType) ? prefStore.getInt(appBundleType, -1) : sharef.getValue(appBundleType, -1);
        return value == BUNDLE_TYPE_AUTOPASSWORD ? OTP.AppBundleType.AutoPassword :
                value == BUNDLE_TYPE_AP_ENTERPRISE ? OTP.AppBundleType.AP_Enterprise :
                        null;
    }

    public void setAppBundleType(OTP.AppBundleType type) {
        // Only AutoPassword is stored as 100; AP_Enterprise and a null argument both go to 200, so
        // a null type reads back as AP_Enterprise.
        int value = type == OTP.AppBundleType.AutoPassword ? BUNDLE_TYPE_AUTOPASSWORD : BUNDLE_TYPE_AP_ENTERPRISE;
        if (getIsSecuredPreferenceStore(appBundleType)) {
            prefStore.edit().putInt(appBundleType, value).apply();
        } else {
            sharef.setValue(appBundleType, value);
        }
    }

    /**
     * After this, getAppBundleType returns null, since the missing default -1 maps to no type.
     */
    public void delAppBundleType() {
        if (getIsSecuredPreferenceStore(appBundleType)) {
            prefStore.edit().remove(appBundleType).apply();
        } else {
            sharef.onRemove(appBundleType);
        }
    }

    /**
     * Product code, user OTP, corp code and push data are plain strings read with "" as the
     * missing default.
     */
    public String getAppProductCode() {
        return getIsSecuredPreferenceStore(appProductCode) ? prefStore.getString(appProductCode, "") : sharef.getValue(appProductCode, "");
    }

    public void setAppProductCode(String value) {
        if (getIsSecuredPreferenceStore(appProductCode)) {
            prefStore.edit().putString(appProductCode, value).apply();
        } else {
            sharef.setValue(appProductCode, value);
        }
    }

    public void delAppProductCode() {
        if (getIsSecuredPreferenceStore(appProductCode)) {
            prefStore.edit().remove(appProductCode).apply();
        } else {
            sharef.onRemove(appProductCode);
        }
    }

    /**
     * The user OTP value is kept in plain preferences because its key is not in the secured list.
     */
    public String getUserOtp() {
        return getIsSecuredPreferenceStore(userOtp) ? prefStore.getString(userOtp, "") : sharef.getValue(userOtp, "");
    }

    public void setUserOtp(String value) {
        if (getIsSecuredPreferenceStore(userOtp)) {
            prefStore.edit().putString(userOtp, value).apply();
        } else {
            sharef.setValue(userOtp, value);
        }
    }

    public void delUserOtp() {
        if (getIsSecuredPreferenceStore(userOtp)) {
            prefStore.edit().remove(userOtp).apply();
        } else {
            sharef.onRemove(userOtp);
        }
    }

    public String getCorpCode() {
        return getIsSecuredPreferenceStore(corpCode) ? prefStore.getString(corpCode, "") : sharef.getValue(corpCode, "");
    }

    public void setCorpCode(String value) {
        if (getIsSecuredPreferenceStore(corpCode)) {
            prefStore.edit().putString(corpCode, value).apply();
        } else {
            sharef.setValue(corpCode, value);
        }
    }

    public void delCorpCode() {
        if (getIsSecuredPreferenceStore(corpCode)) {
            prefStore.edit().remove(corpCode).apply();
        } else {
            sharef.onRemove(corpCode);
        }
    }

    /**
     * Push data is stored as a single string; each set replaces the previous value.
     */
    public String getPushData() {
        return getIsSecuredPreferenceStore(pushData) ? prefStore.getString(pushData, "") : sharef.getValue(pushData, "");
    }

    public void setPushData(String value) {
        if (getIsSecuredPreferenceStore(pushData)) {
            prefStore.edit().putString(pushData, value).apply();
        } else {
            sharef.setValue(pushData, value);
        }
    }

    public void delPushData() {
        if (getIsSecuredPreferenceStore(pushData)) {
            prefStore.edit().remove(pushData).apply();
        } else {
            sharef.onRemove(pushData);
        }
    }

    /**
     * Server, app and library version strings use the same plain-store pattern and read back as ""
     * when never set.
     */
    public String getServerVersion() {
        return getIsSecuredPreferenceStore(serverVersion) ? prefStore.getString(serverVersion, "") : sharef.getValue(serverVersion, "");
    }

    public void setServerVersion(String value) {
        if (getIsSecuredPreferenceStore(serverVersion)) {
            prefStore.edit().putString(serverVersion, value).apply();
        } else {
            sharef.setValue(serverVersion, value);
        }
    }

    public void delServerVersion() {
        if (getIsSecuredPreferenceStore(serverVersion)) {
            prefStore.edit().remove(serverVersion).apply();
        } else {
            sharef.onRemove(serverVersion);
        }
    }

    public String getAppVersion() {
        return getIsSecuredPreferenceStore(appVersion) ? prefStore.getString(appVersion, "") : sharef.getValue(appVersion, "");
    }

    public void setAppVersion(String value) {
        if (getIsSecuredPreferenceStore(appVersion)) {
            prefStore.edit().putString(appVersion, value).apply();
        } else {
            sharef.setValue(appVersion, value);
        }
    }

    public void delAppVersion() {
        if (getIsSecuredPreferenceStore(appVersion)) {
            prefStore.edit().remove(appVersion).apply();
        } else {
            sharef.onRemove(appVersion);
        }
    }

    /**
     * Same plain-store pattern as the other version keys; removal leaves getLibOtpVersion
     * returning "".
     */
    public String getLibOtpVersion() {
        return getIsSecuredPreferenceStore(libOtpVersion) ? prefStore.getString(libOtpVersion, "") : sharef.getValue(libOtpVersion, "");
    }

    public void setLibOtpVersion(String value) {
        if (getIsSecuredPreferenceStore(libOtpVersion)) {
            prefStore.edit().putString(libOtpVersion, value).apply();
        } else {
            sharef.setValue(libOtpVersion, value);
        }
    }

    public void delLibOtpVersion() {
        if (getIsSecuredPreferenceStore(libOtpVersion)) {
            prefStore.edit().remove(libOtpVersion).apply();
        } else {
            sharef.onRemove(libOtpVersion);
        }
    }
}
