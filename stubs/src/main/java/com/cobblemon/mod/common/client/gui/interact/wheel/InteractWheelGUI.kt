// Stand-in for Cobblemon's InteractWheelGUI: the interact wheel screen. It draws each option as its translated
// tooltip, one under another (no wheel, no icons), and a click on an option runs it.
package com.cobblemon.mod.common.client.gui.interact.wheel

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class InteractWheelGUI(val options: MutableList<InteractWheelOption>, title: class_2561) : class_437(title) {
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        options.forEachIndexed { index, option ->
            context.method_51439(field_22793, class_2561.method_43471(option.tooltipText ?: ""), LEFT, TOP + index * ROW, 0xFFFFFF, false)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val option = options.getOrNull(((mouseY - TOP) / ROW).toInt()).takeIf { mouseX >= LEFT && mouseY >= TOP } ?: return false
        option.onPress()
        return true
    }

    private companion object {
        const val LEFT = 100
        const val TOP = 40
        const val ROW = 20
    }
}
