/*
 * Intercepts a click on Cobbreeding's ToggleNeuterButton at the start of method_25348 on the
 * client. When the button's Pokemon can be read and NeuterProperty reports it unset, the click is
 * cancelled and NeuterConfirmationScreen opens instead. Otherwise the original click handling
 * runs.
 */
package com.meltato.disablebreeding.mixin.client;

import com.meltato.disablebreeding.client.NeuterConfirmationScreen;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;

import ludichat.cobbreeding.NeuterProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "ludichat/cobbreeding/gui/ToggleNeuterButton")
public abstract class ToggleNeuterButtonMixin {
    @Inject(method = "method_25348", at = @At("HEAD"), cancellable = true)
    private void meltato$confirmBeforeNeuter(double mouseX, double mouseY, CallbackInfo ci) {
        Pokemon pokemon = meltato$getPokemon();
        // A Pokemon already flagged skips the popup, so only setting the flag asks for
        // confirmation.
        if (pokemon == null || NeuterProperty.Companion.get(pokemon)) {
            return;
        }
        NeuterConfirmationScreen.open(pokemon);
        ci.cancel();
    }

    @Unique
    private Pokemon meltato$getPokemon() {
        try {
            // Reads the pokemon field declared on the runtime class; any failure or non-Pokemon
            // value gives null, which leaves the click unchanged.
            Field field = this.getClass().getDeclaredField("pokemon");
            field.setAccessible(true);
            Object value = field.get(this);
            return value instanceof Pokemon ? (Pokemon) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
