// Stand-in for Minecraft's class_742 (AbstractClientPlayerEntity): a player as a client sees it, with its skin.
package net.minecraft;

public class class_742 extends class_1657 {
    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }
}
