// Stand-in for Minecraft's class_1735 (Slot): one inventory slot shown in a menu, with the checks menus override.
package net.minecraft;

public class class_1735 {
    /** inventory. */
    public final class_1263 field_7871;
    private final int index;
    /** id: the slot's index in its menu. */
    public int field_7874;
    /** x. */
    public final int field_7873;
    /** y. */
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getStack. */
    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    /** hasStack. */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** setStack. */
    public void method_7673(class_1799 stack) {
        method_53512(stack);
    }

    /** setStackNoCallbacks. */
    public void method_53512(class_1799 stack) {
        field_7871.method_5447(index, stack);
        method_7668();
    }

    /** markDirty. */
    public void method_7668() {
        field_7871.method_5431();
    }

    /** takeStack(amount). */
    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(index, amount);
    }

    /** onTakeItem. */
    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    /** canInsert. */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** canTakeItems. */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** getMaxItemCount. */
    public int method_7675() {
        return field_7871.method_5444();
    }

    /** getMaxItemCount(stack). */
    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }
}
