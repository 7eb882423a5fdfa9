// Stand-in for Cobblemon's ApricornHarvestEvent: a player picked an apricorn.
package com.cobblemon.mod.common.api.events.farming

import net.minecraft.class_1799
import net.minecraft.class_3222

class ApricornHarvestEvent(val player: class_3222, val drop: class_1799)
