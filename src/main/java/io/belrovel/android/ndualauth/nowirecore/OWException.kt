/*
 * Base exception whose subclasses each take their text from one OWError entry.
 */
package io.belrovel.android.ndualauth.nowirecore

open class OWException(message: String) : Exception(message) {

}
