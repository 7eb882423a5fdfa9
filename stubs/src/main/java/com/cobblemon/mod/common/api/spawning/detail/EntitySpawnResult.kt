// Stand-in for Cobblemon's EntitySpawnResult: the entities a spawn action created.
package com.cobblemon.mod.common.api.spawning.detail

import net.minecraft.class_1297

class EntitySpawnResult(val entities: List<class_1297>)
