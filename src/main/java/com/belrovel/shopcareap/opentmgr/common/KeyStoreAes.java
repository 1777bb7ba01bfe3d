/*
 * Encrypts and decrypts strings with an AES-256 GCM key held in the Android Keystore under a fixed
 * alias. getInstance stores the context and creates the single shared instance. It loads the
 * keystore once, and on every call it makes sure the key exists and caches it in the static
 * aesKey. getEncrypt turns UTF-8 text into a random 12-byte IV plus ciphertext and joins their
 * Base64 forms with "]"; getDecrypt splits that string and reverses the steps. Failures in either
 * direction are printed and come back as null.
 */
package com.belrovel.shopcareap.opentmgr.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreAes {

    // ===========================================================
    // Constants / Context / Instance
    // ===========================================================
    private final int RSA_BIT_LENGTH = 2048;
    private final int MAC_BIT_LENGTH = 256;
    /**
     * Tag length in bits: doFinal appends a 16-byte tag, so the ciphertext is the plaintext length
     * plus 16.
     */
    private final int GCM_TAG_LENGTH = 128;
    private static final int AES_BIT_LENGTH = 256;

    private final String SSL_PROVIDER = "AndroidOpenSSL";
    private final String BOUNCY_CASTLE_PROVIDER = "BC";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";

    private final String RSA_KEY_ALIAS = "belrovel_rsa_key";
    private static final String AES_KEY_ALIAS = "belrovel_aes_key";
    private final String MAC_KEY_ALIAS = "belrovel_mac_key";

    /**
     * This character never appears in Base64 output (letters, digits, +, / and =), so splitting on
     * it cannot cut an encoded field apart.
     */
    private final String DELIMITER = "]";

    // encryption algorithms
    private final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    private final String AES_CIPHER = "AES/GCM/NoPadding";
    private final String AES_CIPHER_COMPAT = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private final String MAC_CIPHER = "HmacSHA" + MAC_BIT_LENGTH;

    private final String IS_COMPAT_MODE_KEY_ALIAS = "sps_data_in_compat";


    // ===========================================================
    // Variables
    // ===========================================================
    private static KeyStore mKeyStore = null;
    private static Context mContext = null;
    /**
     * Static and filled by loadKey, so every instance uses the same key once it has been loaded.
     */
    private static SecretKey aesKey = null;
    private SecretKey macKey = null;
    private RSAPublicKey publicKey = null;
    private RSAPrivateKey privateKey = null;

    private static KeyStoreAes mInstance = null;

    public KeyStoreAes() {
    }

    // ===========================================================
    // Other Methods
    // ===========================================================

    /**********
     * Function
     **********/
    public static KeyStoreAes getInstance(Context context) {
        // Overwritten on every call, so it holds whichever context was passed last.
        mContext = context;

        if (mInstance == null) {
            mInstance = new KeyStoreAes();
        }

        if (mKeyStore == null) {
            // If loading fails, the exception is only printed and mKeyStore stays null, so the
            // next getInstance call tries again.
            loadKeyStore();
        }

        // Runs on every call: generateAESKey creates nothing when the alias exists, and loadKey
        // short-circuits once aesKey is set, so a repeat call costs one alias lookup.
        setup();

        return mInstance;
    }

    /**
     * Function : Key Store 판독 및 불러오기
     */
    private static void loadKeyStore() {
        try {
            mKeyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // load(null) opens the Android Keystore, which uses no file or password.
            mKeyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function : setup
     */
    private static void setup() {
        generateAESKey();
        loadKey();
    }

    /**
     * Function : AES 키값 생성
     * @return 키가 있거나 생성되면 true
     */
    private static boolean generateAESKey()  {
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The key is valid from now until 25 years later, and the Keystore rejects its use
            // outside that window.
            end.add(Calendar.YEAR, 25);

            // A key is generated only when the alias is absent, so an existing key and all data
            // encrypted with it are kept; true is returned either way.
            if (!mKeyStore.containsAlias(AES_KEY_ALIAS)) {
                // Generate the AES key
                KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER);
                // GCM with no padding matches AES_CIPHER. Turning off required randomized
                // encryption lets encryptAES pass its own IV to Cipher.init, which the Keystore
                // otherwise rejects for encryption.
                keyGen.init(new KeyGenParameterSpec.Builder(
                        AES_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(new X500Principal("CN = Secured Preference Store, O = Devliving Online"))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setKeySize(AES_BIT_LENGTH)
                        .setKeyValidityEnd(end.getTime())
                        .setKeyValidityStart(start.getTime())
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
                keyGen.generateKey();
                return true;
            }

            return true;
        }
        catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Reached only after an exception; setup ignores this result.
        return false;
    }

    private static void loadKey()  {
        try {
            // The entry-type check keeps the cast below from failing when the alias holds a
            // different kind of entry.
            if (aesKey == null && mKeyStore.containsAlias(AES_KEY_ALIAS) && mKeyStore.entryInstanceOf(AES_KEY_ALIAS, KeyStore.SecretKeyEntry.class)) {
                // Get the AES key
                KeyStore.SecretKeyEntry secret = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(AES_KEY_ALIAS, null);
                aesKey = secret.getSecretKey();
            }
        }
        catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    // AES KeyStore 암호화
    public String getEncrypt(String rawText) {
        try {
            EncryptedData encryptedData;

            // Null or empty input returns null rather than an encryption of nothing.
            if (rawText != null && rawText.length() > 0) {
                encryptedData = encrypt(rawText.getBytes("UTF-8"));

                if (encryptedData == null) {
                    return null;
                }

                // Example: "abc" is 3 bytes and the GCM output is 19 bytes. That gives 16 Base64
                // characters of IV, then "]", then 28 characters of ciphertext, 45 characters in
                // all.
                return encodeEncryptedData(encryptedData);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private EncryptedData encrypt(byte[] plainText) {
        byte[] IV;

        if (plainText != null && plainText.length > 0) {
            // Each call gets a fresh IV: GCM must not reuse an IV with the same key, and a fresh
            // IV also makes two encryptions of the same text differ.
            IV = getIV();
            return encryptAES(plainText, IV);
        }

        return null;
    }

    private byte[] getIV() {
        // 12 bytes is the standard GCM nonce size.
        final byte[] IV = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(IV);
        return IV;
    }

    @SuppressLint("NewApi")
    private EncryptedData encryptAES(byte[] plainText, byte[] IV) {
        EncryptedData encryptedData = new EncryptedData();
        byte[] cipherText;

        try {
            Cipher c = Cipher.getInstance(AES_CIPHER);
            c.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(GCM_TAG_LENGTH, IV));

            // Stores the IV the cipher reports, which is the one passed in, so decryption can
            // rebuild the same GCMParameterSpec.
            encryptedData.setIV(c.getIV());

            cipherText = c.doFinal(plainText);
            encryptedData.setEncryptedData(cipherText);

            return encryptedData;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String encodeEncryptedData(EncryptedData encryptedData) {
        // The encrypt path here leaves mac null, so getEncrypt output has two fields;
        // decodeEncryptedText also accepts a third.
        if (encryptedData.mac != null) {
            return base64Encode(encryptedData.IV) + DELIMITER + base64Encode(encryptedData.encryptedData) + DELIMITER + base64Encode(encryptedData.mac);
        }
        else {
            return base64Encode(encryptedData.IV) + DELIMITER + base64Encode(encryptedData.encryptedData);
        }
    }

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps each field on one line; otherwise newline characters would end up inside
        // the joined string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String txt) {
        return Base64.decode(txt, Base64.NO_WRAP);
    }

    // AES KeyStore 복호화
    public String getDecrypt(String encryptedText) {
        try {
            EncryptedData encryptedData;
            byte[] decrypted;
            String decryptedText;

            // Null or empty input returns null without touching the key.
            if (encryptedText != null && encryptedText.length() > 0) {
                encryptedData = decodeEncryptedText(encryptedText);
                decrypted = decrypt(encryptedData);
                if (decrypted == null) {
                    return null;
                }
                // Decoded as UTF-8 to match the getBytes("UTF-8") in getEncrypt.
                decryptedText = new String(decrypted, 0, decrypted.length, "UTF-8");
                return decryptedText;
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private EncryptedData decodeEncryptedText(String encryptedText) {
        EncryptedData encryptedData = new EncryptedData();
        // Field 0 is the IV, field 1 the ciphertext, and an optional field 2 the MAC. Input
        // without "]" leaves one field, and reading dataArray[1] then throws
        // ArrayIndexOutOfBoundsException, which getDecrypt does not catch.
        String[] dataArray = encryptedText.split(DELIMITER);

        encryptedData.IV = base64Decode(dataArray[0]);
        encryptedData.encryptedData = base64Decode(dataArray[1]);

        if (dataArray.length > 2) {
            encryptedData.mac = base64Decode(dataArray[2]);
        }

        return encryptedData;
    }

    private byte[] decrypt(EncryptedData encryptedData) {
        byte[] decrypted = null;
        if (encryptedData != null && encryptedData.encryptedData != null) {
            decrypted = decryptAES(encryptedData);
        }

        return decrypted;
    }

    @SuppressLint("NewApi")
    byte[] decryptAES(EncryptedData encryptedData) {
        byte[] decrypted;

        try {
            Cipher c = Cipher.getInstance(AES_CIPHER);
            // GCM checks the 16-byte tag in doFinal: a wrong key, altered IV or altered ciphertext
            // fails with AEADBadTagException, a BadPaddingException, so the method returns null
            // instead of garbled text.
            c.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(GCM_TAG_LENGTH, encryptedData.IV));

            decrypted = c.doFinal(encryptedData.encryptedData);
            return decrypted;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return null;
    }

    // AES KeyStore 데이터 구성
    public static class EncryptedData {
        byte[] IV = null;
        byte[] encryptedData = null;
        byte[] mac = null;

        public EncryptedData() {

        }

        public EncryptedData(byte[] IV, byte[] encryptedData, byte[] mac) {
            this.IV = IV;
            this.encryptedData = encryptedData;
            this.mac = mac;
        }

        public byte[] getIV() {
            return IV;
        }

        public void setIV(byte[] IV) {
            this.IV = IV;
        }

        public byte[] getEncryptedData() {
            return encryptedData;
        }

        public void setEncryptedData(byte[] encryptedData) {
            this.encryptedData = encryptedData;
        }

        public byte[] getMac() {
            return mac;
        }

        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        /**
         * Builds one array of the IV followed by the ciphertext, for example 12 + 19 = 31 bytes
         * for a three-byte input; both fields must be non-null.
         */
        byte[] getDataForMacComputation() {
            byte[] data = new byte[this.IV.length + this.encryptedData.length];
            System.arraycopy(this.IV, 0, data, 0, this.IV.length);
            System.arraycopy(this.encryptedData, 0, data, this.IV.length, this.encryptedData.length);

            return data;
        }
    }

}
