// Stand-in for Cobblemon's PokemonBattle: a battle between two sides. The battle engine is a plain stand-in: it sets
// up active slots, sends requests, applies switches, faints and damage it is told about, and ends the battle when a
// side has no Pokémon left or the host ends it (see CobblemonHost); the events fire on the way.
package com.cobblemon.mod.common.api.battles.model

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.battles.ActiveBattlePokemon
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.battles.BattleSide
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.ShowdownActionRequest
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.battles.ShowdownPokemon
import com.cobblemon.mod.common.battles.ShowdownSide
import com.cobblemon.mod.common.battles.SwitchActionResponse
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.client.net.battle.BattleEndHandler
import com.cobblemon.mod.common.client.net.battle.BattleFaintHandler
import com.cobblemon.mod.common.client.net.battle.BattleInitializeHandler
import com.cobblemon.mod.common.client.net.battle.BattleMakeChoiceHandler
import com.cobblemon.mod.common.client.net.battle.BattleQueueRequestHandler
import com.cobblemon.mod.common.client.net.battle.BattleSwitchPokemonHandler
import com.cobblemon.mod.common.net.CobblemonNetwork
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleMakeChoicePacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import java.util.UUID

open class PokemonBattle(val format: BattleFormat, val side1: BattleSide, val side2: BattleSide) {
    val battleId: UUID = UUID.randomUUID()
    var started = false
    var ended = false
    private val fainted = mutableSetOf<BattlePokemon>()

    val actors: List<BattleActor> get() = side1.actors + side2.actors
    val players: List<class_3222> get() = actors.filterIsInstance<PlayerBattleActor>().mapNotNull { it.entity }

    fun isPvW(): Boolean = actors.any { it.type == ActorType.WILD } && actors.any { it.type == ActorType.PLAYER }

    fun getActor(player: class_3222): BattleActor? = actors.firstOrNull { it.uuid == player.method_5667() }

    /** The actor and active slot named by a Showdown position such as "p2a" (anything after it is ignored). */
    fun getActorAndActiveSlotFromPNX(pnx: String): Pair<BattleActor, ActiveBattlePokemon> {
        val slot = actors.flatMap { it.activePokemon }.first { it.pnx == pnx.take(3) }
        return slot.actor to slot
    }

    fun opposing(side: BattleSide): BattleSide = if (side === side1) side2 else side1

    internal fun start() {
        side1.battle = this
        side2.battle = this
        side1.actors.forEachIndexed { index, actor -> setUp(actor, side1, "p${1 + 2 * index}") }
        side2.actors.forEachIndexed { index, actor -> setUp(actor, side2, "p${2 + 2 * index}") }
        started = true
        updateFaced()
        val packet = BattleInitializePacket(battleId, actors.map { actor ->
            BattleInitializePacket.ActorDTO(actor.uuid, actor.getName(), if (actor.side === side1) 1 else 2,
                actor.pokemonList.map { it.effectedPokemon }, actor.activePokemon.map { it.pnx },
                actor.activePokemon.map { slot -> slot.battlePokemon?.let { BattleInitializePacket.ActiveBattlePokemonDTO.of(it) } })
        })
        players.forEach { CobblemonNetwork.sendToPlayer(it, "battle_initialize", packet, BattleInitializeHandler) }
        // The first requests come a tick later, as Showdown's would, after the starter has seen the battle.
        val firstRequests = Runnable { if (!ended) actors.forEach { sendRequest(it, false) } }
        MinecraftServer.current()?.method_18858(firstRequests) ?: firstRequests.run()
    }

    private fun setUp(actor: BattleActor, side: BattleSide, prefix: String) {
        actor.battle = this
        actor.side = side
        val usable = actor.pokemonList.filter { !it.effectedPokemon.isFainted() }.iterator()
        for (slot in 0 until format.activeSlots) {
            actor.activePokemon.add(ActiveBattlePokemon(actor, prefix + ('a' + slot)).also {
                it.battlePokemon = if (usable.hasNext()) usable.next() else null
            })
        }
    }

    private fun updateFaced() {
        for (mine in side1.activePokemon.mapNotNull { it.battlePokemon }) {
            for (theirs in side2.activePokemon.mapNotNull { it.battlePokemon }) {
                mine.facedOpponents.add(theirs)
                theirs.facedOpponents.add(mine)
            }
        }
    }

