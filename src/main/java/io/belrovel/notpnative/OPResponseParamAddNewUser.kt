/*
 * Holds the add-new-user response's keyContainerPost string, which is empty when not set.
 */
package io.belrovel.notpnative

data class OPResponseParamAddNewUser(
        var keyContainerPost: String = ""
)
