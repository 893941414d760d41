/*
 * A ghost enemy picks one behavior each update, in priority order: chase the nearest player within
 * AGGRO_RANGE, continue a short random walk, start a random walk after standing still long enough,
 * or stop. After that choice, the motorVelocity it set decides whether standing-still time grows
 * or resets, and that time drives the next update's choice. Touching a player damages and knocks
 * it back, and a player kill pays gold.
 */
package model.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import model.ENTITIES_Z
import model.GameModel
import model.Resource
import unnamed.IRenderer
import util.Vec2d
import view.quickgraphics.SimpleColor

private const val TIME_BETWEEN_WALKING_RANDOMLY = 5.0
private const val TIME_WALKING_RANDOMLY = 0.5
private const val AGGRO_RANGE = 800.0

@Serializable
class Enemy : Creature {
    private var timeStandingStill = 0.0
    private var isWalkingRandomly = false
    private var timeWalkingRandomly = 0.0

    @Transient
    val imgSize = Vec2d(86.875, 92.375)

    @Transient
    var spritePath = "characters/ghost/ghost-right.png"

    override val size: Vec2d
        get() = Vec2d(70.0, 70.0)

    constructor(pos: Vec2d) : super(pos)

    /**
     * Only this constructor sets moveSpeed; the Vec2d constructor keeps whatever Creature
     * provides.
     */
    constructor(x: Double, y: Double) : super(Vec2d(x, y)) {
        moveSpeed = 150.0
    }

    override fun onUpdate(gameModel: GameModel, dt: Double) {
        val attraction = getNearbyPlayers(gameModel)

        if (attraction.isNotEmpty()) {
            isWalkingRandomly = false
            // The list is sorted by distance, so index 0 is the closest player.
            follow(attraction[0])
        } else if (shouldWalkRandomly()) {
            walkRandomly(dt)
        } else if (shouldStartMovingRandomly()) {
            startMovingRandomly()
        } else {
            stopMoving()
        }


        // With dt = 0.1, more than 5.0 s of zero velocity (51 still updates) is needed before
        // shouldStartMovingRandomly can be true.
        if (motorVelocity.hasNoLength()) {
            timeStandingStill += dt
        } else {
            timeStandingStill = 0.0
        }
    }

    private fun stopMoving() {
        motorVelocity = Vec2d(0.0, 0.0)
        timeWalkingRandomly = 0.0
        isWalkingRandomly = false
    }

    private fun getNearbyPlayers(gameModel: GameModel) : List<Player>
            = gameModel.nearbyPlayers(pos, AGGRO_RANGE)
                .sortedBy { it.distanceTo(this) }

    private fun follow(target: Player) {
        val targetDirection = target.pos - pos
        // Within 10% of the target's size length (10 for a length of 100), velocity is left
        // unchanged rather than recomputed.
        if (distanceTo(target) > target.size.length() * 0.1) {
            motorVelocity = targetDirection.normalize() * moveSpeed
        }
    }

    /**
     * Once 0.5 s has passed, this is false and so is shouldStartMovingRandomly, so stopMoving
     * clears the walk state.
     */
    private fun shouldWalkRandomly() = isWalkingRandomly && timeWalkingRandomly < TIME_WALKING_RANDOMLY

    private fun walkRandomly(dt: Double) {
        timeWalkingRandomly += dt
    }

    private fun shouldStartMovingRandomly()
            = !isWalkingRandomly && timeStandingStill > TIME_BETWEEN_WALKING_RANDOMLY

    private fun startMovingRandomly() {
        isWalkingRandomly = true
        motorVelocity = Vec2d.randomUnitVector() * this.moveSpeed
    }

    override fun render(r: IRenderer) {
        super.render(r)
        r.drawLine(pos, pos + outVector * 4.0, 2.0, SimpleColor.RED, false, pos.y.toFloat() + 5000)
        // At zero horizontal velocity, the last chosen sprite is kept.
        if (motorVelocity.x < 0) {
            spritePath = "characters/ghost/ghost-left.png"
        } else if (motorVelocity.x > 0) {
            spritePath = "characters/ghost/ghost-right.png"
        }
        // Align the bottom of the sprite with the bottom of the hitbox
        r.drawImage(spritePath, pos.addToY(-imgSize.y / 2 + size.y / 2), imgSize, false, pos.y.toFloat() + ENTITIES_Z)
    }

    override fun onCollision(e: Entity) {
        if (e !is Player)
            return
        e.damage(10.0, this)
        // The knockback points from the enemy to the player, scaled to a length of 800.
        val direction = (e.pos - pos).normalize()
        e.giveImpulse(direction * 800.0)
    }

    override fun onDeath(killer: Entity?) {
        if (killer is Player) {
            killer.inventory[Resource.GOLD].add(10.0)
            println("Enemy was killed by " + killer.name)
        }
    }
}
