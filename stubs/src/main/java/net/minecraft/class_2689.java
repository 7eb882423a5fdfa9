// Stand-in for Minecraft's class_2689 (StateManager): all states of a block, one per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds every combination of property values, the first property varying slowest; method_11662
 * returns this mutable list, where Minecraft gives an immutable one.
 */
public final class class_2689 {
    private final List<class_2680> states = new ArrayList<>();

    class_2689(class_2248 block, List<class_2769<?>> properties) {
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(partial);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        combinations.forEach(values -> states.add(new class_2680(block, values, this)));
    }

    /** getStates. */
    public List<class_2680> method_11662() {
        return states;
    }

    class_2680 find(Map<class_2769<?>, Comparable<?>> values) {
        return states.stream().filter(state -> state.values().equals(values)).findFirst().orElseThrow();
    }
}
