/*
 * Runs ahead of Cobblemon's client faint handler so the faint guard records which battle position
 * fainted before the stock handler processes the packet.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleFaintGuard;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.net.battle.BattleFaintHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleFaintHandler.class, remap = false)
public abstract class CobblemonBattleFaintHandlerMixin {
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleFaintPacket;Lnet/minecraft/class_310;)V",
        at = @At("HEAD"),
        remap = false
    )
    private void meltato$markFaintingSlot(BattleFaintPacket packet, class_310 client, CallbackInfo ci) {
        // Hands the current client battle and the packet's position identifier to the guard; the
        // same guard class is later asked by the switch-selection mixin whether to block switch
        // clicks.
        CobblemonBattleFaintGuard.markFaint(CobblemonClient.INSTANCE.getBattle(), packet.getPnx());
    }
}
