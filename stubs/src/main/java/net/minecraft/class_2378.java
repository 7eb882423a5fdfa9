// Stand-in for Minecraft's class_2378 (Registry): holds what is registered, by id; registering an id twice throws.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final String name;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /** A registry; defaultId (or null) is the id getId gives for an unregistered value, as for items. */
    public class_2378(String name, class_2960 defaultId) {
        this.name = name;
        this.defaultId = defaultId;
    }

    /** register. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in registry " + registry.name);
        }
        if (registry.ids.containsKey(entry)) {
            throw new IllegalStateException("Value registered twice in registry " + registry.name + ": " + id);
        }
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    /** getId. */
    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    /** getOrEmpty. */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** containsId. */
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    /** get: the value or null. */
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    /** getIds. */
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
