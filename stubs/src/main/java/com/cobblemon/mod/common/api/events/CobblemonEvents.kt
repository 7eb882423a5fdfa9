// Stand-in for Cobblemon's CobblemonEvents: the event observables the program subscribes to and the stand-ins emit.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.RidePokemonEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

/**
 * The cancelable events here (BATTLE_STARTED_PRE, HELD_ITEM_PRE, LOOT_DROPPED and others) use the
 * plain EventObservable, whose emit stops passing an event on once it is canceled; in Cobblemon
 * they are CancelableObservable.
 */
object CobblemonEvents {
    @JvmField val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
    @JvmField val HATCH_EGG_POST = EventObservable<HatchEggEvent.Post>()
    @JvmField val POKEMON_GAINED = EventObservable<PokemonGainedEvent>()
    @JvmField val COLLECT_EGG = EventObservable<CollectEggEvent>()
    @JvmField val EV_GAINED_EVENT_PRE = EventObservable<EvGainedEvent.Pre>()
    @JvmField val HELD_ITEM_PRE = EventObservable<HeldItemEvent.Pre>()
    @JvmField val HELD_ITEM_POST = EventObservable<HeldItemEvent.Post>()
    @JvmField val RIDE_EVENT_PRE = EventObservable<RidePokemonEvent.Pre>()
    @JvmField val RIDE_EVENT_APPLY_STAMINA = EventObservable<RidePokemonEvent.ApplyStamina>()
    @JvmField val BATTLE_STARTED_PRE = EventObservable<BattleStartedPreEvent>()
    @JvmField val BATTLE_STARTED_POST = EventObservable<BattleStartedPostEvent>()
    @JvmField val BATTLE_VICTORY = EventObservable<BattleVictoryEvent>()
    @JvmField val BATTLE_FAINTED = EventObservable<BattleFaintedEvent>()
    @JvmField val BATTLE_FLED = EventObservable<BattleFledEvent>()
    @JvmField val LOOT_DROPPED = EventObservable<LootDroppedEvent>()
    @JvmField val APRICORN_HARVESTED = EventObservable<ApricornHarvestEvent>()
    @JvmField val BERRY_HARVEST = EventObservable<BerryHarvestEvent>()
}
