// Stand-in for Minecraft's class_7701 (FeatureFlags): the flag sets the program names.
package net.minecraft;

public final class class_7701 {
    /** VANILLA_FEATURES. */
    public static final class_7699 field_40183 = new class_7699();

    private class_7701() {
    }
}
