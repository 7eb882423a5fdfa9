// Stand-in for Exposure's common mod class: registers the photograph items.
package io.github.mortuusars.exposure;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Exposure {
    public static final class_1792 PHOTOGRAPH = new class_1792(new class_1792.class_1793().method_7889(1));
    public static final class_1792 AGED_PHOTOGRAPH = new class_1792(new class_1792.class_1793().method_7889(1));

    private Exposure() {
    }

    /** Host hook: registers exposure:photograph and exposure:aged_photograph. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("exposure", "photograph"), PHOTOGRAPH);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("exposure", "aged_photograph"), AGED_PHOTOGRAPH);
    }

    public static boolean isPhotograph(class_1799 stack) {
        return stack.method_7909() == PHOTOGRAPH || stack.method_7909() == AGED_PHOTOGRAPH;
    }
}
