// Stand-in for Exposure's PhotographRenderer: renders a photograph stack; like all rendering here it draws nothing.
package io.github.mortuusars.exposure.client.render.photograph;

import io.github.mortuusars.exposure.Exposure;

import net.minecraft.class_1799;
import net.minecraft.class_4587;

public final class PhotographRenderer {
    /** True when the stack is a photograph (the real renderer then draws its image). */
    public boolean render(class_1799 stack, boolean renderPaper, boolean renderBackside, class_4587 pose, Object bufferSource,
                          int packedLight, int r, int g, int b, int a) {
        return Exposure.isPhotograph(stack);
    }
}
