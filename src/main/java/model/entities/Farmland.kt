/*
 * A building entity that adds food to its one-resource inventory on every update, ignores
 * collisions with creatures and fireballs, and draws a square field with a food bar above it.
 */
package model.entities

import kotlinx.serialization.Serializable
import model.ENTITIES_Z
import model.GameModel
import model.Inventory
import model.Resource
import unnamed.IRenderer
import util.Vec2d
import view.ValueRangeView
import view.quickgraphics.SimpleColor

@Serializable
class Farmland : Entity, IBuilding {
    constructor(x: Double, y: Double) : super(Vec2d(x, y))

    val inventory: Inventory = Inventory.oneItemInventory(Resource.FOOD, 20.0)

    override val GOLD_COST: Double get() = 10.0
    val FOOD_PER_SECOND: Double get() = 4.0

    override val size: Vec2d get() = Vec2d(100.0, 100.0)

    override fun onUpdate(gameModel: GameModel, dt: Double) {
        // Scaling by dt keeps the rate per second independent of frame time; for example, dt 0.5
        // adds 2.0 food.
        inventory[Resource.FOOD].add(FOOD_PER_SECOND * dt)
    }

    override fun ignoreCollision(e: Entity) = e is Creature || e is Fireball

    override fun render(r: IRenderer) {
        // Adding y to the base layer makes overlapping entities order by their vertical position.
        val z = ENTITIES_Z + pos.y.toFloat()
        r.drawRectFilled(pos, size, SimpleColor("#fcba03"), z = z)
        r.drawRect(pos, size, 1.0, SimpleColor.BLACK, z = z)
        // Food bar drawn just above the field
        ValueRangeView(inventory[Resource.FOOD], pos + Vec2d(0.0, -size.y/2 - STAT_BAR_HEIGHT - 2.0), Vec2d(size.x, STAT_BAR_HEIGHT), SimpleColor("#3d3")).render(r, z)
    }
}
