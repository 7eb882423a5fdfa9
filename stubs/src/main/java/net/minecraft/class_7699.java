// Stand-in for Minecraft's class_7699 (FeatureSet): the feature flags a menu type needs.
package net.minecraft;

public final class class_7699 {
    class_7699() {
    }
}
