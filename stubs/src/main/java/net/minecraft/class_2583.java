// Stand-in for Minecraft's class_2583 (Style): colour, modifiers and click/hover events of a text; immutable.
package net.minecraft;

public final class class_2583 {
    /** EMPTY. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(TextColor). */
    public class_2583 method_27703(class_5251 newColor) {
        return new class_2583(newColor, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
    }

    /** withColor(Formatting): a colour formatting sets the colour, a modifier sets its flag. */
    public class_2583 method_10977(class_124 formatting) {
        // A null formatting keeps the current colour here, whereas Minecraft clears the colour to
        // unset.
        if (formatting == null) {
            return this;
        }
        if (formatting.rgb >= 0) {
            return method_27703(class_5251.method_27717(formatting.rgb));
        }
        // Italic is turned on here and other modifiers are ignored; in Minecraft this method only
        // sets the colour, so a modifier leaves the colour unset rather than setting a flag.
        return formatting == class_124.field_1056 ? method_10978(true) : this;
    }

    /** withBold. */
    public class_2583 method_10982(Boolean value) {
        return new class_2583(color, value, italic, underlined, strikethrough, clickEvent, hoverEvent);
    }

    /** withItalic. */
    public class_2583 method_10978(Boolean value) {
        return new class_2583(color, bold, value, underlined, strikethrough, clickEvent, hoverEvent);
    }

    /** withUnderline. */
    public class_2583 method_30938(Boolean value) {
        return new class_2583(color, bold, italic, value, strikethrough, clickEvent, hoverEvent);
    }

    /** withStrikethrough. */
    public class_2583 method_36140(Boolean value) {
        return new class_2583(color, bold, italic, underlined, value, clickEvent, hoverEvent);
    }

    /** withClickEvent. */
    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, bold, italic, underlined, strikethrough, event, hoverEvent);
    }

    /** withHoverEvent. */
    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, bold, italic, underlined, strikethrough, clickEvent, event);
    }

    /** getClickEvent. */
    public class_2558 method_10970() {
        return clickEvent;
    }

    /** Fills what this style leaves unset from the given one. */
    class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
