/*
 * Pairs a Letter with a remote IP and port, and converts both ways between that pair and a UDP
 * datagram whose payload is the Letter encoded as text by FORMAT.
 */
package network

import java.net.DatagramPacket
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.FORMAT

class Envelope(val letter: Letter, val address: FullAddress) {
    /**
     * Only the first packet.length bytes are decoded, because the packet's buffer may be larger
     * than the datagram that arrived.
     */
    constructor(packet: DatagramPacket): this(
        FORMAT.decodeFromString(packet.data.decodeToString(0, packet.length)),            // Letter
        FullAddress(packet.address, packet.port))                // FullAddress
    fun toPacket() = FORMAT.encodeToString(letter).let {
        DatagramPacket(it.toByteArray(), it.toByteArray().size, address.ip, address.port)
    }
    override fun toString() = "Envelope (${letter.content})"
}
