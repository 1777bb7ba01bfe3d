/*
 * Holds a single mutable mSerial string as a request parameter, defaulting to empty so a
 * no-argument constructor exists.
 */
package io.belrovel.notpnative

data class OPRequestParamIsRegisteredSerial(
    var mSerial: String = ""
)
