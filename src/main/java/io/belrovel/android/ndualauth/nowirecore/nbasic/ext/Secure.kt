package io.belrovel.android.ndualauth.nowirecore.nbasic.ext

import java.security.Key
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * The key's encoded form (X.509 for a public key, PKCS#8 for a private key) in Base64.
 */
fun Key.keyBase64(): String = Base64.getEncoder().encodeToString(encoded)

/**
 * Reads a Base64 PKCS#8 RSA private key, as keyBase64 writes it.
 */
fun String.toPrivateKey(): PrivateKey =
    KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(this)))

/**
 * Decrypts Base64 RSA/ECB/PKCS1Padding cipher text with the private key.
 */
fun decryptRSAToByteArray(cipherText: String, privateKey: PrivateKey): ByteArray =
    Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
        init(Cipher.DECRYPT_MODE, privateKey)
        doFinal(Base64.getDecoder().decode(cipherText))
    }

/**
 * Lowercase hex, two digits a byte.
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }

/**
 * Reads hex digits two at a time into bytes; the length must be even.
 */
fun String.hexString2ByteArray(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
