/*
 * Keeps one RSA key pair in the Android key store under a fixed alias and uses it to encrypt with
 * the private key, to sign and to export the public key, while static helpers decrypt and verify
 * with a public key passed in as Base64. The key store and both keys sit in static fields shared
 * by every method. For that reason loadKeyStore must run first, then createKeyForRSA if the alias
 * is absent, then loadRSAKeys before any private-key or getPublicKey call. Each method catches its
 * own exceptions, logs them and reports failure as false or null.
 */
package com.belrovel.otplibrary.LibCommon;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.belrovel.otplibrary.utils.L;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class LKeyStoreRsa {

	/**
	 * "AndroidKeyStore" names the provider for both KeyStore.getInstance and the KeyPairGenerator,
	 * so the generated pair lands where loadRSAKeys looks for it.
	 */
	private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
	/**
	 * The single alias under which the pair is created, looked up and listed; every key operation
	 * here works on the entry with this name.
	 */
	private static final String KEY_STORE_RSA_ALIAS = "rsa_alias";
	/**
	 * PKCS#1 v1.5 padding takes 11 bytes, so with the 2048-bit key one block carries at most 256 -
	 * 11 = 245 bytes of plaintext. Longer input makes doFinal throw, and the encrypt method
	 * returns null.
	 */
	private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_MODE = "SHA256withRSA";
	
	private static final String CHARSET_UTF8 	= "UTF-8";

	/**
	 * These stay null until loadRSAKeys finds a private key entry, and every later encrypt, sign
	 * and export call shares them.
	 */
	private static PrivateKey mPrivateKey = null;
	private static PublicKey mPublicKey = null;
	/**
	 * Set by loadKeyStore and replaced by getAllAliasesInTheKeystore; it is null before either
	 * runs.
	 */
	private static KeyStore mKeyStore;
	
	/** 안드로이드 키 저장소를 로드 */
	public static boolean loadKeyStore() {
		try {
			// android 키 저장소 로드
			mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
			// Loading with a null parameter opens the Android key store; until a load succeeds,
			// calls such as containsAlias and aliases throw.
			mKeyStore.load(null);

		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			// On false, mKeyStore may hold an instance that was never loaded.
			return false;
		}
		return true;
	}

	/** RSA 개인키와 공개키를 로드 */
	public static boolean loadRSAKeys() {
		
		try {
			// The method also returns true when the alias is missing or is not a private key
			// entry, and the key fields then keep their previous values, so true only means
			// nothing threw. If loadKeyStore has not run, mKeyStore is null, the call throws into
			// the catch, and the result is false.
			if (mKeyStore.containsAlias(KEY_STORE_RSA_ALIAS)) {
				if (mKeyStore.entryInstanceOf(KEY_STORE_RSA_ALIAS, KeyStore.PrivateKeyEntry.class)) {
					KeyStore.PrivateKeyEntry rsaPrivateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(KEY_STORE_RSA_ALIAS, null);

					// RSA 공개키 로드
					mPublicKey = rsaPrivateKeyEntry.getCertificate().getPublicKey();
					// RSA 개인키 로드
					mPrivateKey = rsaPrivateKeyEntry.getPrivateKey();
				}
			}
		}
		catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/** RSA 키쌍 생성 */
	public static boolean createKeyForRSA(Context context) {
		
		try {
			// An existing pair is kept as it is, so a second call neither replaces the key nor
			// fails. It does not fill mPrivateKey or mPublicKey either, so loadRSAKeys must
			// follow.
			if (!mKeyStore.containsAlias(KEY_STORE_RSA_ALIAS)) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The certificate is valid from now until 40 years from now.
				end.add(Calendar.YEAR, 40);

				KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

				// The certificate subject is "CN=" plus the alias and its serial number is 1; the
				// key is 2048-bit RSA.
				keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(context)
						.setAlias(KEY_STORE_RSA_ALIAS).setKeySize(2048)
						.setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
						.setEndDate(end.getTime()).setStartDate(start.getTime())
						.setSerialNumber(BigInteger.ONE)
						.setSubject(new X500Principal("CN=" + KEY_STORE_RSA_ALIAS))
						.build());

				// The returned pair is not kept here, because the generator already stored it in
				// the key store under the alias.
				keyPairGenerator.generateKeyPair();
			}

		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/** RSA 데이터 개인키로 암호화 */
	public static String encryptRSAForPrivateKey(String data) {

		Cipher inputCipher = null;
		byte[] encryptedBytes = null;
		try {
			inputCipher = Cipher.getInstance(RSA_MODE);
			inputCipher.init(Cipher.ENCRYPT_MODE, mPrivateKey);
			// data.getBytes() uses the platform default charset, unlike getSignature, which uses
			// UTF-8. A null mPrivateKey makes init throw, and the method returns null.
			encryptedBytes = inputCipher.doFinal(data.getBytes());
		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			return null;
		}

		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline;
		// decryptRSAForPublicKey decodes the data with the same flag.
		return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
	}

	/** RSA 데이터 공개키로 복호화 */
	public static String decryptRSAForPublicKey(String publicKey, String encryptedData) {
		KeyFactory keyFactory;
		PublicKey decryptPublicKey;
		Cipher outputCipher;
		byte[] decryptedBytes = null;

		try {
			// publicKey is expected as the Base64 of an X.509 SubjectPublicKeyInfo, which is the
			// form getPublicKey returns.
			byte[] publicKeyByteArray = Base64.decode(publicKey, Base64.NO_WRAP);
			keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
			decryptPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyByteArray));
			outputCipher = Cipher.getInstance(RSA_MODE);
			outputCipher.init(Cipher.DECRYPT_MODE, decryptPublicKey);
			// Opens a block made by encryptRSAForPrivateKey using the matching public key; a wrong
			// key or altered data makes doFinal throw and the method return null.
			decryptedBytes = outputCipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			return null;
		}
		
		// Decoded with the platform default charset, matching how encryptRSAForPrivateKey encoded
		// it.
		return new String(decryptedBytes);
	}

	/** 공개키 */
	public static String getPublicKey() {
		KeyFactory keyFactory;
		PublicKey publicKey;
		
		try {
			// Rebuilds the key through KeyFactory from its X.509 encoding. A null mPublicKey,
			// meaning loadRSAKeys has not yet found the entry, throws here and yields null.
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(mPublicKey.getEncoded());
			keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
			publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
			return null;
		}
		
		// This Base64 string is what decryptRSAForPublicKey and verifySignature accept as their
		// publicKey argument.
		return Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
	}

	/** RSA 데이터 개인키로 서명 */
	public static String getSignature(String message) {
		byte[] signatureBytes = null;

		// The message is signed as its UTF-8 bytes with SHA256withRSA. Exceptions are logged, not
		// thrown, and a failed signing returns null.
		try {
			Signature s = Signature.getInstance(SIGNATURE_MODE);
			s.initSign(mPrivateKey);
			s.update(message.getBytes(CHARSET_UTF8));
			signatureBytes = s.sign();

		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
		}

		// The Base64.DEFAULT result is what verifySignature expects as afterSignData.
		return signatureBytes == null ? null : Base64.encodeToString(signatureBytes, Base64.DEFAULT);
	}

	/** RSA 데이터 공개키로 서명 검증 */
	public static boolean verifySignature(String publicKey, String beforeSignData, String afterSignData) {
		// Any exception, whether from a malformed key, bad Base64 or a null argument, leaves this
		// false, so false does not tell a bad signature apart from bad input.
		boolean result = false;

		try {
			byte[] publicKeyByteArray = Base64.decode(publicKey, Base64.NO_WRAP);
			KeyFactory keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
			PublicKey rsaPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyByteArray));
			Signature s = Signature.getInstance(SIGNATURE_MODE);
			s.initVerify(rsaPublicKey);
			// Must hash the same UTF-8 bytes with SHA256withRSA as getSignature, or valid
			// signatures fail to verify.
			s.update(beforeSignData.getBytes(CHARSET_UTF8));
			result = s.verify(Base64.decode(afterSignData, Base64.DEFAULT));

		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 키스토어에 키값이 존재하는지 확인
	 */
	public static boolean existRSAKeyFromKeyStore() {
		boolean isExist = false;
		
		try {
			// A null mKeyStore throws here, and the method returns false. Each alias is compared
			// with a case-sensitive equals.
			ArrayList<String> aliasList = Collections.list(mKeyStore.aliases());
			
			for (int i=0; i<aliasList.size(); i++) {
				if (aliasList.get(i).equals(KEY_STORE_RSA_ALIAS)) {
					isExist = true;
					L.d("Find KeyStore Alias : "+KEY_STORE_RSA_ALIAS);
					
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("existKeyFromKeyStore() Exception : " + e.getMessage());
		}
		
		return isExist;
	}

	/**
	 * 키스토어를 다시 로드하고 존재하는 alias 목록을 반환
	 */
	public static ArrayList<String> getAllAliasesInTheKeystore() {
		L.i("========== [ getAllAliasesInTheKeystore() ]");

		try {
			// Replaces the shared mKeyStore, so later calls in this class use this freshly loaded
			// instance.
			mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
			mKeyStore.load(null);

			ArrayList<String> aliasList = Collections.list(mKeyStore.aliases());
			L.d("aliasList.size() : " + aliasList.size());
			
			for (int i=0; i<aliasList.size(); i++)
				L.w(i + " >>> alias : " + aliasList.get(i));
			
			// An empty store gives an empty list; null comes back only when loading or listing
			// throws.
			return aliasList;
		} catch (Exception e) {
			e.printStackTrace();
			L.e("getAllAliasesInTheKeystore() Exception : " + e.getMessage());
			
			return null;
		}
	}

}
