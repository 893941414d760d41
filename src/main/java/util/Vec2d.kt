/*
 * Immutable 2D vector of doubles. Every operation returns a new Vec2d rather than changing this
 * one, and it converts to integer Vec2i, to a JOML Vector2f and from polar form. Equality compares
 * the components numerically, and hashCode folds -0.0 into 0.0 so that equal vectors hash alike.
 */
package util

import kotlinx.serialization.Serializable
import org.joml.Vector2f
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Serializable
class Vec2d(val x: Double, val y: Double) {
    constructor(): this(0.0,0.0)
    constructor(x: Int, y: Int): this(x.toDouble(),y.toDouble())
    fun setX(x: Double): Vec2d = Vec2d(x,y)
    fun setY(y: Double): Vec2d = Vec2d(x,y)
    fun addToX(xDelta: Double): Vec2d = Vec2d(x + xDelta,y)
    fun addToY(yDelta: Double): Vec2d = Vec2d(x,y + yDelta)
    fun scaleX(scl: Double) = setX(x * scl)
    fun scaleY(scl: Double) = setY(y * scl)
    operator fun plus(other: Vec2d) = Vec2d(x + other.x, y + other.y)
    operator fun plus(other: Int) = Vec2d(x + other, y + other)
    operator fun minus(other: Vec2d) = Vec2d(x - other.x, y - other.y)
    operator fun times(scalar: Double) = Vec2d(x * scalar, y * scalar)
    operator fun times(scalar: Int) = Vec2d(x * scalar, y * scalar)
    operator fun times(scl: Vec2d) = Vec2d(x * scl.x, y * scl.y)
    operator fun times(scl: Vec2i) = Vec2d(x * scl.x, y * scl.y)
    fun dot(vec: Vec2d) = x*vec.x + y* vec.y
    operator fun div(scalar: Double) = Vec2d(x / scalar, y / scalar)
    operator fun div(scalar: Int) = Vec2d(x / scalar, y / scalar)
    operator fun div(scalar: Vec2d) = Vec2d(x / scalar.x, y / scalar.y)
    operator fun div(scalar: Vec2i) = Vec2d(x / scalar.x, y / scalar.y)

    /**
     * Truncates toward zero, unlike floor: (-1.5, 2.7) becomes (-1, 2) here, while floor gives
     * (-2, 2).
     */
    fun toVec2i() = Vec2i(x.toInt(),y.toInt())

    fun floor(): Vec2i = Vec2i(floor(x).toInt(),floor(y).toInt())
    fun ceil(): Vec2i = Vec2i(ceil(x).toInt(),ceil(y).toInt())

    operator fun unaryMinus() = Vec2d(-x,-y)
    fun length() = sqrt(x.pow(2) + y.pow(2))
    fun distance(other: Vec2d) = (this - other).length()
    fun normalize(): Vec2d {
        // A zero vector returns (0,0) instead of dividing by zero, which would give NaN
        // components.
        if(length() == 0.0){return Vec2d()}
        return this / length()
    }
    // Difference of the polar angles of this and other, in radians
    fun angle(other: Vec2d): Double {
        // Both vectors must be nonzero, else require throws IllegalArgumentException. The result
        // lies in (-2π, 2π) and is not wrapped; e.g. (0,1) against (1,0) gives π/2.
        require(other.length() > 0.0)
        require(length() > 0.0)
        val a1 = atan2(y,x)
        return a1 - atan2(other.y,other.x)
    }

    fun angle(): Double{
        // atan2 of (1,0) is 0, so this is the polar angle of this vector, in (-π, π].
        return angle(Vec2d(1.0,0.0))
    }

    fun hasNoLength(): Boolean{
        // Goes through equals, so (-0.0, 0.0) also counts as having no length.
        return this == Vec2d()
    }

    fun toJOML() = Vector2f(x.toFloat(),y.toFloat())

    companion object{
        fun randomUnitVector(): Vec2d{
            // A uniform angle in [0, 2π) spreads the directions evenly around the unit circle.
            val angle = Math.random() * 2 * PI
            return fromPolar(angle,1.0)
        }
        fun fromPolar(angle: Double, length: Double): Vec2d{
            return Vec2d(length * cos(angle), length * sin(angle))
        }
    }

    override fun equals(other: Any?): Boolean {
        if(other !is Vec2d) return false
        // Uses Double ==, so -0.0 equals 0.0, and a NaN component makes the vector unequal even to
        // itself.
        if(other.x == x && other.y == y){return true}
        return false
    }

    override fun hashCode(): Int {
        // Adding 0.0 turns -0.0 into 0.0, which equals already treats as the same value.
        var result = (x + 0.0).hashCode()
        result = 31 * result + (y + 0.0).hashCode()
        return result
    }

    override fun toString(): String {
        return "Vec2d(x=${x},y=${y})"
    }

    /**
     * Widens each Float component to Double.
     */
    constructor(joml: Vector2f): this(joml.x.toDouble(),joml.y.toDouble())
}
