/*
 * Startup and reload hooks; both just re-read the spawn IV and shiny settings through
 * MythsLegendIvConfig.load.
 */
package com.meltato.mythslegendivs;

public final class MeltaToMythsLegendIvsMod {
    public static final String MODULE_ID = "myths_legend_ivs";

    private MeltaToMythsLegendIvsMod() {
    }

    public static void initialize() {
        MythsLegendIvConfig.load();
    }

    public static void reload() {
        MythsLegendIvConfig.load();
    }
}
