/*
 * Draws one horizontal bar per inventory entry by handing each to a ValueRangeView in the
 * resource's color, stacking the bars along y.
 */
package view

import model.Inventory
import model.ValueRange
import unnamed.IRenderer
import util.Vec2d

class InventoryView(
    val inventory: Inventory,
    val pos: Vec2d,
    val size: Vec2d
) {
    
    fun render(r: IRenderer, z: Float) {
        var offsetCounter = 0
        inventory.getAll().forEach { (res, valRange: ValueRange) ->
            if (valRange.max != valRange.min) {
                val view = ValueRangeView(
                    valRange,
                    pos.addToY(offsetCounter * size.y + 1),
                    size,
                    res.color
                )
                view.render(r, z)
            }
            // This counts skipped entries too, so each entry keeps its own row: with size.y 10,
            // the third entry is offset by 21.
            offsetCounter++
        }
    }

}
