/*
 * Thrown when no private key exists, with NotExistPrivateKey's message by default.
 */
package io.belrovel.android.ndualauth.nowirecore

class OWExceptionNotExistPrivateKey(
    err: OWError = OWError.NotExistPrivateKey
) : OWException(message = err.message) {
}
