/*
 * Holds players, terrain and active player names as nullable fields that default to null, and
 * converts the whole object to and from a string through the shared FORMAT serializer.
 */
package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import model.entities.Player
import model.terrain.Terrain
import unnamed.FORMAT

@Serializable
data class DeltaState(
    val allPlayers: Map<String, Player>? = null,
    val terrain: Terrain? = null,
    val _activePlayers: HashSet<String>? = null
) {

    fun serialize(): String {
        return FORMAT.encodeToString(this)
    }

    companion object {
        /**
         * Decoding fails with an exception when the string does not match what FORMAT produces for
         * this class.
         */
        fun deserializeFromString(string: String): DeltaState {
            return FORMAT.decodeFromString(string)
        }
    }
}
