package com.meltato.hub;

import com.meltato.hub.item.HubItems;
import com.meltato.hub.network.HubInteractEligibilityPayload;
import com.meltato.hub.network.TrainerCardActionPayload;
import com.meltato.hub.network.TrainerCardPayload;
import com.meltato.hub.server.HubProviderRegistry;
import com.meltato.hub.server.TrainerCardCatchTracker;
import com.meltato.hub.server.TrainerCardService;
import com.meltato.hub.server.TrainerCardUnlocks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of the Trainer Hub. MeltaToMod calls onInitialize once; it is not an entrypoint of
 * its own, since a second run would register the payload types twice.
 */
public final class MeltaToHubMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("MeltaToHub");

    @Override
    public void onInitialize() {
        // Payload types are registered before the receiver, which needs its type known.
        PayloadTypeRegistry.playS2C().register(TrainerCardPayload.TYPE, TrainerCardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HubInteractEligibilityPayload.TYPE, HubInteractEligibilityPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerCardActionPayload.TYPE, TrainerCardActionPayload.CODEC);

        // Actions run on the server thread: the refresh after an action touches LuckPerms and the
        // scoreboard.
        ServerPlayNetworking.registerGlobalReceiver(TrainerCardActionPayload.TYPE, (payload, context) ->
                context.server().execute(() -> TrainerCardService.handle(context.player(), payload))
        );

        HubItems.register();
        HubProviderRegistry.loadProviders();
        TrainerCardCatchTracker.register();
        TrainerCardUnlocks.registerRaidTracker();
    }
}
