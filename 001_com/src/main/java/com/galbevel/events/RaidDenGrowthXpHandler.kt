/*
 * Subscribes four listeners that turn raid wins, captures, egg hatches and battle victories into
 * growth XP. Each listener reads the current GrowthRaidDenUpgraderConfig when its event fires,
 * works out an amount and passes it to award. award raises every initialized growth upgrader in
 * the player's inventory. Each call to register adds another set of listeners.
 */
package com.galbevel.events

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.pokemon.Pokemon
import com.galbevel.item.ShopCommandTokenItem
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.GrowthRaidDenUpgrader
import com.galbevel.tokens.GrowthRaidDenUpgraderConfig
import com.necro.raid.dens.common.events.RaidEvents
import com.necro.raid.dens.common.util.IRaidBattle
import com.syvavik.duel.SyvaVikDuelManager
import net.minecraft.class_3222

/**
 * Every initialized growth upgrader a player carries gains the XP the growth config sets for what
 * the player did, never beyond maxXp. Shiny and legendary amounts come on top of the base amount.
 */
object RaidDenGrowthXpHandler {
    fun register() {
        RaidEvents.RAID_END.subscribe { event ->
            if (event.isWin) {
                // A lost raid gives nothing. A won raid gives an amount chosen by the boss's raid
                // tier.
                award(event.player(), GrowthRaidDenUpgraderConfig.get().raidWinXpFor(event.raidBoss().tier))
            }
        }
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val config = GrowthRaidDenUpgraderConfig.get()
            award(event.player, config.catchPokemonXp + extras(event.pokemon, config.shinyCatchXp, config.legendaryCatchXp))
        }
        CobblemonEvents.HATCH_EGG_POST.subscribe { event ->
            val config = GrowthRaidDenUpgraderConfig.get()
            // A hatch gets only the shiny bonus. Legendary status counts for catches and defeats
            // but not here.
            award(event.player, config.eggHatchXp + if (event.pokemon.shiny) config.shinyHatchXp else 0)
        }
        // Runs ahead of the ZA duel manager's own victory listener, which forgets the battle.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.HIGHEST) { event ->
            val config = GrowthRaidDenUpgraderConfig.get()
            // Only winning player actors count, and those with no entity are dropped.
            val players = event.winners.filterIsInstance<PlayerBattleActor>().mapNotNull { it.entity }
            // ZA battles pay a flat win amount to each winning player and skip the wild-defeat
            // count below.
            if (SyvaVikDuelManager.isZaBattle(event.battle.battleId)) {
                players.forEach { award(it, config.syvaVikWinXp) }
                return@subscribe
            }
            // Captures are paid by POKEMON_CAPTURED and raid wins by RAID_END.
            val battle = event.battle
            // These two kinds of battle are left to their own events, so one win is not paid
            // twice.
            if (event.wasWildCapture || (battle is IRaidBattle && battle.crd_isRaidBattle())) return@subscribe
            val defeated = event.losers.filter { it.type == ActorType.WILD }.flatMap { it.pokemonList }.map { it.originalPokemon }
            // Each defeated wild Pokemon adds the base amount plus its extras. Example: with a
            // base of 10 and a shiny bonus of 50, beating one shiny and one plain Pokemon gives 60
            // + 10 = 70, and every winning player receives the full 70.
            val xp = defeated.sumOf { config.defeatPokemonXp + extras(it, config.shinyDefeatXp, config.legendaryDefeatXp) }
            players.forEach { award(it, xp) }
        }
    }

    private fun extras(pokemon: Pokemon, shinyXp: Int, legendaryXp: Int): Int =
        (if (pokemon.shiny) shinyXp else 0) + (if (pokemon.isLegendary()) legendaryXp else 0)

    private fun award(player: class_3222, xp: Int) {
        // Zero or negative amounts change nothing; this includes a victory with no wild losers,
        // which sums to 0.
        if (xp <= 0) return
        val maxXp = GrowthRaidDenUpgraderConfig.get().maxXp()
        val inventory = player.method_31548()
        // Every matching upgrader in every slot is raised, unlike the growthxp command, which
        // raises only the first one.
        for (slot in 0 until inventory.method_5439()) {
            val stack = inventory.method_5438(slot)
            if ((stack.method_7909() as? ShopCommandTokenItem)?.tokenType != CommandTokenType.RAID_DEN_UPGRADER_GROWTH) continue
            val state = GrowthRaidDenUpgrader.readState(stack) ?: continue
            // Stacks already at or above maxXp are skipped, so a lowered cap never takes XP away.
            // Other stacks are raised by xp but not past maxXp.
            if (state.xp >= maxXp) continue
            GrowthRaidDenUpgrader.writeState(stack, state.copy(xp = minOf(state.xp + xp, maxXp)))
        }
    }
}
