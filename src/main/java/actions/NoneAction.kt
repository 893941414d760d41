package actions

import kotlinx.serialization.Serializable

/**
 * No action will be passed to the game
 */
@Serializable
class NoneAction : GameAction()
