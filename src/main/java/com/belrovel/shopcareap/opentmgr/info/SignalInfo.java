package com.belrovel.shopcareap.opentmgr.info;

/**
 * One terminal seen in a scan: its OTP id and the OTP it advertised.
 */
public class SignalInfo {

    String otpId;
    String otp;

    public SignalInfo(String otpId, String otp) {
        this.otpId = otpId;
        this.otp = otp;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getOtp() {
        return otp;
    }
}
