/*
 * Draws a bar whose filled part is range.fraction of its width, outlined by a border 1.0 wide in
 * borderColor.
 */
package view

import model.ValueRange
import unnamed.IRenderer
import util.Vec2d
import view.quickgraphics.SimpleColor

class ValueRangeView(
    val range: ValueRange,
    var pos: Vec2d,
    var size: Vec2d,
    var color: SimpleColor = SimpleColor.WHITE,
    var borderColor: SimpleColor = SimpleColor.BLACK
) {
    fun render(r: IRenderer, z: Float = 0f) {
        // pos is the top-centre, so subtracting half the width gives the top-left corner that both
        // draws use.
        val fillPos = pos + Vec2d(-size.x / 2, 0.0)
        // With width 100 and fraction 0.25, the fill covers 25 units from the left edge, and the
        // outline then spans the full size.
        val fillSize = Vec2d(size.x * range.fraction, size.y)
        r.drawRectFilled(fillPos, fillSize, color, posInTopLeft = true, z = z
        )
        r.drawRect(
            pos + Vec2d(-size.x / 2, 0.0),
            size,
            1.0,
            borderColor,
            posInTopLeft = true,
            z = z
        )
    }
}
