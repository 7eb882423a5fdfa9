// Stand-in for Minecraft's class_339 (ClickableWidget): a box on a screen with a message, visible/active flags,
// focus and hover, that reacts to clicks inside it.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private class_2561 message;
    private boolean focused;
    private boolean hovered;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            hovered = method_25405(mouseX, mouseY);
            method_48579(context, mouseX, mouseY, delta);
        }
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    // Draws the message centred in the box; a message too long starts at the margin (the real one scrolls it there).
    public void method_49604(class_332 context, class_327 renderer, int margin, int color) {
        context.method_51439(renderer, message, Math.max(x + margin, x + (width - renderer.method_27525(message)) / 2), y + (height - 8) / 2, color, true);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        // The real widget plays its click sound before onClick; this stub plays none.
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        // Only the bounds are tested here; the real check also needs the widget to be active and
        // visible.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_49606() {
        return hovered;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25358(int width) {
        this.width = width;
    }
}
