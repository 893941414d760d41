package model

fun merge(effects: Map<String, Effect>): Effect {
        // reduce throws on an empty collection, so no effects gives the neutral multiplier 1.0.
        if(effects.isEmpty()){
            return Effect()
        }
        return effects.values.reduce { acc, effect -> acc.merge(effect) }
    }
