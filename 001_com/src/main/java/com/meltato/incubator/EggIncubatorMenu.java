/*
 * Builds the menu for one incubator tier. It has a grid of egg slots backed by an
 * EggIncubatorContainer, followed by the 27 main and 9 hotbar player inventory slots, placed by a
 * per-tier Layout. Clicks made with or on a non-egg stack are dropped, and moves between the grid
 * and the player slots let only eggs into the grid. When field_9236 is not set, the menu ticks the
 * container's eggs at most once per game time and saves the container when it is closed.
 */
package com.meltato.incubator;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

public final class EggIncubatorMenu extends class_1703 {
    /**
     * These pixel values are the NORMAL tier's layout. layoutFor gives SUPER its own numbers, and
     * the grid's size comes from tier.rows() and tier.columns().
     */
    public static final int INCUBATOR_COLUMNS = 6;
    public static final int INCUBATOR_ROWS = 5;
    public static final int INCUBATOR_X = 35;
    public static final int INCUBATOR_Y = 18;
    public static final int PLAYER_INVENTORY_X = 8;
    public static final int PLAYER_INVENTORY_Y = 134;
    public static final int HOTBAR_Y = 192;
    public static final int PLAYER_INVENTORY_LABEL_Y = 122;
    private final EggIncubatorContainer container;
    private final EggIncubatorTier tier;
    private final Layout layout;
    private final class_1657 player;
    /**
     * Starts at Long.MIN_VALUE so that the first server-side method_7623 call ticks the eggs.
     */
    private long lastTickGameTime = Long.MIN_VALUE;

