// Stand-in for Minecraft's class_1309 (LivingEntity): an entity with hands and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private class_1268 activeHand;
    private int useTimeLeft;

    public class_1309(class_1937 world) {
        super(world);
    }

    protected class_1309() {
    }

    /** getStackInHand. */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    /** setStackInHand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** getMainHandStack. */
    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    /** getOffHandStack. */
    public class_1799 method_6079() {
        return method_5998(class_1268.field_5810);
    }

    /** setCurrentHand: starts using the hand's item; it finishes once its use time has passed. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && activeHand == null) {
            activeHand = hand;
            useTimeLeft = stack.method_7909().method_7881(stack, this);
        }
    }

    /** Counts the item use down; at the end the item's finishUsing replaces the stack in hand. */
    protected void tickItemUse() {
        if (activeHand == null) {
            return;
        }
        if (--useTimeLeft <= 0) {
            class_1268 hand = activeHand;
            activeHand = null;
            class_1799 stack = method_5998(hand);
            if (!stack.method_7960()) {
                method_6122(hand, stack.method_7909().method_7861(stack, method_37908(), this));
            }
        }
    }

    /** addStatusEffect: replaces the effect of the same kind. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.type(), effect);
        return true;
    }

    /** getStatusEffects. */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** Counts the effects down by one tick and drops the ones that ran out. */
    protected void tickStatusEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }
}
