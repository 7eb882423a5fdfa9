/*
 * Relays plug-in registrations into the static HubClientRegistry and keeps no state of its own.
 * Modules are wrapped as HubModule tiles, and interact options are forwarded argument for
 * argument.
 */
package com.meltato.hub.client;

import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2960;

/**
 * Handed to client plug-ins, which look its methods up by reflection: the class and its methods
 * must stay public, with exactly these parameter types.
 */
public final class HubClientRegistrar {
    /**
     * This matches the lookup in MeltaToHubGuidePlugin: four Strings and a Runnable.
     */
    public void registerModule(String id, String title, String description, String iconItemId, Runnable openAction) {
        HubClientRegistry.registerModule(new HubModule(id, title, description, iconItemId, openAction));
    }

    public void registerPlayerInteractOption(String id, String tooltipKey, String acceptTooltipKey, class_2960 icon, int color,
            Function<PlayerInteractOptionsPacket, Boolean> visible, BiConsumer<PlayerInteractOptionsPacket, String> onPress) {
        HubClientRegistry.registerPlayerInteractOption(id, tooltipKey, acceptTooltipKey, icon, color, visible, onPress);
    }

    /**
     * The overloads differ in parameter count and types, so a reflective lookup must give the
     * exact parameter list to pick this short form.
     */
    public void registerPlayerInteractOption(String id, String tooltipKey, class_2960 icon,
            Function<PlayerInteractOptionsPacket, Boolean> visible, Consumer<PlayerInteractOptionsPacket> onPress) {
        HubClientRegistry.registerPlayerInteractOption(id, tooltipKey, icon, visible, onPress);
    }
}
