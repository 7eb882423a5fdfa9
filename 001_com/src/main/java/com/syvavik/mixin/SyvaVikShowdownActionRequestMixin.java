/*
 * Once the Showdown action request has been sanitized for an actor, strips battle gimmicks from
 * each active moveset in ZA battles according to the settings config. Dynamax, Z-Moves and Mega
 * Evolution are removed when their setting is off. Terastallization is also removed when the
 * offered tera type id or the active Pokémon's own tera type is in the ban config. Each removal
 * both blocks the gimmick and clears the matching offer field.
 */
package com.syvavik.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.syvavik.config.SyvaVikBanConfig;
import com.syvavik.config.SyvaVikSettingsConfig;
import com.syvavik.duel.SyvaVikDuelManager;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ShowdownActionRequest.class, remap = false)
public abstract class SyvaVikShowdownActionRequestMixin {
    @Shadow(remap = false)
    public abstract List<ShowdownMoveset> getActive();

    /**
     * Injecting at TAIL runs after the base sanitize, so these removals layer on top of its
     * result.
     */
    @Inject(method = "sanitize", at = @At("TAIL"), remap = false)
    private void syvaVik$sanitizeForZaBattle(PokemonBattle battle, BattleActor battleActor, CallbackInfo ci) {
        if (!SyvaVikDuelManager.INSTANCE.isZaBattle(battle.getBattleId())) {
            return;
        }

        List<ShowdownMoveset> active = this.getActive();
        // With no active movesets there is nothing to strip.
        if (active == null || active.isEmpty()) {
            return;
        }

        SyvaVikSettingsConfig.Settings settings = SyvaVikSettingsConfig.INSTANCE.get();
        // The loop index pairs each moveset with the actor's active Pokémon at the same position,
        // which the tera ban check relies on.
        for (int mainIndex = 0; mainIndex < active.size(); mainIndex++) {
            ShowdownMoveset moveset = active.get(mainIndex);

            if (!settings.getAllowDynamax()) {
                moveset.blockGimmick(ShowdownMoveset.Gimmick.DYNAMAX);
                moveset.setMaxMoves(null);
            }

            // Short-circuit order means the ban lookup only runs when Terastallization is allowed
            // by settings.
            if (!settings.getAllowTerastallize() || syvaVik$hasBannedTeraType(moveset, battleActor, mainIndex)) {
                moveset.blockGimmick(ShowdownMoveset.Gimmick.TERASTALLIZATION);
                moveset.setCanTerastallize(null);
            }

            if (!settings.getAllowZMoves()) {
                moveset.blockGimmick(ShowdownMoveset.Gimmick.Z_POWER);
                moveset.setCanZMove(null);
            }

            if (!settings.getAllowMegaEvolution()) {
                moveset.blockGimmick(ShowdownMoveset.Gimmick.MEGA_EVOLUTION);
                // The Mega Evolution offer is a boolean cleared to false, while the other offers
                // are cleared to null.
                moveset.setCanMegaEvo(false);
            }
        }
    }

    private boolean syvaVik$hasBannedTeraType(ShowdownMoveset moveset, BattleActor battleActor, int mainIndex) {
        // No tera offer means there is nothing to ban, so the check stops here.
        if (moveset.getCanTerastallize() == null) {
            return false;
        }
        if (SyvaVikBanConfig.INSTANCE.isTeraTypeIdBanned(moveset.getCanTerastallize())) {
            return true;
        }
        // An index past the actor's active list, e.g. index 2 when only two Pokémon are active,
        // skips the per-Pokémon check and counts as not banned.
        if (mainIndex < 0 || mainIndex >= battleActor.getActivePokemon().size()) {
            return false;
        }

        // The second check uses the Pokémon's own tera type; a null battle Pokémon counts as not
        // banned.
        BattlePokemon battlePokemon = battleActor.getActivePokemon().get(mainIndex).getBattlePokemon();
        return battlePokemon != null && SyvaVikBanConfig.INSTANCE.isTeraTypeBanned(
                battlePokemon.getEffectedPokemon().getTeraType()
        );
    }
}
