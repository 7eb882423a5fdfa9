/*
 * Runs the server side of the shop-request GUI protocol. Payload types are registered for both
 * directions, then a global receiver sends each client action to ShopRequestService and answers
 * with a fresh snapshot of server state. Fabric needs the payload types registered before a
 * receiver for them is registered or a payload of that type is sent, so registerPayloadTypes must
 * be called before registerServerReceivers. Action results reach the client only as the snapshot's
 * status message and error flag.
 */
package com.meltato.shoprequests.network;

import com.meltato.shoprequests.ShopRequestService;
import com.meltato.shoprequests.store.PendingShopRequest;
import com.meltato.shoprequests.store.ShopRequest;
import com.meltato.shoprequests.store.ShopRequestStore;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class ShopRequestNetworking {
    private ShopRequestNetworking() {
    }

    public static void registerPayloadTypes() {
        PayloadTypeRegistry.playC2S().register(ShopRequestsActionPayload.ID, ShopRequestsActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopRequestsSnapshotPayload.ID, ShopRequestsSnapshotPayload.CODEC);
    }

    public static void registerServerReceivers() {
        // The network callback hands handling to context.server().execute, so service and store
        // calls run on the server thread rather than the networking thread.
        ServerPlayNetworking.registerGlobalReceiver(ShopRequestsActionPayload.ID, (payload, context) ->
                context.server().execute(() -> handle(context.player(), payload)));
    }

    private static void handle(class_3222 player, ShopRequestsActionPayload payload) {
        // These starting values are what a refresh replies with: an empty status and no error
        // flag.
        String message = "";
        boolean error = false;
        switch (payload.action()) {
            // Each branch copies the result's message and turns its success flag into the error
            // flag. The result's value is never read here.
            case ShopRequestsActionPayload.ACTION_START -> {
                ShopRequestService.ActionResult<PendingShopRequest> result = ShopRequestService.startRequest(player, payload.shopName());
                message = result.message();
                error = !result.success();
            }
            case ShopRequestsActionPayload.ACTION_CONFIRM -> {
                ShopRequestService.ActionResult<ShopRequest> result = ShopRequestService.confirm(player, payload.shopName());
                message = result.message();
                error = !result.success();
            }
            case ShopRequestsActionPayload.ACTION_CANCEL -> {
                ShopRequestService.ActionResult<Void> result = ShopRequestService.cancel(player);
                message = result.message();
                error = !result.success();
            }
            case ShopRequestsActionPayload.ACTION_TP -> {
                // Teleport, accept and deny go through staffAction, which checks review permission
                // before calling the service.
                ShopRequestService.ActionResult<ShopRequest> result = staffAction(player, payload.requestId(), ShopRequestsActionPayload.ACTION_TP);
                message = result.message();
                error = !result.success();
            }
            case ShopRequestsActionPayload.ACTION_ACCEPT -> {
                ShopRequestService.ActionResult<ShopRequest> result = staffAction(player, payload.requestId(), ShopRequestsActionPayload.ACTION_ACCEPT);
                message = result.message();
                error = !result.success();
            }
            case ShopRequestsActionPayload.ACTION_DENY -> {
                ShopRequestService.ActionResult<ShopRequest> result = staffAction(player, payload.requestId(), ShopRequestsActionPayload.ACTION_DENY);
                message = result.message();
                error = !result.success();
            }
            // Refresh changes nothing and only falls through to the snapshot below.
            case ShopRequestsActionPayload.ACTION_REFRESH -> {
            }
            // An unrecognised action string from the client is reported back as an error status
            // instead of throwing.
            default -> {
                message = "Unknown shop request GUI action.";
                error = true;
            }
        }
        // Sent after every branch, including failures, so the client view is always rebuilt from
        // current server state.
        sendSnapshot(player, message, error);
    }

    /**
     * Permission gate shared by the three staff actions. A player without review rights gets a
     * failure result and no service method is called. handle only passes the tp, accept and deny
     * constants, so the default case cannot be reached from it.
     */
    private static ShopRequestService.ActionResult<ShopRequest> staffAction(class_3222 player, int requestId, String action) {
        if (!ShopRequestService.canReview(player)) {
            return ShopRequestService.ActionResult.failure("You do not have permission to review shop requests.");
        }
        return switch (action) {
            case ShopRequestsActionPayload.ACTION_TP -> ShopRequestService.teleportToRequest(player, requestId);
            // Unlike teleport, accept and deny do not get the player object. They get
            // method_5682() and the name from method_7334().getName(), together with the request
            // id.
            case ShopRequestsActionPayload.ACTION_ACCEPT -> ShopRequestService.accept(
                    player.method_5682(),
                    player.method_7334().getName(),
                    requestId);
            case ShopRequestsActionPayload.ACTION_DENY -> ShopRequestService.deny(
                    player.method_5682(),
                    player.method_7334().getName(),
                    requestId);
            default -> ShopRequestService.ActionResult.failure("Unknown staff shop request action.");
        };
    }

    private static void sendSnapshot(class_3222 player, String message, boolean error) {
        // Permission is checked again at send time, so the snapshot reflects rights as they stand
        // after the action ran.
        boolean canReview = ShopRequestService.canReview(player);
        // Players who cannot review get an empty list, so other players' pending requests are
        // never sent to them.
        List<ShopRequest> requests = canReview ? ShopRequestStore.pendingRequests() : List.of();
        // The player's own unconfirmed request is passed as null when there is none. The snapshot
        // encoder marks that case with a presence flag.
        ServerPlayNetworking.send(player, ShopRequestsSnapshotPayload.of(
                canReview,
                ShopRequestService.pendingConfirmation(player).orElse(null),
                requests,
                message,
                error));
    }
}
