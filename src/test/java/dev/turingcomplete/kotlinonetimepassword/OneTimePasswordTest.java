/*
 * Checks the one-time password generators against the published HOTP and TOTP reference values,
 * and checks the two hjOtp wrappers against the same values. The secrets are ASCII digit strings
 * of 20, 32 and 64 bytes, matching the SHA-1, SHA-256 and SHA-512 output sizes.
 */
package dev.turingcomplete.kotlinonetimepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OneTimePasswordTest {

    private static final byte[] SHA1_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SHA256_SECRET = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SHA512_SECRET =
            "1234567890123456789012345678901234567890123456789012345678901234".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void hotpGivesTheRfc4226Values() {
        String[] expected = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        HmacOneTimePasswordGenerator hotp = new HmacOneTimePasswordGenerator(SHA1_SECRET,
                new HmacOneTimePasswordConfig(6, HmacAlgorithm.SHA1));
        for (int counter = 0; counter < expected.length; counter++) {
            assertEquals(expected[counter], hotp.generate(counter));
        }
        // isValid compares against the code for exactly the given counter, so 969429 passes at
        // counter 3 and fails at counter 4.
        assertTrue(hotp.isValid("969429", 3));
        assertFalse(hotp.isValid("969429", 4));
    }

    @Test
    public void totpGivesTheRfc6238ValuesForEachAlgorithm() {
        // Times are in seconds and are multiplied by 1000 for Date; with a 30-second step, 59 s
        // falls in step 1 and 1111111109 s in step 37037036.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[][] expected = {
                {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"},
                {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"},
                {"90693936", "25091201", "99943326", "93441116", "38618901", "47863826"},
        };
        HmacAlgorithm[] algorithms = {HmacAlgorithm.SHA1, HmacAlgorithm.SHA256, HmacAlgorithm.SHA512};
        byte[][] secrets = {SHA1_SECRET, SHA256_SECRET, SHA512_SECRET};
        for (int a = 0; a < algorithms.length; a++) {
            TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator(secrets[a],
                    new TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, 8, algorithms[a]));
            for (int t = 0; t < times.length; t++) {
                // The assertion message names the algorithm and time, so a failure shows which
                // vector broke.
                assertEquals(algorithms[a] + " at " + times[t], expected[a][t], totp.generate(new Date(times[t] * 1000)));
            }
        }
    }

    @Test
    public void randomSecretsHaveTheHashLength() {
        RandomSecretGenerator generator = new RandomSecretGenerator();
        // A random secret takes the hash output length when given an algorithm, and an explicit
        // length of 0 gives an empty array.
        assertEquals(20, generator.createRandomSecret(HmacAlgorithm.SHA1).length);
        assertEquals(32, generator.createRandomSecret(HmacAlgorithm.SHA256).length);
        assertEquals(64, generator.createRandomSecret(HmacAlgorithm.SHA512).length);
        assertEquals(0, generator.createRandomSecret(0).length);
    }

    @Test
    public void bothHjOtpWrappersMakeAndCheckTheSameCodes() {
        // 1234567890 seconds is one of the reference times, so both wrappers must give the 8-digit
        // SHA-1 value 89005924.
        Date at = new Date(1234567890000L);
        io.fendetro.ncore.notp.hjOtp core = new io.fendetro.ncore.notp.hjOtp(SHA1_SECRET, 8, HmacAlgorithm.SHA1, 30, TimeUnit.SECONDS);
        io.belrovel.android.ndualauth.nowirecore.notp.hjOtp wire =
                new io.belrovel.android.ndualauth.nowirecore.notp.hjOtp(SHA1_SECRET, 8, HmacAlgorithm.SHA1, 30, TimeUnit.SECONDS);
        assertEquals("89005924", core.generate(at));
        assertEquals("89005924", wire.generate(at));
        assertTrue(core.valid("89005924", at));
        // 30000 ms later is the next 30-second step, and valid does not accept the previous step's
        // code there.
        assertFalse(wire.valid("89005924", new Date(at.getTime() + 30000)));
        // generateKey takes either an algorithm, giving that hash's length, or an explicit byte
        // count.
        assertEquals(32, io.fendetro.ncore.notp.hjOtp.Companion.generateKey(HmacAlgorithm.SHA256).length);
        assertEquals(16, io.belrovel.android.ndualauth.nowirecore.notp.hjOtp.Companion.generateKey(16).length);
    }
}
