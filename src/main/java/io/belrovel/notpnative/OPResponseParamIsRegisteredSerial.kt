/*
 * Holds an existence flag and a server version, defaulting to false and empty.
 */
package io.belrovel.notpnative

data class OPResponseParamIsRegisteredSerial(
    var existence: Boolean = false,
    var serverVersion: String = "",
)
