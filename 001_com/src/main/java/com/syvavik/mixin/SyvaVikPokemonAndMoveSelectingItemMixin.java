/*
 * Blocks three battle entry points of items that target a Pokémon and one of its moves when the
 * battle is a ZA battle. applyToBattlePokemon is cancelled outright, while the two interaction
 * methods instead return class_1271.method_22431 wrapping the incoming stack. Each handler first
 * resolves the battle, either through the Pokémon's actor or from the actor directly, then
 * notifies the player before short-circuiting.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.item.PokemonAndMoveSelectingItem;
import com.cobblemon.mod.common.api.moves.Move;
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

@Mixin(value = PokemonAndMoveSelectingItem.class, remap = false)
public interface SyvaVikPokemonAndMoveSelectingItemMixin {
    @Inject(method = "applyToBattlePokemon", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockMoveItemApplication(
            class_3222 player,
            class_1799 stack,
            BattlePokemon battlePokemon,
            Move move,
            CallbackInfo ci
    ) {
        // In a non-ZA battle this returns early and the item applies to the chosen Pokémon and
        // move as usual.
        if (!SyvaVikBattleItemBlocker.shouldBlock(battlePokemon.getActor().getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // Cancelling the void method at its head skips the whole application, so neither the
        // Pokémon nor the move is changed.
        ci.cancel();
    }

    @Inject(method = "interactWithSpecificBattle", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockSpecificMoveItemBattleSelection(
            class_3222 player,
            class_1799 stack,
            BattlePokemon battlePokemon,
            CallbackInfoReturnable<class_1271<class_1799>> cir
    ) {
        if (!SyvaVikBattleItemBlocker.shouldBlock(battlePokemon.getActor().getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // The same stack instance is handed back and this handler never touches it, so the
        // interaction ends without running the original selection logic.
        cir.setReturnValue(class_1271.method_22431(stack));
    }

    @Inject(method = "interactGeneralBattle", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockGeneralMoveItemBattleSelection(
            class_3222 player,
            class_1799 stack,
            BattleActor actor,
            CallbackInfoReturnable<class_1271<class_1799>> cir
    ) {
        // No Pokémon is passed in here, so the battle is read from the actor itself.
        if (!SyvaVikBattleItemBlocker.shouldBlock(actor.getBattle())) {
            return;
        }
        SyvaVikBattleItemBlocker.notify(player);
        // Same result as the specific-Pokémon path, so both selection routes end the same way in a
        // ZA battle.
        cir.setReturnValue(class_1271.method_22431(stack));
    }
}
