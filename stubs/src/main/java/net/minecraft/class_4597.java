// Stand-in for Minecraft's class_4597 (VertexConsumerProvider): where renderers put vertices; nothing is drawn.
package net.minecraft;

public interface class_4597 {
    // VertexConsumerProvider.Immediate
    class class_4598 implements class_4597 {
        public void method_22993() {
        }
    }
}
