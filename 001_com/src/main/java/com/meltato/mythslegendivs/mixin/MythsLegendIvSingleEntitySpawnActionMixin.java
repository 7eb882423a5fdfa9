/*
 * Gives every entity produced by a single-entity Cobblemon spawn a chance at the myth-and-legend
 * IV boost. It injects at the return of SingleEntitySpawnAction.run, so the boost is applied after
 * the entities exist, with the spawn detail that produced them.
 */
package com.meltato.mythslegendivs.mixin;

import com.meltato.mythslegendivs.MythsLegendIvBoost;
import com.cobblemon.mod.common.api.spawning.detail.EntitySpawnResult;
import com.cobblemon.mod.common.api.spawning.detail.SingleEntitySpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SingleEntitySpawnAction.class, remap = false)
public abstract class MythsLegendIvSingleEntitySpawnActionMixin {
    /**
     * RETURN injection runs after run() has finished, so the returned result is the one the
     * spawner will use.
     */
    @Inject(method = "run()Lcom/cobblemon/mod/common/api/spawning/detail/EntitySpawnResult;", at = @At("RETURN"), remap = false)
    private void meltato$applyMythsLegendPerfectIvs(CallbackInfoReturnable<EntitySpawnResult> cir) {
        var result = cir.getReturnValue();
        if (result == null) {
            return;
        }

        // The mixin class is not statically a SpawnAction, so this is cast through Object to reach
        // the detail of the action being run.
        SpawnDetail detail = ((SpawnAction<?>) (Object) this).getDetail();
        for (var entity : result.getEntities()) {
            MythsLegendIvBoost.applyIfEligible(entity, detail);
        }
    }
}
