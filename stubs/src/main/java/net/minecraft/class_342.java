// Stand-in for Minecraft's class_342 (TextFieldWidget): an editable line of text with a cursor, a length limit,
// an optional filter and a placeholder shown while it is empty.
package net.minecraft;

import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int cursor;
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private Predicate<String> filter = value -> true;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            method_1852(text.substring(0, maxLength));
        }
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    // Colours are not recorded.
    public void method_1868(int color) {
    }

    public void method_1860(int color) {
    }

    public void method_1890(Predicate<String> filter) {
        this.filter = filter;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String value) {
        String limited = value.length() > maxLength ? value.substring(0, maxLength) : value;
        // The filter sees the text after it is cut to maxLength; the real setText tests the uncut
        // text.
        if (filter.test(limited)) {
            text = limited;
            cursor = text.length();
        }
    }

    public String method_1882() {
        return text;
    }

    private boolean editable() {
        return field_22764 && field_22763 && method_25370();
    }

    private void replace(int from, int to, String inserted) {
        String room = inserted.substring(0, Math.min(inserted.length(), Math.max(0, maxLength - text.length() + (to - from))));
        String result = text.substring(0, from) + room + text.substring(to);
        if (filter.test(result)) {
            text = result;
            cursor = from + room.length();
        }
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!editable() || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        replace(cursor, cursor, String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editable()) {
            return false;
        }
        // Modifiers are ignored and there is no selection, so the real field's copy, paste,
        // select-all and word keys do nothing here.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    replace(cursor - 1, cursor, "");
                }
            }
            case 261 -> { // delete
                if (cursor < text.length()) {
                    replace(cursor, cursor + 1, "");
                }
            }
            case 262 -> cursor = Math.min(text.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = text.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    private int textX() {
        return drawsBackground ? method_46426() + 4 : method_46426();
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // The cursor comes from a fixed width per character; the real field measures the glyphs
        // from its scrolled start.
        cursor = Math.max(0, Math.min(text.length(), (int) (mouseX - textX()) / class_327.CHAR_WIDTH));
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int y = drawsBackground ? method_46427() + (method_25364() - 8) / 2 : method_46427();
        String shown = text.isEmpty() && placeholder != null ? placeholder.getString() : text;
        context.method_51433(renderer, shown, textX(), y, 0xE0E0E0, true);
    }
}
