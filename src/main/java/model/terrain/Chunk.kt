package model.terrain

import kotlinx.serialization.Serializable
import model.entities.Entity
import unnamed.IRenderer
import unnamed.Rectanglei
import util.Vec2i

@Serializable
class Chunk(private var tiles: List<List<Tile>>) { //this is topleft -> bottomright
    fun getAllTiles(): List<Tile> = tiles.flatten()

    fun getTiles(rect: Rectanglei): List<Tile> {
        val tileList = ArrayList<Tile>()
        // Rect points are chunk-local and read as tiles[y][x], so the rect must lie inside the
        // chunk or the lookup throws.
        rect.allPoints().forEach { tileList += tiles[it.y][it.x] }
        return tileList
    }

    fun getTile(pos: Vec2i): Tile? {
        return if (pos.y < tiles.size && pos.x < tiles[pos.y].size) {
            tiles[pos.y][pos.x]
        } else null
    }

    fun render(r: IRenderer) {
        val entitiesToRender = HashMap<String, Entity>()

        tiles.forEach { tileRow: List<Tile> ->
            tileRow.forEach { tile: Tile ->
                tile.render(r)

                // Keyed by id so an entity on several tiles renders once, after every tile so it
                // draws on top.
                tile.entitiesOnMeList().forEach {
                    entitiesToRender[it.id] = it
                }
            }
        }

        entitiesToRender.values.forEach {
            it.render(r)
        }
    }

    override fun toString(): String {
        return "Chunk with ${getAllTiles().size} tiles"
    }
}
