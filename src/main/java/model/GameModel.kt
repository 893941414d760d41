/*
 * GameModel holds a GameState and simulates the world around active players. Entities are indexed
 * on the terrain tiles their hitbox overlaps, and every collision or proximity query reads them
 * back from those tiles, so an entity is found only while it is registered there. Each update
 * first gathers the entities within a square around every active player. It then detaches those
 * requesting deletion from their tiles, moves and updates the rest, and may spawn an enemy near a
 * random player.
 */
package model

import actions.GameAction
import model.entities.Enemy
import model.entities.Entity
import model.entities.Player
import model.terrain.Terrain
import unnamed.Rectangled
import util.Vec2d
import util.Vec2i
import util.doesNotHappenWithProbability
import java.util.LinkedList

/**
 * Caps the enemies updated per tick at this value times the active player count; at 0 the cap is 0
 * and the counter cannot go below it, so no enemy ever spawns.
 */
const val NR_ACTIVE_ENEMIES_PER_PLAYER = 0
/**
 * Side of the square, centred on a player, where entities are updated and enemies spawn.
 */
const val UPDATE_SQUARE_SIZE = 1500.0

class GameModel {
    var state = GameState()

    /**
     * Reset at the start of each update and counted there, then compared against the spawn cap.
     */
    var nrEnemiesUpdated = 0

    val activePlayers: List<Player> get() = state.activePlayers
    val terrain: Terrain get() = state.terrain

    fun startSession() {
        state.startSession()
    }

    fun createWorld() {
        println("Creating world")
        state.terrain = Terrain.generateTerrainRandomly(Vec2i(NR_TILES_CHUNK, NR_TILES_CHUNK), .1f, .1f, Vec2d(TILE_SIZE, TILE_SIZE), -1..1, -1..1)
    }

    fun createPlayer(username: String) {
        state.addPlayer(Player(username, Vec2d(100.0, 100.0)))
    }


    fun acceptAction(action: GameAction, playerName: String) {
        // Actions for unknown player names are dropped silently.
        val player = state.lookupPlayer(playerName) ?: return
        player.setAction(action)
    }

    fun getDeltaStatesForPosition(pos: Vec2d): List<DeltaState> {
        return state.getShatteredOverlapping(Rectangled.fromCenter(pos, Vec2d(UPDATE_SQUARE_SIZE, UPDATE_SQUARE_SIZE)))
    }

    /**
     * An entity spanning several tiles is listed on each of them, so entities are deduplicated by
     * id; the overlapping tiles themselves are appended as entities.
     */
    fun getPossibleCollisions(hitbox: Rectangled, debug: Boolean = false): List<Entity> {
        val overlappingTiles = terrain.getTilesOverlapping(hitbox)

        return uniqueEntities(overlappingTiles.map { it.entitiesOnMeList() }.flatten()) + overlappingTiles
    }

    /**
     * A later entity with the same id overwrites an earlier one; the output order follows the
     * HashMap, not the input.
     */
    private fun uniqueEntities(entities: List<Entity>): List<Entity> {
        val uniqueEntitiesMap = HashMap<String, Entity>()
        for (entity in entities) {
            uniqueEntitiesMap[entity.id] = entity
        }

        return uniqueEntitiesMap.values.toList()
    }



    fun getPossibleCollisionsWith(entity: Entity): List<Entity> {
        return getPossibleCollisions(entity.hitbox).filter { it.id != entity.id }
    }

    /**
     * Queries a square of side 2r around the hitbox centre, then keeps entities whose pos is
     * strictly closer than r. For example, with r = 10 an entity at distance exactly 10 is
     * excluded.
     */
    fun getNearbyEntities(me: Entity, areaOfEffectRadius: Double): List<Entity> {
        return getNearbyEntitiesSquare(
            me,
            Vec2d(areaOfEffectRadius, areaOfEffectRadius) * 2
        ).filter { me.pos.distance(it.pos) < areaOfEffectRadius }
    }

    fun getNearbyEntitiesSquare(me: Entity, sizeArea: Vec2d, debug: Boolean = false): List<Entity> {
        return getPossibleCollisions(Rectangled.fromCenter(me.hitbox.center, sizeArea), debug)
            .filter { it.id != me.id }
    }

