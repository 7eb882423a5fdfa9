package com.meltato.guilds.mixin;

import com.meltato.guilds.GuildsFeature;
import com.meltato.guilds.server.GuildSpendTracker;

import fr.harmex.cobbledollars.common.network.handlers.server.BuyHandler;
import fr.harmex.cobbledollars.common.network.packets.c2s.BuyPacket;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BuyHandler.class, remap = false)
public abstract class CobbleDollarsBuyHandlerMixin {

    /**
     * Brackets a CobbleDollars shop purchase: the balance is noted before the buy is handled and
     * any drop after it counts toward the guild's cobbledollars_spent goals. The explicit
     * descriptor leaves out the bridge method Kotlin emits for the generic packet type.
     */
    @Inject(
        method = "handle(Lfr/harmex/cobbledollars/common/network/packets/c2s/BuyPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
        at = @At("HEAD"),
        remap = false
    )
    private void meltatoGuilds$beginSpend(BuyPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        if (GuildsFeature.ENABLED) {
            GuildSpendTracker.begin(player);
        }
    }

    @Inject(
        method = "handle(Lfr/harmex/cobbledollars/common/network/packets/c2s/BuyPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3222;)V",
        at = @At("RETURN"),
        remap = false
    )
    private void meltatoGuilds$endSpend(BuyPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        if (GuildsFeature.ENABLED) {
            GuildSpendTracker.end(player);
        }
    }
}
