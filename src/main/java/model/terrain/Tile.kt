/*
 * An abstract, serializable entity with a fixed size that keeps a map of the non-tile entities
 * standing on it.
 */
package model.terrain

import kotlinx.serialization.Serializable
import model.GameModel
import model.entities.Entity
import util.Vec2d

@Serializable
abstract class Tile : Entity {
    final override val size: Vec2d

    constructor(pos: Vec2d, size: Vec2d) : super(pos) {
        this.size = size
    }

    /**
     * Keyed by entity id, so adding an entity whose id is already present replaces the earlier
     * entry.
     */
    val entitiesOnMe: MutableMap<String, Entity> = HashMap()

    init {
        isWalkable = true
        isFlyable = true
    }

    abstract var activated: Boolean

    fun addEntity(entity: Entity) {
        // Tiles are never placed on top of other tiles
        require(entity !is Tile)
        entitiesOnMe[entity.id] = entity
    }

    fun removeEntity(entity: Entity) {
        entitiesOnMe.remove(entity.id)
    }

    /**
     * Copies the values into a new list, so callers can iterate while entities are added or
     * removed.
     */
    fun entitiesOnMeList() = entitiesOnMe.values.toList()

    override fun onUpdate(gameModel: GameModel, dt: Double) {}
}
