// Stand-in for Minecraft's class_327 (TextRenderer): a fixed-width font, 6 px per character, 9 px per line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits text by counting characters: a pixel width allows maxWidth / 6 characters, rounded down, so
 * 20 px holds 3; Minecraft measures each glyph and style instead.
 */
public class class_327 {
    static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }

    // Word wrap: words stay whole unless one alone is wider than the line.
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(class_5481.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(class_5481.of(line.substring(0, perLine)));
                    line.delete(0, perLine);
                }
            }
            lines.add(class_5481.of(line.toString()));
        }
        return lines;
    }
}
