// Stand-in for Minecraft's class_5455 (DynamicRegistryManager): the data-driven registries; here the biomes, with the
// vanilla overworld biome ids.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_5455 {
    static final class_5455 INSTANCE = new class_5455();
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    private class_5455() {
        class_2378<class_1959> biomes = new class_2378<>("minecraft:worldgen/biome", null);
        // Only the biome registry exists here, holding just these seventeen ids, each mapped to a
        // new empty biome; the game has many more biomes and registries.
        for (String id : List.of("plains", "forest", "birch_forest", "taiga", "snowy_plains", "desert", "savanna", "jungle",
                "swamp", "badlands", "meadow", "beach", "ocean", "river", "mushroom_fields", "dripstone_caves", "lush_caves")) {
            class_2378.method_10230(biomes, class_2960.method_60655("minecraft", id), new class_1959());
        }
        registries.put(class_7924.field_41236, biomes);
    }

    /** get: the registry of this key. */
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (class_2378<T>) registry;
    }
}
