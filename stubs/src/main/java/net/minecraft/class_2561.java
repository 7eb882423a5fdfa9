// Stand-in for Minecraft's class_2561 (Text): literal and translatable texts; translations come from the
// assets/<namespace>/lang/en_us.json files on the class path.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** literal. */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    /** translatable. */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable with %s / %1$s arguments. */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** empty. */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** copy. */
    class_5250 method_27661();
}
