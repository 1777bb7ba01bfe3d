package com.belrovel.otplibrary.LibCommon;

/**
 * Callback that receives the result of one operation as a string.
 */
public interface OtpResult {
    // Defines a custom event listener
    public void onReceiveResult(String result);
}
