/*
 * A 3-row menu whose top 27 slots show a GuidePage and act as buttons. A click on a slot mapped to
 * a link opens that guide page, and a slot mapped to a command has the player run it. Any other
 * click in those slots is swallowed. Clicks outside them use the base handling, and method_7601
 * always returns the same constant stack whatever the index.
 */
package com.meltato.guide.menu;

import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public final class GuideMenu extends class_1707 {
    public static final int ROWS = 3;
    private static final int GUIDE_SLOTS = ROWS * 9;

    private final Map<Integer, String> linksBySlot;
    private final Map<Integer, String> commandsBySlot;

    public GuideMenu(int syncId, class_1661 playerInventory, GuidePage page) {
        super(class_3917.field_17326, syncId, playerInventory, GuidePages.createContainer(page), ROWS);
        this.linksBySlot = page.linksBySlot();
        this.commandsBySlot = page.commandsBySlot();
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // The guide owns slots 0 to 26 (ROWS * 9). Any index below 0 or from 27 up falls through
        // to super.
        if (slotId >= 0 && slotId < GUIDE_SLOTS) {
            String target = this.linksBySlot.get(slotId);
            // A link wins when a slot has both a link and a command. A player that is not a
            // class_3222 gets no action, but the click is still consumed.
            if (target != null && player instanceof class_3222 serverPlayer) {
                GuideScreens.open(serverPlayer, target);
                return;
            }

            String command = this.commandsBySlot.get(slotId);
            if (command != null && player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7346();
                // For example, "spawn" becomes "/spawn", and "/spawn" stays as it is.
                String prefixedCommand = command.startsWith("/") ? command : "/" + command;
                serverPlayer.method_5682().method_3734().method_44252(serverPlayer.method_5671(), prefixedCommand);
            }
            // Returning even when no mapping matched keeps a click on a guide slot from ever
            // reaching super.method_7593.
            return;
        }

        super.method_7593(slotId, button, clickType, player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }
}
