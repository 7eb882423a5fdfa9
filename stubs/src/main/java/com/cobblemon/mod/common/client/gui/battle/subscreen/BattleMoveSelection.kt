// Stand-in for Cobblemon's BattleMoveSelection: one tile per move of the active Pokémon, plus a switch button; a click
// on a tile chooses its move (the selectable flag only greys the tile out).
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton
import net.minecraft.class_327
import net.minecraft.class_332

class BattleMoveSelection(battleGUI: BattleGUI, request: SingleActionRequest) : BattleActionSelection(battleGUI, request) {
    val moveTiles: List<MoveTile> = request.moveSet?.moves.orEmpty().mapIndexed { index, move ->
        MoveTile(20 + (index % 2) * 110, 250 + (index / 2) * 24, move, MoveActionResponse(move.id), !move.disabled)
    }
    val switchButton = BattleBackButton(250, 250, "Switch")

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        if (switchButton.isHovered(mouseX, mouseY)) {
            battleGUI.currentActionSelection = BattleSwitchPokemonSelection(battleGUI, request)
            return true
        }
        val tile = moveTiles.firstOrNull { it.isHovered(mouseX, mouseY) } ?: return false
        // Only the count of slots out on other sides decides whether a target is picked, unlike
        // Cobblemon, which goes by the move's own target kind.
        val foes = CobblemonClient.battle?.actors?.filter { it.side != battleGUI.actor?.side }?.sumOf { it.activePokemon.size } ?: 0
        if (foes > 1) {
            battleGUI.currentActionSelection = BattleTargetSelection(battleGUI, request, tile.move, tile.response.gimmickID)
        } else {
            battleGUI.selectAction(request, tile.response)
        }
        return true
    }

    override fun render(context: class_332, renderer: class_327) {
        moveTiles.forEach { context.method_51433(renderer, "${it.move.id} ${it.move.pp}/${it.move.maxpp}", it.x + 4, it.y + 6, 0xFFFFFF, false) }
        switchButton.render(context, renderer)
    }

    class MoveTile(val x: Int, val y: Int, val move: InBattleMove, val response: MoveActionResponse, val selectable: Boolean) {
        fun isHovered(mouseX: Double, mouseY: Double): Boolean = mouseX >= x && mouseX < x + 100 && mouseY >= y && mouseY < y + 20
    }
}
