package server

import actions.GameAction
import kotlinx.serialization.decodeFromString
import model.GameModel
import network.Envelope
import network.EnvelopeSocket
import network.FullAddress
import network.Letter
import network.LetterType
import saving.SaveState
import saving.SaveStateToFile
import unnamed.FORMAT
import java.net.DatagramSocket

const val DEFAULT_PORT = 7777
const val SAVE_PATH = "save/world.json"

/** Seconds simulated by one step of the loop. */
const val STEP = 1.0 / 30

/** Seconds between two saves of the world. */
const val SAVE_INTERVAL = 5.0

/**
 * The game's server: runs GameModel, takes the clients' letters and sends each joined client the
 * world around its player.
 */
class GameServer(socket: DatagramSocket, private val save: SaveState) {
    val model = GameModel()
    private val envelopes = EnvelopeSocket(socket)
    private val clients = HashMap<String, FullAddress>()
    private var sinceSave = 0.0

    @Volatile
    private var running = false

    fun start(newWorld: Boolean = false) {
        if (newWorld) save.deleteSave()
        if (save.hasSave()) model.state = save.loadSavedState() else model.createWorld()
        model.startSession()
        envelopes.start()
    }

    fun step(dt: Double) {
        envelopes.pollAllEnvelopes().forEach { receive(it) }
        model.update(dt)

        for ((name, address) in clients) {
            // One chunk a letter keeps each packet under the UDP limit.
            model.getDeltaStatesForPosition(model.lookupPlayer(name)!!.pos).forEach {
                envelopes.send(Envelope(Letter(LetterType.DELTA_STATE, "server", it.serialize()), address))
            }
        }

        sinceSave += dt
        if (sinceSave >= SAVE_INTERVAL) {
            save.saveState(model.state)
            sinceSave = 0.0
        }
    }

    private fun receive(envelope: Envelope) {
        val name = envelope.letter.signature
        when (envelope.letter.type) {
            LetterType.HANDSHAKE -> {
                if (!model.hasPlayer(name)) model.createPlayer(name)
                model.loginPlayer(name)
                clients[name] = envelope.address
            }
            LetterType.ACTION -> model.acceptAction(FORMAT.decodeFromString<GameAction>(envelope.letter.content), name)
            LetterType.DISCONNECT -> {
                model.logoutPlayer(name)
                clients.remove(name)
            }
            else -> {}
        }
    }

    /** Steps at a fixed rate until stop is called. */
    fun run() {
        running = true
        while (running) {
            val begin = System.nanoTime()
            step(STEP)
            val sleepMillis = (STEP * 1000 - (System.nanoTime() - begin) / 1_000_000.0).toLong()
            if (sleepMillis > 0) Thread.sleep(sleepMillis)
        }
    }

    fun stop() {
        running = false
        envelopes.end()
    }
}

/**
 * Arguments: [port] [--new-world]. The world is saved to SAVE_PATH, under the working directory.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull { it != "--new-world" }?.toInt() ?: DEFAULT_PORT
    val server = GameServer(DatagramSocket(port), SaveStateToFile(SAVE_PATH))
    server.start(newWorld = "--new-world" in args)
    println("Server listening on UDP port $port")
    server.run()
}
