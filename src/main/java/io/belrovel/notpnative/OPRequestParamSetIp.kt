/*
 * Pairs mSerial with encryptedPrivateIp as mutable request fields, both empty by default, so an
 * instance can be built without arguments.
 */
package io.belrovel.notpnative

data class OPRequestParamSetIp(
    var mSerial:String = "",
    var encryptedPrivateIp:String = ""
)
