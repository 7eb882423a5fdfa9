// Stand-in for Cobblemon's BattleActionSelection: the part of the battle screen where one request is answered.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_327
import net.minecraft.class_332

abstract class BattleActionSelection(val battleGUI: BattleGUI, val request: SingleActionRequest) {
    abstract fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean

    abstract fun render(context: class_332, renderer: class_327)
}
