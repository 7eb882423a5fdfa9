package com.meltato.incubator.mixin;

import com.meltato.incubator.EggIncubatorPlayerStorage;
import com.meltato.incubator.EggIncubatorStorage;
import com.meltato.incubator.EggIncubatorTier;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.block.PastureBlock;
import com.cobblemon.mod.common.pokemon.Pokemon;

import ludichat.cobbreeding.CustomProperties;
import ludichat.cobbreeding.EggUtilities;
import ludichat.cobbreeding.PastureInventory;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts pasture egg removal when a super incubator tray has room.
 */
@Mixin(value = PastureBlock.class, priority = 2000)
public abstract class PastureBlockSuperIncubatorMixin {

    // Hook into the pasture block's "use" implementation (method_55766).
    // We cancel so Cobblemon does not handle the egg itself when the player can place it in a tray.
    @Inject(method = "method_55766", at = @At("HEAD"), cancellable = true)
    private void meltato$collectEggIntoSuperIncubator(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                                          class_3965 hit, CallbackInfoReturnable<class_1269> cir) {
        // Client-side calls and non-server players return here without setting cir, so the
        // pasture's own handling runs unchanged.
        if (level.field_9236 || !(player instanceof class_3222 serverPlayer)) return;
        // Only the bottom part of the pasture handles the egg, so one click is handled once.
        if (state.method_11654(PastureBlock.Companion.getPART()) != PastureBlock.PasturePart.BOTTOM) return;

        // The pasture's block entity holds the egg as a PastureInventory.
        class_2586 blockEntity = level.method_8321(pos);
        if (!(blockEntity instanceof PastureInventory pastureInventory)) return;
        // An empty pasture inventory has no egg to take, so the pasture handles the click itself.
        if (pastureInventory.method_5442()) return;

        // Only intercept when player has super incubator and tray can accept this egg.
        if (!EggIncubatorStorage.hasIncubator(serverPlayer, EggIncubatorTier.SUPER)) return;

        class_1799 preview = pastureInventory.getItem();
        EggIncubatorPlayerStorage storage = EggIncubatorPlayerStorage.get(serverPlayer);
        // Capacity is checked on the preview before anything is removed, so a full tray leaves the
        // egg in the pasture.
        if (!storage.canAcceptEgg(serverPlayer, EggIncubatorTier.SUPER, preview)) return;

        // Remove egg from pasture inventory.
        class_1799 egg = pastureInventory.removeItemNoUpdate();
        // Taken before insertEgg, which may leave egg empty as the check below allows, so the
        // collect event is still built from this egg.
        class_1799 eventEgg = egg.method_46651(1);

        boolean inserted = storage.insertEgg(serverPlayer, EggIncubatorTier.SUPER, egg);
        // On failure the egg goes back to the player, and the pasture state and event are still
        // updated so the egg is not lost.
        if (!inserted) {
            // Give back if insert unexpectedly failed.
            serverPlayer.method_31548().method_7398(egg);
            serverPlayer.method_31548().method_7381();
            // HAS_EGG follows whether the pasture inventory still holds anything after the
            // removal.
            level.method_8501(pos, state.method_11657(CustomProperties.HAS_EGG, !pastureInventory.method_5442()));
            emitCollectEggEvent(serverPlayer, eventEgg);
            // Setting the return value cancels the original method, so Cobblemon does not also
            // hand out the egg.
            cir.setReturnValue(class_1269.field_5812);
            return;
        }

        // Whatever insertEgg leaves in egg goes to the player inventory rather than being dropped.
        if (!egg.method_7960()) {
            serverPlayer.method_31548().method_7398(egg);
        }
        serverPlayer.method_31548().method_7381();
        level.method_8501(pos, state.method_11657(CustomProperties.HAS_EGG, !pastureInventory.method_5442()));
        // Emit the collect event for the removed egg.
        emitCollectEggEvent(serverPlayer, eventEgg);
        cir.setReturnValue(class_1269.field_5812);
    }

    /**
     * Null properties fall back to empty ones. Both parents are fresh Pokemon instances, so
     * listeners get no parent data.
     */
    private static void emitCollectEggEvent(class_3222 player, class_1799 egg) {
        PokemonProperties props = EggUtilities.extractProperties(egg);
        if (props == null) {
            props = new PokemonProperties();
        }
        CobblemonEvents.COLLECT_EGG.emit(
                new CollectEggEvent(props, new Pokemon(), new Pokemon(), player)
        );
    }
}
