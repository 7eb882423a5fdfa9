// Stand-in for Minecraft's class_9331 (ComponentType): a data component type with its id and NBT form.
package net.minecraft;

import java.util.function.Function;

public final class class_9331<T> {
    private final String id;
    final Function<T, Object> toNbt;
    final Function<Object, T> fromNbt;

    /** A component type; toNbt/fromNbt convert the value to and from an NBT value (see class_2487). */
    public class_9331(String id, Function<T, Object> toNbt, Function<Object, T> fromNbt) {
        this.id = id;
        this.toNbt = toNbt;
        this.fromNbt = fromNbt;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
