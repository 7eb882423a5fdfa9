/*
 * Subscribes to Cobblemon battle, EV, held-item and loot events and turns them into alpha
 * progression. During a battle, recordDamage adds each hit to a list kept per battle id. At
 * victory, flute boss defeats are awarded first, then wild knockouts, then the summed damage, all
 * to the winning players' Pokémon. Fleeing discards the battle's buffered damage. The EV and
 * held-item events go straight to AlphaEssenceService. Flute-summoned Pokémon drop no loot and
 * never count toward essence damage or knockouts.
 */
package com.galbevel.tokens.alpha

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.necro.raid.dens.common.util.IRaidBattle

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

object AlphaProgressionEvents {
    /**
     * One hit. The source is null when no attacking BattlePokemon is given. Hits are kept
     * separately and summed only when the battle ends.
     */
    private data class DamageRecord(
        val sourcePokemon: UUID?,
        val targetPokemon: UUID,
        val amount: Int
    )

    /**
     * Keyed by battle id. An entry is removed on victory or flee, so a battle that ends neither
     * way keeps its list.
     */
    private val pendingDamage = ConcurrentHashMap<UUID, MutableList<DamageRecord>>()

    fun register() {
        CobblemonEvents.BATTLE_VICTORY.subscribe { event ->
            val winners = event.winners.filterIsInstance<PlayerBattleActor>()
            // The losers' Pokémon are flattened into one list, whatever the actor type; each award
            // step filters it again.
            val losers = event.losers.flatMap { it.pokemonList }
            awardFluteBossProgress(winners, losers)
            awardEssenceKnockoutProgress(event.battle, event.wasWildCapture, winners, losers)
            // Runs on every victory, including captures, because it also removes the battle's
            // buffer.
            flushDamageProgress(event.battle, event.wasWildCapture, winners)
        }
        CobblemonEvents.BATTLE_FLED.subscribe { event ->
            pendingDamage.remove(event.battle.battleId)
        }
        CobblemonEvents.EV_GAINED_EVENT_PRE.subscribe { event ->
            AlphaEssenceService.recordEvAttempt(event)
        }
        CobblemonEvents.HELD_ITEM_PRE.subscribe { event ->
            AlphaEssenceService.handleHeldItemPre(event)
        }
        CobblemonEvents.HELD_ITEM_POST.subscribe { event ->
            AlphaEssenceService.handleHeldItemPost(event)
        }
        CobblemonEvents.LOOT_DROPPED.subscribe { event ->
            val entity = event.entity
            val pokemonEntity = entity as? PokemonEntity ?: return@subscribe
            if (AlphaFluteService.isFluteSummon(pokemonEntity.pokemon)) {
                event.drops.clear()
                // The drop list is cleared and the event cancelled, so a flute summon leaves
                // nothing behind.
                event.cancel()
            }
        }
    }

    @JvmStatic
    fun recordDamage(battle: PokemonBattle, source: BattlePokemon?, target: BattlePokemon, amount: Int) {
        // Non-positive hits, and hits outside non-raid PvW battles, are never buffered.
        if (amount <= 0 || !isValidEssenceBattle(battle)) return
        if (AlphaFluteService.isFluteSummon(target.originalPokemon)) return
        // A flute summon on either side of the hit excludes it, so boss fights never feed damage
        // objectives.
        if (source?.originalPokemon?.let(AlphaFluteService::isFluteSummon) == true) return
        pendingDamage
            .computeIfAbsent(battle.battleId) { mutableListOf() }
            .add(DamageRecord(source?.originalPokemon?.uuid, target.originalPokemon.uuid, amount))
    }

    @JvmStatic
    fun isValidEssenceBattle(battle: PokemonBattle): Boolean =
        battle.isPvW() && !battle.isRaidBattle()

    /**
     * A battle counts as a raid only if it implements IRaidBattle and that interface also reports
     * a raid.
     */
    private fun PokemonBattle.isRaidBattle(): Boolean =
        this is IRaidBattle && crd_isRaidBattle()

    private fun awardFluteBossProgress(winners: List<PlayerBattleActor>, losers: List<BattlePokemon>) {
        if (winners.isEmpty()) return
        val defeatedFluteBosses = losers.filter { AlphaFluteService.isFluteSummon(it.originalPokemon) }
        if (defeatedFluteBosses.isEmpty()) return
        for (boss in defeatedFluteBosses) {
            val owner = AlphaFluteService.fluteOwnerId(boss.originalPokemon) ?: continue
            // Progress goes only to the boss's owner, and only if the owner is among the winners
            // and has a player entity.
            val ownerPlayer = winners.firstOrNull { it.uuid == owner }?.entity ?: continue
            AlphaFluteService.handleBossDefeat(ownerPlayer, boss.originalPokemon)
        }
    }

    private fun awardEssenceKnockoutProgress(
        battle: PokemonBattle,
        wasWildCapture: Boolean,
        winners: List<PlayerBattleActor>,
        losers: List<BattlePokemon>
    ) {
        // Captures give no knockouts; only PvW, non-raid wins count.
        if (wasWildCapture || winners.isEmpty() || !isValidEssenceBattle(battle)) return
        val defeatedWildPokemon = losers
            .filter { it.actor.type == ActorType.WILD }
            .filterNot { AlphaFluteService.isFluteSummon(it.originalPokemon) }
        if (defeatedWildPokemon.isEmpty()) return
        for (actor in winners) {
            val player = actor.entity ?: continue
            for (participant in actor.pokemonList) {
                // Counts the defeated wild Pokémon this participant faced. If it faced 2 of 3, it
                // gets 2. Every participant that faced a Pokémon gets credit for it.
                val knockoutCount = defeatedWildPokemon.count { it in participant.facedOpponents }
                if (knockoutCount > 0) {
                    AlphaEssenceService.awardKnockouts(participant.originalPokemon, player, knockoutCount)
                }
            }
        }
    }

    private fun flushDamageProgress(
        battle: PokemonBattle,
        wasWildCapture: Boolean,
        winners: List<PlayerBattleActor>
    ) {
        // The buffer is removed before the checks below, so it is cleared even when nothing is
        // awarded.
        val records = pendingDamage.remove(battle.battleId) ?: return
        if (wasWildCapture || winners.isEmpty() || !isValidEssenceBattle(battle)) return
        for (actor in winners) {
            val player = actor.entity ?: continue
            for (participant in actor.pokemonList) {
                val pokemonId = participant.originalPokemon.uuid
                // Example: the hits A→W 30, W→A 12 and A→W 20 give A 50 dealt and 12 taken.
                val dealt = records.filter { it.sourcePokemon == pokemonId }.sumOf { it.amount }
                val taken = records.filter { it.targetPokemon == pokemonId }.sumOf { it.amount }
                if (dealt > 0) {
                    AlphaEssenceService.awardDamageDealt(participant.originalPokemon, player, dealt)
                }
                if (taken > 0) {
                    AlphaEssenceService.awardDamageTaken(participant.originalPokemon, player, taken)
                }
            }
        }
    }
}
