package model

const val NR_TILES_CHUNK = 5
/**
 * A Double, so tile arithmetic such as 5 × 100.0 = 500.0 stays floating-point.
 */
const val TILE_SIZE = 100.0
