// Stand-in for Cobblemon's ErroredBattleStart: the errors that kept a battle from starting; sendTo tells players.
package com.cobblemon.mod.common.battles

import net.minecraft.class_3222
import net.minecraft.class_5250

class ErroredBattleStart(val errors: MutableSet<BattleStartError> = mutableSetOf()) : BattleStartResult() {
    fun sendTo(players: Iterable<class_3222>, transformer: (class_5250) -> class_5250 = { it }) {
        for (player in players) errors.forEach { player.method_43496(transformer(it.message.method_27661())) }
    }
}
