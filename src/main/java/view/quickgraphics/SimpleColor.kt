/*
 * Holds an RGBA color as four integer channels, each checked on construction to lie in 0..255,
 * with float views in 0..1 derived by dividing by 255. The secondary constructors take scaled
 * floats, RGB triples with alpha set to 255, an existing color, or a hex string parsed by fromHex,
 * and all of them end in the primary constructor and its checks. add and mul return new instances,
 * so a result outside the range throws instead of clamping.
 */
package view.quickgraphics

import org.joml.Vector4f

class SimpleColor(val red: Int, val green: Int, val blue: Int, val alpha: Int) : RenderColor {

    /**
     * Each float view divides by 255, so 127 gives about 0.498 and 255 gives exactly 1.0.
     */
    val redFloat: Float
        get() = red.toFloat() / 255

    val greenFloat: Float
        get() = green.toFloat() / 255

    val blueFloat: Float
        get() = blue.toFloat() / 255

    val alphaFloat: Float
        get() = alpha.toFloat() / 255

    /**
     * check throws IllegalStateException for any out-of-range channel; for example add with red
     * 200 and 100 gives 300 and fails here.
     */
    init {
        check(red in 0..255)
        check(green in 0..255)
        check(blue in 0..255)
        check(alpha in 0..255)
    }

    /**
     * Float channels are scaled by 255 and truncated, so 0.5f becomes 127, not 128.
     */
    constructor(red: Float, green: Float, blue: Float, alpha: Float) : this(
        intColor(red), intColor(green), intColor(blue), intColor(alpha)
    )

    constructor(red: Float, green: Float, blue: Float) : this(intColor(red), intColor(green), intColor(blue), 255)

    constructor(color: SimpleColor) : this(color.red, color.green, color.blue, color.alpha)

    constructor(red: Int, green: Int, blue: Int) : this(red, green, blue, 255)

    /**
     * Allows the color to either be defined as "#FF0000" or "0xFF0000"
     */
    constructor(hex: String) : this(fromHex(hex))

    fun add(c: SimpleColor): SimpleColor = SimpleColor(red + c.red, green + c.green, blue + c.blue, alpha + c.alpha)
    /**
     * Multiplies each normalized channel by the matching vector component and rescales it, so red
     * 255 times 0.5 becomes 127; any factor that pushes a channel above 1.0 fails the init checks.
     */
    fun mul(v: Vector4f): SimpleColor = SimpleColor(
        redFloat * v.x,
        greenFloat * v.y,
        blueFloat * v.z,
        alphaFloat * v.w
    )

    fun toFloatArray(): FloatArray {
        return floatArrayOf(redFloat, greenFloat, blueFloat, alphaFloat)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SimpleColor) return false

        val thisColor = listOf(this.red, this.green, this.blue, this.alpha)
        val thatColor = listOf(other.red, other.green, other.blue, other.alpha)
        return thisColor.equals(thatColor)
    }

    override fun toString(): String {
        // Prints all four channels as eight hex digits, alpha last, so RED prints as 0xFF0000FF.
        return String.format("0x%02X%02X%02X%02X", red, green, blue, alpha)
    }

    /**
     * Combines the same four channels that equals compares, so equal colors hash alike.
     */
    override fun hashCode(): Int {
        var result = red
        result = 31 * result + green
        result = 31 * result + blue
        result = 31 * result + alpha
        return result
    }

    companion object {
        // define some basic color values
        val WHITE = SimpleColor(255, 255, 255)
        val BLACK = SimpleColor(0, 0, 0)
        val GREY = SimpleColor(127, 127, 127)
        val RED = SimpleColor(255, 0, 0)
        val GREEN = SimpleColor(0, 255, 0)
        val BLUE = SimpleColor(0, 0, 255)
        val BROWN = SimpleColor("#964B00")
        val INVISIBLE = SimpleColor(0.0f, 0.0f, 0.0f, 0.0f)

        fun fromHex(hex: String): SimpleColor {
            var r = 0
            var g = 0
            var b = 0
            var a = 255
            // step 1: get rid of indicator (# or 0x)
            var workstring = hex
            // Only one leading prefix is removed, and only at the start of the string.
            if (workstring.startsWith("#")) {
                workstring = "#".toRegex().replaceFirst(workstring, "")
            } else if (workstring.startsWith("0x")) {
                workstring = "0x".toRegex().replaceFirst(workstring, "")
            }
            // step 2: extract color values dependent on length
            if (workstring.length == 8) { // rgb + alpha
                r = workstring.substring(0, 2).toInt(16)
                g = workstring.substring(2, 4).toInt(16)
                b = workstring.substring(4, 6).toInt(16)
                a = workstring.substring(6, 8).toInt(16)
            } else if (workstring.length == 6) { // only rgb
                r = workstring.substring(0, 2).toInt(16)
                g = workstring.substring(2, 4).toInt(16)
                b = workstring.substring(4, 6).toInt(16)
            } else if (workstring.length == 4) { // short rgb + alpha
                r = workstring.substring(0, 1).toInt(16)
                g = workstring.substring(1, 2).toInt(16)
                b = workstring.substring(2, 3).toInt(16)
                a = workstring.substring(3, 4).toInt(16)

                // Adding sixteen times the nibble repeats the digit, so F (15) becomes 15 + 240 =
                // 255, and "#F80" yields 255, 136, 0.
                r += r * 16
                g += g * 16
                b += b * 16
                a += a * 16
            } else if (workstring.length == 3) { // only short rgb
                r = workstring.substring(0, 1).toInt(16)
                g = workstring.substring(1, 2).toInt(16)
                b = workstring.substring(2, 3).toInt(16)

                r += r * 16
                g += g * 16
                b += b * 16
            }
            return SimpleColor(r, g, b, a)
        }

        /**
         * Truncates toward zero, so a negative input gives a negative channel that the init checks
         * reject.
         */
        private fun intColor(color: Float): Int = (color * 255).toInt()
    }

    override fun toSimpleColor(): SimpleColor = this
}
