// Stand-in for Minecraft's class_465 (HandledScreen): a screen over a menu. Each filled slot is drawn as its item's
// name; a click on a slot goes to the menu's slot click for the player. A menu type with no screen of its own
// gets a plain class_465.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected final class_2561 field_29347 = class_2561.method_43470("Inventory");
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270 = field_2779 - 94;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(field_2776, field_2800, 0);
        for (class_1735 slot : field_2797.field_7761) {
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                String count = stack.method_7947() > 1 ? " x" + stack.method_7947() : "";
                context.method_51433(field_22793, stack.method_7964().getString() + count, slot.field_7873, slot.field_7872, 0xFFFFFF, true);
            }
        }
        method_2388(context, mouseX, mouseY);
        matrices.method_22909();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
    }

    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
    }

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0x404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0x404040, false);
    }

    // Tooltips are not recorded.
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        for (int index = 0; index < field_2797.field_7761.size(); index++) {
            class_1735 slot = field_2797.field_7761.get(index);
            double x = mouseX - field_2776 - slot.field_7873;
            double y = mouseY - field_2800 - slot.field_7872;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                // Every slot click goes straight to the server menu as field_7790 with the pressed
                // button; the real screen sends a packet, uses quick move when shift is held and
                // drops the carried stack on a click outside.
                field_2797.method_7593(index, button, class_1713.field_7790, field_22787.field_1724.serverPlayer());
                return true;
            }
        }
        return false;
    }

    // Closing the screen closes the menu on the server too.
    @Override
    public void method_25419() {
        field_22787.field_1724.serverPlayer().method_7346();
        super.method_25419();
    }
}
