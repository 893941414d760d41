package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import model.entities.Entity
import model.entities.Player
import model.terrain.Terrain
import unnamed.FORMAT
import unnamed.Rectangled

const val NR_TILES_CHUNK = 5
const val TILE_SIZE = 100.0

@Serializable
class GameState {
    /**
     * Players are keyed by their name and stay here after logout. Only _activePlayers tracks who
     * is logged in.
     */
    var allPlayers: MutableMap<String, Player> = HashMap()
    var terrain: Terrain = Terrain()
    private var _activePlayers = hashSetOf<String>()

    val activePlayers: List<Player> get() {
        // The !! throws if an active name has no allPlayers entry. loginPlayer only adds known
        // names, but merge can replace the whole set.
        return _activePlayers.map { lookupPlayer(it)!! }
    }

    fun getDeltaState(): DeltaState {
        // Only active players go into this delta, together with the whole terrain and the active
        // set.
        val allPlayers = _activePlayers.associateWith{ allPlayers[it]!! }
        return DeltaState(allPlayers, terrain, _activePlayers)
    }

    /**
     * A null field in the delta leaves that part untouched. Players are added or overwritten but
     * never removed. The active set is replaced rather than combined.
     */
    fun merge(delta: DeltaState) {
        delta.terrain?.also { terrain.merge(it) }
        delta.allPlayers?.forEach { allPlayers[it.key] = it.value }
        delta._activePlayers?.also { _activePlayers = it }
    }

    // One delta per terrain part, one per player and one for the active player set.
    fun shatter(): List<DeltaState> {
        val exports = mutableListOf<DeltaState>()

        val terrains = terrain.shatter()
        terrains.forEach {
            exports.add(DeltaState(terrain = it))
        }
        allPlayers.forEach {
            exports.add(DeltaState(allPlayers = mutableMapOf(it.toPair())))
        }

        exports.add(DeltaState(_activePlayers = _activePlayers))

        return exports
    }

    /**
     * Only terrain parts overlapping the hitbox are filtered. Every player and the active set are
     * still exported, wherever they are.
     */
    fun getShatteredOverlapping(hitbox: Rectangled): List<DeltaState> {
        val exports = mutableListOf<DeltaState>()

        val terrains = terrain.getShatteredOverlapping(hitbox)
        terrains.forEach {
            exports.add(DeltaState(terrain = it))
        }
        allPlayers.forEach {
            exports.add(DeltaState(allPlayers = mutableMapOf(it.toPair())))
        }
        exports.add(DeltaState(_activePlayers = _activePlayers))

        return exports
    }

    fun startSession() {
        // Everyone is logged out, but player records stay in allPlayers.
        _activePlayers.clear()
    }

    fun addPlayer(p: Player) {
        // A player with the same name overwrites the earlier entry.
        allPlayers[p.name] = p
    }

    fun lookupPlayer(name: String): Player? {
        return allPlayers[name]
    }

    fun hasPlayer(name: String): Boolean {
        return allPlayers.containsKey(name);
    }

    fun loginPlayer(username: String): Boolean {
        val player = lookupPlayer(username)
        if (player != null) {
            // Logging in an already active name has no effect because the set ignores duplicates.
            _activePlayers.add(player.name)
            return true
        }
        return false
    }

    fun logoutPlayer(username: String) {
        _activePlayers.remove(username)
    }

    fun serialize() : String {
        return FORMAT.encodeToString(this)
    }

    companion object {
        fun deserializeFromString(string: String): GameState {
            val state = FORMAT.decodeFromString<GameState>(string)
            // Each tile decodes its own copy of an entity, so point every tile at one object per
            // id, and a player's tiles at its allPlayers entry.
            val entities = state.allPlayers.values.associateByTo(HashMap<String, Entity>()) { it.id }
            state.terrain.getAllTiles().forEach { tile ->
                tile.entitiesOnMe.replaceAll { id, entity -> entities.getOrPut(id) { entity } }
            }
            return state
        }
    }

    override fun equals(other: Any?): Boolean {
        if(other !is GameState) return false

        // Players are compared by name and value, and then the terrain. The active set plays no
        // part in equality.
        if(other.allPlayers.size != this.allPlayers.size) return false
        allPlayers.values.forEach {
            if(!other.allPlayers.containsKey(it.name) || other.allPlayers[it.name] != it) return false;
        }

        if(this.terrain != other.terrain) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash uses only the players, so states that differ only in terrain share a hash,
        // which still agrees with equals.
        return allPlayers.hashCode()
    }
}
