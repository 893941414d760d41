/*
 * Models a move-speed multiplier and combines several of them by multiplying.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
class Effect(
    val moveSpeedMult: Double = 1.0,
) {

    fun merge(effect: Effect):Effect {
        return Effect(moveSpeedMult*effect.moveSpeedMult)

    }

}

fun merge(effects: Map<String, Effect>): Effect {
    // An empty map gives the neutral 1.0, since reduce throws on empty input; for example, 0.5 and
    // 2.0 merge to 1.0.
    if(effects.isEmpty()){
        return Effect()
    }
    return effects.values.reduce { acc, effect -> acc.merge(effect) }
}
