// Stand-in for Minecraft's class_2945 (DataTracker): an entity's synced values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    /** set. */
    public <T> void method_12778(class_2940<T> key, T value) {
        values.put(key, value);
    }

    /** get: the value, or null when never set. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        return (T) values.get(key);
    }
}
