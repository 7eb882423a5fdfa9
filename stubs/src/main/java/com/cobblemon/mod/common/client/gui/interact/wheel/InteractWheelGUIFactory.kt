// Stand-in for Cobblemon's interact wheel factory: the player interact wheel built from the options the server sent
// (battle, trade). The stand-ins have no battle or trade request screens, so choosing one of those closes the wheel.
package com.cobblemon.mod.common.client.gui.interact.wheel

import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310

fun createPlayerInteractGui(optionsPacket: PlayerInteractOptionsPacket): InteractWheelGUI {
    val options = optionsPacket.options.keys.mapTo(mutableListOf()) { key ->
        InteractWheelOption(class_2960.method_60655("cobblemon", "textures/gui/interact/icon_$key.png"), "cobblemon.ui.interact.$key", { null }) {
            class_310.method_1551().method_1507(null)
        }
    }
    return InteractWheelGUI(options, class_2561.method_43471("cobblemon.ui.interact.player"))
}
