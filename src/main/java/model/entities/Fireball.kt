/*
 * A projectile entity that flies at a constant 600 units per second with friction off and expires
 * when its lifetime value reaches fraction zero. Enemies and trees take 20 damage and a 1200
 * impulse, and the fireball then asks for deletion. Any other non-Player contact reflects its
 * direction off the hit surface's normal.
 */
package model.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import model.ENTITIES_Z
import model.GameModel
import model.ValueRange
import model.terrain.Tile
import unnamed.IRenderer
import util.Vec2d

@Serializable
class Fireball : Entity {
    var direction = Vec2d()
    var lifetime = ValueRange(3.0, 3.0)

    /**
     * Excluded from serialization, so a reloaded fireball passes a null source when it deals
     * damage.
     */
    @Transient
    var source: Entity? = null

    constructor(pos: Vec2d, direction: Vec2d, source: Entity? = null) : super(pos, true) {
        this.direction = direction
        this.source = source

        friction = 0.0

        velocity = direction.normalize() * 600.0

        isFlying = true
    }

    override val size: Vec2d
        get() = Vec2d(15.0, 15.0)

    override fun onUpdate(gameModel: GameModel, dt: Double) {
        lifetime.value -= dt.toFloat()

        if (lifetime.fraction == 0.0) {
            requestingDeletion = true
        }
    }

    override fun render(r: IRenderer) {
        r.drawImage("objects/fireball.png", pos, size.scaleX(2.5).scaleY(1.5), false, ENTITIES_Z + pos.y.toFloat(), false, -direction.angle().toFloat())
    }

    override fun ignoreCollision(e: Entity): Boolean = e is Player

    override fun onCollision(e: Entity) {
        if (e is Enemy || e is Tree) {
            e.damage(20.0, source)
            e.giveImpulse(direction.normalize() * 1200.0)
            requestingDeletion = true
        } else {
            if (e is Tile) {
                e.activated = true
            }

            // Reflect the travel direction off the surface normal, keeping the speed
            val speed = velocity.length()
            val normal = e.hitbox.closestNormal(pos)

            // For unit travel (1,0) hitting normal (-1,0), the dot is -1 and the result is (-1,0),
            // so it turns straight back.
            direction = velocity.normalize() - normal * velocity.normalize().dot(normal) * 2.0
            velocity = direction * speed
        }
    }
}
