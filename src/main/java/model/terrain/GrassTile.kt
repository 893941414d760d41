/*
 * Picks one of three grass images from a random number drawn once per tile, draws it at a depth
 * offset by the tile's y position, and overlays a light green rectangle at the highest float depth
 * while activated.
 */
package model.terrain

import kotlinx.serialization.Serializable
import model.TILES_Z
import unnamed.IRenderer
import util.Vec2d
import view.quickgraphics.SimpleColor

/** Probability for the second grass image to occur. */
private const val grass2Prob = 0.4f

/** Probability for the flower grass image to occur. */
private const val flowerProb = 0.1f

@Serializable
class GrassTile : Tile {
    constructor(pos: Vec2d, size: Vec2d) : super(pos, size)

    override var activated = false
    /**
     * Drawn once per instance, so the tile keeps the same image every frame.
     */
    private val prob = Math.random()

    override fun render(r: IRenderer) {
        // With 0.1 and 0.4 the cutoffs are 0.1 and 0.5: for example, 0.07 gives flowers, 0.3 the
        // second grass and 0.8 the first.
        val imagePath = when {
            prob < flowerProb -> "tiles/grass-flowers-1.png"
            prob < flowerProb + grass2Prob -> "tiles/grass-2.png"
            else -> "tiles/grass-1.png"
        }
        r.drawImage(
            imagePath,
            pos,
            size,
            z = TILES_Z + pos.y.toFloat()
        )
        if (activated) {
            r.drawRectFilled(
                pos,
                size,
                SimpleColor("#7f7"),
                z = Float.MAX_VALUE
            )
        }
    }

    override fun toString(): String {
        return "GrassTile at $pos"
    }
}
