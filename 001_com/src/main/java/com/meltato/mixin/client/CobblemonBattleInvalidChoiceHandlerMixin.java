/*
 * Runs before Cobblemon's handler for an invalid-choice packet and undoes answers the client
 * already gave: force-switch passes if the guard finds and clears any, otherwise the last answered
 * request.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleForceSwitchPassGuard;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.net.battle.BattleMadeInvalidChoiceHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMadeInvalidChoicePacket;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleMadeInvalidChoiceHandler.class, remap = false)
public abstract class CobblemonBattleInvalidChoiceHandlerMixin {
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMadeInvalidChoicePacket;Lnet/minecraft/class_310;)V",
        at = @At("HEAD"),
        remap = false
    )
    private void meltato$clearInvalidChoiceResponse(BattleMadeInvalidChoicePacket packet, class_310 client, CallbackInfo ci) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // When the guard reports it cleared force-switch passes, that counts as the rollback and
        // the last answered request is left in place.
        if (CobblemonBattleForceSwitchPassGuard.clearInvalidForceSwitchPasses(battle)) {
            return;
        }
        // Cancels only when no request is still unanswered and at least one was answered; a null
        // battle skips the rollback entirely.
        if (battle != null && battle.getFirstUnansweredRequest() == null && battle.getLastAnsweredRequest() != null) {
            battle.cancelLastAnsweredRequest();
        }
    }
}
