/*
 * Pairs a character with an optional color; equality and hashing use both, but toString shows only
 * the character.
 */
package view.quickgraphics

class RichCharacter(val character: Char, val color: SimpleColor? = null) {

    override fun equals(other: Any?): Boolean {
        if (other !is RichCharacter)
            return false
        return character == other.character && color == other.color
    }

    override fun hashCode(): Int {
        var result = character.hashCode()
        // A null color contributes 0.
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "$character"
    }
}
