/*
 * Lets a building report its cost in gold as a Double.
 */
package model.entities

interface IBuilding {
    val GOLD_COST: Double
}
