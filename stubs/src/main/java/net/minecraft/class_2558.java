// Stand-in for Minecraft's class_2558 (ClickEvent): what clicking a chat text does.
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    /** ClickEvent.Action. */
    public enum class_2559 {
        /** RUN_COMMAND. */
        field_11750
    }
}
