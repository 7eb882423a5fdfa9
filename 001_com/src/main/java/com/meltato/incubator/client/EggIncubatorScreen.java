/*
 * Draws the incubator window from filled rectangles only: a background, an inset panel, an
 * outline, then slot grids for the incubator, the player inventory and the hotbar. Sizes and slot
 * origins come from EggIncubatorMenu, so the one screen class serves both tiers, whose grids
 * differ only in columns and rows.
 */
package com.meltato.incubator.client;

import com.meltato.incubator.EggIncubatorMenu;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

public final class EggIncubatorScreen extends class_465<EggIncubatorMenu> {
    private static final int BACKGROUND = 0xFF2E332F;
    private static final int PANEL = 0xFF3D433F;
    private static final int BORDER = 0xFF7D8B76;
    private static final int SLOT_BORDER = 0xFF20231F;
    private static final int SLOT_FILL = 0xFF151714;

    public EggIncubatorScreen(EggIncubatorMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        // Window size and the player inventory label position come from the menu, while the title
        // label sits at a fixed 8, 6 from the window corner.
        this.field_2792 = menu.imageWidth();
        this.field_2779 = menu.imageHeight();
        this.field_25267 = 8;
        this.field_25268 = 6;
        this.field_25269 = menu.playerInventoryX();
        this.field_25270 = menu.playerInventoryLabelY();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // method_25420 draws first and method_2380 last, so method_2380 paints over the slots and
        // items drawn by the superclass.
        this.method_25420(graphics, mouseX, mouseY, partialTick);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        this.method_2380(graphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        graphics.method_25294(this.field_2776, this.field_2800, this.field_2776 + this.field_2792, this.field_2800 + this.field_2779, BACKGROUND);
        // The panel is inset 4 pixels on every side, which leaves a band of BACKGROUND that the
        // BORDER outline is then drawn over.
        graphics.method_25294(this.field_2776 + 4, this.field_2800 + 4, this.field_2776 + this.field_2792 - 4, this.field_2800 + this.field_2779 - 4, PANEL);
        graphics.method_49601(this.field_2776, this.field_2800, this.field_2792, this.field_2779, BORDER);
        drawSlots(graphics, this.field_2797.incubatorX(), this.field_2797.incubatorY(), this.field_2797.incubatorColumns(), this.field_2797.incubatorRows());
        drawSlots(graphics, this.field_2797.playerInventoryX(), this.field_2797.playerInventoryY(), 9, 3);
        drawSlots(graphics, this.field_2797.playerInventoryX(), this.field_2797.hotbarY(), 9, 1);
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xE7F0DE, false);
        graphics.method_51439(this.field_22793, this.field_29347, this.field_25269, this.field_25270, 0xE7F0DE, false);
    }

    private void drawSlots(class_332 graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Slots sit 18 pixels apart, so column 2 starts at x + 36. Each slot gets an 18 by
                // 18 SLOT_BORDER square from slotX - 1 to slotX + 17, then a 16 by 16 SLOT_FILL
                // inside it, which leaves a one-pixel frame.
                int slotX = this.field_2776 + x + column * 18;
                int slotY = this.field_2800 + y + row * 18;
                graphics.method_25294(slotX - 1, slotY - 1, slotX + 17, slotY + 17, SLOT_BORDER);
                graphics.method_25294(slotX, slotY, slotX + 16, slotY + 16, SLOT_FILL);
            }
        }
    }
}
