// Stand-in for Cobblemon's SingleActionRequest: the choice for one active slot, and the response picked for it.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.battles.ShowdownSide

class SingleActionRequest(
    val activePokemon: ActiveClientBattlePokemon,
    val side: ShowdownSide?,
    val moveSet: ShowdownMoveset?,
    val forceSwitch: Boolean
) {
    var response: ShowdownActionResponse? = null
}
