package com.belrovel.shopcareap.opentmgr.info;

import org.json.JSONObject;

/**
 * A REST server's answer: result flag, message, code, data object and the data's count.
 */
public class RestInfo {

    boolean result;
    String msg;
    String code;
    JSONObject data;
    int cnt;

    public RestInfo(boolean result, String msg, String code, JSONObject data, int cnt) {
        this.result = result;
        this.msg = msg;
        this.code = code;
        this.data = data;
        this.cnt = cnt;
    }
}
