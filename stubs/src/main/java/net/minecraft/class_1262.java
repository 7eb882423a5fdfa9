// Stand-in for Minecraft's class_1262 (Inventories): writes a slot list to NBT ("Items", each with its "Slot") and back.
package net.minecraft;

public final class class_1262 {
    private class_1262() {
    }

    /** writeNbt: the non-empty stacks, each with its slot number. */
    public static class_2487 method_5426(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int slot = 0; slot < stacks.size(); slot++) {
            class_1799 stack = stacks.get(slot);
            if (!stack.method_7960()) {
                class_2487 entry = stack.toNbt();
                entry.putValue("Slot", (byte) slot);
                list.add(entry);
            }
        }
        nbt.method_10566("Items", list);
        return nbt;
    }

    /** readNbt: fills the listed slots; the others keep what they hold. */
    public static void method_5429(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = nbt.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10550("Slot") & 255;
            if (slot < stacks.size()) {
                stacks.set(slot, class_1799.fromNbt(entry));
            }
        }
    }
}
