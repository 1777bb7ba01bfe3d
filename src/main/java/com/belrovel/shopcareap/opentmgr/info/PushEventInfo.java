/*
 * Carries one push event: an authevent string, a numeric type and format, a payload held both as a
 * raw string and as a JSONObject, and user, domain, title, corp code, sign text and password
 * strings. The short constructor sets every other field to an empty string or an empty JSONObject,
 * so the getters do not return null. The full constructor stores its arguments as given. The class
 * has no logic beyond its accessors.
 */
package com.belrovel.shopcareap.opentmgr.info;

import org.json.JSONObject;

public class PushEventInfo {

    /**
     * authevent has no getter or setter. Only the constructors set it, and it can be read only
     * from inside the package.
     */
    String authevent;
    int type;
    int format;
    String data;
    /**
     * data and jsonData are separate fields, and nothing in this class keeps them consistent with
     * each other.
     */
    JSONObject jsonData;

    String userName;
    String corpDomain;
    String cellDomain;
    String title_1;
    String title_2;
    String corpCode;
    String signText;
    String password;


    /**
     * Short constructor: the payload and user fields start empty rather than null.
     */
    public PushEventInfo(String authevent, int type, int format)
    {
        this.authevent = authevent;
        this.type = type;
        this.format = format;
        this.data = "";
        this.jsonData = new JSONObject();

        this.userName = "";
        this.corpDomain = "";
        this.cellDomain = "";
        this.title_1 = "";
        this.title_2 = "";
        this.corpCode = "";
        this.signText = "";
        this.password = "";
    }

    /**
     * Stores references without copying them. If the caller later changes the jsonData object it
     * passed in, this event sees the change, and null arguments stay null.
     */
    public PushEventInfo(String authevent, int type, int format, String data, JSONObject jsonData, String userName,
                         String corpDomain, String cellDomain, String title_1, String title_2, String corpCode, String signText, String password)
    {
        this.authevent = authevent;
        this.type = type;
        this.format = format;
        this.data = data;
        this.jsonData = jsonData;

        this.userName = userName;
        this.corpDomain = corpDomain;
        this.cellDomain = cellDomain;
        this.title_1 = title_1;
        this.title_2 = title_2;
        this.corpCode = corpCode;
        this.signText = signText;
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * Replaces the reference outright and accepts null, unlike the empty JSONObject the short
     * constructor gives.
     */
    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getCorpDomain() { return corpDomain; }

    public void setCorpDomain(String corpDomain) { this.corpDomain = corpDomain; }

    public String getCellDomain() { return cellDomain; }

    public void setCellDomain(String cellDomain) { this.cellDomain = cellDomain; }

    public String getTitle_1() { return title_1; }

    public void setTitle_1(String title_1) { this.title_1 = title_1; }

    public String getTitle_2() { return title_2; }

    public void setTitle_2(String title_2) { this.title_2 = title_2; }

    public String getCorpCode() { return corpCode; }

    public void setCorpCode(String corpCode) { this.corpCode = corpCode; }

    /**
     * signText and password default to empty strings only when the short constructor is used.
     */
    public String getSignText() { return this.signText; }

    public void setSignText(String signText) { this.signText = signText; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }
}
