/*
 * Static helpers hex-encode bytes, get UTF-8 bytes, read a whole file into a String while dropping
 * a leading UTF-8 byte order mark, and read the device's MAC and IP addresses from its network
 * interfaces. The methods share no state. The two network lookups swallow exceptions and return an
 * empty string when nothing matches.
 */
package com.belrovel.otplibrary.LibCommon;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class LUtils {

    /**
     * Gives two uppercase hex digits per byte with no separator, so {0x0A, (byte) 0xFF} gives
     * "0AFF"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so toHexString gives "ff" rather
            // than "ffffffff".
            int b = bytes[i] & 0xff;
            // toHexString drops leading zeros, so values below 16 get a '0' pad that keeps every
            // byte two characters wide.
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * A null input throws inside the try and comes back as null rather than as an exception.
     */
    public static byte[] getUTF8Bytes(String input) { try { return input.getBytes("UTF-8"); } catch (Exception ex) { return null; } }

    /**
     * A missing file throws from the stream constructor before the try, so the caller receives the
     * IOException.
     */
    public static String loadFileAsString(String filePath) throws java.io.IOException{
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath),
                1024);

        try{
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int len;
            // line counts the bytes read so far, so it is zero only on the first chunk and the BOM
            // test runs once.
            int line = 0;
            boolean isBomUTF8 = false;

            while((len = inputStream.read(buf)) != -1){

                // skip a UTF-8 BOM at the start of the file
                if (line == 0){
                    // Only the first three bytes of the first chunk are tested; a file holding EF
                    // BB BF 41 yields "A", decoded as UTF-8.
                    if (buf[0] == (byte)0xEF && buf[1] == (byte)0xBB && buf[2] == (byte)0xBF) {
                        dataStream.write(buf, 3, len-3);
                        isBomUTF8 = true;
                    } else {
                        dataStream.write(buf, 0, len);
                    }
                }else{
                    dataStream.write(buf, 0, len);
                }
                line = line + len;

            }

            if (isBomUTF8){
                return new String(dataStream.toByteArray(), "UTF-8");
            }
            // Without a BOM, the bytes are decoded with the platform default charset.
            return new String(dataStream.toByteArray());
        }finally{
            try {
                // A failure while closing is ignored, so it cannot replace the method's result or
                // its exception.
                inputStream.close();
            } catch (Exception e) {
            }
        }

    }


    /**
     * MAC Address
     */
    public static String getMACAddress(String intf) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // A null intf takes the first interface in enumeration order. Otherwise names
                // match case-insensitively, and the first match wins.
                if (intf != null) {
                    if (!nif.getName().equalsIgnoreCase(intf)) continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // The search ends at the first chosen interface, so one without a hardware
                    // address gives "" and no other interface is tried.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // For a negative byte, %02X prints the unsigned value, so 0xFF gives "FF:".
                    // The trailing colon is removed below, which gives a result such as
                    // "02:00:00:00:00:00".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static String getIPAddress(boolean useIPv4) {
        String ipAddress;
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : networkInterfaces) {
                List<InetAddress> addrs = Collections.list(netInterface.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Loopback addresses are skipped; the first remaining address of the requested
                    // family, across all interfaces, is returned.
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing changes only IPv6 hex digits and any zone name:
                        // "fe80::1%wlan0" becomes "FE80::1%WLAN0" and is returned below as
                        // "FE80::1".
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                ipAddress = delim < 0 ? sAddr : sAddr.substring(0, delim);

                                return ipAddress;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}

        // "" means no address matched or enumeration threw.
        return "";
    }
}
