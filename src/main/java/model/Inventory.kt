/*
 * Holds one mutable ValueRange per Resource and moves amounts between inventories. The factory
 * methods fill an EnumMap with ranges that start empty. Transfers fetch the stored ranges through
 * get and change them in place via ValueRange.transferTo, so both the source and the destination
 * are altered.
 */
package model

import kotlinx.serialization.Serializable
import java.util.EnumMap

@Serializable
class Inventory(private val resourceAmounts: Map<Resource, ValueRange>) {

    companion object {
        fun fromFunction(getMaxAmount: (Resource) -> Double): Inventory {
            // EnumMap keeps one entry per enum constant; each range starts at value 0.0 and min
            // 0.0, with the supplied max.
            val resourceAmounts = EnumMap<Resource, ValueRange>(Resource::class.java)
            for (r in Resource.values()) {
                resourceAmounts[r] = ValueRange(0.0, getMaxAmount(r))
            }
            return Inventory(resourceAmounts)
        }

        fun sameMaxForAll(max: Double) = fromFunction {max}

        /**
         * Example: oneItemInventory(GOLD, 50.0) gives GOLD a 0..50 range and every other resource
         * a 0..0 range.
         */
        fun oneItemInventory(item: Resource, max: Double) = fromFunction {
            if (it == item) max else 0.0
        }
    }

    /**
     * A resource missing from the map gets a fresh empty range, so changes made to it are not
     * stored.
     */
    operator fun get(r: Resource): ValueRange = resourceAmounts.getOrDefault(r, ValueRange(0.0, 0.0))

    fun getAll(): Map<Resource, ValueRange> = Resource.values().associateWith { get(it) }

    // Returns the amount transferred
    fun transferTo(
        transferAmount: Double, resourceType: Resource,
        destination: ValueRange, usePressure: Boolean = true): Double {
        var transferred = 0.0
        val myResource = get(resourceType)
        // Flow only goes from the side holding the larger absolute amount.
        if (myResource.value > destination.value) {
            // Example with pressure: source 0.8 full, destination 0.3 full and transferAmount 10
            // move at most 5.
            val pressureDifference = if (usePressure) myResource.fraction - destination.fraction else 1.0
            val amount = transferAmount * pressureDifference
            transferred += myResource.transferTo(amount, destination)
        }
        return transferred
    }

    //returns amount transferred
    fun transferAllTo(transferAmount: Double, otherInventory: Inventory, usePressure: Boolean = true): Double {
        var transferred = 0.0
        // getAll covers every Resource constant, so each type is tried once with the same
        // transferAmount, and the moved amounts are summed.
        for ((resourceType, myResource) in getAll()) {
            val theirResource = otherInventory[resourceType]
            transferred += transferTo(transferAmount, resourceType, theirResource, usePressure)
        }
        return transferred
    }

    override fun toString(): String {
        return Resource.values().map { r-> "$r - ${get(r)}"+"\n" }.reduce{acc, s -> acc+s}
    }
}
