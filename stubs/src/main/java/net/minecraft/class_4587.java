// Stand-in for Minecraft's class_4587 (MatrixStack): a stack of 2D translate/scale steps, so recorded text lands where it is drawn.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    // {translateX, translateY, scaleX, scaleY}; the z axis changes nothing in a recording.
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] top = {0, 0, 1, 1};

    public void method_22903() {
        stack.push(top.clone());
    }

    public void method_22909() {
        top = stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        method_22904(x, y, z);
    }

    public void method_22904(double x, double y, double z) {
        top[0] += top[2] * x;
        top[1] += top[3] * y;
    }

    public void method_22905(float x, float y, float z) {
        top[2] *= x;
        top[3] *= y;
    }

    int screenX(double x) {
        return (int) Math.round(top[0] + top[2] * x);
    }

    int screenY(double y) {
        return (int) Math.round(top[1] + top[3] * y);
    }
}
