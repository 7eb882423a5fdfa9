/*
 * Holds one player's incubator slots for one tier as an in-memory container backed by
 * EggIncubatorPlayerStorage. For a class_3222 owner, the constructor copies that player's stored
 * items into the slots. After that, each method_5431 call outside loading, each tick that changes
 * something, and each explicit saveToStorage writes the slots back through replaceItems. The slots
 * take only stacks that EggIncubatorStorage.isEgg approves, at most one item each.
 */
package com.meltato.incubator;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_3222;

public final class EggIncubatorContainer extends class_1277 {
    private final class_1657 owner;
    private final EggIncubatorPlayerStorage storage;
    private final EggIncubatorTier tier;
    /**
     * True only while the constructor copies the stored items in, so a method_5431 call during
     * that copy does not write a half-filled container back to storage.
     */
    private boolean loading;

    public EggIncubatorContainer(class_1657 owner) {
        this(owner, EggIncubatorTier.NORMAL);
    }

    public EggIncubatorContainer(class_1657 owner, EggIncubatorTier tier) {
        super(tier.size());
        this.owner = owner;
        this.tier = tier;
        // Stays null for an owner that is not a class_3222, and then tickContents and
        // saveToStorage do nothing.
        this.storage = owner instanceof class_3222 serverPlayer
                ? EggIncubatorPlayerStorage.get(serverPlayer)
                : null;
        this.loading = true;
        if (owner instanceof class_3222 serverPlayer) {
            class_2371<class_1799> items = this.storage.getItems(serverPlayer, tier);
            for (int slot = 0; slot < items.size(); slot++) {
                this.method_5447(slot, items.get(slot));
            }
        }
        this.loading = false;
    }

    public boolean method_5437(int slot, class_1799 stack) {
        return slot >= 0 && slot < this.tier.size() && EggIncubatorStorage.isEgg(stack);
    }

    public int method_5444() {
        return 1;
    }

    public int method_58350(class_1799 stack) {
        return 1;
    }

    @Override
    public void method_5431() {
        super.method_5431();
        if (!this.loading) {
            this.saveToStorage();
        }
    }

    public boolean method_5443(class_1657 player) {
        return player == this.owner && EggIncubatorStorage.hasIncubator(player, this.tier);
    }

    public boolean tickContents(class_1937 level, class_1657 player) {
        if (!(player instanceof class_3222) || this.storage == null) {
            return false;
        }
        // Saves only when tickEggs reports a change. The result is passed up so the menu can also
        // call method_5431 on the player's inventory.
        boolean changed = EggIncubatorStorage.tickEggs(this.method_54454(), level, player, this.tier);
        if (changed) {
            this.saveToStorage();
        }
        return changed;
    }

    public void saveToStorage() {
        if (this.owner instanceof class_3222 serverPlayer && this.storage != null) {
            this.storage.replaceItems(serverPlayer, this.method_54454(), this.tier);
        }
    }
}
