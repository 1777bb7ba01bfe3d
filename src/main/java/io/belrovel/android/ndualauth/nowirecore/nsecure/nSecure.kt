package io.belrovel.android.ndualauth.nowirecore.nsecure

import java.security.KeyPair
import java.security.KeyPairGenerator

/**
 * Key material for the terminal registration.
 */
object nSecure {
    object RSA {
        /**
         * A new 2048-bit RSA key pair.
         */
        fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    }
}
