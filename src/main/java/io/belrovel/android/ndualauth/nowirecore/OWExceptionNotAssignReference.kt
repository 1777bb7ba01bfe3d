/*
 * Thrown when no reference is assigned, with NotAssignReference's message by default.
 */
package io.belrovel.android.ndualauth.nowirecore

class OWExceptionNotAssignReference(
    err: OWError = OWError.NotAssignReference
) : OWException(message = err.message) {

}
