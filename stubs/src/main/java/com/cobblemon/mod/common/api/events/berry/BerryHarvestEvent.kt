// Stand-in for Cobblemon's BerryHarvestEvent: a player picked berries.
package com.cobblemon.mod.common.api.events.berry

import net.minecraft.class_1799
import net.minecraft.class_3222

class BerryHarvestEvent(val player: class_3222, val drops: MutableList<class_1799>)
