package com.meltato.guide.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * The guide has no client screen: /guide opens the server's chest menu, because without a receiver
 * for OpenGuidePayload the server cannot send it. The hub tile comes from MeltaToHubGuidePlugin.
 */
public final class MeltaToGuideClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