    /**
     * Only reaches the tiles the current hitbox overlaps, so it must run while the hitbox still
     * matches the one used when the entity was set.
     */
    fun removeEntityFromItsTiles(entity: Entity) {
        for (tile in terrain.getTilesOverlapping(entity.hitbox)) {
            tile.removeEntity(entity)
        }
    }

    fun setEntityOnItsTiles(entity: Entity) {
        for (tile in terrain.getTilesOverlapping(entity.hitbox)) {
            tile.addEntity(entity)
        }
    }

    fun clientUpdate(dt: Double) {
        val relevantEntities = getRelevantEntities()

        for (relevantEntity in relevantEntities) {
            relevantEntity.clientUpdate(this, dt)
        }
    }

    /**
     * Merges by id the entities in each player's update square, so an entity near two players is
     * updated once. Players are added even if no tile lists them.
     */
    private fun getRelevantEntities(): List<Entity> {
        val relevantEntitiesMap = HashMap<String, Entity>()

        for (player in state.activePlayers) {
            val entitiesCloseToMe = getNearbyEntitiesSquare(
                player,
                Vec2d(UPDATE_SQUARE_SIZE, UPDATE_SQUARE_SIZE),
                debug = true
            )

            for (e in entitiesCloseToMe) {
                relevantEntitiesMap[e.id] = e
            }
            relevantEntitiesMap[player.id] = player
        }

        return relevantEntitiesMap.values.toList()
    }

    /**
     * Deleted entities are detached before any moves, so this tick's collision queries no longer
     * return them.
     */
    fun update(dt: Double) {
        nrEnemiesUpdated = 0

        val relevantEntities = getRelevantEntities()

        val entitiesToUpdate = relevantEntities.filter { !it.requestingDeletion }
        val entitiesToDelete = relevantEntities.filter { it.requestingDeletion }

        for (entityToDelete in entitiesToDelete) {
            removeEntityFromItsTiles(entityToDelete)
        }

        for (entityToUpdate in entitiesToUpdate) {
            if (entityToUpdate is Enemy) {
                nrEnemiesUpdated += 1
            }

            entityToUpdate.move(this, dt)
            entityToUpdate.update(this, dt)
        }

        trySpawnEnemies()
    }

    /**
     * For example, with 3 players the cap is 0 × 3 = 0.
     */
    private fun shouldSpawnEnemies(): Boolean {
        return doesNotHappenWithProbability(.98)
                && nrEnemiesUpdated < NR_ACTIVE_ENEMIES_PER_PLAYER * activePlayers.size
    }

    /**
     * With no active players the cap is zero, so random() is never called on an empty list.
     */
    fun trySpawnEnemies() {
        if (shouldSpawnEnemies()) {
            val player = activePlayers.random()

            val pos = Rectangled.fromCenter(player.hitbox.center, Vec2d(UPDATE_SQUARE_SIZE, UPDATE_SQUARE_SIZE))
                .randomPointInsideMe()
            val newEnemy = Enemy(pos)
            setEntityOnItsTiles(newEnemy)
        }
    }

    fun place(entity: Entity) {
        setEntityOnItsTiles(entity)
    }

    fun hasPlayer(username: String) = state.hasPlayer(username)

    fun lookupPlayer(name: String): Player? = state.lookupPlayer(name)

    /**
     * Returns false for an unknown name; otherwise logs in by the stored player name.
     */
    fun loginPlayer(username: String): Boolean {
        val player = state.lookupPlayer(username) ?: return false
        state.loginPlayer(player.name)

        return true
    }

    fun logoutPlayer(username: String) {
        state.logoutPlayer(username)
    }

    /**
     * Uses a strict distance comparison and keeps the order of activePlayers.
     */
    fun nearbyPlayers(pos: Vec2d, radius: Double): List<Player> {
        val nearby = LinkedList<Player>()
        for (player in activePlayers) {
            if (player.pos.distance(pos) < radius)
                nearby.add(player)
        }
        return nearby
    }
}
