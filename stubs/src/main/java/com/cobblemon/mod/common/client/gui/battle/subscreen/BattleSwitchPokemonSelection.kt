// Stand-in for Cobblemon's BattleSwitchPokemonSelection: one tile per party Pokémon; the back button passes on a
// forced switch and otherwise returns to the moves; a click on a tile chooses that Pokémon (fainted and active ones
// are only marked).
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.battles.SwitchActionResponse
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_327
import net.minecraft.class_332

class BattleSwitchPokemonSelection(battleGUI: BattleGUI, request: SingleActionRequest) : BattleActionSelection(battleGUI, request) {
    val isReviving: Boolean = false
    val tiles: List<SwitchTile> = battleGUI.actor?.let { actor ->
        actor.pokemon.mapIndexed { index, pokemon ->
            val inBattle = actor.activePokemon.any { it.battlePokemon?.uuid == pokemon.uuid }
            val fainted = request.side?.pokemon?.firstOrNull { it.uuid == pokemon.uuid }?.condition?.contains("fnt") ?: pokemon.isFainted()
            SwitchTile(20 + (index % 3) * 110, 226 + (index / 3) * 24, pokemon, fainted, inBattle)
        }
    }.orEmpty()
    val backButton = BattleBackButton(350, 250, if (request.forceSwitch) "Pass" else "Back")

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        if (backButton.isHovered(mouseX, mouseY)) {
            if (request.forceSwitch) battleGUI.selectAction(request, PassActionResponse)
            else battleGUI.currentActionSelection = BattleMoveSelection(battleGUI, request)
            return true
        }
        val tile = tiles.firstOrNull { it.isHovered(mouseX, mouseY) } ?: return false
        // Fainted or active Pokémon are taken as readily as others here, unlike Cobblemon, whose
        // switch screen ignores clicks on them.
        battleGUI.selectAction(request, SwitchActionResponse(tile.pokemon.uuid))
        return true
    }

    override fun render(context: class_332, renderer: class_327) {
        tiles.forEach {
            val state = if (it.isFainted) " (fainted)" else if (it.isCurrentlyInBattle) " (out)" else ""
            context.method_51433(renderer, it.pokemon.getDisplayName().string + state, it.x + 4, it.y + 6, 0xFFFFFF, false)
        }
        backButton.render(context, renderer)
    }

    class SwitchTile(val x: Int, val y: Int, val pokemon: Pokemon, val isFainted: Boolean, val isCurrentlyInBattle: Boolean) {
        fun isHovered(mouseX: Double, mouseY: Double): Boolean = mouseX >= x && mouseX < x + 100 && mouseY >= y && mouseY < y + 20
    }
}
