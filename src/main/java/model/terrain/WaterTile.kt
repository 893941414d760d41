/*
 * A walkable, flyable water tile that draws its image and, when a creature overlaps it, sets
 * itself activated and gives that creature a "water" effect of 0.6.
 */
package model.terrain

import kotlinx.serialization.Serializable
import model.Effect
import model.TILES_Z
import model.entities.Creature
import model.entities.Entity
import unnamed.IRenderer
import util.Vec2d

@Serializable
class WaterTile : Tile {
    constructor(pos: Vec2d, size: Vec2d) : super(pos, size)

    override fun render(r: IRenderer) {
        // Adding pos.y to the tile layer base orders water tiles by their row within that layer.
        r.drawImage("tiles/water-1.png", pos, size, z = TILES_Z + pos.y.toFloat())
    }

    override var activated: Boolean = false

    override fun onOverlap(e: Entity) {
        // Other entities overlap without activating the tile or getting the effect.
        if(e is Creature){
            activated = true
            e.effects["water"] = Effect(0.6)
        }
    }

    init{
        isWalkable = true
        isFlyable = true
    }


    override fun toString(): String {
        return "WaterTile at $pos"
    }
}
