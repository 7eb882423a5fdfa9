// Stand-in for Cobblemon's LootDroppedEvent: an entity is about to drop loot; listeners may edit or cancel the drops.
package com.cobblemon.mod.common.api.events.drops

import com.cobblemon.mod.common.api.events.Cancelable
import net.minecraft.class_1297
import net.minecraft.class_1799
import net.minecraft.class_3222

class LootDroppedEvent(val entity: class_1297?, val player: class_3222?, val drops: MutableList<class_1799>) : Cancelable()
