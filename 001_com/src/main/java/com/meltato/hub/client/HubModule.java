package com.meltato.hub.client;

/**
 * One tile of the hub screen; iconItemId names an item such as "minecraft:name_tag".
 */
public record HubModule(String id, String title, String description, String iconItemId, Runnable openAction) {
}
