/*
 * Listens for Cobblemon capture, egg-hatch, Pokémon-gained and battle-faint events and records
 * them for trainer cards. It forwards each player and Pokémon to TrainerCardStore, which holds
 * catch types, defeats and shinies, and to TrainerCardUnlocks, which holds the enlightened check.
 * register must run once during setup. It also keeps the running MinecraftServer in a static
 * field, so a gained event that carries only a player UUID can still be resolved. A shiny record
 * triggers refreshRuntimeCosmetics only when the store reports a new entry.
 */
package com.meltato.hub.server;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonGainedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TrainerCardCatchTracker {
    /**
     * Set when the server starts and cleared when it stops. While no server is running it is null,
     * and playerFor can then rely only on the Pokémon's owner.
     */
    private static MinecraftServer server;

    private TrainerCardCatchTracker() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(startedServer -> server = startedServer);
        ServerLifecycleEvents.SERVER_STOPPED.register(stoppedServer -> {
            // The identity check means a stop event for a different server instance leaves the
            // current reference in place.
            if (server == stoppedServer) {
                server = null;
            }
        });
        CobblemonEvents.POKEMON_CAPTURED.subscribe(TrainerCardCatchTracker::onPokemonCaptured);
        CobblemonEvents.HATCH_EGG_POST.subscribe(TrainerCardCatchTracker::onEggHatched);
        CobblemonEvents.POKEMON_GAINED.subscribe(TrainerCardCatchTracker::onPokemonGained);
        CobblemonEvents.BATTLE_FAINTED.subscribe(TrainerCardCatchTracker::onBattleFainted);
    }

    private static void onPokemonCaptured(PokemonCapturedEvent event) {
        // A null event turns into a null player and a null Pokémon, which are still passed on.
        // recordShiny itself returns early on either null.
        class_3222 player = event == null ? null : event.getPlayer();
        Pokemon pokemon = event == null ? null : event.getPokemon();
        TrainerCardStore.recordCatchTypes(player, pokemon);
        recordShiny(player, pokemon);
        // A capture feeds catch types, shinies and the enlightened check. A hatch below skips
        // catch types.
        TrainerCardUnlocks.recordEnlightenedIfMatched(player, pokemon);
    }

    private static void onEggHatched(HatchEggEvent.Post event) {
        class_3222 player = event == null ? null : event.getPlayer();
        Pokemon pokemon = event == null ? null : event.getPokemon();
        recordShiny(player, pokemon);
        TrainerCardUnlocks.recordEnlightenedIfMatched(player, pokemon);
    }

    private static void onPokemonGained(PokemonGainedEvent event) {
        Pokemon pokemon = event == null ? null : event.getPokemon();
        // This event supplies only a player UUID, so playerFor prefers the Pokémon's owner player
        // and falls back to a server lookup.
        TrainerCardUnlocks.recordEnlightenedIfMatched(playerFor(event == null ? null : event.getPlayerId(), pokemon), pokemon);
    }

    private static void onBattleFainted(BattleFaintedEvent event) {
        if (event == null) {
            return;
        }
        BattlePokemon defeated = event.getKilled();
        // The knockout is credited to the context's origin Pokémon. A faint without a context or
        // origin is ignored.
        BattlePokemon source = event.getContext() == null ? null : event.getContext().getOrigin();
        if (defeated == null || source == null) {
            return;
        }
        BattleActor defeatedActor = defeated.getActor();
        BattleActor sourceActor = source.getActor();
        // Only knockouts whose source actor is a PlayerBattleActor are recorded. Wild or other
        // non-player sources return here.
        if (!(sourceActor instanceof PlayerBattleActor playerActor) || defeatedActor == null) {
            return;
        }
        // Knockouts of allied Pokemon do not count.
        if (Objects.equals(sourceActor.getSide(), defeatedActor.getSide())) {
            return;
        }
        class_3222 player = playerActor.getEntity();
        // The defeat is recorded against the original Pokémon, or against getEffectedPokemon when
        // there is no original.
        Pokemon pokemon = defeated.getOriginalPokemon() == null
                ? defeated.getEffectedPokemon()
                : defeated.getOriginalPokemon();
        TrainerCardStore.recordDefeatedPokemon(player, pokemon);
    }

    private static class_3222 playerFor(UUID playerId, Pokemon pokemon) {
        class_3222 owner = pokemon == null ? null : pokemon.getOwnerPlayer();
        if (owner == null && playerId != null && server != null) {
            // Looks the UUID up through the server's player list (method_3760().method_14602). The
            // result may still be null, and null is returned as is.
            owner = server.method_3760().method_14602(playerId);
        }
        return owner;
    }

    private static void recordShiny(class_3222 player, Pokemon pokemon) {
        if (player == null || pokemon == null || !pokemon.getShiny()) {
            return;
        }
        // recordCaughtShiny returns true only when something new was stored. Only then are
        // nickname, chat and nametag cosmetics refreshed.
        if (TrainerCardStore.recordCaughtShiny(player, pokemon)) {
            TrainerCardService.refreshRuntimeCosmetics(player);
        }
    }
}
