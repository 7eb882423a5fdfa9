/*
 * Runs at the start of a battle damage instruction's post-action step and reports how much health
 * the hit took, and from whom, to AlphaProgressionEvents.recordDamage. The target comes from the
 * public message's first argument, and the remaining health is parsed from the private message's
 * second argument. The amount is the target's current health minus that remaining value. Because
 * the hook runs at HEAD, current health is read before the original postActionEffect body runs.
 * The source is the message's "of" argument, or else the user of the most recent move instruction,
 * and it may still be null when passed on.
 */
package com.galbevel.mixin;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.CauserInstruction;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.MoveInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.galbevel.tokens.alpha.AlphaProgressionEvents;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DamageInstruction.class, remap = false)
public abstract class AlphaDamageInstructionMixin {
    @Shadow(remap = false)
    @Final
    private InstructionSet instructionSet;

    @Shadow(remap = false)
    @Final
    private BattleMessage publicMessage;

    @Shadow(remap = false)
    @Final
    private BattleMessage privateMessage;

    @Inject(method = "postActionEffect", at = @At("HEAD"), remap = false)
    private void commandtokens$recordAlphaEssenceDamage(PokemonBattle battle, CallbackInfo ci) {
        // An unresolved target ends the hook without recording anything.
        BattlePokemon target = publicMessage.battlePokemon(0, battle);
        if (target == null) {
            return;
        }

        String healthText = privateMessage.argumentAt(1);
        int remainingHealth = parseRemainingHealth(healthText);
        if (remainingHealth < 0) {
            return;
        }

        // Example: current health 80 and text "55/100" give 25; if remaining is equal or higher,
        // the result is 0 and nothing is recorded.
        int amount = Math.max(0, target.getEffectedPokemon().getCurrentHealth() - remainingHealth);
        if (amount <= 0) {
            return;
        }

        BattlePokemon source = privateMessage.battlePokemonFromOptional(battle, "of");
        if (source == null) {
            source = sourceFromMoveCauser();
        }

        AlphaProgressionEvents.recordDamage(battle, source, target, amount);
    }

    private BattlePokemon sourceFromMoveCauser() {
        // The double cast is needed because the mixin class is not statically the instruction
        // type, though at runtime `this` is the DamageInstruction.
        CauserInstruction causer = instructionSet.getMostRecentCauser((InterpreterInstruction) (Object) this);
        if ((Object) causer instanceof MoveInstruction moveInstruction) {
            // A move whose user cannot be resolved throws here; that is treated as an unknown
            // source.
            try {
                return moveInstruction.getUserPokemon();
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    // Takes the leading number of a "current/max ..." health argument; -1 if none can be read.
    private static int parseRemainingHealth(String healthText) {
        if (healthText == null || healthText.isBlank()) {
            return -1;
        }

        // Example: "0/100 fnt" gives the token "0/100", then "0", so a knockout reads as 0
        // remaining.
        String token = healthText.split(" ", 2)[0];
        String remaining = token.split("/", 2)[0];
        try {
            return Integer.parseInt(remaining);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
