/*
 * Thrown before initialization, carrying NotInitialized's message unless overridden.
 */
package io.belrovel.android.ndualauth.nowirecore

class OWExceptionNotInitialize(
    err: OWError = OWError.NotInitialized
) : OWException(message = err.message) {

}
