/*
 * Holds the mod id and the shared logger. initialize only checks whether a mod with id cobbreeding
 * is loaded and logs one of two messages; it sets no state.
 */
package com.meltato.disablebreeding;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DisableBreedingMod {
    public static final String MOD_ID = "disablebreeding";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private DisableBreedingMod() {}

    public static void initialize() {
        if (FabricLoader.getInstance().isModLoaded("cobbreeding")) {
            LOGGER.info("Disable Breeding integration active.");
        } else {
            LOGGER.info("Cobbreeding is not installed; Disable Breeding mixins will stay inactive.");
        }
    }
}
