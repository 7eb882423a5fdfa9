// Stand-in for Minecraft's class_4599 (BufferBuilderStorage): the client's render buffers; nothing is drawn.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityBuffers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return entityBuffers;
    }
}
