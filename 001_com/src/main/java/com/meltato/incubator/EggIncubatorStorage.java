/*
 * Keeps an incubator's egg slots in a component on an item stack, and moves, copies, checks and
 * updates eggs in slot lists. read builds a list sized by the tier from that component and strips
 * every entry that fails isEgg. write does the reverse and drops the component once no egg
 * remains. tickStoredEggs chains read, tickEggs and write, so stored eggs advance while the
 * incubator sits in a player's inventory. Every slot walk stops at the smaller of the tier size
 * and the list size, and each overload without a tier uses NORMAL.
 */
package com.meltato.incubator;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public final class EggIncubatorStorage {
    public static final int SIZE = 30;
    public static final int SUPER_SIZE = 60;
    private static final String COBBREEDING_NAMESPACE = "cobbreeding";

    private EggIncubatorStorage() {
    }

    public static class_2371<class_1799> read(class_1799 stack) {
        return read(stack, EggIncubatorTier.NORMAL);
    }

    public static class_2371<class_1799> read(class_1799 stack, EggIncubatorTier tier) {
        // The list is created at full tier size before the component is copied in, so a SUPER read
        // always yields 60 slots.
        class_2371<class_1799> items = class_2371.method_10213(tier.size(), class_1799.field_8037);
        class_9288 contents = stack.method_57825(class_9334.field_49622, class_9288.field_49334);
        contents.method_57492(items);
        sanitize(items, tier);
        return items;
    }

    public static void write(class_1799 stack, List<class_1799> items) {
        write(stack, items, EggIncubatorTier.NORMAL);
    }

    public static void write(class_1799 stack, List<class_1799> items, EggIncubatorTier tier) {
        if (stack.method_7960()) {
            return;
        }

        // Slots keep their index: an egg at items[3] lands in slot 3, while non-eggs and entries
        // past tier.size() leave their slots empty.
        class_2371<class_1799> sanitized = class_2371.method_10213(tier.size(), class_1799.field_8037);
        int limit = Math.min(tier.size(), items.size());
        for (int slot = 0; slot < limit; slot++) {
            class_1799 item = items.get(slot);
            if (isEgg(item)) {
                sanitized.set(slot, item.method_46651(1));
            }
        }

        // When no egg is left, method_57381 removes the component instead of storing a list of
        // empty slots.
        if (sanitized.stream().allMatch(class_1799::method_7960)) {
            stack.method_57381(class_9334.field_49622);
        } else {
            stack.method_57379(class_9334.field_49622, class_9288.method_57493(sanitized));
        }
    }

    public static boolean moveLegacyContentsTo(class_1799 stack, List<class_1799> target) {
        return moveLegacyContentsTo(stack, target, EggIncubatorTier.NORMAL);
    }

    // Moves eggs stored on the item stack itself into the given target slots.
    public static boolean moveLegacyContentsTo(class_1799 stack, List<class_1799> target, EggIncubatorTier tier) {
        if (stack.method_7960()) {
            return false;
        }

        class_2371<class_1799> source = read(stack, tier);
        boolean moved = false;
        for (int sourceSlot = 0; sourceSlot < source.size(); sourceSlot++) {
            class_1799 egg = source.get(sourceSlot);
            if (!isEgg(egg)) {
                continue;
            }

            // Each egg takes the lowest free target slot; once none is free the loop stops and the
            // remaining eggs stay in source.
            int targetSlot = firstEmptySlot(target, tier);
            if (targetSlot < 0) {
                break;
            }
            target.set(targetSlot, egg.method_46651(1));
            source.set(sourceSlot, class_1799.field_8037);
            moved = true;
        }

        // The stack is rewritten only when something moved, and then it holds just the eggs that
        // found no slot.
        if (moved) {
            write(stack, source, tier);
        }
        return moved;
    }

    public static void copyEggs(Iterable<class_1799> source, List<class_1799> target) {
        copyEggs(source, target, EggIncubatorTier.NORMAL);
    }

    public static void copyEggs(Iterable<class_1799> source, List<class_1799> target, EggIncubatorTier tier) {
        int limit = Math.min(tier.size(), target.size());
        for (int slot = 0; slot < limit; slot++) {
            target.set(slot, class_1799.field_8037);
        }

        // slot advances for every source element, egg or not, so a non-egg at source index 2
        // leaves target slot 2 empty and the next egg still goes to slot 3.
        int slot = 0;
        for (class_1799 item : source) {
            if (slot >= limit) {
                return;
            }
            if (isEgg(item)) {
                target.set(slot, item.method_46651(1));
            }
            slot++;
        }
    }

    public static boolean tickStoredEggs(class_1799 incubator, class_1937 level, class_1657 player) {
        return tickStoredEggs(incubator, level, player, EggIncubatorTier.NORMAL);
    }

    public static boolean tickStoredEggs(class_1799 incubator, class_1937 level, class_1657 player, EggIncubatorTier tier) {
        if (level.field_9236 || incubator.method_7960()) {
            return false;
        }

        class_2371<class_1799> items = read(incubator, tier);
        boolean hasEggs = tickEggs(items, level, player, tier);
        // Write-back and method_5431 happen only when an egg was found, so an incubator without
        // eggs is left untouched.
        if (hasEggs) {
            write(incubator, items, tier);
            player.method_31548().method_5431();
        }
        return hasEggs;
    }

    public static boolean tickEggs(List<class_1799> items, class_1937 level, class_1657 player) {
        return tickEggs(items, level, player, EggIncubatorTier.NORMAL);
    }

    /**
     * Non-eggs in range are cleared as a side effect, and the result is true if any slot held an
     * egg at the start, even if that egg became empty while ticking.
     */
    public static boolean tickEggs(List<class_1799> items, class_1937 level, class_1657 player, EggIncubatorTier tier) {
        boolean hasEggs = false;
        int limit = Math.min(tier.size(), items.size());
        for (int slot = 0; slot < limit; slot++) {
            class_1799 egg = items.get(slot);
            if (!isEgg(egg)) {
                if (!egg.method_7960()) {
                    items.set(slot, class_1799.field_8037);
                }
                continue;
            }

            hasEggs = true;
            // Each egg is ticked several times per call, depending on the tier.
            for (int tick = 0; tick < tier.tickMultiplier() && !egg.method_7960(); tick++) {
                tickEgg(egg, level, player, slot);
            }
            // The pass loop also stops once the egg is empty, after at most 2 passes for NORMAL
            // and 4 for SUPER, and an emptied egg frees its slot here.
            if (egg.method_7960()) {
                items.set(slot, class_1799.field_8037);
            }
        }
        return hasEggs;
    }

    public static boolean isEgg(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }

        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (!COBBREEDING_NAMESPACE.equals(id.method_12836())) {
            return false;
        }

        // pokemon_egg and manaphy_egg match exactly, and any other path counts only if it ends in
        // _pokemon_egg, so cobbreeding:fire_pokemon_egg passes and cobbreeding:pokemon_egg_shell
        // does not.
        String path = id.method_12832();
        return "pokemon_egg".equals(path)
                || "manaphy_egg".equals(path)
                || path.endsWith("_pokemon_egg");
    }

    public static boolean hasEggs(List<class_1799> items) {
        return hasEggs(items, EggIncubatorTier.NORMAL);
    }

    public static boolean hasEggs(List<class_1799> items, EggIncubatorTier tier) {
        int limit = Math.min(tier.size(), items.size());
        for (int slot = 0; slot < limit; slot++) {
            if (isEgg(items.get(slot))) {
                return true;
            }
        }
        return false;
    }

    public static int countEggs(class_1799 stack) {
        return countEggs(stack, EggIncubatorTier.NORMAL);
    }

    public static int countEggs(class_1799 stack, EggIncubatorTier tier) {
        int count = 0;
        // read has already emptied every non-egg slot, so the count equals the number of filled
        // slots, at most the tier size.
        for (class_1799 item : read(stack, tier)) {
            if (isEgg(item)) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasIncubator(class_1657 player) {
        return hasIncubator(player, EggIncubatorTier.NORMAL);
    }

    public static boolean hasIncubator(class_1657 player, EggIncubatorTier tier) {
        return player.method_31548().method_55753(tier::isIncubator);
    }

    public static boolean canInsertEgg(List<class_1799> target, EggIncubatorTier tier, class_1799 egg) {
        // Changes nothing and makes the same two checks insertEgg needs before its first
        // placement.
        return isEgg(egg) && firstEmptySlot(target, tier) >= 0;
    }

    public static boolean insertEgg(List<class_1799> target, EggIncubatorTier tier, class_1799 egg) {
        if (!isEgg(egg)) {
            return false;
        }

        boolean moved = false;
        // Each pass puts method_46651(1) in the lowest free slot and calls method_7934(1) on egg.
        // With one free slot and 3 eggs, one is placed, the rest stay in egg, and moved is true.
        while (!egg.method_7960()) {
            int targetSlot = firstEmptySlot(target, tier);
            if (targetSlot < 0) {
                break;
            }
            target.set(targetSlot, egg.method_46651(1));
            egg.method_7934(1);
            moved = true;
        }
        return moved;
    }

    private static void tickEgg(class_1799 egg, class_1937 level, class_1657 player, int slot) {
        egg.method_7909().method_7888(egg, level, player, slot, false);
    }

    public static void sanitize(List<class_1799> items) {
        sanitize(items, EggIncubatorTier.NORMAL);
    }

    /**
     * Works in place: non-eggs become field_8037, and an egg with a count above 1 is cut to 1 on
     * the same object, so the surplus is discarded, not returned.
     */
    public static void sanitize(List<class_1799> items, EggIncubatorTier tier) {
        int limit = Math.min(tier.size(), items.size());
        for (int slot = 0; slot < limit; slot++) {
            class_1799 item = items.get(slot);
            if (!isEgg(item)) {
                items.set(slot, class_1799.field_8037);
            } else if (item.method_7947() > 1) {
                item.method_7939(1);
            }
        }
    }

    /**
     * A result of -1 means no free slot within min(tier size, list size), and callers treat it as
     * full.
     */
    private static int firstEmptySlot(List<class_1799> items, EggIncubatorTier tier) {
        int limit = Math.min(tier.size(), items.size());
        for (int slot = 0; slot < limit; slot++) {
            if (items.get(slot).method_7960()) {
                return slot;
            }
        }
        return -1;
    }
}
