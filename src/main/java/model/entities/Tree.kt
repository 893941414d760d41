/*
 * Defines a serializable tree entity that stays at full health, draws its image and a red debug
 * box depth-sorted by y, and gives wood to a nearby hitting player.
 */
package model.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import model.DEBUG_SQUARE_Z
import model.ENTITIES_Z
import model.GameModel
import model.Resource

import unnamed.IRenderer

import util.Vec2d

import view.quickgraphics.SimpleColor

@Serializable
class Tree : Entity {
    constructor(x: Double, y: Double) : super(Vec2d(x, y))

    @Transient
    val imgSize = Vec2d(200.0, 200.0)
    override val size get() = Vec2d(30.0, 30.0)

    override fun onUpdate(gameModel: GameModel, dt: Double) {

    }

    override fun render(r: IRenderer) {
        // The y shift is -200/2 + 30/2 - 5 = -90; adding pos.y to z makes depth grow with y.
        r.drawImage("objects/tree-1.png",
            pos.addToY(-imgSize.y / 2 + size.y / 2 - 5),
            imgSize,
            z = ENTITIES_Z + pos.y.toFloat())

        r.drawRect(pos, size, z = DEBUG_SQUARE_Z + pos.y.toFloat(), lineWidth = 1.0
            ,color = SimpleColor.RED)
    }

    override fun onDamageTaken(source: Entity?, damageTaken: Double) {
        // Damage is undone at once, so the tree never loses health.
        health.fraction = 1.0

        // Each hit gives one wood, only to a Player closer than 100.
        if(source is Player && distanceTo(source) < 100) source.inventory[Resource.WOOD].add(1.0)
    }

    override fun toString() = "Tree at $pos"
}
