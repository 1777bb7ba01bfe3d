package com.belrovel.shopcareap.opentmgr.info;

/**
 * A terminal found by the auto-detect scan. The short form holds what the scan saw; the long form
 * adds the server's name and type and the server's JSON (with the otp merged in) as originalSrc.
 */
public class TerminalInfo {

    String originalSrc;
    String serviceName;
    String id;
    String name;
    String type;
    String otp;

    public TerminalInfo(String serviceName, String id, String otp) {
        this(null, serviceName, id, null, null, otp);
    }

    public TerminalInfo(String originalSrc, String serviceName, String id, String name, String type, String otp) {
        this.originalSrc = originalSrc;
        this.serviceName = serviceName;
        this.id = id;
        this.name = name;
        this.type = type;
        this.otp = otp;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getOtp() {
        return otp;
    }
}
