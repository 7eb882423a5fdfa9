/*
 * Runs at the start of Cobblemon's interaction-request handler and passes the requesting player
 * and the packet's target id to the hub's eligibility service; the original handler then continues
 * unchanged.
 */
package com.meltato.hub.mixin;

import com.meltato.hub.server.HubPlayerInteractionService;
import com.cobblemon.mod.common.net.messages.server.RequestPlayerInteractionsPacket;
import com.cobblemon.mod.common.net.serverhandling.RequestInteractionsHandler;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook Cobblemon's "request player interactions" packet so we also send our
 * "can accept" eligibility result for the same target.
 */
@Mixin(value = RequestInteractionsHandler.class, remap = false)
public abstract class RequestInteractionsHandlerMixin {

    /**
     * With require = 0, a handle method that doesn't match this descriptor just goes without the
     * hook rather than failing mixin loading; remap = false means the descriptor is used exactly
     * as written.
     */
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/server/RequestPlayerInteractionsPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private void meltatoHub$sendInteractEligibility(
        RequestPlayerInteractionsPacket packet,
        MinecraftServer server,
        class_3222 player,
        CallbackInfo ci
    ) {
        // Nothing cancels the callback, so the eligibility send happens first and Cobblemon's own
        // handling still runs afterwards.
        HubPlayerInteractionService.sendEligibility(player, packet.getTargetId());
    }
}
