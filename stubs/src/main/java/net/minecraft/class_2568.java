// Stand-in for Minecraft's class_2568 (HoverEvent): what hovering a chat text shows.
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    public class_5247<?> action() {
        return action;
    }

    public Object contents() {
        return contents;
    }

    /** HoverEvent.Action. */
    public static final class class_5247<T> {
        /** SHOW_TEXT. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        /**
         * Only show_text is defined here, while Minecraft also has show_item and show_entity.
         */
        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
