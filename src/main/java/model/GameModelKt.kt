@file:JvmName("GameModelKt")

package model

const val NR_ACTIVE_ENEMIES_PER_PLAYER = 0
/**
 * Side of the square, centred on a player, where enemies spawn.
 */
const val UPDATE_SQUARE_SIZE = 1500.0
