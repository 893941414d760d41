package model

import kotlinx.serialization.Serializable

@Serializable
class Effect(
    val moveSpeedMult: Double = 1.0,
) {

    /**
     * Speed multipliers combine by product: 1.5 merged with 0.5 gives 0.75.
     */
    fun merge(effect: Effect):Effect {
        return Effect(moveSpeedMult*effect.moveSpeedMult)

    }

}
