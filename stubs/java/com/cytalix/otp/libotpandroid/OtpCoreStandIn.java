// Stand-in for the work of the native library "otpandroid" (not in the project and not to be
// had). stubs/native/otpandroid.c hands each native method of OTP to the method of the same name
// here. Key containers are the Base64 JSON that the OTP server stand-in issues; codes are
// time-based HMAC-SHA256 codes; requests go to the server as one JSON line
// {"command":..,"param":..} and come back as one line "+OK <json>" or "-ERR <code> <text>".
package com.cytalix.otp.libotpandroid;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.OtpCode;

public class OtpCoreStandIn {

    /** The error-code prefix of each request, as OTP's OTPCORE_ERRCODE_* constants give it. */
    private static final Map<String, String> PREFIX = new HashMap<>();

    static {
        PREFIX.put("addSite", "1150");
        PREFIX.put("checkVersion", "1504");
        PREFIX.put("getCell", "1505");
        PREFIX.put("getCorpList", "1152");
        PREFIX.put("getIpToken", "1315");
        PREFIX.put("getLogList", "1146");
        PREFIX.put("getPushMessage", "1275");
        PREFIX.put("getRotpInfo", "1284");
        PREFIX.put("isRegisteredSerial", "1314");
        PREFIX.put("sendUserApprovalAction", "1611");
        PREFIX.put("sendUserApprovalCancel", "1612");
        PREFIX.put("setIp", "1316");
        PREFIX.put("setPushId", "1148");
        PREFIX.put("signUp", "1144");
    }

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    public static String request(String command, String host, int port, int version, String json) throws Exception {
        String prefix = PREFIX.get(command);
        if (command.equals("setIp") && new JSONObject(json).optString("encryptedPrivateIp", "").isEmpty()) {
            throw new Exception(OTP.OTPCORE_ERRCODE_SETIP_UnableToEncryptPrivateIp + " unable to encrypt private ip");
        }
        try (Socket socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(READ_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                throw new Exception(prefix + ".1 failed to connect " + host + ":" + port + " (" + e.getMessage() + ")");
            }
            JSONObject packet = new JSONObject();
            packet.put("command", command);
            packet.put("version", version);
            packet.put("param", json);
            try {
                OutputStream out = socket.getOutputStream();
                out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                throw new Exception(prefix + ".2 failed to request (" + e.getMessage() + ")");
            }
            String line;
            try {
                line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            } catch (IOException e) {
                throw new Exception(prefix + ".3 failed to response (" + e.getMessage() + ")");
            }
            if (line == null) {
                throw new Exception(prefix + ".3 failed to response (connection closed)");
            }
            if (line.startsWith("-ERR ")) {
                throw new Exception(prefix + ".5 error from server: " + line);
            }
            if (!line.startsWith("+OK ")) {
                throw new Exception(prefix + ".4 bad response");
            }
            try {
                new JSONObject(line.substring(4));
            } catch (Exception e) {
                throw new Exception(prefix + ".4 bad response");
            }
            return line;
        }
    }

    /** Fills the parent's key fields from a key container; an expired key throws 1001.0. */
    public static void initialize(String keyContainer, OTP parent) throws Exception {
        if (keyContainer == null || keyContainer.isEmpty()) {
            throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_OtpInfoIsNull + " otp info is null");
        }
        JSONObject info;
        try {
            info = new JSONObject(new String(Base64.getDecoder().decode(keyContainer), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_UnableToDecryptOtpInfo + " unable to decrypt otp info");
        }
        if (info.optInt("ver", -1) != 1) {
            throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_InvalidFileVersionInOtpInfo + " invalid file version in otp info");
        }
        String[] required = {"serial", "phoneNum", "providerCode", "svcCode", "key", "startDate", "endDate"};
        for (String name : required) {
            if (!info.has(name)) {
                throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_OtpInfoLengthIsInvalid + " otp info length is invalid");
            }
        }
        Date start;
        Date end;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            start = format.parse(info.getString("startDate"));
            end = format.parse(info.getString("endDate"));
        } catch (ParseException e) {
            throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_InvalidKeyExpiredTimeFormat + " invalid key expired time format");
        }
        Date today = format.parse(format.format(new Date()));
        if (end.before(today) || start.after(today)) {
            throw new Exception(OTP.OTPCORE_ERRCODE_VALIDOTP_OtpKeyHasExpired + " otp key has expired");
        }
        parent.otpLength = info.optInt("otpLength", 6);
        parent.otpLifeCycle = info.optInt("otpLifeCycle", 60);
        parent.rotpLifeCycle = info.optInt("rotpLifeCycle", 60);
        parent.key = hexToBytes(info.getString("key"));
        parent.keyStartDate = info.getString("startDate");
        parent.keyEndDate = info.getString("endDate");
        parent.keyRemainingDay = Long.toString(TimeUnit.MILLISECONDS.toDays(end.getTime() - today.getTime()));
        parent.serial = info.getString("serial");
        parent.phoneNum = info.getString("phoneNum");
        parent.providerCode = info.getString("providerCode");
        parent.svcCode = info.getString("svcCode");
    }

    /** The time-based code for key, step, pin (the device IP) and session; sets parent.elapsed. */
    public static String getOtpCode(int digits, int tick, byte[] key, int now, String pin, String session, OTP parent) throws Exception {
        if (pin == null) {
            throw new Exception(OTP.OTPCORE_ERRCODE_GETOTPCODE_PushIdIsNull + " pin is null");
        }
        parent.elapsed = now % tick;
        return OtpCode.code(key, now / tick, digits, pin, session == null ? "" : session);
    }

    /** The ROTP code for the approval session, from key and the current step. */
    public static String getRotpCode(String rotpInfo, int digits, int lifecycle, byte[] key, String sessionId) throws Exception {
        if (rotpInfo == null || rotpInfo.isEmpty()) {
            throw new Exception(OTP.OTPCORE_ERRCODE_GETROTPCODE_RotpInfoIsNull + " rotp info is null");
        }
        long now = System.currentTimeMillis() / 1000;
        return OtpCode.code(key, now / lifecycle, digits, "rotp", sessionId);
    }

    /** Whether the due time (unix seconds) has not passed yet. */
    public static boolean validOtpTime(String due) {
        if (due == null) {
            return false;
        }
        try {
            return System.currentTimeMillis() / 1000 <= Long.parseLong(due.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
