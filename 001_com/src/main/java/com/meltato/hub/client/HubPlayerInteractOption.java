package com.meltato.hub.client;

import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2960;

/**
 * An option the hub adds to Cobblemon's player interact wheel. onPress gets the packet and the
 * server's state for the option ("accept_available" shows acceptTooltipKey).
 */
public record HubPlayerInteractOption(
        String id,
        String tooltipKey,
        String acceptTooltipKey,
        class_2960 icon,
        int color,
        Function<PlayerInteractOptionsPacket, Boolean> visible,
        BiConsumer<PlayerInteractOptionsPacket, String> onPress
) {
    /**
     * Without an accept tooltip or colour: white, and the press ignores the state.
     */
    public HubPlayerInteractOption(String id, String tooltipKey, class_2960 icon, Function<PlayerInteractOptionsPacket, Boolean> visible, Consumer<PlayerInteractOptionsPacket> onPress) {
        this(id, tooltipKey, tooltipKey, icon, 0xFFFFFF, visible, (packet, state) -> onPress.accept(packet));
    }
}
