// Stand-in for Minecraft's class_124 (Formatting): the chat colours and modifiers the program names.
package net.minecraft;

public enum class_124 {
    field_1054("yellow", 0xFFFF55),
    field_1056("italic", -1),
    field_1060("green", 0x55FF55),
    field_1061("red", 0xFF5555),
    field_1063("dark_gray", 0x555555),
    field_1065("gold", 0xFFAA00),
    field_1068("white", 0xFFFFFF),
    field_1075("aqua", 0x55FFFF),
    field_1076("light_purple", 0xFF55FF),
    field_1078("blue", 0x5555FF),
    field_1079("dark_red", 0xAA0000),
    field_1080("gray", 0xAAAAAA);

    final String formatName;
    /** RGB colour, or -1 for a modifier. */
    final int rgb;

    class_124(String formatName, int rgb) {
        this.formatName = formatName;
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return formatName;
    }
}
