/*
 * Builds and draws a rectangular grid of terrain tiles stored as rows. generateChunkRandomly makes
 * each tile water or grass from a random draw, then adds a tree to some grass tiles. Chunk answers
 * tile lookups by grid position and draws every tile before any entity.
 */
package model.terrain

import kotlinx.serialization.Serializable
import model.entities.Entity
import model.entities.Tree
import unnamed.IRenderer
import unnamed.Rectanglei
import util.Vec2d
import util.Vec2i

@Serializable
class Chunk(private var tiles: List<List<Tile>>) { //this is topleft -> bottomright
    fun getAllTiles(): List<Tile> = tiles.flatten()

    fun getTiles(rect: Rectanglei): List<Tile> {
        val tileList = ArrayList<Tile>()
        // Points index as [y][x] with no bounds check, so a rectangle reaching past the grid
        // throws.
        rect.allPoints().forEach { tileList += tiles[it.y][it.x] }
        return tileList
    }

    fun getTile(pos: Vec2i): Tile? {
        // Only upper bounds are checked, so a negative coordinate throws instead of returning
        // null.
        return if (pos.y < tiles.size && pos.x < tiles[pos.y].size) {
            tiles[pos.y][pos.x]
        } else null
    }

    fun render(r: IRenderer) {
        // Keyed by entity id so an entity listed on several tiles is drawn once, after all tiles.
        val entitiesToRender = HashMap<String, Entity>()

        tiles.forEach { tileRow: List<Tile> ->
            tileRow.forEach { tile: Tile ->
                tile.render(r)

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

fun generateChunkRandomly(chunkPosition: Vec2i, nrTilesPerChunk: Vec2i, percentWater: Float, percentTrees: Float, tileSize: Vec2d): Chunk {

    // Pixel origin of the chunk, e.g. chunk (1,0) with 16x16 tiles of 32 px gives x = 512.
    val chunkPositionPixel = chunkPosition * nrTilesPerChunk * tileSize

    val tiles = ArrayList<MutableList<Tile>>()

    for (y in 0 until nrTilesPerChunk.y) {
        tiles.add(ArrayList())
        for (x in 0 until nrTilesPerChunk.x) {

            tiles[y].add(
                    randomlyGenerateTile(percentWater, chunkPosition * nrTilesPerChunk + Vec2i(x, y), tileSize)
            )
        }
    }

    tiles.forEachIndexed { r, tileRow ->
        tileRow.forEachIndexed { c, tile ->
            if (tile is GrassTile && Math.random() < percentTrees) {
                // Placed at the tile's pixel center.
                val tree = Tree(
                        chunkPositionPixel.x + c * tileSize.x + tileSize.x / 2,
                        chunkPositionPixel.y + r * tileSize.y + tileSize.y / 2
                )
                tile.addEntity(tree)
            }
        }
    }

    return Chunk(tiles)

}

private fun randomlyGenerateTile(percentWater: Float, gridPos: Vec2i, tileSize: Vec2d): Tile {
    // Tile center in pixels, e.g. grid (2,3) with 32 px tiles gives (80,112).
    val pos = gridPos * tileSize + tileSize / 2
    return if (Math.random() < percentWater) WaterTile(pos, tileSize)
    else GrassTile(pos, tileSize)
}