    public EggIncubatorMenu(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, EggIncubatorTier.NORMAL);
    }

    public EggIncubatorMenu(int syncId, class_1661 playerInventory, EggIncubatorTier tier) {
        this(syncId, playerInventory, new EggIncubatorContainer(playerInventory.field_7546, tier), tier);
    }

    private EggIncubatorMenu(int syncId, class_1661 playerInventory, EggIncubatorContainer container, EggIncubatorTier tier) {
        super(menuTypeFor(tier), syncId);
        this.container = container;
        this.tier = tier;
        this.layout = layoutFor(tier);
        this.player = playerInventory.field_7546;

        // Grid slots are added first, so they take menu indexes from 0 upward, and method_7601 and
        // mayHandleClick treat indexes below tier.size() as the grid. Example: with 6 columns, row
        // 1 column 2 uses container slot 8, at 18 pixels per step.
        for (int row = 0; row < tier.rows(); row++) {
            for (int column = 0; column < tier.columns(); column++) {
                this.method_7621(new EggSlot(container, column + row * tier.columns(),
                        this.layout.incubatorX() + column * 18,
                        this.layout.incubatorY() + row * 18));
            }
        }

        // The three main rows map to inventory indexes column + row * 9 + 9, so row 2 column 0 is
        // inventory slot 27. The hotbar indexes 0..8 follow below.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new EggPickupSlot(playerInventory, column + row * 9 + 9,
                        this.layout.playerInventoryX() + column * 18,
                        this.layout.playerInventoryY() + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.method_7621(new EggPickupSlot(playerInventory, column,
                    this.layout.playerInventoryX() + column * 18,
                    this.layout.hotbarY()));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!this.mayHandleClick(slotId, button, clickType, player)) {
            return;
        }
        super.method_7593(slotId, button, clickType, player);
    }

    /**
     * A grid stack is moved to the menu indexes from tier.size() to the end. A player stack is
     * moved into indexes 0..tier.size()-1 only if isEgg accepts it. Returns class_1799.field_8037
     * when the slot is empty or nothing moved, otherwise the slot's stack as it was before.
     */
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = this.field_7761.get(index);
        if (!slot.method_7681()) {
            return class_1799.field_8037;
        }

        class_1799 stack = slot.method_7677();
        // The copy is taken before method_7616 works on stack, so the caller gets the original
        // contents while stack keeps whatever did not fit.
        class_1799 original = stack.method_7972();
        if (index < this.tier.size()) {
            if (!this.method_7616(stack, this.tier.size(), this.field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else if (!EggIncubatorStorage.isEgg(stack) || !this.method_7616(stack, 0, this.tier.size(), false)) {
            return class_1799.field_8037;
        }

        // Whatever did not fit stays in the slot, and an emptied slot is cleared through
        // method_53512.
        if (stack.method_7960()) {
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        slot.method_7667(player, stack);
        return original;
    }

    @Override
    public void method_7623() {
        // Skipped when the level has field_9236 set. A tick that changes the container also calls
        // method_5431 on the player's own inventory.
        if (!this.player.method_37908().field_9236) {
            long gameTime = this.player.method_37908().method_8510();
            // Tick the eggs at most once per game tick
            if (gameTime != this.lastTickGameTime) {
                this.lastTickGameTime = gameTime;
                if (this.container.tickContents(this.player.method_37908(), this.player)) {
                    this.player.method_31548().method_5431();
                }
            }
        }
        super.method_7623();
    }

    public boolean method_7597(class_1657 player) {
        return this.container.method_5443(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        // Saves before the base close logic runs, so the last slot contents reach
        // EggIncubatorPlayerStorage.
        this.container.saveToStorage();
        super.method_7595(player);
    }

    public EggIncubatorTier tier() {
        return this.tier;
    }

    public int imageWidth() {
        return this.layout.imageWidth();
    }

    public int imageHeight() {
        return this.layout.imageHeight();
    }

    public int incubatorColumns() {
        return this.tier.columns();
    }

    public int incubatorRows() {
        return this.tier.rows();
    }

    public int incubatorX() {
        return this.layout.incubatorX();
    }

    public int incubatorY() {
        return this.layout.incubatorY();
    }

    public int playerInventoryX() {
        return this.layout.playerInventoryX();
    }

    public int playerInventoryY() {
        return this.layout.playerInventoryY();
    }

    public int hotbarY() {
        return this.layout.hotbarY();
    }

    public int playerInventoryLabelY() {
        return this.layout.playerInventoryLabelY();
    }

    private boolean mayHandleClick(int slotId, int button, class_1713 clickType, class_1657 player) {
        class_1799 carried = this.method_34255();
        // A carried non-egg stack cancels every click, including clicks whose index is outside the
        // slot list.
        if (!carried.method_7960() && !EggIncubatorStorage.isEgg(carried)) {
            return false;
        }

        if (slotId < 0 || slotId >= this.field_7761.size()) {
            return true;
        }

        class_1735 slot = this.field_7761.get(slotId);
        class_1799 slotStack = slot.method_7677();
        // A click on any slot that holds a non-egg is refused, player slots included.
        if (!slotStack.method_7960() && !EggIncubatorStorage.isEgg(slotStack)) {
            return false;
        }

        // Hotbar swaps into incubator slots may only bring in eggs
        if (clickType == class_1713.field_7791 && slotId < this.tier.size() && button >= 0 && button < 9) {
            // button is read as a hotbar index from 0 to 8. An empty hotbar slot is allowed, so an
            // egg can be swapped out of the grid.
            class_1799 hotbarStack = player.method_31548().method_5438(button);
            return hotbarStack.method_7960() || EggIncubatorStorage.isEgg(hotbarStack);
        }
        return true;
    }

    private static class_3917<?> menuTypeFor(EggIncubatorTier tier) {
        return switch (tier) {
            case NORMAL -> EggIncubatorMenuTypes.EGG_INCUBATOR;
            case SUPER -> EggIncubatorMenuTypes.SUPER_EGG_INCUBATOR;
        };
    }

    private static Layout layoutFor(EggIncubatorTier tier) {
        return switch (tier) {
            case NORMAL -> new Layout(176, 216, INCUBATOR_X, INCUBATOR_Y,
                    PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y, HOTBAR_Y, PLAYER_INVENTORY_LABEL_Y);
            // SUPER is 20 pixels wider and taller than NORMAL (196x236 against 176x216). Its grid
            // starts at x 8, and every player row is shifted 9 right and 20 down.
            case SUPER -> new Layout(196, 236, 8, INCUBATOR_Y, 17, 154, 212, 142);
        };
    }

    private record Layout(int imageWidth, int imageHeight, int incubatorX, int incubatorY,
                          int playerInventoryX, int playerInventoryY, int hotbarY,
                          int playerInventoryLabelY) {
    }

    /**
     * A grid slot takes only eggs and holds at most one, matching the container's own limits.
     */
    private static final class EggSlot extends class_1735 {
        private EggSlot(EggIncubatorContainer container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        public boolean method_7680(class_1799 stack) {
            return EggIncubatorStorage.isEgg(stack);
        }

        public int method_7675() {
            return 1;
        }

        public int method_7676(class_1799 stack) {
            return 1;
        }
    }

    /**
     * A player-side slot where method_7674 approves only when the slot is empty or holds an egg,
     * so non-egg stacks cannot be picked up while this menu is open.
     */
    private static final class EggPickupSlot extends class_1735 {
        private EggPickupSlot(class_1661 inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        public boolean method_7674(class_1657 player) {
            class_1799 stack = this.method_7677();
            return stack.method_7960() || EggIncubatorStorage.isEgg(stack);
        }
    }
}
