// Stand-in for Minecraft's class_9334 (DataComponentTypes): the item data components the program reads and writes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_9334 {
    /**
     * Only the six types below are known here; any other id, which Minecraft's registry would
     * hold, gives null from byId.
     */
    private static final Map<String, class_9331<?>> BY_ID = new HashMap<>();

    /** CUSTOM_DATA. */
    public static final class_9331<class_9279> field_49628 = register(new class_9331<>("minecraft:custom_data",
            data -> data.method_57461(), nbt -> class_9279.method_57456((class_2487) nbt)));
    /** UNBREAKABLE. */
    public static final class_9331<class_9300> field_49630 = register(new class_9331<>("minecraft:unbreakable",
            value -> (byte) (value.comp_2414() ? 1 : 0), nbt -> new class_9300(((Number) nbt).byteValue() != 0)));
    /** CUSTOM_MODEL_DATA. */
    public static final class_9331<class_9280> field_49637 = register(new class_9331<>("minecraft:custom_model_data",
            value -> value.comp_2382(), nbt -> new class_9280((Integer) nbt)));
    /** CONTAINER. */
    public static final class_9331<class_9288> field_49622 = register(new class_9331<>("minecraft:container",
            class_9288::toNbt, nbt -> class_9288.fromNbt((class_2499) nbt)));
    /** CUSTOM_NAME (kept as its plain text when saved). */
    public static final class_9331<class_2561> field_49631 = register(new class_9331<>("minecraft:custom_name",
            text -> text.getString(), nbt -> class_2561.method_43470((String) nbt)));
    /** ITEM_NAME (kept as its plain text when saved). */
    public static final class_9331<class_2561> field_50239 = register(new class_9331<>("minecraft:item_name",
            text -> text.getString(), nbt -> class_2561.method_43470((String) nbt)));

    private class_9334() {
    }

    private static <T> class_9331<T> register(class_9331<T> type) {
        BY_ID.put(type.id(), type);
        return type;
    }

    static class_9331<?> byId(String id) {
        return BY_ID.get(id);
    }
}
