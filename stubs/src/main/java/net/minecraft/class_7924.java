// Stand-in for Minecraft's class_7924 (RegistryKeys): keys of the registries the program names.
package net.minecraft;

public final class class_7924 {
    /** WORLD (dimensions). */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "dimension"));
    /** BIOME. */
    public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "worldgen/biome"));
    /** LOOT_TABLE. */
    public static final class_5321<class_2378<class_52>> field_50079 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "loot_table"));

    private class_7924() {
    }
}
