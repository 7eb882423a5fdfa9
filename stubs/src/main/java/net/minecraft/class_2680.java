// Stand-in for Minecraft's class_2680 (BlockState): a block with values for its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a block's property values; method_11657 with a value the property lacks throws
 * NoSuchElementException, where Minecraft throws IllegalArgumentException.
 */
public class class_2680 extends class_4970.class_4971 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final class_2689 manager;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values, class_2689 manager) {
        super(block);
        this.block = block;
        this.values = values;
        this.manager = manager;
    }

    Map<class_2769<?>, Comparable<?>> values() {
        return values;
    }

    /** getBlock. */
    public class_2248 method_26204() {
        return block;
    }

    /** isAir. */
    public boolean method_26215() {
        // Only this block is air; in Minecraft several blocks set the air flag.
        return block == class_2246.field_10124;
    }

    /** isReplaceable. */
    public boolean method_45474() {
        return method_26215() || block.replaceable;
    }

    /** get(property). */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    /** with(property, value): the block's state with that value. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return manager.find(changed);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
