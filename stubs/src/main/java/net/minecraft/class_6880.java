// Stand-in for Minecraft's class_6880 (RegistryEntry): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    /** value. */
    T comp_349();

    /** getKey: the registry key of a registered value (empty for a direct holder). */
    default java.util.Optional<class_5321<T>> method_40230() {
        return java.util.Optional.empty();
    }

    /** of: a direct holder. */
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
