// Stand-in for Minecraft's class_9288 (ContainerComponent): item stacks stored on an item, by slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
    /** DEFAULT: no stacks. */
    public static final class_9288 field_49334 = new class_9288(List.of());

    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    /** fromStacks: keeps copies, up to the last non-empty stack. */
    public static class_9288 method_57493(List<class_1799> stacks) {
        int end = stacks.size();
        while (end > 0 && stacks.get(end - 1).method_7960()) {
            end--;
        }
        List<class_1799> copies = new ArrayList<>();
        for (int i = 0; i < end; i++) {
            copies.add(stacks.get(i).method_7972());
        }
        return new class_9288(List.copyOf(copies));
    }

    /** copyTo: copies into the list from slot 0, as far as it reaches. */
    public void method_57492(class_2371<class_1799> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < stacks.size() ? stacks.get(i).method_7972() : class_1799.field_8037);
        }
    }

    static Object toNbt(class_9288 container) {
        class_2499 list = new class_2499();
        // Saved as a bare list with every stored stack, empty ones included, unlike the game's
        // format, which stores each non-empty stack with its slot index.
        for (class_1799 stack : container.stacks) {
            list.add(stack.toNbt());
        }
        return list;
    }

    static class_9288 fromNbt(class_2499 list) {
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            stacks.add(class_1799.fromNbt(list.method_10602(i)));
        }
        return new class_9288(List.copyOf(stacks));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9288 other) || other.stacks.size() != stacks.size()) {
            return false;
        }
        for (int i = 0; i < stacks.size(); i++) {
            if (!class_1799.method_7973(stacks.get(i), other.stacks.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash here counts the stacks only, unlike Minecraft's component, which hashes the
        // stacks themselves.
        return stacks.size();
    }
}
