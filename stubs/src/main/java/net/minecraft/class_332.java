// Stand-in for Minecraft's class_332 (DrawContext): draws nothing; it records each text drawn and where, so the host can
// show a screen and click on its texts. Fills, textures and items record nothing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
    public record DrawnText(String text, int x, int y, int width) {
        public String line() {
            return "[draw] \"" + text + "\" @" + x + "," + y;
        }
    }

    public final List<DrawnText> texts = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isBlank()) {
            return x;
        }
        int width = renderer.method_1727(text);
        int left = matrices.screenX(x);
        int top = matrices.screenY(y);
        int[] clip = scissors.peek();
        // Text wholly outside the clip is not on screen, so it cannot be seen or clicked.
        if (clip == null || (left < clip[2] && left + width > clip[0] && top < clip[3] && top + 8 > clip[1])) {
            texts.add(new DrawnText(text, left, top, matrices.screenX(x + width) - left));
        }
        return x + width;
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.text(), x, y, color, shadow);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51433(renderer, text.getString(), centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        // A clip inside a clip only shows what both let through.
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2} : new int[] {
                Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void method_44380() {
        scissors.pop();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
    }

    public void method_51452() {
    }
}
