/*
 * Mutable data record for a cell: number, IP, domain, creation date, and a port defaulting to
 * 12010.
 */
package io.belrovel.notpnative

data class OPResponseParamGetCell(
    var no: Int = 0,
    var cellIp: String = "",
    var cellPort: Int = 12010,
    var cellDomain: String = "",
    var createdDate: String = ""
)
