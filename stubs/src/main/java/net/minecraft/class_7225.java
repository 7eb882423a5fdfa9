// Stand-in for Minecraft's class_7225 (RegistryWrapper): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_7225 {
    // RegistryWrapper.WrapperLookup
    public interface class_7874 { }
}
