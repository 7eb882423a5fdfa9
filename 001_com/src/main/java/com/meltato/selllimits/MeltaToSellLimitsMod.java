/*
 * Wires the sell limit feature into the server: payload types and receivers are registered first,
 * and the config is loaded at init and again when the server starts. Usage is loaded on start and
 * saved on stop.
 */
package com.meltato.selllimits;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public final class MeltaToSellLimitsMod {
    public static final String MOD_ID = "meltato_sell_limits";

    private MeltaToSellLimitsMod() {
    }

    public static void initialize() {
        SellLimitNetworking.registerPayloadTypes();
        SellLimitNetworking.registerServerReceivers();
        SellLimitConfig.load();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SellLimitConfig.load();
            SellLimitUsageStore.load(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> SellLimitUsageStore.save());
    }

    public static void reload() {
        SellLimitConfig.load();
        // After a reload the reset zone or time may differ, so the usage store is asked to recheck
        // its current window against the new config.
        SellLimitUsageStore.ensureCurrentWindow();
    }
}
