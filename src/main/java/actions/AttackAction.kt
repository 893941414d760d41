/*
 * Serializable action storing an attack target point as plain x and y doubles.
 */
package actions

import kotlinx.serialization.Serializable
import util.Vec2d

@Serializable
class AttackAction(val x: Double, val y: Double) : GameAction() {
    constructor(v: Vec2d) : this(v.x, v.y)

    fun getTargetArea(): Vec2d = Vec2d(x, y)
}
