// Stand-in for Minecraft's class_1294 (StatusEffects): the vanilla effects the program names.
package net.minecraft;

public final class class_1294 {
    /** SPEED. */
    public static final class_6880<class_1291> field_5904 = effect("speed");
    /** HASTE. */
    public static final class_6880<class_1291> field_5917 = effect("haste");
    /** WATER_BREATHING. */
    public static final class_6880<class_1291> field_5923 = effect("water_breathing");
    /** NIGHT_VISION. */
    public static final class_6880<class_1291> field_5925 = effect("night_vision");
    /** LUCK. */
    public static final class_6880<class_1291> field_5926 = effect("luck");

    private class_1294() {
    }

    private static class_6880<class_1291> effect(String name) {
        return class_6880.method_40223(new class_1291("minecraft:" + name));
    }
}
