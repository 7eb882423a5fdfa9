// Stand-in for Cobblemon's RidingBehaviourState: the state of a Pokémon while it is ridden.
package com.cobblemon.mod.common.api.riding

class RidingBehaviourState(stamina: Float) {
    val stamina = SidedRidingState(stamina)
}
