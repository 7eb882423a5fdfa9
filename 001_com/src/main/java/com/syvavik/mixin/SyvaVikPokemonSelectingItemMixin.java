/*
 * Applies the same ZA battle block to items that target only a Pokémon, without a move. The apply
 * step is cancelled, and both interaction steps return class_1271.method_22431 with the incoming
 * stack, so none of the three shown routes reaches the item's original code. Every handler tells
 * the player before stopping.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.syvavik.duel.SyvaVikBattleItemBlocker;

import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokemonSelectingItem.class, remap = false)
public interface SyvaVikPokemonSelectingItemMixin {
    @Inject(method = "applyToBattlePokemon", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockPokemonItemApplication(
            class_3222 player,
            class_1799 stack,
            BattlePokemon battlePokemon,
            CallbackInfo ci
    ) {
        // The battle is found through the target Pokémon's actor; outside a ZA battle the original
        // apply runs untouched.
        if (!SyvaVikBattleItemBlocker.shouldBlock(battlePokemon.getActor().getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // Cancelling here stops the item's effect from being applied to the Pokémon at all.
        ci.cancel();
    }

    @Inject(method = "interactWithSpecificBattle", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockSpecificPokemonItemBattleSelection(
            class_3222 player,
            class_1799 stack,
            BattlePokemon battlePokemon,
            CallbackInfoReturnable<class_1271<class_1799>> cir
    ) {
        // Same ZA test as the apply step, placed at the interaction stage so the block also holds
        // when the item is used on a specific Pokémon.
        if (!SyvaVikBattleItemBlocker.shouldBlock(battlePokemon.getActor().getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // The incoming stack is returned as is, and the original selection code is skipped.
        cir.setReturnValue(class_1271.method_22431(stack));
    }

    @Inject(method = "interactGeneralBattle", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockGeneralPokemonItemBattleSelection(
            class_3222 player,
            class_1799 stack,
            BattleActor actor,
            CallbackInfoReturnable<class_1271<class_1799>> cir
    ) {
        // With only an actor available, the actor's battle decides; non-ZA battles continue
        // normally.
        if (!SyvaVikBattleItemBlocker.shouldBlock(actor.getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        cir.setReturnValue(class_1271.method_22431(stack));
    }
}
