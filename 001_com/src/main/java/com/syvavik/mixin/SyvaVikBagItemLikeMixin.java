/*
 * Intercepts bag-item interactions aimed at a battling Pokémon before the item's own handling
 * runs, and rejects them when the duel manager marks the battle as a ZA battle.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItemLike;
import com.syvavik.duel.SyvaVikBattleItemBlocker;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BagItemLike.class, remap = false)
public interface SyvaVikBagItemLikeMixin {
    @Inject(method = "handleInteraction", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockBagItemInteraction(
            class_3222 player,
            BattlePokemon battlePokemon,
            class_1799 stack,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The battle is reached through the Pokémon's actor; for any other battle the handler
        // returns early and the original method proceeds.
        if (!SyvaVikBattleItemBlocker.shouldBlock(battlePokemon.getActor().getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // Setting a return value at the head cancels the original method, so the item's handling
        // never runs, false is returned and the player only sees the error.
        cir.setReturnValue(false);
    }
}
