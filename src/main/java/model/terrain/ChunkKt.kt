@file:JvmName("ChunkKt")

package model.terrain

import model.entities.Tree
import util.Vec2d
import util.Vec2i

fun generateChunkRandomly(chunkPosition: Vec2i, nrTilesPerChunk: Vec2i, percentWater: Float, percentTrees: Float, tileSize: Vec2d): Chunk {

    // Pixel origin of the chunk, e.g. chunk (1,2) with 16x16 tiles of size 32 gives (512,1024).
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
                val nt = Tree(
                        chunkPositionPixel.x + c * tileSize.x + tileSize.x / 2,
                        chunkPositionPixel.y + r * tileSize.y + tileSize.y / 2
                )
                tile.addEntity(nt)
            }
        }
    }

    return Chunk(tiles)

}

private fun randomlyGenerateTile(percentWater: Float, gridPos: Vec2i, tileSize: Vec2d): Tile {
    // Tile centre in pixels: grid (3,0) with size 32 gives (112,16).
    val pos = gridPos * tileSize + tileSize / 2
    return if (Math.random() < percentWater) WaterTile(pos, tileSize)
    else GrassTile(pos, tileSize)
}
