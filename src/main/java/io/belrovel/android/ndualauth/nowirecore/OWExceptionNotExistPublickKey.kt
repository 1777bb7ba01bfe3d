/*
 * Thrown when no public key exists, with NotExistPublicKey's message by default.
 */
package io.belrovel.android.ndualauth.nowirecore

class OWExceptionNotExistPublickKey(
    err: OWError = OWError.NotExistPublicKey
) : OWException(message = err.message) {
}
