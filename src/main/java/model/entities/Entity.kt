package model.entities

import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import model.Effect
import model.GameModel
import model.ValueRange
import model.merge
import unnamed.IRenderer
import unnamed.Rectangled
import unnamed.calcOutVector
import util.Vec2d

@Serializable
abstract class Entity {
    /**
     * Each instance gets a random UUID string when it is constructed.
     */
    val id = UUID.randomUUID().toString()
    val canMove: Boolean

    var pos: Vec2d = Vec2d(0.0, 0.0)
    var velocity: Vec2d = Vec2d(0.0, 0.0)
        protected set
    var force: Vec2d = Vec2d(0.0, 0.0)
    protected var mass: Double = 1.0
    var friction = 10.0
    protected var maxSpeed: Double = 10000.0

    protected var outVector = Vec2d()

    var isWalkable: Boolean = false
    var isFlyable: Boolean = false
    var isFlying: Boolean = false

    var motorVelocity = Vec2d()

    var health: ValueRange = ValueRange(100.0, 100.0)
    var effects: MutableMap<String, Effect> = mutableMapOf()

    abstract val size: Vec2d
    /**
     * Rebuilt from pos and size on every access, so it always sits centred on the current
     * position.
     */
    val hitbox: Rectangled
        get() = Rectangled.fromCenter(pos, size)
    /**
     * Derived from force, and force is zeroed at the end of each move, so forces must be applied
     * again before every step.
     */
    val acceleration get() = force / mass

    /**
     * Transient fields are left out of serialization.
     */
    @Transient
    var requestingDeletion = false

    @Transient
    var requestedDeltaPos = Vec2d()

    constructor(pos: Vec2d, canMove: Boolean = false) {
        this.pos = pos
        this.canMove = canMove
    }


    /**
     * Contacts are split by canCollide into onCollision or onOverlap before onUpdate runs; effects
     * are cleared afterwards, so they last only until the next update, and move reads them through
     * merge.
     */
    fun update(gameModel: GameModel, dt: Double) {
        val entitiesTouchingMe = gameModel.getPossibleCollisionsWith(this)
            .filter { this.hitbox.overlaps(it.hitbox) }

        for (e in entitiesTouchingMe) {
            if (canCollide(e))
                this.onCollision(e)
            else
                this.onOverlap(e)
        }

        onUpdate(gameModel, dt)
        effects.clear()
    }
    fun clientUpdate(gameModel: GameModel, dt: Double) {
        onClientUpdate(gameModel, dt)
    }

    abstract fun onUpdate(gameModel: GameModel, dt: Double)
    open fun onClientUpdate(gameModel: GameModel, dt: Double) {

    }

    abstract fun render(r: IRenderer)

    fun canCollide(e: Entity): Boolean {

        // The rules below run in order and each later match overrides earlier ones. For example,
        // if both are flying and e is flyable, the result is set true, then false. If both are
        // grounded and e is walkable, it is set true, then false, so onOverlap is called.
        var colliding =
            if (isFlying) {
                !e.isFlyable
            } else {
                !e.isWalkable
            }
        if (isFlying and e.isFlying) {
            colliding = true
        }
        if (isFlying and e.isFlyable) {
            colliding = false
        }

        if (isFlyable and e.isFlying) {
            colliding = false
        }

        if (!isFlying and !e.isFlying) {
            colliding = true
        }

        if (!isFlying and e.isWalkable) {
            colliding = false
        }

        if (isWalkable and !isFlying) {
            colliding = false
        }

        // Either side can veto the collision through ignoreCollision.
        return colliding && !e.ignoreCollision(this) && !ignoreCollision(e)
    }

    /**
     *  returns true if this entity should ignore its collision with [e]
     */
    open fun ignoreCollision(e: Entity): Boolean {
        return false
    }

    /**
     * called only if this entity CAN collide with [e]
     */
    open fun onCollision(e: Entity) {

    }

    /**
     * called only if this entity CANNOT collide with [e]
     */
    open fun onOverlap(e: Entity) {

    }

    fun distanceTo(entity: Entity): Double {
        return this.pos.distance(entity.pos)
    }


    fun move(gameModel: GameModel, dt: Double) {
        if (!canMove) return

        // Candidates are gathered before the entity leaves its tiles; after the position changes
        // it is put back, so the tile index matches the new pos.
        val possibleObstacles = gameModel.getPossibleCollisionsWith(this)

        gameModel.removeEntityFromItsTiles(this)

        // Friction makes velocity decay. With mass 1, friction 10, velocity 1, dt 0.01 and no
        // force, velocity becomes 1 - 0.1 = 0.9.
        val frictionForce = velocity * mass * friction
        velocity += (((force - frictionForce) / mass) * dt)

        var totalVelocity = (velocity + motorVelocity) * merge(effects).moveSpeedMult
        // The cap applies after motorVelocity and the effect speed multiplier are added in.
        if (totalVelocity.length() > maxSpeed) totalVelocity = totalVelocity.normalize() * maxSpeed

        val obstacles = possibleObstacles.filter { canCollide(it) }.map { it.hitbox }
        outVector = calcOutVector(hitbox, obstacles)

        // outVector is added without dt scaling, so overlap is pushed out in one step.
        pos += (totalVelocity * dt) + outVector
        force = Vec2d()

        gameModel.setEntityOnItsTiles(this)
    }

    fun giveImpulse(impulse: Vec2d) {
        // The impulse is added to velocity directly, without dividing by mass.
        velocity += impulse
    }

    fun damage(amount: Double, source: Entity? = null) {
        health.value -= amount
        // The damage hook runs before the death check, so it also sees the killing blow.
        onDamageTaken(source, amount)

        // An entity already killed is not killed again before it is removed, so onDeath runs once.
        if (health.fraction == 0.0 && !requestingDeletion) kill(source)
    }

    fun kill(killer: Entity? = null) {
        // onDeath runs before the deletion flag is set; a direct call to kill does not check that
        // flag.
        onDeath(killer)
        requestingDeletion = true
    }

    open fun onDamageTaken(source: Entity? = null, damageTaken: Double = 0.0) {

    }

    open fun onDeath(killer: Entity? = null) {

    }



}
