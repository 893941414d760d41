/*
 * Immutable 2D vector of integers. Operations between Vec2i values stay integer, while those
 * mixing in doubles or division yield a Vec2d. Equality and hashCode depend only on x and y.
 */
package util

import kotlinx.serialization.Serializable

@Serializable
class Vec2i(val x: Int,val y: Int){
    constructor(): this(0,0)
    fun scaleX(scl: Int): Vec2i = Vec2i(x * scl,y)
    fun scaleY(scl: Int): Vec2i = Vec2i(x,y * scl)
    operator fun plus(other: Vec2i) = Vec2i(x + other.x, y + other.y)
    operator fun plus(other: Int) = Vec2i(x + other, y + other)
    operator fun minus(other: Vec2i) = Vec2i(x - other.x, y - other.y)
    operator fun times(scl: Vec2i)= Vec2i(x * scl.x, y * scl.y)
    operator fun times(scl: Vec2d)= Vec2d(x * scl.x, y * scl.y)
    operator fun times(scl: Double)= Vec2d(x * scl, y * scl)
    
    operator fun div(scalar: Vec2d) = Vec2d(x / scalar.x, y / scalar.y)
    /**
     * Widens x and y first, so (3,1)/(2,2) gives (1.5,0.5) rather than integer division's (1,0).
     */
    operator fun div(scalar: Vec2i) = Vec2d(x.toDouble() / scalar.x, y.toDouble() / scalar.y)

    override fun hashCode(): Int {
        // Computes 31*x + y, consistent with equals; (1,2) hashes to 33.
        var result = x
        result = 31 * result + y
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the runtime class to be exactly Vec2i, so a Vec2d with the same values is never
        // equal.
        if (javaClass != other?.javaClass) return false

        other as Vec2i

        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    override fun toString(): String {
        return "Vec2i(x=$x,y=$y)"
    }


}
