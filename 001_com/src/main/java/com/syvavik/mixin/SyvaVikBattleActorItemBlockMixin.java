/*
 * Guards the battle actor's two routes for submitting action responses in ZA battles. forceChoose
 * drops a bag or heal item response after messaging the actor, while setActionResponses throws an
 * IllegalActionChoiceException when the list holds any item action and leaves other lists alone.
 * Both share the same ZA test and item-type test.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BagItemActionResponse;
import com.cobblemon.mod.common.battles.HealItemActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.exception.IllegalActionChoiceException;
import com.syvavik.duel.SyvaVikBattleItemBlocker;

import java.util.List;

import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleActor.class, remap = false)
public abstract class SyvaVikBattleActorItemBlockMixin {
    @Shadow(remap = false)
    public abstract PokemonBattle getBattle();

    @Shadow(remap = false)
    public abstract void sendMessage(class_2561 text);

    @Inject(method = "forceChoose", at = @At("HEAD"), cancellable = true, remap = false)
    private void syvaVik$blockBagItemForceChoose(ShowdownActionResponse response, CallbackInfo ci) {
        // Only item responses in a ZA battle are stopped; any other forced response runs as
        // normal.
        if (!syvaVik$shouldBlockItemAction(response)) {
            return;
        }
        // The actor is told through its own sendMessage, and cancelling at the head means the
        // forced item response is never applied.
        this.sendMessage(SyvaVikBattleItemBlocker.message());
        ci.cancel();
    }

    /**
     * This injection is not cancellable, so rejection happens by throwing instead of cancelling.
     */
    @Inject(method = "setActionResponses", at = @At("HEAD"), remap = false)
    private void syvaVik$rejectDirectItemActionResponses(List<? extends ShowdownActionResponse> responses, CallbackInfo ci) {
        if (!SyvaVikBattleItemBlocker.shouldBlock(this.getBattle())) {
            return;
        }
        // One item response anywhere rejects the whole list, e.g. a list of [move response, bag
        // item response] is refused although its first entry is allowed.
        boolean containsItemAction = responses.stream().anyMatch(SyvaVikBattleActorItemBlockMixin::syvaVik$isItemActionResponse);
        if (!containsItemAction) {
            return;
        }
        // The cast through Object is needed because the mixin class is not statically a
        // BattleActor; the exception gets the plain string form of the message.
        throw new IllegalActionChoiceException((BattleActor) (Object) this, SyvaVikBattleItemBlocker.messageText());
    }

    private boolean syvaVik$shouldBlockItemAction(ShowdownActionResponse response) {
        return SyvaVikBattleItemBlocker.shouldBlock(this.getBattle()) && syvaVik$isItemActionResponse(response);
    }

    /**
     * Only these two response types count as item actions; any other response type passes.
     */
    private static boolean syvaVik$isItemActionResponse(ShowdownActionResponse response) {
        return response instanceof BagItemActionResponse || response instanceof HealItemActionResponse;
    }
}
