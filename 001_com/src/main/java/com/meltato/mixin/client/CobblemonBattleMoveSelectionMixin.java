/*
 * Filters clicks on the move selection screen: a click over a move the player cannot submit is
 * swallowed and reported as handled, so the stock handler never acts on it.
 */
package com.meltato.mixin.client;

import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleMoveSelection.class, priority = 900, remap = false)
public abstract class CobblemonBattleMoveSelectionMixin {
    @Inject(
        method = "mousePrimaryClicked",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void meltato$consumeUnusableMoveClicks(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        BattleMoveSelection selection = (BattleMoveSelection)(Object)this;
        for (BattleMoveSelection.MoveTile moveTile : selection.getMoveTiles()) {
            if (moveTile.isHovered(mouseX, mouseY) && !meltato$canSubmitMove(moveTile)) {
                // Returning true marks the click consumed; clicks over usable tiles or empty space
                // fall through to the original method.
                cir.setReturnValue(true);
                return;
            }
        }
    }

    private static boolean meltato$canSubmitMove(BattleMoveSelection.MoveTile moveTile) {
        // Unselectable tiles are rejected before any gimmick or usability check.
        if (!moveTile.getSelectable()) {
            return false;
        }

        InBattleGimmickMove gimmickMove = moveTile.getMove().getGimmickMove();
        // A gimmick counts only if the response carries a gimmick ID and the move has an enabled
        // gimmick variant; otherwise the regular move's usability decides.
        boolean validGimmickMove = moveTile.getResponse().getGimmickID() != null
            && gimmickMove != null
            && !gimmickMove.getDisabled();

        return validGimmickMove || moveTile.getMove().canBeUsed();
    }
}
