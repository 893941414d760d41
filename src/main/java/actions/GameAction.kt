package actions

import kotlinx.serialization.Serializable

/**
 * Base of every action a client sends; sealed, so its subclasses serialize polymorphically.
 */
@Serializable
sealed class GameAction
