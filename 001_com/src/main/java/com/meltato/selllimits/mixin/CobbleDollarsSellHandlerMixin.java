package com.meltato.selllimits.mixin;

import com.meltato.selllimits.compat.CobbleDollarsBankSaleHandler;

import fr.harmex.cobbledollars.common.network.handlers.server.SellHandler;
import fr.harmex.cobbledollars.common.network.packets.c2s.SellPacket;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SellHandler.class, remap = false)
public abstract class CobbleDollarsSellHandlerMixin {

    /**
     * Runs before CobbleDollars sells the bank's items. When the sell-limit handler has applied the
     * sale itself, the normal sale is skipped; otherwise CobbleDollars sells as usual. The explicit
     * descriptor leaves out the bridge method Kotlin emits for the generic packet type.
     */
    @Inject(
        method = "handle(Lfr/harmex/cobbledollars/common/network/packets/c2s/SellPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void meltatoSellLimits$applySellLimits(SellPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        if (CobbleDollarsBankSaleHandler.handle(player)) {
            ci.cancel();
        }
    }
}
