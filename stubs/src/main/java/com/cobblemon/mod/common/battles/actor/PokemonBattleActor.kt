// Stand-in for Cobblemon's PokemonBattleActor: a wild Pokémon in a battle.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_5250
import java.util.UUID

class PokemonBattleActor(uuid: UUID, pokemon: BattlePokemon, val entity: PokemonEntity?) : BattleActor(uuid, mutableListOf(pokemon)) {
    override val type = ActorType.WILD

    override fun getName(): class_5250 = pokemonList.first().effectedPokemon.getDisplayName()
}
