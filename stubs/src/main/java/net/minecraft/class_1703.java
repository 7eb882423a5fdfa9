// Stand-in for Minecraft's class_1703 (ScreenHandler): a server menu of slots with the cursor stack; clicks move
// stacks between the cursor and the slots as the game does for PICKUP, QUICK_MOVE, SWAP and THROW.
package net.minecraft;

public abstract class class_1703 {
    /** slots. */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final class_3917<?> type;
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        // syncId is dropped in this stub, unlike Minecraft's ScreenHandler, which keeps it as the
        // menu's sync id.
        this.type = type;
    }

    /** getType. */
    public class_3917<?> method_17358() {
        return type;
    }

    /** addSlot. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** quickMove (shift-click): moves the slot's stack elsewhere and returns a copy of what it held, or EMPTY. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** canUse. */
    public abstract boolean method_7597(class_1657 player);

    /** getCursorStack. */
    public class_1799 method_34255() {
        return cursorStack;
    }

    /** sendContentUpdates: called every server tick while the menu is open. */
    public void method_7623() {
    }

    /** onClosed: the cursor stack goes back to the player. */
    public void method_7595(class_1657 player) {
        // The cursor stack is always offered to the inventory here, unlike Minecraft, which drops
        // it instead when the player is dead or disconnected, and does this only for server
        // players.
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    /** insertItem: merges the stack into slots [start, end), then fills empty ones; true when anything moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 present = slot.method_7677();
                if (pass == 0 && !present.method_7960() && class_1799.method_31577(present, stack)) {
                    int room = slot.method_7676(present) - present.method_7947();
                    if (room > 0) {
                        int count = Math.min(room, stack.method_7947());
                        present.method_7933(count);
                        stack.method_7934(count);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && present.method_7960() && slot.method_7680(stack)) {
                    // Each empty slot that accepts the stack is filled in turn until the stack
                    // runs out, unlike Minecraft's insertItem, which fills one empty slot and then
                    // stops.
                    slot.method_7673(stack.method_7971(slot.method_7676(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** onSlotClick: slot -999 is a click outside the window. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        switch (actionType) {
            case field_7790 -> pickup(slotIndex, button, player);
            case field_7794 -> {
                if (slotIndex < 0 || slotIndex >= field_7761.size() || !field_7761.get(slotIndex).method_7674(player)) {
                    return;
                }
                class_1799 moved = method_7601(player, slotIndex);
                // The game repeats while stacks of the same item keep moving; the bound keeps a menu that
                // reports a move without making one from looping forever.
                for (int guard = 0; guard < 64 && !moved.method_7960()
                        && moved.method_7909() == field_7761.get(slotIndex).method_7677().method_7909(); guard++) {
                    moved = method_7601(player, slotIndex);
                }
            }
            case field_7791 -> swap(slotIndex, button, player);
            case field_7795 -> {
                if (cursorStack.method_7960() && slotIndex >= 0 && slotIndex < field_7761.size()) {
                    class_1735 slot = field_7761.get(slotIndex);
                    if (slot.method_7674(player) && slot.method_7681()) {
                        class_1799 thrown = slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947());
                        slot.method_7667(player, thrown);
                        player.method_7328(thrown, true);
                    }
                }
            }
            // CLONE, QUICK_CRAFT and PICKUP_ALL clicks do nothing in this stub, unlike Minecraft,
            // which copies a stack in creative mode, spreads a dragged stack over slots and
            // collects matching stacks onto the cursor.
            default -> {
            }
        }
    }

    private void pickup(int slotIndex, int button, class_1657 player) {
        if (slotIndex == -999) {
            if (!cursorStack.method_7960()) {
                player.method_7328(button == 0 ? cursorStack : cursorStack.method_7971(1), true);
                if (button == 0) {
                    cursorStack = class_1799.field_8037;
                }
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 slotStack = slot.method_7677();
        if (slotStack.method_7960()) {
            if (!cursorStack.method_7960() && slot.method_7680(cursorStack)) {
                int count = Math.min(button == 0 ? cursorStack.method_7947() : 1, slot.method_7676(cursorStack));
                slot.method_7673(cursorStack.method_7971(count));
            }
        } else if (slot.method_7674(player)) {
            if (cursorStack.method_7960()) {
                int count = button == 0 ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
                cursorStack = slot.method_7671(Math.min(count, slotStack.method_7914()));
                if (slot.method_7677().method_7960()) {
                    slot.method_53512(class_1799.field_8037);
                }
                slot.method_7667(player, cursorStack);
            } else if (slot.method_7680(cursorStack)) {
                if (class_1799.method_31577(slotStack, cursorStack)) {
                    int count = Math.min(button == 0 ? cursorStack.method_7947() : 1, slot.method_7676(cursorStack) - slotStack.method_7947());
                    if (count > 0) {
                        slotStack.method_7933(count);
                        cursorStack.method_7934(count);
                    }
                } else if (cursorStack.method_7947() <= slot.method_7676(cursorStack)) {
                    slot.method_7673(cursorStack);
                    slot.method_7667(player, slotStack);
                    cursorStack = slotStack;
                }
            } else if (class_1799.method_31577(slotStack, cursorStack)) {
                int count = Math.min(slotStack.method_7947(), cursorStack.method_7914() - cursorStack.method_7947());
                if (count > 0) {
                    cursorStack.method_7933(count);
                    slot.method_7671(count);
                    slot.method_7667(player, cursorStack);
                }
            }
        }
        if (cursorStack.method_7960()) {
            cursorStack = class_1799.field_8037;
        }
        slot.method_7668();
    }

    private void swap(int slotIndex, int button, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= field_7761.size() || (button < 0 || button > 8) && button != 40) {
            return;
        }
        class_1661 inventory = player.method_31548();
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 hotbarStack = inventory.method_5438(button);
        class_1799 slotStack = slot.method_7677();
        if (hotbarStack.method_7960() && slotStack.method_7960()) {
            return;
        }
        if (hotbarStack.method_7960()) {
            if (slot.method_7674(player)) {
                inventory.method_5447(button, slotStack);
                slot.method_53512(class_1799.field_8037);
                slot.method_7667(player, slotStack);
            }
        } else if (slotStack.method_7960()) {
            if (slot.method_7680(hotbarStack)) {
                int max = slot.method_7676(hotbarStack);
                if (hotbarStack.method_7947() > max) {
                    slot.method_7673(hotbarStack.method_7971(max));
                } else {
                    inventory.method_5447(button, class_1799.field_8037);
                    slot.method_7673(hotbarStack);
                }
            }
        } else if (slot.method_7674(player) && slot.method_7680(hotbarStack)) {
            int max = slot.method_7676(hotbarStack);
            if (hotbarStack.method_7947() > max) {
                slot.method_7673(hotbarStack.method_7971(max));
                slot.method_7667(player, slotStack);
                inventory.method_7394(slotStack);
                if (!slotStack.method_7960()) {
                    player.method_7328(slotStack, true);
                }
            } else {
                inventory.method_5447(button, slotStack);
                slot.method_7673(hotbarStack);
                slot.method_7667(player, slotStack);
            }
        }
        inventory.method_5431();
    }
}
