/*
 * Hooks the end of Cobblemon's make-choice packet handler so any action selection left over in the
 * battle screen is cleared once the client has been prompted.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleUiRefresh;
import com.cobblemon.mod.common.client.net.battle.BattleMakeChoiceHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMakeChoicePacket;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleMakeChoiceHandler.class, remap = false)
public abstract class CobblemonBattleMakeChoiceHandlerMixin {
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMakeChoicePacket;Lnet/minecraft/class_310;)V",
        at = @At("TAIL"),
        remap = false
    )
    private void meltato$clearStaleSelectionOnChoicePrompt(BattleMakeChoicePacket packet, class_310 client, CallbackInfo ci) {
        // Runs at TAIL, after the stock handler has processed the prompt, and unlike the
        // queue-request hook it does not check for an active battle first.
        CobblemonBattleUiRefresh.clearStaleActionSelection(client);
    }
}
