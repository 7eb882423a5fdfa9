/*
 * After Cobblemon's switch packet handler finishes, rebuilds the client's view of the Pokémon that
 * entered a battle position from the packet's data. The position identifier is resolved to its
 * actor and active slot, a fresh ClientBattlePokemon is assembled from the packet's new-Pokémon
 * DTO, tied to that actor and placed in the slot, so the slot reflects the packet before the next
 * request is handled.
 */
package com.meltato.mixin.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.net.battle.BattleSwitchPokemonHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket;

import kotlin.Pair;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleSwitchPokemonHandler.class, remap = false)
public abstract class CobblemonBattleSwitchPokemonHandlerMixin {
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleSwitchPokemonPacket;Lnet/minecraft/class_310;)V",
        at = @At("TAIL"),
        remap = false
    )
    private void meltato$syncActivePokemonBeforeNextRequest(BattleSwitchPokemonPacket packet, class_310 client, CallbackInfo ci) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        // Resolves the packet's position identifier to a pair of owning actor and active slot; no
        // null check follows, so the pair and both halves are used exactly as returned.
        Pair<ClientBattleActor, ActiveClientBattlePokemon> pokemonFromPnx = battle.getPokemonFromPNX(packet.getPnx());
        ClientBattleActor actor = pokemonFromPnx.getFirst();
        ActiveClientBattlePokemon activePokemon = pokemonFromPnx.getSecond();
        BattleInitializePacket.ActiveBattlePokemonDTO newPokemon = packet.getNewPokemon();
        // Every constructor argument comes from the DTO except the ally flag, which is read from
        // the packet itself.
        ClientBattlePokemon syncedPokemon = new ClientBattlePokemon(
            newPokemon.getUuid(),
            newPokemon.getDisplayName(),
            newPokemon.getProperties(),
            newPokemon.getAspects(),
            newPokemon.getHpValue(),
            newPokemon.getMaxHp(),
            packet.isAlly(),
            newPokemon.getStatus(),
            newPokemon.getStatChanges()
        );
        // The actor is attached first, so the Pokémon already has its owner when the slot receives
        // it.
        syncedPokemon.setActor(actor);
        activePokemon.setBattlePokemon(syncedPokemon);
    }
}
