package store.dpos.com.v2.util

import java.net.Inet4Address
import java.net.NetworkInterface

object IPUtil {

    /** The first non-loopback address of this device (IPv4 or IPv6 as asked), or "" when there is none. */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()) {
                for (address in networkInterface.inetAddresses.toList()) {
                    if (address.isLoopbackAddress) continue
                    val isIPv4 = address is Inet4Address
                    val host = address.hostAddress ?: continue
                    if (useIPv4 && isIPv4) return host
                    // IPv6: drop the zone suffix ("%wlan0")
                    if (!useIPv4 && !isIPv4) return host.substringBefore('%').uppercase()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
