/*
 * Checks every held-item offer made to a Pokémon entity against AlphaEssenceService before the
 * original offerItem runs. A null result lets the offer proceed unchanged. Any other result is a
 * rejection text, which is sent to the player and makes offerItem return false without running its
 * body.
 */
package com.galbevel.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.galbevel.tokens.alpha.AlphaEssenceService;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokemonEntity.class, remap = false)
public abstract class AlphaPokemonEntityMixin {
    @Shadow(remap = false)
    public abstract Pokemon getPokemon();

    @Inject(method = "offerItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void commandtokens$validateAlphaEssenceOffer(class_1657 player, class_1799 stack, boolean isCosmetic, CallbackInfoReturnable<Boolean> cir) {
        class_2561 rejection = AlphaEssenceService.validateHeldItemOffer(getPokemon(), stack, isCosmetic);
        if (rejection == null) {
            return;
        }

        // The message is only sent when the player's world is not the client side, so it is not
        // shown twice.
        if (!player.method_37908().field_9236) {
            player.method_43496(rejection);
        }
        cir.setReturnValue(false);
    }
}
