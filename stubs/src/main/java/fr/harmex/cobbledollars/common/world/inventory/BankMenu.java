// Stand-in for CobbleDollars' BankMenu: the sell bank, 27 slots the player fills with items to sell, above the
// player's inventory. What is left in it goes back to the player when it closes.
package fr.harmex.cobbledollars.common.world.inventory;

import fr.harmex.cobbledollars.common.CobbleDollars;

import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class BankMenu extends class_1703 {
    private static final int BANK_SLOTS = 27;
    private Consumer<class_1263> containerListener = container -> { };
    private final class_1277 bankContainer = new class_1277(BANK_SLOTS) {
        @Override
        public void method_5431() {
            super.method_5431();
            containerListener.accept(this);
        }
    };

    public BankMenu(int syncId, class_1661 playerInventory) {
        super(CobbleDollars.BANK_MENU, syncId);
        for (int slot = 0; slot < BANK_SLOTS; slot++) {
            method_7621(new class_1735(bankContainer, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
        for (int slot = 0; slot < 36; slot++) {
            int row = slot < 9 ? 3 : slot / 9 - 1;
            method_7621(new class_1735(playerInventory, slot, 8 + slot % 9 * 18, slot < 9 ? 142 : 84 + row * 18));
        }
    }

    public class_1277 getBankContainer() {
        return bankContainer;
    }

    /** The bank screen follows the container's changes (one listener). */
    public void setContainerListener(Consumer<class_1263> listener) {
        this.containerListener = listener;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 stack = field_7761.get(index).method_7677();
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 before = stack.method_7972();
        boolean moved = index < BANK_SLOTS
                ? method_7616(stack, BANK_SLOTS, field_7761.size(), true)
                : method_7616(stack, 0, BANK_SLOTS, false);
        field_7761.get(index).method_7668();
        return moved ? before : class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        for (int slot = 0; slot < BANK_SLOTS; slot++) {
            class_1799 stack = bankContainer.method_5441(slot);
            if (!stack.method_7960()) {
                player.method_31548().method_7398(stack);
            }
        }
    }
}
