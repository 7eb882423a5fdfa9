/*
 * Wires the shop-request feature into the server at mod start. It registers network payload types
 * and their server receivers, and ties ShopRequestStore loading and saving to server start and
 * stop. It also registers the shop request commands whenever commands are registered.
 */
package com.meltato.shoprequests;

import com.meltato.shoprequests.command.ShopRequestCommand;
import com.meltato.shoprequests.network.ShopRequestNetworking;
import com.meltato.shoprequests.store.ShopRequestStore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public final class ShopRequestWaystonesMod implements ModInitializer {
    public static final String MOD_ID = "shoprequestwaystones";
    /**
     * This node is what ShopRequestService.canReview checks before its level-2 fallback.
     */
    public static final String REVIEW_PERMISSION = "shoprequests.review";

    @Override
    public void onInitialize() {
        // Payload types are registered before the receivers that handle them.
        ShopRequestNetworking.registerPayloadTypes();
        ShopRequestNetworking.registerServerReceivers();
        // The store is loaded while the server is starting and saved while it is stopping, so
        // stored requests survive a restart.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> ShopRequestStore.load());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ShopRequestStore.save());
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ShopRequestCommand.register(dispatcher));
    }
}
