// Stand-in for Cobblemon's InteractWheelOption: one choice of an interact wheel (icon, tooltip key, colour, action).
package com.cobblemon.mod.common.client.gui.interact.wheel

import net.minecraft.class_2960
import org.joml.Vector3f

class InteractWheelOption(val iconResource: class_2960?, val tooltipText: String?, val colour: () -> Vector3f?, val onPress: () -> Unit)
