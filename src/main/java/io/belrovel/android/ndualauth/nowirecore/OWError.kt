/*
 * Lists the module's error cases, each pairing a code string with a message. The OWException
 * subclasses take their message from one entry, while the code itself is not passed along.
 */
package io.belrovel.android.ndualauth.nowirecore

import android.app.Activity
import io.belrovel.android.ndualauth.nowirecore.nlog.loge

enum class OWError(val code: String, val message: String) {

    NotInitialized(
        code = "C001.0", message = "Module is not initialized"
    ),
    NotAssignReference(
        code = "C002.0", message = "Not assigned reference",
    ),
    NotAssignContext(
        code = "C003.0", message = "Not assigned context"
    ),
    NotExistPrivateKey(
        code = "C004.0", message = "Not exist privateKey"
    ),
    NotExistPublicKey(
        code = "C005.0", message = "Not exist publicKey"
    );

    companion object {

        /**
         * Logs any caught value through loge with the optional Activity. Exceptions are logged as
         * simple class name plus message, and any other object by class name alone.
         */
        fun catch(e: Any, aContext: Activity? = null) {

            if (e is OWException) {

                loge("${e::class.java.simpleName} - ${e.message}", aContext)

            } else if (e is Exception) {

                loge("${e::class.java.simpleName} - ${e.message}", aContext)

            } else {

                loge("An exception [${e::class.java.simpleName}\"] was thrown", aContext)
            }
        }
    }
}
