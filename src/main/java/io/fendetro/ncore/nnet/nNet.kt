/*
 * Finds the device's first non-loopback IPv4 address by walking every network interface, and each
 * address on it, in enumeration order. Each address is logged along the way.
 */
package io.fendetro.ncore.nnet

import io.fendetro.ncore.nlog.log

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

object nNet {
    @Throws(SocketException::class)
    fun getIpAddr(): String {
        val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            val enumIpAddr: Enumeration<InetAddress> = networkInterface.inetAddresses
            while (enumIpAddr.hasMoreElements()) {
                val inetAddress = enumIpAddr.nextElement()

                // Logs every address inspected, tagging loopback ones, before deciding whether to
                // return it.
                if (inetAddress.isLoopbackAddress) {
                    log("${networkInterface.displayName}(loopback) | " + inetAddress.hostAddress)
                }
                else {
                    log("${networkInterface.displayName} | " + inetAddress.hostAddress)
                }

                // first non-loopback IPv4 address wins
                if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                    val ipAddress: String = inetAddress.hostAddress.toString()
                    return ipAddress
                }
            }
        }
        return ""
    }
}
