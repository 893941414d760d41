/*
 * Moves Envelopes over one DatagramSocket using two background threads started by start(). One
 * thread decodes incoming datagrams into a bounded queue that callers drain with poll or
 * pollAllEnvelopes. The other sends whatever send() queued. Both queues drop their oldest entry
 * when full. end() stops both loops, and the sending thread closes the socket once it finishes.
 */
package network

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock

class EnvelopeSocket(
    private val socket: DatagramSocket,
    private val maxIncomingMessages: Int = 1000,
    private val maxOutgoingMessages: Int = 1000) {

    /**
     * This is a var so that pollAllEnvelopes can swap in an empty queue instead of draining the
     * old one item by item.
     */
    private var incomingEnvelopes: Queue<Envelope> = ConcurrentLinkedQueue()
    private val outgoingEnvelopes: Queue<Envelope> = ConcurrentLinkedQueue()

    /**
     * The receive thread reuses this buffer for every packet; per DatagramPacket rules, bytes of a
     * datagram beyond 100000 are discarded.
     */
    private val buf = ByteArray(100_000)
    private var running = false

    private var exitLock: Lock = ReentrantLock()
    private var doneSending = false
    private var doneReceiving = false

    fun start() {
        running = true
        thread { loopReceive() }
        thread { loopSend() }
    }

    fun end() { running = false }

    /**
     * Returns a snapshot of the old queue after replacing it, so envelopes received later land in
     * the new queue.
     */
    fun pollAllEnvelopes(): List<Envelope> {
        val incomingMessagesTmp = incomingEnvelopes
        incomingEnvelopes = ConcurrentLinkedQueue()
        return incomingMessagesTmp.toList()
    }

    fun poll(): Envelope? {
        return incomingEnvelopes.poll()
    }

    /**
     * When the queue is at the limit, the oldest envelope is discarded first. For example, with
     * 1000 queued and a limit of 1000, one is dropped and the size stays 1000.
     */
    fun send(envelope: Envelope) {
        if (outgoingEnvelopes.size >= maxOutgoingMessages)
            outgoingEnvelopes.poll()
        outgoingEnvelopes.offer(envelope)
    }

    private fun pollOnePacketFromSocket() : Envelope {
        val packet = DatagramPacket(buf, buf.size)
        socket.receive(packet)
        return Envelope(packet)
    }

    /**
     * A SocketException or IllegalArgumentException, which covers decoding errors and Letter's
     * size check, skips that datagram and rechecks running.
     */
    private fun loopReceive() {
        while(running) {
            val received = try {
                pollOnePacketFromSocket()
            } catch(ignored: SocketException) { continue }
            catch(ignored: IllegalArgumentException) { continue }

            if (incomingEnvelopes.size >= maxIncomingMessages)
                incomingEnvelopes.poll()

            incomingEnvelopes.add(received)
        }
        // The receiver closes the socket only if the sender has already finished; otherwise the
        // sender closes it.
        exitLock.withLock {
            doneReceiving = true
            if(doneSending)
                socket.close()
        }
    }

    /**
     * A SocketException from sending is rethrown, which ends this thread without setting
     * doneSending.
     */
    private fun loopSend() {
        while(running) {
            while(outgoingEnvelopes.isNotEmpty()){
                val nextEnvelope = outgoingEnvelopes.poll()
                try {
                    socket.send(nextEnvelope.toPacket())
                } catch (e: SocketException) {
                    System.err.println("Letter was too long. Was: ${nextEnvelope.letter.content.length}")
                    throw e
                }
            }

            // Sleeps for one millisecond so that an empty queue does not make the thread spin.
            Thread.sleep(1)
        }

        // flush whatever is still queued before closing
        for(t in 0 until outgoingEnvelopes.size)
            // The count is fixed when the loop starts, so envelopes queued during the flush are
            // not sent.
            socket.send(outgoingEnvelopes.poll().toPacket())

        // Closing the socket makes a receive() that is blocked on it throw a SocketException, so
        // the receive loop can see running is false.
        exitLock.withLock {
            doneSending = true
            socket.close()
        }
    }
}
