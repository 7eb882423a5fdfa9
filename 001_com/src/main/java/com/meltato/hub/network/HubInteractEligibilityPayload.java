/*
 * Carries one target player's per-action states from server to client. CODEC writes the target
 * UUID as a 36-character string, then a VarInt count, then that many key and value strings. decode
 * reads them back in the same order into an insertion-ordered map and caps the count at
 * MAX_STATES.
 */
package com.meltato.hub.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The viewer's hub interaction states (action id to state) for one target player, sent when the
 * viewer asks Cobblemon for its interactions with that player.
 */
public record HubInteractEligibilityPayload(UUID targetId, Map<String, String> states) implements class_8710 {
    /**
     * Bounds both the number of states written and the number of entries built on read.
     */
    private static final int MAX_STATES = 64;
    public static final class_8710.class_9154<HubInteractEligibilityPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("meltato_hub", "interact_eligibility"));

    public static final class_9139<class_9129, HubInteractEligibilityPayload> CODEC =
            new class_9139<>() {
                @Override
                public void encode(class_9129 buffer, HubInteractEligibilityPayload payload) {
                    // UUID.toString always gives 36 characters, so the limit fits exactly.
                    buffer.method_10788(payload.targetId.toString(), 36);
                    // Only the first MAX_STATES states are sent; the count written is the one sent.
                    Map<String, String> states = payload.states == null ? Map.of() : payload.states;
                    // With 70 states, 64 is written and the first 64 in the map's iteration order
                    // are sent. Which 64 depends on the map type the sender used.
                    buffer.method_10804(Math.min(states.size(), MAX_STATES));
                    states.entrySet().stream().limit(MAX_STATES).forEach(entry -> {
                        buffer.method_10788(entry.getKey(), 128);
                        // A null value is sent as an empty string. Keys may be up to 128
                        // characters, values up to 64.
                        buffer.method_10788(entry.getValue() == null ? "" : entry.getValue(), 64);
                    });
                }

                @Override
                public HubInteractEligibilityPayload decode(class_9129 buffer) {
                    UUID targetId = UUID.fromString(buffer.method_10800(36));
                    // A negative count reads as 0 entries and a count above 64 reads as 64.
                    int size = Math.max(0, Math.min(MAX_STATES, buffer.method_10816()));
                    Map<String, String> states = new LinkedHashMap<>();
                    for (int i = 0; i < size; i++) {
                        // If a key repeats, the later value replaces the earlier one.
                        states.put(buffer.method_10800(128), buffer.method_10800(64));
                    }
                    return new HubInteractEligibilityPayload(targetId, states);
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
