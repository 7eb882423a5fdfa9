/*
 * Lets a player lift ride rank limits for single Pokémon, stored as Pokémon UUID strings in that
 * player's points data. The ride handler consults hasUnlock before it checks species and rank.
 * unlock reports its outcome as an UnlockResult carrying a success flag, a message and a chat
 * formatting value.
 */
package com.syvavik.integration

import com.cobblemon.mod.common.pokemon.Pokemon
import com.syvavik.config.SyvaVikRideConfig
import com.syvavik.player.SyvaVikPoints
import com.syvavik.player.SyvaVikRanks
import net.minecraft.class_124
import net.minecraft.class_3222

object SyvaVikRideUnlocks {

    data class UnlockResult(val applied: Boolean, val message: String, val color: class_124)

    /**
     * Matches by the Pokémon's UUID, not its species, so other Pokémon of the same species stay
     * restricted.
     */
    fun hasUnlock(player: class_3222, pokemon: Pokemon): Boolean {
        val data = SyvaVikPoints.getData(player)
        return data.rideRankUnlockedPokemon.contains(pokemon.uuid.toString())
    }

    fun unlock(player: class_3222, pokemon: Pokemon): UnlockResult {
        val cfg = SyvaVikRideConfig.get()
        if (!cfg.enabled) {
            return UnlockResult(false, "ZA ride rank restrictions are disabled.", class_124.field_1061)
        }

        val speciesId = pokemon.species.resourceIdentifier
        // Species with no configured minimum rank cannot be unlocked, and nothing is stored for
        // them.
        val required = cfg.minRankBySpecies[speciesId] ?: return UnlockResult(
            false,
            "This Pokemon has no ZA ride rank restriction.",
            class_124.field_1061
        )

        val data = SyvaVikPoints.getData(player)
        // add returns false when the UUID is already present, so a repeat unlock is reported as
        // failed and nothing is saved.
        val changed = data.rideRankUnlockedPokemon.add(pokemon.uuid.toString())
        if (!changed) {
            return UnlockResult(
                false,
                "This Pokemon's ZA ride rank restriction is already removed for you.",
                class_124.field_1061
            )
        }

        SyvaVikPoints.save(player)
        val speciesName = pokemon.species.translatedName.string
        val requiredRank = SyvaVikRanks.rankLetterFromRankIndex(required)
        return UnlockResult(
            true,
            "ZA ride rank restriction removed for this $speciesName. Required rank was $requiredRank.",
            class_124.field_1060
        )
    }
}
