/*
 * Keeps the latest shop-request snapshot on the client and routes it to the request screen. Server
 * snapshots arrive through a global receiver and are moved onto the client thread before being
 * stored. The /shoprequests client command opens the screen on that thread. Opening shows the
 * cached snapshot at once and then asks the server for a fresh one.
 */
package com.meltato.shoprequests.client;

import com.meltato.shoprequests.network.ShopRequestsActionPayload;
import com.meltato.shoprequests.network.ShopRequestsSnapshotPayload;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ShopRequestsClient implements ClientModInitializer {
    /**
     * Starts empty with no status, so a screen opened before any server reply still has something
     * to render. Every later snapshot, whether from the server or built locally, overwrites it.
     */
    private static ShopRequestsSnapshotPayload latestSnapshot = emptySnapshot("", false);

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ShopRequestsSnapshotPayload.ID, (payload, context) ->
            context.client().execute(() -> receiveSnapshot(payload))
        );

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommandManager.literal("shoprequests")
                .executes(context -> {
                    class_310.method_1551().execute(ShopRequestsClient::openScreen);
                    return 1;
                }))
        );
    }

    public static void openScreen() {
        class_310 client = class_310.method_1551();
        // The screen is built from the cached data first, and the refresh sent next fills it in
        // once the reply reaches receiveSnapshot.
        client.method_1507(new ShopRequestsScreen(latestSnapshot));
        send(ShopRequestsActionPayload.refresh());
    }

    public static void send(ShopRequestsActionPayload payload) {
        class_310 client = class_310.method_1551();
        // Each refusal stores an error snapshot instead of sending, so an open screen shows why
        // nothing happened.
        if (client.method_1562() == null) {
            receiveSnapshot(emptySnapshot("Connect to a server to use shop requests.", true));
            return;
        }
        if (!ClientPlayNetworking.canSend(ShopRequestsActionPayload.ID)) {
            receiveSnapshot(emptySnapshot("The connected server is not accepting shop request GUI packets.", true));
            return;
        }
        ClientPlayNetworking.send(payload);
    }

    private static void receiveSnapshot(ShopRequestsSnapshotPayload payload) {
        latestSnapshot = payload;
        // The snapshot is pushed only into a ShopRequestsScreen held in field_1755. Otherwise it
        // waits in latestSnapshot for the next openScreen.
        if (class_310.method_1551().field_1755 instanceof ShopRequestsScreen screen) {
            screen.applySnapshot(payload);
        }
    }

    private static ShopRequestsSnapshotPayload emptySnapshot(String statusMessage, boolean statusError) {
        return new ShopRequestsSnapshotPayload(false, null, List.of(), statusMessage, statusError);
    }
}
