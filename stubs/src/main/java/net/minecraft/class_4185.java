// Stand-in for Minecraft's class_4185 (ButtonWidget): a clickable box whose press action runs on a click.
package net.minecraft;

public class class_4185 extends class_339 {
    // ButtonWidget.PressAction
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    // ButtonWidget.NarrationSupplier: what a screen reader would say; the stand-in has no narrator.
    public interface class_7841 {
    }

    protected static final class_7841 field_40754 = new class_7841() {
    };

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_49604(context, class_310.method_1551().field_1772, 2, 0xFFFFFF);
    }
}
