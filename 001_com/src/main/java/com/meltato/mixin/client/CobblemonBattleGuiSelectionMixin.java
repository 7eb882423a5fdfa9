/*
 * Lets the force-switch pass guard veto an action the battle GUI is about to submit, before
 * Cobblemon's own selection logic runs.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleForceSwitchPassGuard;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleGUI.class, remap = false)
public abstract class CobblemonBattleGuiSelectionMixin {
    @Inject(
        method = "selectAction",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void meltato$blockForceSwitchPassWithAvailableReserve(SingleActionRequest request, ShowdownActionResponse response, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not declared as a BattleGUI
        // subtype, although at runtime this is the GUI instance.
        BattleGUI gui = (BattleGUI)(Object)this;
        if (CobblemonBattleForceSwitchPassGuard.shouldBlockForceSwitchPass(gui, request, response)) {
            // Cancelling at the head skips the entire stock selectAction body, so the blocked
            // response is never processed for this request.
            ci.cancel();
        }
    }
}
