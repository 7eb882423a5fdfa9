// Stand-in for Cobblemon's BattleStartError: why a battle could not start.
package com.cobblemon.mod.common.battles

import net.minecraft.class_5250

class BattleStartError(val message: class_5250)
