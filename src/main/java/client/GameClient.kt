/*
 * Runs a networked game client. GameClient keeps a local GameModel fed only by DELTA_STATE letters
 * from the server, and sends HANDSHAKE, ACTION and DISCONNECT letters signed with the player's
 * name. main maps keys and clicks to actions, then calls join before looping. Each frame merges
 * arrived letters, advances the model by the elapsed seconds, centres the camera on the player,
 * draws the terrain and sleeps 16 ms. leave runs once the window closes.
 */
package client

import actions.AttackAction
import actions.GameAction
import actions.MoveAction
import actions.PlaceAction
import kotlinx.serialization.encodeToString
import model.DeltaState
import model.GameModel
import model.entities.Campfire
import model.entities.Farmland
import model.entities.Player
import network.Envelope
import network.EnvelopeSocket
import network.FullAddress
import network.Letter
import network.LetterType
import server.DEFAULT_PORT
import stubs.SwingRenderer
import unnamed.FORMAT
import util.Vec2d
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * The client's side of the game: a GameModel built only from the server's DELTA_STATE letters,
 * and the letters that carry the player's actions to the server.
 */
class GameClient(val name: String, serverIp: InetAddress, serverPort: Int) {
    val model = GameModel()
    private val server = FullAddress(serverIp, serverPort)
    private val envelopes = EnvelopeSocket(DatagramSocket())

    /**
     * Null until a merged delta state holds a player with this client's name, so it must be
     * awaited after join.
     */
    val player: Player? get() = model.lookupPlayer(name)

    /**
     * The server logs the player in and starts sending delta states only after this HANDSHAKE.
     */
    fun join() {
        envelopes.start()
        sendLetter(LetterType.HANDSHAKE, "")
    }

    /**
     * Drains every letter received since the last call and drops any type but DELTA_STATE, so it
     * must run each frame.
     */
    fun mergeArrived() {
        for (envelope in envelopes.pollAllEnvelopes()) {
            if (envelope.letter.type == LetterType.DELTA_STATE)
                model.state.merge(DeltaState.deserializeFromString(envelope.letter.content))
        }
    }

    /**
     * The argument's static type GameAction selects the sealed polymorphic form, which the server
     * decodes with decodeFromString<GameAction>.
     */
    fun send(action: GameAction) = sendLetter(LetterType.ACTION, FORMAT.encodeToString(action))

    fun leave() {
        sendLetter(LetterType.DISCONNECT, "")
        envelopes.end()
    }

    private fun sendLetter(type: LetterType, content: String) =
        envelopes.send(Envelope(Letter(type, name, content), server))
}

/**
 * Arguments: name [host] [port]; the host is this machine unless given.
 */
fun main(args: Array<String>) {
    // A missing name throws with the usage text, and a port that is not a number throws from
    // toInt.
    val name = args.getOrNull(0) ?: error("Usage: client.GameClientKt name [host] [port]")
    val host = InetAddress.getByName(args.getOrNull(1) ?: "localhost")
    val client = GameClient(name, host, args.getOrNull(2)?.toInt() ?: DEFAULT_PORT)
    val renderer = SwingRenderer.open("Wizard - $name", 1280, 720)

    val keysHeld = HashSet<Int>()
    var direction = Vec2d()
    renderer.addKeyListener(object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
            keysHeld += e.keyCode
            when (e.keyCode) {
                // The building does not land at these coordinates: GameModelTest shows a
                // PlaceAction places it at the player's position.
                KeyEvent.VK_C -> client.send(PlaceAction(Campfire(0.0, 0.0)))
                KeyEvent.VK_F -> client.send(PlaceAction(Farmland(0.0, 0.0)))
            }
            sendDirection()
        }

        override fun keyReleased(e: KeyEvent) {
            keysHeld -= e.keyCode
            sendDirection()
        }

        fun held(key: Int) = if (key in keysHeld) 1.0 else 0.0

        fun sendDirection() {
            // Opposite keys cancel, so D with A gives x 0. D with W gives (1, -1), which is sent
            // unnormalised.
            val newDirection = Vec2d(
                held(KeyEvent.VK_D) - held(KeyEvent.VK_A),
                held(KeyEvent.VK_S) - held(KeyEvent.VK_W)
            )
            // Only a change is sent, so auto-repeated presses and the C and F keys send no
            // MoveAction.
            if (newDirection != direction) {
                direction = newDirection
                client.send(MoveAction(direction))
            }
        }
    })
    renderer.addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
            if (e.button == MouseEvent.BUTTON1)
                // Adding camPos turns the clicked screen pixel into a world position, undoing the
                // camera offset.
                client.send(AttackAction(renderer.camPos + Vec2d(e.x, e.y)))
        }
    })

    client.join()
    var last = System.nanoTime()
    while (renderer.frame.isDisplayable) {
        val now = System.nanoTime()
        client.mergeArrived()
        // Nanoseconds become seconds: a 17 ms frame gives dt 0.017.
        client.model.clientUpdate((now - last) / 1e9)
        last = now
        // Centres the player: at (100, 100) on a 1280x720 screen, camPos becomes (-540, -260).
        client.player?.let { renderer.camPos = it.pos - renderer.screenSize / 2.0 }
        client.model.terrain.render(renderer)
        renderer.endFrame()
        Thread.sleep(16)
    }
    client.leave()
}
