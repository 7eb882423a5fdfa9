// Stand-in for Cobblemon's ShowdownMoveset: the moves and gimmick options offered for one active slot.
package com.cobblemon.mod.common.battles

class ShowdownMoveset(
    val moves: MutableList<InBattleMove>,
    var canTerastallize: String? = null,
    var maxMoves: List<InBattleGimmickMove>? = null,
    var canZMove: List<InBattleGimmickMove?>? = null,
    var canMegaEvo: Boolean = false
) {
    val blockedGimmicks: MutableSet<Gimmick> = mutableSetOf()

    fun blockGimmick(gimmick: Gimmick) {
        blockedGimmicks.add(gimmick)
    }

    enum class Gimmick {
        MEGA_EVOLUTION, Z_POWER, DYNAMAX, TERASTALLIZATION
    }
}
