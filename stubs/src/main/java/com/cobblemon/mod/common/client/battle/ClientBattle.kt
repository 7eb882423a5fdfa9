// Stand-in for Cobblemon's ClientBattle: the client's view of its battle, with the requests it still has to answer.
package com.cobblemon.mod.common.client.battle

import java.util.UUID

class ClientBattle(val battleId: UUID) {
    val actors: MutableList<ClientBattleActor> = mutableListOf()
    val pendingActionRequests: MutableList<SingleActionRequest> = mutableListOf()

    fun getFirstUnansweredRequest(): SingleActionRequest? = pendingActionRequests.firstOrNull { it.response == null }

    fun getLastAnsweredRequest(): SingleActionRequest? = pendingActionRequests.lastOrNull { it.response != null }

    fun cancelLastAnsweredRequest() {
        getLastAnsweredRequest()?.response = null
    }

    fun getPokemonFromPNX(pnx: String): Pair<ClientBattleActor, ActiveClientBattlePokemon> {
        val slot = actors.flatMap { it.activePokemon }.first { it.getPNX() == pnx.take(3) }
        return slot.actor to slot
    }
}
