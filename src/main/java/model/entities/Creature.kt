/*
 * Abstract serializable entity that starts with 100 of 100 health, is not flyable, and draws its
 * health as a colored bar above itself.
 */
package model.entities

import kotlinx.serialization.Serializable
import model.ENTITIES_Z
import model.ValueRange
import unnamed.IRenderer
import util.Vec2d
import view.ValueRangeView
import view.quickgraphics.SimpleColor

const val STAT_BAR_HEIGHT = 10.0

@Serializable
abstract class Creature : Entity {
    constructor(pos: Vec2d) : super(pos, true) {
        health = ValueRange(100.0, 100.0)
    }

    var moveSpeed: Double = 300.0

    init {
        isFlyable = false
    }

    override fun render(r: IRenderer) {
        // The bar is placed 5.0 above the top edge, so pos.y 200 and size.y 40 give a bar y of 200
        // - 20 - 10 - 5 = 165; its draw depth is ENTITIES_Z plus pos.y.
        ValueRangeView(
            health,
            pos + Vec2d(0.0, -size.y / 2 - STAT_BAR_HEIGHT - 5.0),
            Vec2d(size.x, STAT_BAR_HEIGHT),
            SimpleColor("#d33")
        ).render(r, ENTITIES_Z + pos.y.toFloat())
    }

    override fun toString(): String {
        return "Creature @ $pos"
    }
}
