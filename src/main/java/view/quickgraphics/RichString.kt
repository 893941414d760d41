/*
 * Text made of RichCharacters that exposes plain characters through CharSequence and keeps a color
 * for each character in chars. Append, substring, colorize, repeat and chunked each return a new
 * RichString instead of changing this one. Equality and hashCode compare the whole list, colors
 * included.
 */
package view.quickgraphics

class RichString : CharSequence {

    val chars: List<RichCharacter>

    constructor(chars: List<RichCharacter>) {
        this.chars = chars
    }

    constructor() : this(listOf())

    constructor(s: CharSequence) : this(s.map { RichCharacter(it) })

    constructor(s: CharSequence, color: SimpleColor) : this(s.map { RichCharacter(it, color) })

    constructor(s: RichString) : this(s.chars)

    constructor(c: RichCharacter) : this(listOf(c))

    constructor(c: Char) : this(RichCharacter(c))

    fun colorize(color: SimpleColor) =
        RichString(chars.map { RichCharacter(it.character, color) })

    fun append(s: RichString): RichString {
        return RichString(this.asList() + s.asList())
    }

    fun append(cs: CharSequence): RichString {
        return append(RichString(cs))
    }

    fun append(c: RichCharacter): RichString {
        return RichString(this.asList() + c)
    }

    fun append(c: Char): RichString {
        return append(RichCharacter(c))
    }

    /**
     * Builds the result recursively by appending repeat(n - 1) to this, so "ab" repeated 3 times
     * gives "ababab". A negative n fails require, and a large n recurses deeply.
     */
    fun repeat(n: Int): RichString {
        require(n >= 0)
        return when (n) {
            0 -> RichString()
            else -> append(repeat(n - 1))
        }
    }

    /**
     * Wraps a subList of chars, so out-of-range bounds throw IndexOutOfBoundsException.
     */
    fun substring(start: Int, end: Int = chars.size): RichString {
        return RichString(chars.subList(start, end))
    }

    /**
     * Splits into the halves [0, index) and [index, length).
     */
    fun splitAt(index: Int): Pair<RichString, RichString> {
        return Pair(this.substring(0, index), this.substring(index, length))
    }

    fun startsWith(s: CharSequence): Boolean {
        if (s.length > length) return false
        // The comparison is against uncolored characters, so a prefix that carries any color never
        // matches.
        return substring(0, s.length) == RichString(s)
    }

    override val length: Int get() = chars.size

    fun asList() = chars

    override operator fun equals(other: Any?): Boolean {
        if (other !is RichString) return false
        return this.chars == other.chars
    }

    override fun get(index: Int): Char {
        return chars[index].character
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        return substring(startIndex, endIndex)
    }

    fun chunked(size: Int): List<RichString> {
        return chars.chunked(size).map { RichString(it) }
    }

    /**
     * Drops the colors and keeps only the characters.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        chars.forEach { sb.append(it.character) }
        return sb.toString()
    }

    override fun hashCode(): Int {
        return chars.hashCode()
    }
}
