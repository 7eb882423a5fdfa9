/*
 * Hooks CobbleDollars' BankScreen so the client shows limited sell prices. At the end of
 * method_25426 it requests a sell-limit snapshot, then applies the limited price estimate. At the
 * end of method_5453 it applies the estimate again for the changed container.
 */
package com.meltato.selllimits.mixin;

import com.meltato.selllimits.client.MeltaToSellLimitsClient;
import com.meltato.selllimits.client.SellLimitClientBankEstimator;

import fr.harmex.cobbledollars.common.client.gui.screen.BankScreen;

import net.minecraft.class_1263;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BankScreen.class, remap = false)
public abstract class CobbleDollarsBankScreenMixin {

    @Inject(method = "method_25426", at = @At("TAIL"), remap = false)
    private void meltatoSellLimits$requestSnapshot(CallbackInfo ci) {
        MeltaToSellLimitsClient.requestSnapshot();
        SellLimitClientBankEstimator.applyLimitedPrice((BankScreen) (Object) this);
    }

    /**
     * Runs after the screen has handled the container update, so the estimate works on the new
     * contents.
     */
    @Inject(method = "method_5453(Lnet/minecraft/class_1263;)V", at = @At("TAIL"), remap = false)
    private void meltatoSellLimits$updateLimitedSellPrice(class_1263 container, CallbackInfo ci) {
        SellLimitClientBankEstimator.applyLimitedPrice((BankScreen) (Object) this);
    }
}
