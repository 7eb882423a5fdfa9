// Stand-in for Minecraft's class_1792 (Item): an item with its settings (max count, default components) and the
// hooks the program overrides (use, inventory tick, tooltip, use time).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1792 implements class_1935 {
    private final int maxCount;
    final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.components = Map.copyOf(settings.components);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** use: right-click in the air. Passes by default. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** inventoryTick: called each server tick for every stack of this item in a player's inventory. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    /** appendTooltip. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /** finishUsing: called when the use time set by setCurrentHand has run out; returns the stack left in hand. */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        return stack;
    }

    /** getMaxUseTime. */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    /** getDefaultStack. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    int maxCount() {
        return maxCount;
    }

    /** The translation key item.<namespace>.<path>. */
    String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    /** Item.Settings. */
    public static class class_1793 {
        private int maxCount = 64;
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        /** maxCount. */
        public class_1793 method_7889(int count) {
            this.maxCount = count;
            return this;
        }

        /** component: a default component of every stack of the item. */
        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    /** Item.TooltipContext. */
    public interface class_9635 {
        /** DEFAULT. */
        class_9635 field_51353 = new class_9635() {
        };
    }
}
