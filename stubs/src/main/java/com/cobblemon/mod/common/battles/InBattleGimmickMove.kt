// Stand-in for Cobblemon's InBattleGimmickMove: the gimmick (Z, max, tera) form of a move in a request.
package com.cobblemon.mod.common.battles

class InBattleGimmickMove(val id: String, val disabled: Boolean)
