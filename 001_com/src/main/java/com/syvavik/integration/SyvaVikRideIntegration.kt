/*
 * Gates Cobblemon riding by rank: register subscribes a high-priority handler to the pre-ride
 * event, which may cancel the ride and send the player an error message. The checks run in a fixed
 * order (feature switch, bypass permission, per-Pokémon unlock, species list, then rank), and any
 * earlier pass returns without cancelling. Each call to register adds another subscription.
 */
package com.syvavik.integration

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.syvavik.config.SyvaVikRideConfig
import com.syvavik.duel.SyvaVikChatPalette
import com.syvavik.player.SyvaVikPoints
import com.syvavik.player.SyvaVikRanks
import me.lucko.fabric.api.permissions.v0.Permissions

object SyvaVikRideIntegration {

    fun register() {
        CobblemonEvents.RIDE_EVENT_PRE.subscribe(Priority.HIGH) { event ->
            val cfg = SyvaVikRideConfig.get()
            if (!cfg.enabled) return@subscribe

            val player = event.player
            // The default of false means a player without this permission node set is not exempt.
            if (Permissions.check(player, "syvavik.ride.bypass", false))
                return@subscribe

            if (SyvaVikRideUnlocks.hasUnlock(player, event.pokemon.pokemon)) {
                return@subscribe
            }

            val speciesId = event.pokemon.pokemon.species.resourceIdentifier
            val required = cfg.minRankBySpecies[speciesId]

            // A species missing from the config is let through or blocked depending on
            // allowUnlistedSpecies.
            if (required == null) {
                if (cfg.allowUnlistedSpecies) return@subscribe

                event.cancel()
                player.method_43496(SyvaVikChatPalette.errorLiteral(
                    "ZA Royale: You cannot ride this Pokémon (species not allowed)."
                ))
                return@subscribe
            }

            val points = SyvaVikPoints.getData(player).points
            val playerRank = SyvaVikRanks.rankIndex(points)
            // Rank indexes are compared as integers, so with required 3 and a player index of 2
            // the ride is cancelled, while an index of 3 or more passes.
            if (playerRank < required) {
                event.cancel()
                val requiredLetter = SyvaVikRanks.rankLetterFromRankIndex(required)
                val speciesName = event.pokemon.pokemon.species.translatedName.string
                player.method_43496(SyvaVikChatPalette.errorLiteral(
                    "ZA Royale: Your rank is too low to ride $speciesName. You need rank $requiredLetter or higher."
                ))
            }
        }
    }
}
