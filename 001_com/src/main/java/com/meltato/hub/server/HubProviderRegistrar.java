package com.meltato.hub.server;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Handed to provider plug-ins, which look its methods up by reflection: the class and its methods
 * must stay public, with exactly these parameter types.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class HubProviderRegistrar {
    public void registerCosmeticProvider(String sourceId, Function provider) {
        HubProviderRegistry.registerCosmeticProvider(sourceId, provider);
    }

    public void registerCardStatProvider(String sourceId, Function provider) {
        HubProviderRegistry.registerCardStatProvider(sourceId, provider);
    }

    public void registerPlayerInteractionProvider(String actionId, BiFunction provider) {
        HubProviderRegistry.registerPlayerInteractionProvider(actionId, provider);
    }
}
