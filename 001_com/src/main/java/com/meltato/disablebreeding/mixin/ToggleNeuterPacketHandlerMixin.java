/*
 * Runs on the server at the start of Cobbreeding's ToggleNeuterPacketHandler.handle and blocks the
 * toggle for a Pokemon that PermanentNeuterState marks as permanently neutered. The Pokemon is
 * looked up by the packet's id in the sending player's party through reflection. When it is found
 * and marked, a debug line is logged, the player gets a chat message and the original handler is
 * cancelled. In every other case, including a failed lookup, the original handler runs unchanged.
 */
package com.meltato.disablebreeding.mixin;

import com.meltato.disablebreeding.DebugConfig;
import com.meltato.disablebreeding.util.PermanentNeuterState;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import ludichat.cobbreeding.network.ToggleNeuterPacket;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "ludichat/cobbreeding/network/ToggleNeuterPacketHandler")
public abstract class ToggleNeuterPacketHandlerMixin {
    @Inject(
            method = "handle(Lludichat/cobbreeding/network/ToggleNeuterPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void meltato$keepNeuterPermanent(ToggleNeuterPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Only the sender's own party is searched, so an id outside it yields null and the packet
        // goes on to the original handler.
        Pokemon pokemon = getPartyPokemon(player, packet.getPokemonId());
        if (pokemon == null || !PermanentNeuterState.isPermanentlyNeutered(pokemon)) {
            return;
        }
        DebugConfig.debug("Ignoring breeding re-enable attempt for permanently spayed/neutered Pokemon " + pokemon.getUuid());
        player.method_43496(class_2561.method_43470("This Pokemon is permanently spayed/neutered; breeding cannot be re-enabled."));
        // Cancelling at HEAD means none of the original handler body runs for this packet.
        ci.cancel();
    }

    // Looks the Pokemon up in the player's party via reflection; returns null on any failure.
    private static Pokemon getPartyPokemon(class_3222 player, UUID pokemonId) {
        try {
            // Reads Cobblemon's static storage field, then calls getParty(player) and get(UUID),
            // each resolved as a public method on the runtime class of the object returned before
            // it.
            Field storageField = Cobblemon.class.getDeclaredField("storage");
            storageField.setAccessible(true);
            Object storage = storageField.get(null);
            if (storage == null) return null;
            Method getParty = storage.getClass().getMethod("getParty", class_3222.class);
            Object party = getParty.invoke(storage, player);
            if (party == null) return null;
            Method get = party.getClass().getMethod("get", UUID.class);
            Object pokemon = get.invoke(party, pokemonId);
            return pokemon instanceof Pokemon ? (Pokemon) pokemon : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
