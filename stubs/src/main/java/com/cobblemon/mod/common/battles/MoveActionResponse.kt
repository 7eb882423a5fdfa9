// Stand-in for Cobblemon's MoveActionResponse: use a move, optionally at a target and with a gimmick.
package com.cobblemon.mod.common.battles

class MoveActionResponse(val moveName: String, val targetPnx: String? = null, val gimmickID: String? = null) : ShowdownActionResponse()
