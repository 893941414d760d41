/*
 * An immutable axis-aligned rectangle in double coordinates, kept as top-left corner plus size,
 * with bottom edges at larger y than top edges. Instances come only from the companion factories,
 * and moving or clipping returns a new rectangle. outVector uses overlaps and intersection to turn
 * an overlap into a push, and closestNormal picks the side facing a point.
 */
package unnamed

import kotlinx.serialization.Serializable
import util.Vec2d
import kotlin.math.PI
import kotlin.math.sign

@Serializable
class Rectangled 
    private constructor (
        val posTopLeft: Vec2d,
        val size: Vec2d
    ) {
    val posBottomRight: Vec2d get() = posTopLeft + size
    
    val topX get() = posTopLeft.x
    val topY get() = posTopLeft.y
    val bottomY get() = posBottomRight.y
    val rightX get() = posBottomRight.x
    val leftX get() = posTopLeft.x
    val center get() = posTopLeft + (size / 2.0)
    val width get() = size.x
    val height get() = size.y
    val position get() = posTopLeft
    
    fun setPosition(newPos: Vec2d) = Rectangled(newPos, size)
    fun move(delta: Vec2d) = setPosition(posTopLeft + delta)
    
    fun randomPointInsideMe() = posTopLeft + (size * Vec2d(Math.random(), Math.random()))

    // Clamps each edge to the inner edge of the two rectangles. For disjoint rectangles the result
    // gets a negative width or height, so outVector checks overlaps first.
    fun intersection(other: Rectangled): Rectangled {
        return from2Pos(
            Vec2d(other.leftX.coerceAtLeast(leftX), other.topY.coerceAtLeast(topY)),
            Vec2d(other.rightX.coerceAtMost(rightX), other.bottomY.coerceAtMost(bottomY))
        )
    }

    fun div(v: Vec2d) = from2Pos(
        posTopLeft / v,
        posBottomRight / v
    )

    fun toRectanglei(): Rectanglei = Rectanglei.fromPosSize(posTopLeft.toVec2i(), size.toVec2i())

    fun outVector(other: Rectangled): Vec2d {
        if(!this.overlaps(other)) return Vec2d()

        val intersection = intersection(other)

        // Picks the thinner axis of the overlap. A 4 by 2 overlap gives (0, 2), a vertical push. A
        // square overlap pushes along both axes.
        val outVector = if(intersection.width > intersection.height) Vec2d(0.0, intersection.height)
            else if(intersection.width < intersection.height) Vec2d(intersection.width, 0.0)
                else Vec2d(intersection.width, intersection.height)

        // Points from this rectangle's center toward the other's. A component is zero when the
        // centers line up on that axis, which cancels that part of the push.
        val sign = (other.center - this.center).let { Vec2d(it.x.sign, it.y.sign) }
        return Vec2d(sign.x * outVector.x, sign.y * outVector.y)
    }

    fun overlaps(other: Rectangled): Boolean {
        // Strict comparisons, so rectangles that only share an edge do not count as overlapping.
        return other.leftX < rightX   &&
                other.rightX > leftX   &&
                other.topY < bottomY &&
                other.bottomY > topY
    }

    fun closestNormal(point: Vec2d): Vec2d {
        // Вычисляем угол между точкой и центром прямоугольника
        val direction = point - this.center
        val angle = direction.toJOML().angle(Vec2d(1.0, 0.0).toJOML())

        // Определяем, к какой стороне относится угол
        val (p1, p2) = when {
            // The angle is measured against the positive x axis, and each branch covers a quarter
            // turn around the center.
            angle in -PI / 4..<PI / 4 -> Pair(Vec2d(rightX, topY), Vec2d(rightX, bottomY)) // справа
            angle in PI / 4..<3 * PI / 4 -> Pair(Vec2d(leftX, topY), Vec2d(rightX, topY)) // сверху
            angle >= 3 * PI / 4 || angle < -3 * PI / 4 -> Pair(Vec2d(leftX, bottomY), Vec2d(leftX, topY)) // слева
            else -> Pair(Vec2d(rightX, bottomY), Vec2d(leftX, bottomY)) // снизу
        }

        // Получаем координаты стороны
        val dx: Double = p2.x - p1.x
        val dy: Double = p2.y - p1.y
        // Находим вектор перпендикуляра к линии, образованной двумя точками
        val normal = Vec2d(-dy, dx)

        // Нормализуем вектор нормали
        return normal.normalize()
    }
    
    companion object {
        /**
         * Size is p2 minus p1, so p2 must lie right of and below p1 for a positive size.
         */
        fun from2Pos(p1: Vec2d, p2: Vec2d): Rectangled {
            return Rectangled(p1, p2 - p1)
        }
        
        fun fromCenter(center: Vec2d, size: Vec2d) = Rectangled(center - (size / 2.0), size)
        fun fromPosSize(pos: Vec2d, size: Vec2d) = Rectangled(pos, size)
    }
    
    override fun equals(other: Any?) =
        if(other is Rectangled) this.posTopLeft == other.posTopLeft && this.size == other.size else false
    
    override fun toString(): String {
        return "Recd(x: $topX y: $topY w: $width h: $height)"
    }
}
