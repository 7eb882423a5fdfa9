// Stand-in for Minecraft's class_1661 (PlayerInventory): 36 main slots (0-8 hotbar), 4 armor slots (36-39) and
// the off hand (40), with the selected hotbar slot.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    /** player. */
    public final class_1657 field_7546;
    /** main. */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    /** armor. */
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    /** offHand. */
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    /** selectedSlot. */
    public int field_7545;
    private int changeCount;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    private List<class_2371<class_1799>> lists() {
        return List.of(field_7547, field_7548, field_7544);
    }

    /** getMainHandStack. */
    public class_1799 method_7391() {
        return field_7547.get(field_7545);
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public boolean method_5442() {
        return lists().stream().allMatch(list -> list.stream().allMatch(class_1799::method_7960));
    }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : lists()) {
            if (slot >= 0 && slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : lists()) {
            if (slot >= 0 && slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = method_5438(slot).method_7971(amount);
        if (method_5438(slot).method_7960()) {
            method_5447(slot, class_1799.field_8037);
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5431() {
        changeCount++;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // This stub lets only the inventory's own player use it, unlike Minecraft, which accepts
        // any player within 8 blocks while the owner is not removed.
        return player == field_7546;
    }

    /** contains(predicate): any slot's stack matches. */
    public boolean method_55753(Predicate<class_1799> predicate) {
        return lists().stream().anyMatch(list -> list.stream().anyMatch(stack -> !stack.method_7960() && predicate.test(stack)));
    }

    /** insertStack: merges into matching stacks, then empty main slots; true when anything went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        // Merging here only walks the main slots in index order, unlike Minecraft, which tries the
        // selected hotbar stack and then the off hand before the other main slots.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int slot = 0; slot < field_7547.size() && !stack.method_7960(); slot++) {
                class_1799 present = field_7547.get(slot);
                if (pass == 0 && !present.method_7960() && class_1799.method_31577(present, stack)) {
                    int moved = Math.min(stack.method_7947(), method_58350(present) - present.method_7947());
                    if (moved > 0) {
                        present.method_7933(moved);
                        stack.method_7934(moved);
                    }
                } else if (pass == 1 && present.method_7960()) {
                    field_7547.set(slot, stack.method_7971(method_58350(stack)));
                }
            }
        }
        if (stack.method_7947() < before) {
            method_5431();
            return true;
        }
        return false;
    }

    /** offerOrDrop: what does not fit is dropped. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) {
            field_7546.method_7328(stack.method_7972(), false);
            stack.method_7939(0);
        }
    }

    /** updateItems: the inventory tick of every stack. */
    public void method_7381() {
        for (class_2371<class_1799> list : lists()) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    // Only a main-list stack is flagged as selected here, unlike Minecraft, which
                    // passes selectedSlot == i for every list, so an armor or off-hand stack at
                    // that index is flagged too.
                    stack.method_7909().method_7888(stack, field_7546.method_37908(), field_7546, i, list == field_7547 && i == field_7545);
                }
            }
        }
    }
}
