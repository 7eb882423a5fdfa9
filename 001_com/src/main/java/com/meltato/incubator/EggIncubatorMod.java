/*
 * Runs both registrations when initialize is called, with menu types first and items second.
 */
package com.meltato.incubator;

public final class EggIncubatorMod {
    private EggIncubatorMod() {
    }

    public static void initialize() {
        EggIncubatorMenuTypes.register();
        EggIncubatorItems.register();
    }
}
