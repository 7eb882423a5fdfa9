/*
 * Shows a confirmation popup over the previous screen before a Pokemon's neuter flag is set from
 * the client. open records the current screen as parent, and method_25426 places a confirm and a
 * cancel BattleResponseButton. confirm, cancel and method_25419 all switch back to that parent.
 * Only confirm sends a ToggleNeuterPacket, and only while NeuterProperty reports the flag unset.
 * method_25394 paints the parent, then a full-screen overlay, then the popup, each at a larger
 * depth offset.
 */
package com.meltato.disablebreeding.client;

import com.cobblemon.mod.common.client.gui.interact.battleRequest.BattleResponseButton;
import com.cobblemon.mod.common.pokemon.Pokemon;

import ludichat.cobbreeding.NeuterProperty;
import ludichat.cobbreeding.network.ToggleNeuterPacket;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class NeuterConfirmationScreen extends class_437 {
    /**
     * Popup box on screen; the 113 by 45 texture region is scaled into it.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 66;
    private static final int TEXTURE_WIDTH = 113;
    private static final int TEXTURE_HEIGHT = 45;
    private static final float OVERLAY_Z = 1500.0F;
    private static final float POPUP_Z = 2000.0F;
    private static final class_2960 BACKGROUND = class_2960.method_60655(
            "cobblemon",
            "textures/gui/interact/request/confirmation_request.png"
    );

    private final class_437 parent;
    private final Pokemon pokemon;

    private NeuterConfirmationScreen(class_437 parent, Pokemon pokemon) {
        super(class_2561.method_43471("screen.disablebreeding.neuter_confirm.title"));
        this.parent = parent;
        this.pokemon = pokemon;
    }

    /**
     * Does nothing when a confirmation is already showing, so repeated clicks never stack popups;
     * the parent may be null if no screen was open.
     */
    public static void open(Pokemon pokemon) {
        class_310 client = class_310.method_1551();
        class_437 current = client.field_1755;
        if (!(current instanceof NeuterConfirmationScreen)) {
            client.method_1507(new NeuterConfirmationScreen(current, pokemon));
        }
    }

    @Override
    protected void method_25426() {
        // Centres the popup: with field_22789 400 and field_22790 300, x = (400-150)/2 = 125 and y
        // = (300-66)/2 = 117, putting the buttons at x 164 and 202, y 157.
        int x = (this.field_22789 - WIDTH) / 2;
        int y = (this.field_22790 - HEIGHT) / 2;
        this.method_37063(new BattleResponseButton(x + 39, y + 40, true, button -> confirm()));
        this.method_37063(new BattleResponseButton(x + 77, y + 40, false, button -> cancel()));
    }

    private void confirm() {
        // Switches back before sending, so the parent is on screen whatever the send does; with no
        // field_22787 the screen stays but the flag check still runs.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
        // Confirm never sends a packet for a Pokemon that NeuterProperty already reports as set.
        if (!NeuterProperty.Companion.get(this.pokemon)) {
            new ToggleNeuterPacket(this.pokemon.getUuid()).sendToServer();
        }
    }

    private void cancel() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // Draw the previous screen underneath, with mouse coordinates that cannot hover anything.
        if (this.parent != null) {
            this.parent.method_25394(graphics, -1, -1, partialTicks);
            graphics.method_51452();
        }

        // The overlay covers the whole screen at OVERLAY_Z, above whatever the parent drew.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, OVERLAY_Z);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        graphics.method_51448().method_22909();

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, POPUP_Z);
        // Same centred origin as method_25426 so the drawing lines up with the buttons placed
        // there; both must change together if WIDTH or HEIGHT change.
        int x = (this.field_22789 - WIDTH) / 2;
        int y = (this.field_22790 - HEIGHT) / 2;
        graphics.method_25293(BACKGROUND, x, y, WIDTH, HEIGHT, 0.0F, 0.0F, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        // Title at y+8 and warning at y+21, both centred on x + 75.
        graphics.method_27534(this.field_22793, this.field_22785, x + WIDTH / 2, y + 8, 0xFFFFFFFF);
        graphics.method_27534(
                this.field_22793,
                class_2561.method_43471("screen.disablebreeding.neuter_confirm.warning"),
                x + WIDTH / 2,
                y + 21,
                0xFFE7D584
        );
        // The superclass call draws the added buttons, here still offset to POPUP_Z so they sit
        // above the popup background.
        super.method_25394(graphics, mouseX, mouseY, partialTicks);
        graphics.method_51448().method_22909();
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public void method_25419() {
        // Closing by any other route also returns to the parent and sends nothing, like cancel.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
