/*
 * Numbers four log authentication types from 0 to 3.
 */
package io.belrovel.notpnative

enum class OPLogAuthType(val type: Int) {
    AutoLogin(0x00),
    PasswordBackup(0x01),
    PasswordSMS(0x02),
    PasswordSingle(0x03)
}
