/*
 * Holds the add-site response's keyContainerPost string, which is empty when not set.
 */
package io.belrovel.notpnative

data class OPResponseParamAddSite (
        var keyContainerPost: String = ""
)
