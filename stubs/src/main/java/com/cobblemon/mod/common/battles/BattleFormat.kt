// Stand-in for Cobblemon's BattleFormat: generation, active slots per actor and the level all Pokémon are set to.
package com.cobblemon.mod.common.battles

data class BattleFormat(val gen: Int = 9, val activeSlots: Int = 1, val adjustLevel: Int = -1) {
    companion object {
        @JvmField val GEN_9_SINGLES = BattleFormat()
    }
}
