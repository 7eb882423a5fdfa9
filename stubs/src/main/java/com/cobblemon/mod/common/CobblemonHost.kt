// Not a Cobblemon class: the host glue of the Cobblemon stand-ins. The example host calls these to make Cobblemon
// things happen (players join, Pokémon are caught, hatched, given, spawned, ridden; battles are started, played
// and ended) and the stand-ins fire the same events Cobblemon would.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.RidePokemonEvent
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.BattleEvSource
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.riding.RidingBehaviourState
import com.cobblemon.mod.common.api.spawning.condition.AppendageCondition
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.detail.EntitySpawnResult
import com.cobblemon.mod.common.api.spawning.detail.SingleEntitySpawnAction
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.dispatch.InstructionSet
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction
import com.cobblemon.mod.common.battles.interpreter.instructions.MoveInstruction
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.server.RequestPlayerInteractionsPacket
import com.cobblemon.mod.common.net.serverhandling.RequestInteractionsHandler
import com.cobblemon.mod.common.platform.events.PlatformEvents
import com.cobblemon.mod.common.platform.events.ServerPlayerEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import stubhost.HostLog

object CobblemonHost {
    /** Registers Cobblemon's items and blocks (call once, before the mods initialize); battles end with the server; joins and leaves fire the login and logout events. */
    @JvmStatic
    fun init() {
        CobblemonItems.register()
        CobblemonBlocks.register()
        ServerLifecycleEvents.SERVER_STOPPED.register { BattleRegistry.clear() }
        MinecraftServer.joinListeners.add(::playerJoined)
        MinecraftServer.leaveListeners.add(::playerLeaving)
    }

    /** When a player joins: emits PlatformEvents.SERVER_PLAYER_LOGIN. */
    private fun playerJoined(player: class_3222) {
        PlatformEvents.SERVER_PLAYER_LOGIN.emit(ServerPlayerEvent.Login(player))
    }

    /** When a player leaves: a battle of the player stops, then SERVER_PLAYER_LOGOUT fires. */
    private fun playerLeaving(player: class_3222) {
        BattleRegistry.getBattleByParticipatingPlayer(player)?.stop()
        PlatformEvents.SERVER_PLAYER_LOGOUT.emit(ServerPlayerEvent.Logout(player))
    }

    /** Puts a new Pokémon ("pikachu level=10 shiny") in the party, or the PC when the party is full (POKEMON_GAINED). */
    @JvmStatic
    fun givePokemon(player: class_3222, properties: String): Pokemon {
        val pokemon = PokemonProperties.parse(properties).create()
        store(player, pokemon)
        return pokemon
    }

    /** Puts the Pokémon in the player's party, or the PC when the party is full (POKEMON_GAINED). */
    private fun store(player: class_3222, pokemon: Pokemon) {
        if (!Cobblemon.storage.getParty(player).add(pokemon)) Cobblemon.storage.getPC(player).add(pokemon)
    }

