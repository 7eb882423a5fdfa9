// Stand-in for Minecraft's class_3929 (HandledScreens): which screen the client opens for a menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    // HandledScreens.Provider
    public interface class_3930<T extends class_1703, U extends class_465<T>> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }

    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <T extends class_1703, U extends class_465<T>> void method_17542(class_3917<? extends T> type, class_3930<T, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    @SuppressWarnings("unchecked")
    static class_465<?> create(class_1703 handler, class_1661 inventory, class_2561 title) {
        class_3930<class_1703, ?> provider = (class_3930<class_1703, ?>) PROVIDERS.get(handler.method_17358());
        // With no provider this gives a plain class_465; the real lookup only logs a warning and
        // opens nothing.
        return provider == null ? new class_465<>(handler, inventory, title) : provider.create(handler, inventory, title);
    }
}
