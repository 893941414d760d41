/*
 * Declares the drawing calls a renderer provides, which are lines, outlined and filled circles and
 * rectangles, images by string id and rich text, all placed with Vec2d, plus read-only screen size
 * and camera position.
 */
package unnamed

import util.Vec2d
import view.quickgraphics.RichString
import view.quickgraphics.SimpleColor

interface IRenderer {
    fun drawLine(
        start: Vec2d,
        end: Vec2d,
        width: Double = 1.0,
        color: SimpleColor = SimpleColor.BLACK,
        isAbsolute: Boolean = false,
        z: Float = 0f,
    )
    /**
     * This is the only drawing call without a z parameter.
     */
    fun drawCircle(
        pos: Vec2d,
        radius: Double,
        lineWidth: Double = 1.0,
        color: SimpleColor = SimpleColor.BLACK,
        isAbsolute: Boolean = false
    )
    /**
     * Filled shapes default to WHITE, whereas lines and outlined shapes default to BLACK.
     */
    fun drawCircleFilled(
        pos: Vec2d,
        radius: Double,
        color: SimpleColor = SimpleColor.WHITE,
        isAbsolute: Boolean = false,
        z: Float = 0f
    )

    fun drawRect(
        pos: Vec2d,
        size: Vec2d,
        lineWidth: Double = 1.0,
        color: SimpleColor = SimpleColor.BLACK,
        isAbsolute: Boolean = false,
        posInTopLeft: Boolean = false,
        z: Float = 0f
    )

    fun drawRectFilled(
        pos: Vec2d,
        size: Vec2d,
        color: SimpleColor = SimpleColor.WHITE,
        isAbsolute: Boolean = false,
        posInTopLeft: Boolean = false,
        z: Float = 0f
    )

    /**
     * Here z comes before posInTopLeft, the reverse of drawRect, so positional calls must follow
     * this order; named arguments avoid the mismatch.
     */
    fun drawImage(
        imgId: String,
        pos: Vec2d,
        size: Vec2d,
        isAbsolute: Boolean = false,
        z: Float = 0f,
        posInTopLeft: Boolean = false,
        rotation: Float = 0f
    )

    /**
     * Text size is a single Double rather than a Vec2d, and there is no posInTopLeft option.
     */
    fun drawText(
        text: RichString,
        pos: Vec2d,
        size: Double,
        isAbsolute: Boolean = false,
        z: Float = 0f
    )

    val screenSize: Vec2d
    val camPos: Vec2d
}
