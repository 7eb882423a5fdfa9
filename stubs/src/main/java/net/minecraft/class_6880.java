// Stand-in for Minecraft's class_6880 (RegistryEntry): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    /** value. */
    T comp_349();

    /** of: a direct holder. */
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
