// Stand-in for Cobblemon's BattleActor: one participant of a battle with its Pokémon, active slots, the request it
// must answer and the responses it chose.
package com.cobblemon.mod.common.api.battles.model.actor

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.ActiveBattlePokemon
import com.cobblemon.mod.common.battles.BattleSide
import com.cobblemon.mod.common.battles.ShowdownActionRequest
import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import net.minecraft.class_2561
import net.minecraft.class_5250
import java.util.UUID

abstract class BattleActor(val uuid: UUID, val pokemonList: MutableList<BattlePokemon>) {
    lateinit var battle: PokemonBattle
    lateinit var side: BattleSide
    abstract val type: ActorType
    val activePokemon: MutableList<ActiveBattlePokemon> = mutableListOf()
    var request: ShowdownActionRequest? = null
    val responses: MutableList<ShowdownActionResponse> = mutableListOf()

    init {
        pokemonList.forEach { it.actor = this }
    }

    abstract fun getName(): class_5250

    open fun sendMessage(component: class_2561) {}

    /** Replaces the chosen responses with one forced response (an item use, for example). */
    open fun forceChoose(response: ShowdownActionResponse) {
        responses.clear()
        responses.add(response)
    }

    /** Takes the responses chosen for the current request; the battle applies the switches among them. */
    open fun setActionResponses(responses: List<ShowdownActionResponse>) {
        this.responses.clear()
        this.responses.addAll(responses)
        battle.onResponses(this)
    }
}
