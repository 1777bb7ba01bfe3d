/*
 * Holds either a beacon sighting (uuid, signal strength, major, minor) or the shop details tied to
 * an access point, and writes all eleven fields to JSON with org.json. Each constructor fills one
 * group of fields from its arguments and gives the other group placeholders: empty strings, and -1
 * for rssi or shopId. No field starts out null unless an argument is null. The fields are
 * package-private and mutable through setters, so other code can fill in or change the missing
 * group after construction.
 */
package com.belrovel.shopcareap.opentmgr.info;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconInfo {

    /**
     * Only these four keys are constants. The other seven keys are written as literals in both
     * toJson and toJsonString, so a key renamed in one method must also be renamed in the other.
     */
    public static final String BEACON_KEY_MAJOR = "major";
    public static final String BEACON_KEY_MINOR = "minor";
    public static final String BEACON_KEY_RSSI = "rssi";
    public static final String BEACON_KEY_UUID = "uuid";

    /**
     * Package-private fields, visible to any class in the info package as well as through the
     * accessors.
     */
    String uuid;
    int rssi;
    String major;
    String minor;
    String apId;
    String shopName;
    String shopAddr;
    String image;
    int shopId;
    String phone;
    String openTime;



    /**
     * Constructor for a beacon scan result. Every shop field is set to an empty string, and shopId
     * is set to the -1 placeholder.
     */
    public BeaconInfo(String uuid, int rssi, String major, String minor)
    {
        this.uuid = uuid;
        this.rssi = rssi;
        this.major = major;
        this.minor = minor;

        this.apId = "";
        this.shopName = "";
        this.shopAddr = "";
        this.image = "";
        this.shopId = -1;
        this.phone = "";
        this.openTime = "";
    }

    /**
     * Same as the scan constructor, but it also stores apId, so a sighting can carry an access
     * point id while the shop fields stay empty.
     */
    public BeaconInfo(String uuid, int rssi, String major, String minor, String apId)
    {
        this.uuid = uuid;
        this.rssi = rssi;
        this.major = major;
        this.minor = minor;
        this.apId = apId;

        this.shopName = "";
        this.shopAddr = "";
        this.image = "";
        this.shopId = -1;
        this.phone = "";
        this.openTime = "";
    }

    /**
     * Constructor for shop details. The beacon strings are set to empty strings, and rssi is set
     * to -1.
     */
    public BeaconInfo(String apId, String shopName, String shopAddr, String image, int shopId, String phone, String openTime)
    {
        this.uuid = "";
        this.rssi = -1;
        this.major = "";
        this.minor = "";

        this.apId = apId;
        this.shopName = shopName;
        this.shopAddr = shopAddr;
        this.image = image;
        this.shopId = shopId;
        this.phone = phone;
        this.openTime = openTime;
    }

    /**
     * Same as the shop-details constructor, but it also keeps minor, which is the only beacon
     * field it sets.
     */
    public BeaconInfo(String apId, String shopName, String shopAddr, String image, int shopId, String phone, String openTime, String minor)
    {
        this.uuid = "";
        this.rssi = -1;
        this.major = "";
        this.minor = minor;

        this.apId = apId;
        this.shopName = shopName;
        this.shopAddr = shopAddr;
        this.image = image;
        this.shopId = shopId;
        this.phone = phone;
        this.openTime = openTime;
    }


    /**
     * Builds a new JSONObject on each call; rssi and shopId go in as numbers. org.json's put drops
     * a null value, so a field set to null is left out. If a put throws, the stack trace is
     * printed and the partly filled object is returned.
     */
    public JSONObject toJson()
    {
        JSONObject retJson = new JSONObject();

        try {

            retJson.put(BEACON_KEY_UUID, this.uuid);
            retJson.put(BEACON_KEY_RSSI, this.rssi);
            retJson.put(BEACON_KEY_MAJOR, this.major);
            retJson.put(BEACON_KEY_MINOR, this.minor);

            retJson.put("apId", this.apId);
            retJson.put("shopName", this.shopName);
            retJson.put("shopAddr", this.shopAddr);
            retJson.put("image", this.image);
            retJson.put("shopId", this.shopId);
            retJson.put("phone", this.phone);
            retJson.put("openTime", this.openTime);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retJson;
    }

    /**
     * Writes the same eleven keys as toJson, but returns text. retJson is assigned only after
     * every put succeeds, so a JSONException makes this method return "".
     */
    public String toJsonString()
    {
        String retJson = "";

        JSONObject json = new JSONObject();

        try {

            json.put(BEACON_KEY_UUID, this.uuid);
            json.put(BEACON_KEY_RSSI, this.rssi);
            json.put(BEACON_KEY_MAJOR, this.major);
            json.put(BEACON_KEY_MINOR, this.minor);
            json.put("apId", this.apId);
            json.put("shopName", this.shopName);
            json.put("shopAddr", this.shopAddr);
            json.put("image", this.image);
            json.put("shopId", this.shopId);
            json.put("phone", this.phone);
            json.put("openTime", this.openTime);

            retJson = json.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return retJson;
    }



    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Objects built by the shop-details constructors hold -1 here.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddr() {
        return shopAddr;
    }

    public void setShopAddr(String shopAddr) {
        this.shopAddr = shopAddr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Objects built by the beacon constructors hold -1 here.
     */
    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
