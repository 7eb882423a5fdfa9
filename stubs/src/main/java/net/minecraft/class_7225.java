// Stand-in for Minecraft's class_7225 (RegistryWrapper): the registry lookup handed to NBT and codec code.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public interface class_7225<T> {
    /** WrapperLookup. */
    interface class_7874 {
        /** The lookup the stand-in game uses everywhere (all registries are global). */
        class_7874 STANDARD = new class_7874() {
        };

        /** getOps: registry-aware ops; the stand-in registries are global, so the ops are returned as they are. */
        default <V> DynamicOps<V> method_57093(DynamicOps<V> delegate) {
            return delegate;
        }
    }
}
