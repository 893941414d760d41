/*
 * Models the player-controlled creature. Outside code stores one pending action with setAction,
 * and the next onUpdate carries it out and clears it. Each update also drains hunger, which raises
 * or lowers health, and sends the player back to the origin with full stats when health reaches
 * zero. Rendering draws the sprite, name, health and hunger bars and a facing line, with each
 * depth offset by the y position. Transient fields are left out when serialized through FORMAT and
 * take their initial values again after decoding.
 */
package model.entities

import actions.AttackAction
import actions.GameAction
import actions.MoveAction
import actions.PlaceAction
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import model.ENTITIES_Z
import model.GameModel
import model.Inventory
import model.NAME_Z
import model.Resource
import model.STAT_Z
import model.ValueRange
import org.joml.Vector2f
import unnamed.FORMAT
import unnamed.IRenderer
import util.Vec2d
import view.ValueRangeView
import view.quickgraphics.RichString
import view.quickgraphics.SimpleColor

@Serializable
class Player : Creature {
    var name: String

    constructor(name: String, position: Vec2d) : super(position) {
        this.name = name
        // Property initializers run before this constructor body, so inventory already exists
        // here.
        inventory.get(Resource.GOLD).add(10000.0)
        inventory.get(Resource.WOOD).add(10000.0)
    }

    val hunger = ValueRange(100.0, 100.0)
    val inventory = Inventory.sameMaxForAll(10000.0)

    @Transient
    val imgSize = Vec2d(64.0, 105.5)

    @Transient
    var spritePath = "characters/wizard/wizard.png"

    @Transient
    private var currentAction: GameAction? = null

    @Transient
    private var currentDirection: Vector2f = Vector2f()
    override val size: Vec2d
        get() = Vec2d(50.0, 50.0)

    init {
        moveSpeed = 300.0
    }

    /**
     * Only the latest action stored since the previous tick runs, and it runs once because it is
     * cleared afterwards.
     */
    override fun onUpdate(gameModel: GameModel, dt: Double) {
        if (currentAction != null) {
            if (currentAction is MoveAction)
                handleMoveAction(gameModel, currentAction as MoveAction, dt)

            if (currentAction is PlaceAction)
                place(gameModel, (currentAction as PlaceAction).entity)

            if (currentAction is AttackAction)
                attack(gameModel, (currentAction as AttackAction).getTargetArea())

            currentAction = null
        }

        // Hunger falls 4 units per second, so a full 100 empties in 25 seconds.
        this.hunger.value -= 4f * dt.toFloat()

        // Health falls 1 per second while starving and rises 1 per second at 80% hunger or more.
        // Between those levels it does not change.
        if (this.hunger.fraction == 0.0) {
            this.health.value -= dt.toFloat()

        } else if (this.hunger.fraction >= 0.80f) {
            this.health.value += dt.toFloat()
        }

        if (this.health.fraction == 0.0) {
            this.respawn()
        }

    }

    override fun render(r: IRenderer) {
        val charHeight = 20.0
        val charWidthEstimated = 12.0

        // When horizontal velocity is zero, the sprite facing the previous direction stays.
        if (this.motorVelocity.x < 0)
            spritePath = "characters/wizard/wizard-left.png"
        else if (this.motorVelocity.x > 0)
            spritePath = "characters/wizard/wizard.png"

        // Shifting the image up by half its height minus half the box (52.75 - 25 = 27.75) lines
        // its bottom up with the bottom of the collision box.
        r.drawImage(
            spritePath,
            pos.addToY(-imgSize.y / 2 + size.y / 2),
            imgSize,
            isAbsolute = false,
            z = ENTITIES_Z + pos.y.toFloat()
        )

        // The name is centred by estimated width, so a 3-letter name starts 18 units left of
        // pos.x.
        r.drawText(
            RichString(name, SimpleColor.WHITE),
            Vec2d(pos.x - name.length * charWidthEstimated / 2, pos.y + size.y / 2),
            charHeight,
            z = NAME_Z + pos.y.toFloat()
        )

        // The health bar sits one bar height above the hunger bar.
        ValueRangeView(
            this.health,
            pos+Vec2d(0.0,-imgSize.y - STAT_BAR_HEIGHT),
            Vec2d(imgSize.x, STAT_BAR_HEIGHT),
            SimpleColor("#d33")
        ).render(r, STAT_Z + pos.y.toFloat())
        ValueRangeView(
            this.hunger,
            pos+Vec2d(0.0,-imgSize.y - 0),
            Vec2d(imgSize.x, STAT_BAR_HEIGHT),
            SimpleColor("#3d3")
        ).render(r, STAT_Z + pos.y.toFloat())

        r.drawLine(
            this.pos,
            this.pos+this.outVector*4.0,
            2.0,
            SimpleColor.RED,
            z = 100f
        )
    }

    override fun onDamageTaken(source: Entity?, damageTaken: Double) {
        // A lethal hit respawns the player as starving does, so damage never kills it.
        if (this.health.fraction == 0.0) this.respawn()
    }

    /**
     * Replaces any pending action that has not run yet.
     */
    fun setAction(action: GameAction) {
        this.currentAction = action
    }

    fun respawn() {
        this.pos = Vec2d()
        this.health.value = this.health.max
        this.hunger.value = this.hunger.max
    }

    private fun handleMoveAction(gameModel: GameModel, m: MoveAction, dt: Double) {
        // Normalizing makes the speed moveSpeed whatever the length of the input direction.
        motorVelocity = m.direction().normalize().times(moveSpeed)
    }

    fun attack(gameModel: GameModel, targetArea: Vec2d) {
        // The fireball gets the raw offset to the target, not a unit vector.
        val direction = targetArea - this.pos
        gameModel.place(Fireball(this.pos, direction, this))
    }

    fun place(gameModel: GameModel, entity: Entity) {
        // The entity is moved to the player before the checks, even when it is not placed. Only an
        // IBuilding the player can afford is placed, and its gold cost is taken first.
        entity.pos = pos

        if (entity is IBuilding) {
            if (inventory.get(Resource.GOLD).value >= entity.GOLD_COST) {
                inventory.get(Resource.GOLD).add(-entity.GOLD_COST)
                gameModel.place(entity)
            }
        }
    }

    fun serialize(): String {
        return FORMAT.encodeToString(this)
    }

    companion object {

        fun deserializeFromString(string: String): Player {
            return FORMAT.decodeFromString(string)
        }
    }

    /**
     * Equality uses name and position, the same fields hashCode combines, so equal players hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Player) {
            return other.pos == pos
                    && other.name == name
        }
        return false
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + pos.x.hashCode()
        result = 31 * result + pos.y.hashCode()
        return result
    }
}
