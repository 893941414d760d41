/*
 * Runs a GameServer and a GameClient over loopback UDP on one thread. stepUntil steps the server,
 * waits 5 ms, merges what the client received and tests a condition, failing after 500 rounds.
 * Joining must deliver the player and its nearby tiles. A MoveAction must move the player first on
 * the server and then in the client's copy. Leaving must empty the server's active players.
 */
package client

import actions.MoveAction
import org.junit.jupiter.api.io.TempDir
import saving.SaveStateToFile
import server.GameServer
import server.STEP
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlin.test.fail

class GameClientTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `a joined client holds its player and the terrain around it, and its actions move the player`() {
        val loopback = InetAddress.getLoopbackAddress()
        // Port 0 takes any free port, read back through localPort for the client.
        val socket = DatagramSocket(0, loopback)
        val server = GameServer(socket, SaveStateToFile("$dir/world.json"))
        server.start()
        val client = GameClient("bob", loopback, socket.localPort)
        client.join()

        fun stepUntil(condition: () -> Boolean) {
            repeat(500) {
                server.step(STEP)
                Thread.sleep(5)
                client.mergeArrived()
                if (condition()) return
            }
            fail("condition not met")
        }

        stepUntil { client.player != null && client.model.activePlayers.isNotEmpty() }
        assertTrue(client.model.terrain.getTilesOverlapping(client.player!!.hitbox).isNotEmpty())

        client.send(MoveAction(0.0, 1.0))
        stepUntil { server.model.lookupPlayer("bob")!!.pos.y > 150.0 }
        stepUntil { client.player!!.pos.y > 150.0 }

        client.leave()
        stepUntil { server.model.activePlayers.isEmpty() }
        server.stop()
    }
}