    /** Gives the actor a new request (moves of its active Pokémon, or a forced switch) and tells its player's client. */
    private fun sendRequest(actor: BattleActor, forceSwitch: Boolean) {
        val side = ShowdownSide(actor.getName().string, actor.pokemonList.map { battlePokemon ->
            val pokemon = battlePokemon.effectedPokemon
            val condition = if (pokemon.isFainted()) "0 fnt" else "${pokemon.currentHealth}/${pokemon.maxHealth}"
            ShowdownPokemon(pokemon.uuid, condition)
        })
        val active = if (forceSwitch) null else actor.activePokemon.mapNotNull { it.battlePokemon }.map { battlePokemon ->
            val pokemon = battlePokemon.effectedPokemon
            ShowdownMoveset(pokemon.moveSet.map { InBattleMove(it.name, it.currentPp, it.maxPp) }.toMutableList(),
                canTerastallize = if (format.gen >= 9) pokemon.teraType.showdownId else null)
        }.toMutableList()
        val request = ShowdownActionRequest(active, actor.activePokemon.map { forceSwitch }, side)
        request.sanitize(this, actor)
        actor.request = request
        actor.responses.clear()
        val player = (actor as? PlayerBattleActor)?.entity ?: return
        CobblemonNetwork.sendToPlayer(player, "battle_queue_request", BattleQueueRequestPacket(request), BattleQueueRequestHandler)
        CobblemonNetwork.sendToPlayer(player, "battle_make_choice", BattleMakeChoicePacket(), BattleMakeChoiceHandler)
    }

    /** Applies the switches among an actor's chosen responses; other choices are kept for the host to play out. */
    internal fun onResponses(actor: BattleActor) {
        actor.responses.toList().forEachIndexed { index, response ->
            if (response !is SwitchActionResponse) return@forEachIndexed
            val slot = actor.activePokemon.getOrNull(index) ?: return@forEachIndexed
            val incoming = actor.pokemonList.firstOrNull { it.uuid == response.newPokemonId } ?: return@forEachIndexed
            switchPokemon(slot, incoming)
        }
    }

    private fun switchPokemon(slot: ActiveBattlePokemon, incoming: BattlePokemon) {
        slot.battlePokemon = incoming
        updateFaced()
        val dto = BattleInitializePacket.ActiveBattlePokemonDTO.of(incoming)
        players.forEach { player ->
            val ally = getActor(player)?.side === slot.actor.side
            CobblemonNetwork.sendToPlayer(player, "battle_switch_pokemon", BattleSwitchPokemonPacket(slot.pnx, dto, ally), BattleSwitchPokemonHandler)
        }
        sendRequest(slot.actor, false)
    }

    /**
     * Faints a Pokémon ([origin] knocked it out): BATTLE_FAINTED fires and clients are told. A side with no Pokémon
     * left loses; otherwise, if [askSwitch], the owner must switch in another one.
     */
    @JvmOverloads
    fun faint(pokemon: BattlePokemon, origin: BattlePokemon?, askSwitch: Boolean = true) {
        if (ended || !fainted.add(pokemon)) return
        pokemon.effectedPokemon.currentHealth = 0
        CobblemonEvents.BATTLE_FAINTED.emit(BattleFaintedEvent(this, pokemon, BattleFaintedEvent.BattleContext(origin)))
        val slot = pokemon.actor.activePokemon.firstOrNull { it.battlePokemon === pokemon }
        if (slot != null) players.forEach { CobblemonNetwork.sendToPlayer(it, "battle_faint", BattleFaintPacket(slot.pnx), BattleFaintHandler) }
        val side = pokemon.actor.side
        if (side.actors.all { actor -> actor.pokemonList.all { it.effectedPokemon.isFainted() } }) {
            end(opposing(side), false)
        } else if (askSwitch && slot != null && pokemon.actor.pokemonList.any { candidate ->
                !candidate.effectedPokemon.isFainted() && pokemon.actor.activePokemon.none { it.battlePokemon === candidate } }) {
            sendRequest(pokemon.actor, true)
        }
    }

    /** Ends the battle with [winners] as the winning side: BATTLE_VICTORY fires, then the battle stops. */
    fun end(winners: BattleSide, wasWildCapture: Boolean) {
        if (ended) return
        CobblemonEvents.BATTLE_VICTORY.emit(BattleVictoryEvent(this, winners.actors, opposing(winners).actors, wasWildCapture))
        stop()
    }

    /** A player ran from the battle: BATTLE_FLED fires and the battle stops without a winner. */
    fun flee(actor: PlayerBattleActor) {
        if (ended) return
        CobblemonEvents.BATTLE_FLED.emit(BattleFledEvent(this, actor))
        stop()
    }

    /** Stops the battle without a result. */
    fun stop() {
        if (ended) return
        ended = true
        BattleRegistry.closeBattle(this)
        players.forEach { CobblemonNetwork.sendToPlayer(it, "battle_end", BattleEndPacket(battleId), BattleEndHandler) }
    }
}
