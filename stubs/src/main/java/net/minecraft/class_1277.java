// Stand-in for Minecraft's class_1277 (SimpleInventory): an inventory backed by a list of stacks.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> heldStacks;

    public class_1277(int size) {
        this.heldStacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    /** getHeldStacks. */
    public class_2371<class_1799> method_54454() {
        return heldStacks;
    }

    @Override
    public int method_5439() {
        return heldStacks.size();
    }

    @Override
    public boolean method_5442() {
        return heldStacks.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < heldStacks.size() ? heldStacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = method_5438(slot).method_7971(amount);
        if (!taken.method_7960()) {
            method_5431();
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        heldStacks.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        heldStacks.set(slot, stack);
        stack.method_7939(Math.min(stack.method_7947(), method_58350(stack)));
        method_5431();
    }

    /**
     * markDirty does nothing in this stub, unlike Minecraft's SimpleInventory, which tells each of
     * its registered listeners that the inventory changed.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }
}
