// Stand-in for Minecraft's class_3675 (InputUtil): key types and the "no key" key that unbound bindings use.
package net.minecraft;

public class class_3675 {
    // InputUtil.Type
    public enum class_307 {
        field_1668
    }

    // InputUtil.Key
    public static final class class_306 {
        private final int code;

        class_306(int code) {
            this.code = code;
        }

        public int method_1444() {
            return code;
        }
    }

    public static final class_306 field_16237 = new class_306(-1);
}
