/*
 * Wraps one web call result: a type tag, either a boolean or a string value, a code, and an
 * optional JSONObject. The eight constructors pair one kind of value with either an explicit code
 * or a derived one. A derived code is "100000.0" when the value is true (boolean true, or a string
 * equal to "true" ignoring case) and "" otherwise. Boolean constructors set strValue to null, and
 * string constructors set bValue to false. jsonData stays null unless it is passed in.
 */
package com.belrovel.shopcareap.opentmgr.info;

import org.json.JSONObject;

public class WebResultInfo {

    String type;
    String strValue;
    boolean bValue;
    String code;
    JSONObject jsonData;

    /**
     * Example: new WebResultInfo("x", true) gets code "100000.0", and new WebResultInfo("x",
     * false) gets "".
     */
    public WebResultInfo(String type, boolean bValue)
    {
        this.type = type;
        this.strValue = null;

        this.bValue = bValue;
        if (bValue)
            this.code = "100000.0";
        else
            this.code = "";
        this.jsonData = null;
    }

    public WebResultInfo(String type, boolean bValue, String code)
    {
        this.type = type;
        this.strValue = null;

        this.bValue = bValue;
        this.code = code;
        this.jsonData = null;
    }

    public WebResultInfo(String type, String strValue, String code)
    {
        this.type = type;
        this.strValue = strValue;

        this.bValue = false;
        this.code = code;
        this.jsonData = null;
    }

    /**
     * Example: strValue "TRUE" gets the same code as boolean true, yet isbValue still returns
     * false. A null strValue gets "" and never throws, because it is checked first.
     */
    public WebResultInfo(String type, String strValue)
    {
        this.type = type;
        this.strValue = strValue;

        this.bValue = false;
        if (strValue != null && strValue.equalsIgnoreCase("true"))
            this.code = "100000.0";
        else
            this.code = "";

        this.jsonData = null;
    }


    /**
     * Derives code the same way as the (type, bValue) constructor, and also keeps jsonData.
     */
    public WebResultInfo(String type, boolean bValue, JSONObject jsonData)
    {
        this.type = type;
        this.strValue = null;

        this.bValue = bValue;
        if (bValue)
            this.code = "100000.0";
        else
            this.code = "";
        this.jsonData = jsonData;
    }

    public WebResultInfo(String type, boolean bValue, String code, JSONObject jsonData)
    {
        this.type = type;
        this.strValue = null;

        this.bValue = bValue;
        this.code = code;
        this.jsonData = jsonData;
    }

    /**
     * Derives code the same way as the (type, strValue) constructor, and also keeps jsonData.
     */
    public WebResultInfo(String type, String strValue, JSONObject jsonData)
    {
        this.type = type;
        this.strValue = strValue;

        this.bValue = false;
        if (strValue != null && strValue.equalsIgnoreCase("true"))
            this.code = "100000.0";
        else
            this.code = "";

        this.jsonData = jsonData;
    }

    /**
     * Takes the code as given, so it can disagree with strValue.
     */
    public WebResultInfo(String type, String strValue, String code, JSONObject jsonData)
    {
        this.type = type;
        this.strValue = strValue;

        this.bValue = false;
        this.code = code;
        this.jsonData = jsonData;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public boolean isbValue() {
        return bValue;
    }

    public void setbValue(boolean bValue) {
        this.bValue = bValue;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each setter changes only its own field. Changing bValue or strValue does not recompute code.
     */
    public void setCode(String code) {
        this.code = code;
    }


}
