// Stand-in for Cobblemon's BattleBuilder: starts a player-versus-player or player-versus-wild battle after checking
// that nobody is already battling and everyone has a Pokémon able to fight.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_3222

object BattleBuilder {
    /**
     * Cobblemon's pvp1v1 also takes leading Pokémon, party cloning and healing options; this stub
     * takes only the battle format.
     */
    @JvmStatic
    @JvmOverloads
    fun pvp1v1(player1: class_3222, player2: class_3222, battleFormat: BattleFormat = BattleFormat.GEN_9_SINGLES): BattleStartResult {
        val errors = ErroredBattleStart()
        val actor1 = playerActor(player1, battleFormat, errors)
        val actor2 = playerActor(player2, battleFormat, errors)
        if (errors.errors.isNotEmpty()) return errors
        return BattleRegistry.startBattle(battleFormat, BattleSide(actor1), BattleSide(actor2))
    }

    @JvmStatic
    fun pve(player: class_3222, pokemonEntity: PokemonEntity, battleFormat: BattleFormat): BattleStartResult {
        val errors = ErroredBattleStart()
        val actor = playerActor(player, battleFormat, errors)
        if (BattleRegistry.getBattleByParticipatingPlayerId(pokemonEntity.pokemon.uuid) != null) {
            errors.errors += BattleStartError(class_2561.method_43470("That Pokémon is already in a battle."))
        }
        if (errors.errors.isNotEmpty()) return errors
        val wild = PokemonBattleActor(pokemonEntity.pokemon.uuid, BattlePokemon(pokemonEntity.pokemon), pokemonEntity)
        return BattleRegistry.startBattle(battleFormat, BattleSide(actor), BattleSide(wild))
    }

    private fun playerActor(player: class_3222, format: BattleFormat, errors: ErroredBattleStart): PlayerBattleActor {
        val name = player.method_7334().name
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            errors.errors += BattleStartError(class_2561.method_43470("$name is already in a battle."))
        }
        val party = Cobblemon.storage.getParty(player).toList()
        if (party.none { !it.isFainted() }) {
            errors.errors += BattleStartError(class_2561.method_43470("$name has no Pokémon able to battle."))
        }
        return PlayerBattleActor(player.method_5667(), party.map { BattlePokemon(it, adjusted(it, format)) }.toMutableList())
    }

    private fun adjusted(pokemon: Pokemon, format: BattleFormat): Pokemon =
        if (format.adjustLevel <= 0) pokemon else pokemon.copyAtLevel(format.adjustLevel)
}
