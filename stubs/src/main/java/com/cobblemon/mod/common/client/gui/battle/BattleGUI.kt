// Stand-in for Cobblemon's BattleGUI: the battle screen. It shows who is out and the selection for the first
// unanswered request; when every request has a response the responses go to the server.
package com.cobblemon.mod.common.client.gui.battle

import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection
import com.cobblemon.mod.common.net.CobblemonNetwork
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket
import com.cobblemon.mod.common.net.serverhandling.battle.BattleSelectActionsHandler
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class BattleGUI : class_437(class_2561.method_43470("Battle")) {
    var currentActionSelection: BattleActionSelection? = null

    /** The actor of this client's player. */
    val actor: ClientBattleActor?
        get() {
            val me = field_22787?.field_1724?.method_5667() ?: return null
            return CobblemonClient.battle?.actors?.firstOrNull { it.uuid == me }
        }

    /** Shows the selection for the first request without a response, if any. */
    fun showNextRequest() {
        val request = CobblemonClient.battle?.getFirstUnansweredRequest()
        currentActionSelection = request?.let {
            // A request with a move set goes straight to the move tiles, unlike Cobblemon, which
            // first shows a general choice of actions.
            if (it.forceSwitch || it.moveSet == null) BattleSwitchPokemonSelection(this, it) else BattleMoveSelection(this, it)
        }
    }

    fun selectAction(request: SingleActionRequest, response: ShowdownActionResponse) {
        request.response = response
        val battle = CobblemonClient.battle ?: return
        if (battle.getFirstUnansweredRequest() != null) {
            showNextRequest()
            return
        }
        currentActionSelection = null
        val responses = battle.pendingActionRequests.mapNotNull { it.response }
        CobblemonNetwork.sendToServer("battle_select_actions", BattleSelectActionsPacket(battle.battleId, responses), BattleSelectActionsHandler)
    }

    fun removeInvalidBattleActionSelection() {
        currentActionSelection = null
    }

    /**
     * Each slot is drawn as a text line of name and whole HP (side 1 at x 20, other sides at 420),
     * unlike Cobblemon's battle screen, which draws tiles with models and HP bars.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        val battle = CobblemonClient.battle ?: return
        battle.actors.forEach { actor ->
            actor.activePokemon.forEachIndexed { index, slot ->
                val pokemon = slot.battlePokemon ?: return@forEachIndexed
                val x = if (actor.side == 1) 20 else 420
                val text = "${pokemon.displayName.string} ${pokemon.hpValue.toInt()}/${pokemon.maxHp.toInt()}"
                context.method_51433(field_22793, text, x, 20 + index * 12, 0xFFFFFF, false)
            }
        }
        currentActionSelection?.render(context, field_22793)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        currentActionSelection?.mousePrimaryClicked(mouseX, mouseY) == true || super.method_25402(mouseX, mouseY, button)
}
