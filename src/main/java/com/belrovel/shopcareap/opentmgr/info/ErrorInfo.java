package com.belrovel.shopcareap.opentmgr.info;

/**
 * An error code and the message shown for it.
 */
public class ErrorInfo {

    String errCode;
    String errMsg;

    public ErrorInfo(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
