/*
 * Tells a viewer which hub interactions apply to a target player by asking HubProviderRegistry for
 * the states and sending them in one HubInteractEligibilityPayload.
 */
package com.meltato.hub.server;

import com.meltato.hub.network.HubInteractEligibilityPayload;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class HubPlayerInteractionService {
    private HubPlayerInteractionService() {
    }

    /**
     * Sends the viewer its hub interaction states for the target. An offline target gets an empty
     * map.
     */
    public static void sendEligibility(class_3222 viewer, UUID targetId) {
        if (!ServerPlayNetworking.canSend(viewer, HubInteractEligibilityPayload.TYPE)) {
            return;
        }
        // The target is looked up by UUID through the server's player list. A null result means
        // the target is offline.
        class_3222 target = viewer.field_13995.method_3760().method_14602(targetId);
        Map<String, String> states = target == null ? Map.of() : HubProviderRegistry.collectPlayerInteractionStates(viewer, target);
        ServerPlayNetworking.send(viewer, new HubInteractEligibilityPayload(targetId, states));
    }
}
