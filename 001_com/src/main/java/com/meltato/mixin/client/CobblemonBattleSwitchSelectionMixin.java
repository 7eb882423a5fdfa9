/*
 * Filters clicks on the switch-Pokémon screen, reporting blocked clicks as handled so the stock
 * handler never acts on them. The faint guard can block the whole screen; otherwise back-button
 * clicks pass, and a tile click is blocked when that tile is not a valid switch target.
 */
package com.meltato.mixin.client;

import com.meltato.client.battle.CobblemonBattleFaintGuard;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleSwitchPokemonSelection.class, remap = false)
public abstract class CobblemonBattleSwitchSelectionMixin {
    @Inject(
        method = "mousePrimaryClicked",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void meltato$consumeUnusableSwitchClicks(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        BattleSwitchPokemonSelection selection = (BattleSwitchPokemonSelection)(Object)this;
        if (CobblemonBattleFaintGuard.shouldBlockSwitchSelection(selection)) {
            cir.setReturnValue(true);
            return;
        }

        // Back-button clicks go straight to the original handler without any tile checks.
        if (selection.getBackButton().isHovered(mouseX, mouseY)) {
            return;
        }

        for (BattleSwitchPokemonSelection.SwitchTile tile : selection.getTiles()) {
            if (tile.isHovered(mouseX, mouseY) && !meltato$canSwitchTo(selection, tile)) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    private static boolean meltato$canSwitchTo(BattleSwitchPokemonSelection selection, BattleSwitchPokemonSelection.SwitchTile tile) {
        // While reviving, only fainted tiles are valid; otherwise a tile must be neither fainted
        // nor already in battle.
        if (selection.isReviving()) {
            return tile.isFainted();
        }
        return !tile.isFainted() && !tile.isCurrentlyInBattle();
    }
}
