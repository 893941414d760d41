/*
 * Lists resource kinds, each with a hex colour for drawing.
 */
package model

import view.quickgraphics.SimpleColor

enum class Resource(val color: SimpleColor) {
    WOOD(SimpleColor("8b4513")),
    FOOD(SimpleColor("3d3")),
    GOLD(SimpleColor("fcba03"))
}
