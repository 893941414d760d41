/*
 * Sets the drawing depth of each layer, in steps from tiles up to the status overlay.
 */
package model

const val TILES_Z = 0f

const val LINES_Z = 1000f

const val ENTITIES_Z = 2000f
const val ENTITIES_EFFECTS_Z = 3000f

const val DEBUG_SQUARE_Z = 4000f

const val NAME_Z = 5000f
const val STAT_Z = 5000f

const val ABSOLUTE_POS_STATUS_Z = Float.MAX_VALUE
