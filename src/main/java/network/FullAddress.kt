package network

import java.net.InetAddress

/**
 * Where a letter came from or goes to: the IP address and UDP port of a socket.
 */
data class FullAddress(val ip: InetAddress, val port: Int)
