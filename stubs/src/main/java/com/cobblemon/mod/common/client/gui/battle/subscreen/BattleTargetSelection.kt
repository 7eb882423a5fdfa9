// Stand-in for Cobblemon's BattleTargetSelection: picks the target of a move when more than one foe is out.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton
import net.minecraft.class_327
import net.minecraft.class_332

class BattleTargetSelection(battleGUI: BattleGUI, request: SingleActionRequest, val move: InBattleMove, val gimmickID: String?) :
    BattleActionSelection(battleGUI, request) {
    /**
     * Only slots of sides other than this player's are offered, unlike Cobblemon, which shows
     * every active slot and lets the move's target decide which can be picked.
     */
    val targetTiles: List<TargetTile> = CobblemonClient.battle?.actors.orEmpty()
        .filter { it.side != battleGUI.actor?.side }
        .flatMap { it.activePokemon }
        .mapIndexed { index, target -> TargetTile(20 + index * 110, 250, target) }
    val backButton = BattleBackButton(350, 250, "Back")

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        if (backButton.isHovered(mouseX, mouseY)) {
            battleGUI.currentActionSelection = BattleMoveSelection(battleGUI, request)
            return true
        }
        val tile = targetTiles.firstOrNull { it.isHovered(mouseX, mouseY) } ?: return false
        battleGUI.selectAction(request, MoveActionResponse(move.id, tile.target.getPNX(), gimmickID))
        return true
    }

    override fun render(context: class_332, renderer: class_327) {
        targetTiles.forEach {
            val name = it.target.battlePokemon?.displayName?.string ?: "-"
            context.method_51433(renderer, "${it.target.getPNX()} $name", it.x + 4, it.y + 6, 0xFFFFFF, false)
        }
        backButton.render(context, renderer)
    }

    class TargetTile(val x: Int, val y: Int, val target: ActiveClientBattlePokemon) {
        fun isHovered(mouseX: Double, mouseY: Double): Boolean = mouseX >= x && mouseX < x + 100 && mouseY >= y && mouseY < y + 20
    }
}
