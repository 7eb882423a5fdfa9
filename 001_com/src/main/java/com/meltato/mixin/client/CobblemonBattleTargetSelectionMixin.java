/*
 * Filters clicks on the target selection screen when its move cannot be submitted: target tile
 * clicks are then swallowed and reported handled, while the back button and empty space still
 * reach the stock handler.
 */
package com.meltato.mixin.client;

import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleTargetSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleTargetSelection.class, remap = false)
public abstract class CobblemonBattleTargetSelectionMixin {
    @Inject(
        method = "mousePrimaryClicked",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void meltato$consumeUnusableMoveTargetClicks(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        BattleTargetSelection selection = (BattleTargetSelection)(Object)this;
        // When the move can be submitted, every click passes through untouched; the checks below
        // only run for unusable moves.
        if (meltato$canSubmitMove(selection)) {
            return;
        }
        if (selection.getBackButton().isHovered(mouseX, mouseY)) {
            return;
        }

        for (BattleTargetSelection.TargetTile targetTile : selection.getTargetTiles()) {
            if (targetTile.isHovered(mouseX, mouseY)) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    private static boolean meltato$canSubmitMove(BattleTargetSelection selection) {
        InBattleGimmickMove gimmickMove = selection.getMove().getGimmickMove();
        // Same rule as the move screen, except the gimmick ID comes from the selection rather than
        // from a tile's response.
        boolean validGimmickMove = selection.getGimmickID() != null
            && gimmickMove != null
            && !gimmickMove.getDisabled();

        return validGimmickMove || selection.getMove().canBeUsed();
    }
}
