// Part of the OTP stand-ins (native library and server): the code both sides compute.
package stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpCode {

    /** HMAC-SHA256 of the step and the parts, truncated as RFC 4226 does, to digits digits. */
    public static String code(byte[] key, long step, int digits, String... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(ByteBuffer.allocate(8).putLong(step).array());
        for (String part : parts) {
            mac.update(part.getBytes(StandardCharsets.UTF_8));
        }
        byte[] hash = mac.doFinal();
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        String number = Long.toString(binary % (long) Math.pow(10, digits));
        StringBuilder padded = new StringBuilder();
        for (int i = number.length(); i < digits; i++) {
            padded.append('0');
        }
        return padded.append(number).toString();
    }
}
