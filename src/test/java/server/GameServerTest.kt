/*
 * Runs a GameServer on a loopback port with a plain EnvelopeSocket acting as client "ann".
 * stepUntil steps the server, merges every DELTA_STATE letter into received and counts them. The
 * test follows a whole session: join, move, leave, save, restart from the same save file and join
 * again. It checks what the client sees and what the server holds at each stage.
 */
package server

import actions.GameAction
import actions.MoveAction
import kotlinx.serialization.encodeToString
import model.DeltaState
import model.GameState
import network.Envelope
import network.EnvelopeSocket
import network.FullAddress
import network.Letter
import network.LetterType
import org.junit.jupiter.api.io.TempDir
import saving.SaveStateToFile
import unnamed.FORMAT
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail

/** The server on a loopback port, with a test-side EnvelopeSocket as the client. */
class GameServerTest {
    @TempDir
    lateinit var dir: Path

    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * Started as the test object is built, and ended after each test.
     */
    private val client = EnvelopeSocket(DatagramSocket(0, loopback)).apply { start() }
    private val received = GameState()
    private var lettersReceived = 0

    @AfterTest
    fun closeClient() = client.end()

    private fun startServer(): Pair<GameServer, FullAddress> {
        val socket = DatagramSocket(0, loopback)
        // Every server in a test shares one save path, so a restart loads what the previous server
        // saved.
        val server = GameServer(socket, SaveStateToFile("$dir/world.json"))
        server.start()
        return server to FullAddress(loopback, socket.localPort)
    }

    private fun send(to: FullAddress, type: LetterType, content: String = "") =
        client.send(Envelope(Letter(type, "ann", content), to))

    private fun stepUntil(server: GameServer, condition: () -> Boolean) {
        repeat(500) {
            server.step(STEP)
            Thread.sleep(5)
            client.pollAllEnvelopes().forEach {
                // Anything but DELTA_STATE from the server fails the test.
                assertEquals(LetterType.DELTA_STATE, it.letter.type)
                received.merge(DeltaState.deserializeFromString(it.letter.content))
                lettersReceived++
            }
            if (condition()) return
        }
        fail("condition not met")
    }

    @Test
    fun `a client joins, moves and leaves, and the save keeps its player for the next start`() {
        val (server, address) = startServer()
        send(address, LetterType.HANDSHAKE)
        stepUntil(server) { received.activePlayers.any { it.name == "ann" } }
        // A new player is created at x 100.
        assertEquals(100.0, received.lookupPlayer("ann")!!.pos.x)

        send(address, LetterType.ACTION, FORMAT.encodeToString<GameAction>(MoveAction(1.0, 0.0)))
        stepUntil(server) { received.lookupPlayer("ann")!!.pos.x > 150.0 }

        send(address, LetterType.DISCONNECT)
        stepUntil(server) { server.model.activePlayers.isEmpty() }
        // 30 rounds let letters already in flight arrive. One more round must then bring none,
        // since the server dropped ann's address on DISCONNECT.
        repeat(30) { stepUntil(server) { true } }
        val lettersAfterLeaving = lettersReceived
        stepUntil(server) { true }
        assertEquals(lettersAfterLeaving, lettersReceived)

        // One step of SAVE_INTERVAL pushes sinceSave to at least 5.0, so this step always saves.
        server.step(SAVE_INTERVAL)
        server.stop()
        val movedTo = server.model.lookupPlayer("ann")!!.pos

        val (restarted, newAddress) = startServer()
        // The restart loads ann at the saved position, but logged out.
        assertEquals(movedTo, restarted.model.lookupPlayer("ann")!!.pos)
        assertTrue(restarted.model.activePlayers.isEmpty())

        send(newAddress, LetterType.HANDSHAKE)
        stepUntil(restarted) { restarted.model.activePlayers.isNotEmpty() }
        assertTrue(restarted.model.lookupPlayer("ann")!!.pos.x >= movedTo.x)
        // The HANDSHAKE reuses the saved player, since createPlayer runs only when hasPlayer is
        // false.
        assertEquals(1, restarted.model.state.allPlayers.size)
        restarted.stop()
    }
}
