/*
 * Thrown when no context is assigned, with NotAssignContext's message by default.
 */
package io.belrovel.android.ndualauth.nowirecore

class OWExceptionNotAssignContext(
    err: OWError = OWError.NotAssignContext
) : OWException(message = err.message) {

}
