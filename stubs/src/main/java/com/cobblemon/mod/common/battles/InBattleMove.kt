// Stand-in for Cobblemon's InBattleMove: a move as offered in a battle request.
package com.cobblemon.mod.common.battles

class InBattleMove(val id: String, val pp: Int, val maxpp: Int) {
    var disabled: Boolean = false
    var gimmickMove: InBattleGimmickMove? = null

    fun canBeUsed(): Boolean = pp > 0 && !disabled
}
