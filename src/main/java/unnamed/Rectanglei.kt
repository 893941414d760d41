/*
 * Models an integer axis-aligned rectangle as a top-left corner plus a size, with x growing right
 * and y growing down. Every edge, range and containment query is derived from those two vectors.
 * The constructor is private, so callers build instances through the companion factories, and
 * resize and intersection return new rectangles instead of changing this one. smallestOutVector
 * builds on intersection to get an offset that moves another rectangle off this one.
 */
package unnamed

import kotlinx.serialization.Serializable
import org.joml.Vector2f
import util.Vec2i
import kotlin.math.pow
import kotlin.math.sqrt

@Serializable
class Rectanglei private constructor(
    val posTopLeft: Vec2i,
    val size: Vec2i
) {

    val x: Int
        get() = posTopLeft.x
    val y: Int
        get() = posTopLeft.y

    companion object {
        fun from2Pos(p1: Vec2i, p2: Vec2i): Rectanglei {
            // p2 acts as the far corner, so p1=(2,3) and p2=(5,7) give size (3,4).
            return Rectanglei(p1, p2 - p1)
        }

        fun fromPosSize(pos: Vec2i, size: Vec2i): Rectanglei {
            return Rectanglei(pos, size)
        }
    }

    val width: Int
        get() = size.x

    val height: Int
        get() = size.y

    val diagonal: Float
        get() = sqrt(width.toDouble().pow(2.0) + height.toDouble().pow(2.0)).toFloat()

    fun resize(deltaSize: Vec2i): Rectanglei {
        return Rectanglei.fromPosSize(this.posTopLeft, this.size + deltaSize)
    }

    /**
     * down means increasing y, with top left as 0, 0
     * x is mapped to right
     * y is mapped to down
     */
    val posBottomRight: Vec2i
        get() {
            return posTopLeft + size
        }

    val center: Vec2i get() = Vec2i(x + size.x / 2, y + size.y / 2)

    val topMost: Int
        get() {
            return posTopLeft.y
        }

    val bottomMost: Int
        get() {
            return posBottomRight.y
        }
    val rightMost: Int
        get() {
            return posBottomRight.x
        }
    val leftMost: Int
        get() {
            return posTopLeft.x
        }

    fun widthRange(): IntRange {
        // until leaves out rightMost, so x=2 with width 3 yields 2, 3, 4.
        return leftMost until rightMost
    }

    fun heightRange(): IntRange {
        return topMost until bottomMost
    }

    // not the most efficient to do every time when needed
    fun allPoints(): List<Vec2i> {
        // Points come row by row from top to bottom, each row left to right, for width*height
        // entries.
        return heightRange().map { y -> widthRange().map{x -> Vec2i(x, y)} }.flatten()
    }


    fun contains(rectanglei: Rectanglei): Boolean {
        return rectanglei.leftMost >= leftMost &&
                rectanglei.topMost >= topMost &&
                rectanglei.rightMost <= rightMost &&
                rectanglei.bottomMost <= bottomMost
    }

    fun contains(position: Vec2i): Boolean {
        // Both the right and bottom edges count as inside, so with x=2 and width 3 the point x=5
        // is contained even though widthRange stops at 4.
        return leftMost <= position.x && position.x <= rightMost &&
                topMost <= position.y && position.y <= bottomMost
    }

    fun contains(position: Vector2f): Boolean {
        // toInt truncates toward zero, so 4.9 becomes 4 and -0.5 becomes 0.
        return this.contains(Vec2i(position.x.toInt(), position.y.toInt()))
    }

    fun div(v: Vec2i): Rectangled {
        return Rectangled.from2Pos(this.posTopLeft / v, this.posBottomRight / v)
    }

    /**
     * returns intersection of two Rectanglei
     * with size 0 if there is no intersection
     */
    fun intersection(r: Rectanglei): Rectanglei {
        val x = kotlin.math.max(this.x, r.x)
        val y = kotlin.math.max(this.y, r.y)
        // With this x=0 width 10 and r x=6 width 10, min(10,16)-6 gives 4; disjoint rectangles
        // give a negative value that is clamped to 0.
        val w = kotlin.math.max(0, kotlin.math.min(this.x + this.width, r.x + r.width) - x)
        val h = kotlin.math.max(0, kotlin.math.min(this.y + this.height, r.y + r.height) - y)
        return Rectanglei(Vec2i(x, y), Vec2i(w,h))
    }

    fun smallestOutVector(rect: Rectanglei): Vec2i {
        // The offset runs along the thinner axis of the overlap, and a tie picks the vertical
        // axis.
        val intersection = rect.intersection(this)
        // get smallest direction of intersection
        var outVector =
            if (intersection.width < intersection.height) Vec2i(intersection.width, 0)
            else Vec2i(0, intersection.height)
        // decide wether we cross this rectangle horizontally first or vertically first
        // -> determine if the intersection has an x being closer to our x or our x+width
        if (intersection.x - this.x < this.width / 2) {
            // If the overlap starts in the left half, the push points left: with x=0, width 10 and
            // overlap at x=3, 3 < 5 negates x.
            outVector = Vec2i(-outVector.x, outVector.y)
        }
        if (intersection.y - this.y < this.height / 2) {
            outVector = Vec2i(outVector.x, -outVector.y)
        }
        return outVector
    }

    override fun equals(other: Any?): Boolean {
        if (other is Rectanglei) {
            return posTopLeft == other.posTopLeft && size == other.size
        }
        return false
    }

    override fun toString(): String {
        return "Reci(x: $x y: $y w: $width, h: $height)"
    }
}
