/*
 * Hooks the tail of Cobblemon's queue-request packet handler to clear any stale action selection
 * in the battle screen once the request has been queued.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleUiRefresh;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.net.battle.BattleQueueRequestHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleQueueRequestHandler.class, remap = false)
public abstract class CobblemonBattleQueueRequestHandlerMixin {
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleQueueRequestPacket;Lnet/minecraft/class_310;)V",
        at = @At("TAIL"),
        remap = false
    )
    private void meltato$clearStaleSelectionAfterQueuedRequest(BattleQueueRequestPacket packet, class_310 client, CallbackInfo ci) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // The clear is skipped when the client has no current battle, so a packet arriving outside
        // a battle leaves the screen untouched.
        if (battle != null) {
            CobblemonBattleUiRefresh.clearStaleActionSelection(client);
        }
    }
}
