/*
 * Stores a world map as a sparse grid of chunks keyed by integer chunk index, each chunk holding a
 * fixed block of tiles. Lookups turn a rectangle in world coordinates into chunk indices (or tile
 * indices, then chunk plus local index) and skip chunk indices that have no entry in the map.
 * Rendering, overlap queries and splitting all go through that same index lookup. Split and merged
 * terrains pass the same Chunk objects around rather than copies, so a chunk can be shared by
 * several Terrain instances.
 */
package model.terrain

import kotlinx.serialization.Serializable
import model.NR_TILES_CHUNK
import model.TILE_SIZE
import unnamed.IRenderer
import unnamed.Rectangled
import unnamed.Rectanglei
import util.Vec2d
import util.Vec2i

@Serializable
class Terrain(
    private var chunks: MutableMap<Vec2i, Chunk> = hashMapOf(),
    private val tileSize: Vec2d = Vec2d(TILE_SIZE, TILE_SIZE),
    private val nrTilesPerChunk: Vec2i = Vec2i(NR_TILES_CHUNK, NR_TILES_CHUNK)
) {
    fun getAllTiles(): List<Tile> = chunks.values.map { it.getAllTiles() }.flatten()

    /**
     * Collects the tiles whose grid cells the hitbox touches; tiles in absent chunks are dropped.
     */
    fun getTilesOverlapping(hitbox: Rectangled): List<Tile> {
        // The top-left corner is rounded down and the bottom-right corner is rounded up, so partly
        // covered tiles at both edges are included.
        val tilePosition = (hitbox.posTopLeft / tileSize).floor()
        val tilePositionBottom = (hitbox.posBottomRight / tileSize).ceil()

        val tileIndices = Rectanglei.from2Pos(tilePosition, tilePositionBottom)

        return tileIndices.allPoints().mapNotNull { tileIndex ->
            val chunkIndex = (tileIndex / nrTilesPerChunk).floor()
            return@mapNotNull chunks[chunkIndex]?.getTile(tileIndex-chunkIndex*nrTilesPerChunk)
        }
    }

    fun render(r: IRenderer) {
        // The visible world area starts at the camera position and spans the screen size.
        val screenHitbox = Rectangled.fromPosSize(r.camPos, r.screenSize)
        // TODO add precision stuff here?

        val chunksToRender = getChunksOverlapping(screenHitbox)
        chunksToRender.forEach {
            it.render(r)
        }
    }

    /**
     * Chunks from the other terrain replace any existing chunk at the same index; the `!!` holds
     * because each key comes from that map's own key set.
     */
    fun merge(terrain: Terrain) {
        // TODO utvecklare: varför 2 maps här?
        terrain.chunks.keys.forEach { k ->
            chunks[k] = terrain.chunks[k]!!
        }
    }

    /**
     * Each chunk becomes its own single-chunk Terrain with the same tile size and chunk
     * dimensions.
     */
    fun shatter(): List<Terrain> {
        val exports = mutableListOf<Terrain>()
        chunks.forEach { (pos, chunk) ->
            exports.add(Terrain(hashMapOf(pos to chunk), tileSize, nrTilesPerChunk))
        }
        return exports
    }

    private fun getChunkIndex(pos: Vec2d): Vec2i {
        val chunkSize = tileSize *nrTilesPerChunk
        // With a tile size of 16 and 8 tiles per chunk, a chunk spans 128 units, so position -1
        // falls in chunk -1 and position 128 in chunk 1.
        return (pos/chunkSize).floor()
    }

    private fun getChunksIdxs(hitbox: Rectangled): Rectanglei {
        val topLeft = getChunkIndex(hitbox.posTopLeft)
        // One past the chunk index of the bottom-right corner
        val bottomRight = getChunkIndex(hitbox.posBottomRight)+1
        return Rectanglei.from2Pos(topLeft, bottomRight)
    }

    private fun getChunksWithIdxOverlapping(hitbox: Rectangled): List<Pair<Vec2i, Chunk>> {
        val chunksIdxs = getChunksIdxs(hitbox)

        val returnChunksWithIdxs = mutableListOf<Pair<Vec2i, Chunk>>()
        // Rows are walked outside columns, so results come in row-major order.
        for (yChunk in chunksIdxs.heightRange()) {
            for (xChunk in chunksIdxs.widthRange()){
                val chunkIdx = Vec2i(xChunk, yChunk)
                // Indices with no stored chunk are skipped, so the result may be empty.
                if (chunks.containsKey(chunkIdx)) {
                    returnChunksWithIdxs.add(Pair(chunkIdx, chunks.get(chunkIdx)!!))
                }
            }
        }
        return returnChunksWithIdxs
    }

    fun getChunksOverlapping(hitbox: Rectangled): List<Chunk> {
        val chunksWithIdxs = getChunksWithIdxOverlapping(hitbox)
        return chunksWithIdxs.map { (_, chunk) -> chunk }
    }

    fun getShatteredOverlapping(hitbox: Rectangled): List<Terrain> {
        val chunksWithIdxs = getChunksWithIdxOverlapping(hitbox)
        // Each pair becomes a one-entry map, giving one Terrain per overlapping chunk.
        return chunksWithIdxs.map { Terrain(mutableMapOf(it), tileSize, nrTilesPerChunk) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Terrain) return false
        if (chunks != other.chunks) return false;
        if (tileSize != other.tileSize) return false;
        if (nrTilesPerChunk != other.nrTilesPerChunk) return false;
        // Tiles are compared as one flattened list, so the order of the chunks' values affects the
        // result.
        if (getAllTiles() != other.getAllTiles()) return false;
        return true;
    }

    override fun hashCode(): Int {
        var result = chunks.hashCode()
        result = 31 * result + tileSize.hashCode()
        result = 31 * result + nrTilesPerChunk.hashCode()
        // Built from the same four values that equals compares.
        result = 31 * result + getAllTiles().hashCode()
        return result;
    }

    override fun toString(): String {
        return "Terrain w. total nr chunks: ${chunks.size} total nr tiles: ${getAllTiles().size}"
    }

    companion object {
        fun generateTerrainRandomly(
            nrTilesPerChunk: Vec2i,
            percentWater: Float,
            percentTrees: Float,
            tileSize: Vec2d,
            chunkXs: IntRange = -2..2,
            chunkYs: IntRange = -2..2
        ): Terrain {
            // Every combination of the x and y ranges becomes a chunk index; the default ranges
            // give 25 chunks.
            val chunkPoss = mutableListOf<Vec2i>()
            chunkXs.forEach { chunkX ->
                chunkYs.forEach { chunkY ->
                    chunkPoss.add(Vec2i(chunkX, chunkY))
                }
            }
            return Terrain(chunkPoss.associateWith {
                generateChunkRandomly(it, nrTilesPerChunk, percentWater, percentTrees, tileSize)
            } as MutableMap<Vec2i, Chunk>, tileSize, nrTilesPerChunk)
        }
        fun generateTerrainDebug(): Terrain {
            // Builds one chunk at the origin holding a single tile, with no water and a tree share
            // of 1.0.
            return generateTerrainRandomly(
                nrTilesPerChunk=Vec2i(1,1),
                percentWater=0.0f,
                percentTrees=1.0f,
                tileSize = Vec2d(TILE_SIZE, TILE_SIZE),
                chunkXs=0..0,
                chunkYs=0..0
            )
        }
    }
}
