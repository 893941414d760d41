/*
 * Kinds of message that tag each Letter and are serialized inside it.
 */
package network

import kotlinx.serialization.Serializable

@Serializable
enum class LetterType { STATE, DELTA_STATE, ACTION, HANDSHAKE, ALIVE, ACK, DISCONNECT }
