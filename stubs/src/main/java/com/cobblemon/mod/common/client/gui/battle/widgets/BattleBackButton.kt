// Stand-in for Cobblemon's BattleBackButton: the back (or pass) button of a battle selection screen.
package com.cobblemon.mod.common.client.gui.battle.widgets

import net.minecraft.class_327
import net.minecraft.class_332

class BattleBackButton(val x: Int, val y: Int, val label: String) {
    fun isHovered(mouseX: Double, mouseY: Double): Boolean = mouseX >= x && mouseX < x + 60 && mouseY >= y && mouseY < y + 16

    fun render(context: class_332, renderer: class_327) {
        context.method_51433(renderer, label, x + 4, y + 4, 0xFFFFFF, false)
    }
}
