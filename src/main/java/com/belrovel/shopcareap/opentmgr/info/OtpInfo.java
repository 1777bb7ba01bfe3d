package com.belrovel.shopcareap.opentmgr.info;

/**
 * A user OTP with the time its step started and the step's length.
 */
public class OtpInfo {

    String otp;
    int startTime;
    int timeLength;

    public OtpInfo(String otp, int startTime, int timeLength) {
        this.otp = otp;
        this.startTime = startTime;
        this.timeLength = timeLength;
    }

    public String getOtp() {
        return otp;
    }
}
