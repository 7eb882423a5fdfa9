/*
 * Registers a "Guide" tile with a hub registrar that arrives as a plain Object, so its
 * registerModule method is found and called by reflection. Pressing the tile sends the guide
 * command from the client.
 */
package com.meltato.guide.compat;

import com.meltato.guide.MeltaToGuideMod;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class MeltaToHubGuidePlugin {
    /**
     * Registers the guide tile, which sends the guide command. A lookup or invocation failure is
     * rethrown as IllegalStateException.
     */
    public void registerMeltaToHub(Object registrar) {
        try {
            // getMethod finds only public methods whose parameter types match exactly. A mismatch
            // throws NoSuchMethodException, which the catch below wraps.
            Method registerModule = registrar.getClass().getMethod(
                    "registerModule",
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    Runnable.class
            );
            registerModule.invoke(registrar,
                    MeltaToGuideMod.MOD_ID,
                    "Guide",
                    "Open the MeltaTo server guide.",
                    "minecraft:filled_map",
                    (Runnable) () -> {
                        class_310 client = class_310.method_1551();
                        // client.execute runs the send on the client thread, whatever thread calls
                        // the tile's action.
                        client.execute(() -> {
                            // Without a local player or its connection, for example before joining
                            // a world, the press does nothing.
                            if (client.field_1724 != null && client.field_1724.field_3944 != null) {
                                client.field_1724.field_3944.method_45730("guide");
                            }
                        });
                    });
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to register the Guide with MeltaTo Hub.", exception);
        }
    }
}
