/*
 * Keeps a number clamped between min and max and moves quantities between such ranges. add and
 * take change value through the clamping setter and report what did not fit. transferTo combines
 * them so that whatever the destination cannot hold goes back to the source.
 */
package model

import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
class ValueRange {
    var min: Double
    var max: Double

    var value : Double = 0.0
        set(value) {
            // Out-of-range values are clamped; for example, 12 assigned into 0..10 stores 10.
            field = if (value < this.min) this.min
            else if (value > this.max) this.max
            else value
        }

    constructor(value: Double = 0.0, min: Double, max: Double) {
        this.min = min
        this.max = max
        // This is assigned after min and max so the setter clamps against the real bounds.
        this.value = value
    }
    constructor(value: Double, max: Double) : this(value, 0.0, max)
    /**
     * The upper bound is Double.MAX_VALUE and the lower bound is 0.0.
     */
    constructor(value: Double) : this(value, Double.MAX_VALUE)

    var fraction: Double
        get() = if (value == 0.0 && max == 0.0) 0.0
        else (value - min) / (max - min)
        set(fraction) {
            // Clamp to [0, 1] before mapping onto the range
            value = min + fraction.coerceIn(0.0, 1.0) * abs(max - min)
        }

    // Returns amount overflowed
    fun add(amount: Double): Double {
        if (amount < 0) return this.sub(-amount)
        // Example: value 8, max 10 and amount 5 give overflow 3; value becomes 10 and 3 is
        // returned.
        val overflow = (value + amount) - max
        value += amount
        return if (overflow > 0) overflow else 0.0
    }

    // Returns amount underflowed
    private fun sub(amount: Double): Double {
        if (amount < 0) return this.add(-amount)
        val underflow = (this.value - amount) - this.min
        this.value -= amount
        return if (underflow < 0) underflow else 0.0
    }

    fun take(amount: Double): Double {
        if (amount < 0) return 0.0
        // Only the part above min can be taken; a larger request returns just that part.
        val available = this.value - this.min
        return if (available >= amount) {
            value -= amount
            amount
        } else {
            this.value = 0.0
            available
        }
    }

    fun transferTo(amount: Double, destination: ValueRange): Double {
        val taken = this.take(amount)
        val overflow = destination.add(taken)
        // The overflow is put back, so the result is the net amount that reached the destination.
        add(overflow)
        return taken-overflow
    }

    /**
     * Both operators change this range and return the same object.
     */
    operator fun plus(value: Double) = apply { add(value) }
    operator fun minus(value: Double) = apply { add(-value) }

    override fun toString(): String {
        return "Range($min <= $value <= $max)"
    }
}
