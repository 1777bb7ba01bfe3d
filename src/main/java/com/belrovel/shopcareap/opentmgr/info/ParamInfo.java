/*
 * Each constructor passes its key and typed value straight to the matching KeyValueInfo
 * constructor and adds no state of its own.
 */
package com.belrovel.shopcareap.opentmgr.info;

import com.belrovel.otplibrary.info.KeyValueInfo;

/**
 * The app's name for the OTP library's KeyValueInfo.
 */
public class ParamInfo extends KeyValueInfo {

    public ParamInfo(String key, String strValue) {
        super(key, strValue);
    }

    public ParamInfo(String key, boolean bValue) {
        super(key, bValue);
    }

    public ParamInfo(String key, int nValue) {
        super(key, nValue);
    }
}
