/*
 * Holds version-check request parameters, defaulting both fields to fixed version strings.
 */
package io.belrovel.notpnative

internal data class OPRequestParamCheckVersion(
    var appType: String = "4.0.0",
    var appVersion: String = "1.2.0"
)
