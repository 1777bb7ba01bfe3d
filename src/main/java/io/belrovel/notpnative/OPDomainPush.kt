/*
 * Lists push payload key strings, each held in doamin.
 */
package io.belrovel.notpnative

enum class OPDomainPush(val doamin: String) {
    aps("aps"),
    category("category"),
    /**
     * contentAvailable maps to the hyphenated key content-available.
     */
    contentAvailable("content-available"),
    sound("sound"),
    alert("alert"),
    domain("domain"),
    corp_user_id("corp_user_id"),
    msg("msg"),
    cnt("cnt"),
    cell_domain("cell_domain"),
    server_name("server_name"),
    login("login")
}