    /** The player caught a Pokémon: it is stored (POKEMON_GAINED), then POKEMON_CAPTURED fires. */
    @JvmStatic
    fun catchPokemon(player: class_3222, properties: String): Pokemon = givePokemon(player, properties).also {
        CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(it, player))
    }

    /** An egg hatched for the player: the Pokémon is stored (POKEMON_GAINED), then HATCH_EGG_POST fires. */
    @JvmStatic
    fun hatchEgg(player: class_3222, properties: String): Pokemon = givePokemon(player, properties).also {
        CobblemonEvents.HATCH_EGG_POST.emit(HatchEggEvent.Post(player, it))
    }

    /** Sends the party Pokémon of [slot] out next to the player. */
    @JvmStatic
    fun sendOut(player: class_3222, slot: Int): PokemonEntity? {
        val pokemon = Cobblemon.storage.getParty(player)[slot] ?: return null
        val entity = PokemonEntity(player.method_51469(), pokemon)
        entity.method_5814(player.method_23317() + 1, player.method_23318(), player.method_23321())
        player.method_51469().method_8649(entity)
        return entity
    }

    /** The player gives the Pokémon the stack in its main hand as held item (PokemonEntity.offerItem). */
    @JvmStatic
    fun offerHeldItem(player: class_3222, entity: PokemonEntity): Boolean =
        entity.offerItem(player, player.method_5998(class_1268.field_5808), false)

    /** Spawns a wild Pokémon through SingleEntitySpawnAction.run() for a spawn detail with this id (its condition carrying [appendages]). */
    @JvmStatic
    fun spawn(world: class_3218, detailId: String, properties: String, x: Double, y: Double, z: Double,
              appendages: List<AppendageCondition>): EntitySpawnResult? {
        val detail = SpawnDetail(detailId, PokemonProperties.parse(properties))
        if (appendages.isNotEmpty()) detail.conditions.add(SpawningCondition<Any>().also { it.appendages.addAll(appendages) })
        return SingleEntitySpawnAction(detail, world, x, y, z).run()
    }

    /** The battle the player is in, or null. */
    @JvmStatic
    fun battleOf(player: class_3222): PokemonBattle? = BattleRegistry.getBattleByParticipatingPlayer(player)

    /**
     * The Pokémon at [userPnx] used [move] on the one at [targetPnx], leaving it [remainingHp] HP ("|move|" then
     * "|-damage|" through the interpreter instructions); at 0 HP the target faints.
     */
    @JvmStatic
    fun useMove(battle: PokemonBattle, userPnx: String, move: String, targetPnx: String, remainingHp: Int) {
        val target = battle.getActorAndActiveSlotFromPNX(targetPnx).second.battlePokemon ?: return
        val set = InstructionSet()
        set.instructions.add(MoveInstruction(BattleMessage("|move|$userPnx|$move|$targetPnx")))
        val damage = "|-damage|$targetPnx|$remainingHp/${target.effectedPokemon.maxHealth}"
        set.instructions.add(DamageInstruction(set, BattleMessage(damage), BattleMessage(damage)))
        set.execute(battle)
    }

    /**
     * Ends the battle with side [winningSide] (1 or 2) as winner: every Pokémon of the other side still standing
     * faints (BATTLE_FAINTED, knocked out by the winners' first active Pokémon), then BATTLE_VICTORY fires.
     */
    @JvmStatic
    fun endBattle(battle: PokemonBattle, winningSide: Int) {
        val winners = if (winningSide == 1) battle.side1 else battle.side2
        val origin = winners.activePokemon.firstNotNullOfOrNull { it.battlePokemon }
        battle.opposing(winners).actors.flatMap { it.pokemonList }.filter { !it.effectedPokemon.isFainted() }
            .forEach { battle.faint(it, origin, false) }
        battle.end(winners, false)
    }

    /** The player's battle ends with the player's side winning. */
    @JvmStatic
    fun winBattle(player: class_3222) {
        val battle = battleOf(player) ?: return
        endBattle(battle, if (battle.getActor(player)?.side === battle.side1) 1 else 2)
    }

    /** The player runs from its battle: BATTLE_FLED fires and the battle stops. */
    @JvmStatic
    fun flee(player: class_3222) {
        val battle = battleOf(player) ?: return
        battle.flee(battle.getActor(player) as? PlayerBattleActor ?: return)
    }

    /** The player catches the wild Pokémon it battles: it is stored, POKEMON_CAPTURED and BATTLE_VICTORY (wild capture) fire. */
    @JvmStatic
    fun captureInBattle(player: class_3222) {
        val battle = battleOf(player) ?: return
        val actor = battle.getActor(player) ?: return
        val wild = battle.opposing(actor.side).actors.flatMap { it.pokemonList }.firstOrNull() ?: return
        val pokemon = wild.originalPokemon
        store(player, pokemon)
        CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(pokemon, player))
        battle.end(actor.side, true)
    }

    /** The Pokémon gains EVs from facing the battle's foes: EV_GAINED_EVENT_PRE may change or cancel the gain. */
    @JvmStatic
    fun gainEvs(pokemon: Pokemon, stat: Stat, amount: Int, battle: PokemonBattle) {
        val mine = battle.actors.flatMap { it.pokemonList }.firstOrNull { it.originalPokemon === pokemon || it.uuid == pokemon.uuid }
        val event = EvGainedEvent.Pre(pokemon, stat, amount, BattleEvSource(pokemon, battle, mine?.facedOpponents?.toList().orEmpty()))
        CobblemonEvents.EV_GAINED_EVENT_PRE.emit(event)
        if (!event.isCanceled) pokemon.evs[stat] = pokemon.evs.getOrDefault(stat) + event.amount
    }

    /** The player mounts the Pokémon: RIDE_EVENT_PRE may refuse; then RIDE_EVENT_APPLY_STAMINA sets the stamina. */
    @JvmStatic
    fun ride(player: class_3222, entity: PokemonEntity): Boolean {
        val pre = RidePokemonEvent.Pre(player, entity)
        CobblemonEvents.RIDE_EVENT_PRE.emit(pre)
        if (pre.isCanceled) return false
        entity.method_5685().add(player)
        entity.ridingState = RidingBehaviourState(entity.pokemon.rideStamina)
        val stamina = RidePokemonEvent.ApplyStamina(player, entity)
        CobblemonEvents.RIDE_EVENT_APPLY_STAMINA.emit(stamina)
        entity.method_5841().method_12778(PokemonEntity.RIDE_STAMINA, if (stamina.infiniteStamina) -1f else entity.pokemon.rideStamina)
        return true
    }

    /** The player picks an apricorn: APRICORN_HARVESTED fires and the apricorn goes to the player. */
    @JvmStatic
    fun harvestApricorn(player: class_3222, apricorn: class_1799) {
        CobblemonEvents.APRICORN_HARVESTED.emit(ApricornHarvestEvent(player, apricorn))
        player.method_31548().method_7398(apricorn)
    }

    /** The player picks berries: BERRY_HARVEST fires and the berries go to the player. */
    @JvmStatic
    fun harvestBerries(player: class_3222, berries: List<class_1799>) {
        val event = BerryHarvestEvent(player, berries.toMutableList())
        CobblemonEvents.BERRY_HARVEST.emit(event)
        event.drops.forEach { player.method_31548().method_7398(it) }
    }

    /** The player's client asks for its interactions with [target] (RequestInteractionsHandler.handle on the server). */
    @JvmStatic
    fun requestInteractions(player: class_3222, target: class_3222) {
        HostLog.print("[c2s ${player.method_7334().name}] cobblemon:request_player_interactions")
        RequestInteractionsHandler.handle(RequestPlayerInteractionsPacket(target.method_5667(), 0, null), player.method_5682(), player)
    }
}
