/*
 * Stops revive items from being used while the user takes part in a ZA battle. Unlike the other
 * guards, the battle is looked up through BattleRegistry by player, since method_7836 receives
 * only the world, the user and the hand.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.item.interactive.ReviveItem;
import com.syvavik.duel.SyvaVikBattleItemBlocker;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReviveItem.class, remap = false)
public abstract class SyvaVikReviveItemMixin {
    @Inject(method = "method_7836", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockReviveInZaBattle(
            class_1937 world,
            class_1657 user,
            class_1268 hand,
            CallbackInfoReturnable<class_1271<class_1799>> cir
    ) {
        // Users that are not a class_3222 fall through unchanged, because the registry lookup
        // takes that type.
        if (!(user instanceof class_3222 player)) {
            return;
        }

        BattleRegistry registry = BattleRegistry.INSTANCE;
        PokemonBattle battle = registry.getBattleByParticipatingPlayer(player);
        // shouldBlock returns false for a null battle, so a lookup that finds no battle leaves the
        // revive working normally.
        if (!SyvaVikBattleItemBlocker.shouldBlock(battle)) {
            return;
        }

        // The stack in the used hand goes back in the result unchanged, after the player has been
        // told why.
        class_1799 stack = user.method_5998(hand);
        SyvaVikBattleItemBlocker.notify(player);
        cir.setReturnValue(class_1271.method_22431(stack));
    }
}
