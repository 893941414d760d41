/*
 * Serializable message whose init check throws IllegalArgumentException for content of 65536 +
 * 1464 characters or more.
 */
package network

import kotlinx.serialization.Serializable

@Serializable
class Letter(
    val type: LetterType,
    val signature: String,
    val content: String,
    val uuid: String = "") {
    init {
        require(content.length < 65536 + 1464)
    }
}
