/*
 * Lets a color type convert itself to a SimpleColor for drawing.
 */
package view.quickgraphics

interface RenderColor {
    fun toSimpleColor(): SimpleColor
}
