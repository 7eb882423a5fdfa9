// Stand-in for Cobblemon's ActiveClientBattlePokemon: an active slot as the client sees it.
package com.cobblemon.mod.common.client.battle

class ActiveClientBattlePokemon(private val pnx: String, val actor: ClientBattleActor, var battlePokemon: ClientBattlePokemon?) {
    fun getPNX(): String = pnx
}
