/*
 * Logs at info level only when system property disablebreeding.debug is "true", read once at class
 * load.
 */
package com.meltato.disablebreeding;

public final class DebugConfig {
    private static final boolean DEBUG = Boolean.getBoolean("disablebreeding.debug");

    private DebugConfig() {}

    public static void debug(String message) {
        if (DEBUG) {
            DisableBreedingMod.LOGGER.info(message);
        }
    }
}
