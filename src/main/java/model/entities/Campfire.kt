/*
 * A serializable building entity that costs wood to stay alive and moves resources between itself
 * and whatever sits within its area radius. Each server update decays durability, repairs it from
 * stored wood, marks the fire for removal at zero durability, then pulls food from farmland,
 * pushes its whole inventory into neighbouring campfires, swaps food and goods with players and
 * burns enemies. Client updates repeat only the transfers. Each update rebuilds the connection
 * list that render reads to draw lines.
 */
package model.entities

import java.util.LinkedList

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import model.ENTITIES_EFFECTS_Z
import model.ENTITIES_Z
import model.GameModel
import model.Inventory
import model.LINES_Z
import model.Resource
import model.ValueRange

import unnamed.IRenderer

import util.Vec2d

import view.InventoryView
import view.ValueRangeView
import view.quickgraphics.SimpleColor

@Serializable
class Campfire : Entity, IBuilding {
  constructor(x: Double, y: Double) : super(Vec2d(x, y))

  override val GOLD_COST
    get() = 20.0
  val durability = ValueRange(200.0, 200.0)

  @Transient
  val areaOfEffectRadius = 200.0

  val inventory = Inventory.sameMaxForAll(40.0)

  private val transferSpeed
    get() = 8.0
  override val size
    get() = Vec2d(60.0, 60.0)

  // Entities served during the last update, with the amount moved; drawn as connection lines
  @Transient
  private val connectedInventories = LinkedList<Pair<Entity, Double>>()

  /**
   * Amounts scale with dt; players are served at double rate, and the recorded amount for a player
   * is only the food given to their hunger.
   */
  fun performTransfer(dt: Double, entity: Entity) {
    when (entity) {
      is Farmland -> {
        val transferred = entity.inventory.transferTo(transferSpeed * dt, Resource.FOOD, inventory[Resource.FOOD])
        connectedInventories += entity to transferred
      }
      is Campfire -> {
        val transferred = inventory.transferAllTo(transferSpeed * dt, entity.inventory)
        connectedInventories += entity to transferred
      }
      is Player -> {
        val transferred = inventory[Resource.FOOD].transferTo(transferSpeed * 2 * dt, entity.hunger)
        entity.inventory.transferAllTo(transferSpeed * 2 * dt, inventory)
        connectedInventories += entity to transferred
      }
    }
  }

  override fun onUpdate(gameModel: GameModel, dt: Double) {
    durability.value -= dt.toFloat()
    // Repair needs headroom for the full amount and enough wood; with dt = 0.5 it costs 2 wood and
    // needs durability at most 198, a net gain of 1.5.
    val durabilityRestoration = 4 * dt
    if (durability.value <= durability.max - durabilityRestoration &&
      inventory[Resource.WOOD].value >= durabilityRestoration) {
      inventory[Resource.WOOD].value -= durabilityRestoration
      durability.value += durabilityRestoration
    }

    // Removal triggers only when the fraction is exactly zero.
    if (durability.fraction == 0.0) {
      requestingDeletion = true
    }

    val nearbyEntities = gameModel.getNearbyEntities(this, areaOfEffectRadius)

    // Cleared first so drawn lines show only this tick's transfers.
    connectedInventories.clear()
    nearbyEntities.forEach {
      performTransfer(dt, it)

      if (it is Enemy) {
        // Enemies take 20 damage per unit of dt.
        it.damage(20 * dt)
      }
    }
  }

  override fun onClientUpdate(gameModel: GameModel, dt: Double) {
    // No decay, repair or enemy damage here.
    val nearbyEntities = gameModel.getNearbyEntities(this, areaOfEffectRadius)
    connectedInventories.clear()
    nearbyEntities.forEach {
      performTransfer(dt, it)
    }
  }

  override fun ignoreCollision(e: Entity) =
    e is Creature || e is Fireball

  override fun render(r: IRenderer) {

    val z = ENTITIES_Z + pos.y.toFloat()

    val zEffectsArea = ENTITIES_EFFECTS_Z + pos.y.toFloat()
    val zEffectsRoad = LINES_Z + pos.y.toFloat()
    r.drawImage("objects/camp-fire.png", pos, size, z = z)

    ValueRangeView(durability, pos + Vec2d(0.0, -size.x - STAT_BAR_HEIGHT - 2),
      Vec2d(size.x, STAT_BAR_HEIGHT), SimpleColor("#d33")).render(r, z)

    InventoryView(inventory, pos +  Vec2d(0.0, -size.x - 2.0),
      Vec2d(size.x, STAT_BAR_HEIGHT)).render(r, z)


    r.drawCircleFilled(pos, areaOfEffectRadius, SimpleColor("#fa64"), z = zEffectsArea)

    for ((e, v) in connectedInventories) {
      // Width grows with the amount moved, e.g. 0.1 gives 7, and never drops below 1.
      val lineWidth = (1 + v * 60).coerceAtLeast(1.0)
      var lineColor = SimpleColor("#3d3")
      if (e is Campfire) {
        lineColor = SimpleColor("#8B4513")
      }
      r.drawLine(pos, e.pos, lineWidth, lineColor, z = zEffectsRoad)
    }
  }

}
