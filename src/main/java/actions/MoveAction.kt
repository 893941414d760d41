/*
 * Serializable move action that stores a direction vector as separate x and y doubles.
 */
package actions

import kotlinx.serialization.Serializable
import util.Vec2d

@Serializable
class MoveAction(val x: Double, val y: Double) : GameAction() {
    constructor(v: Vec2d) : this(v.x, v.y)

    fun direction(): Vec2d = Vec2d(x, y)

    override fun toString(): String = "MoveAction { x: $x, y: $y }"
}
