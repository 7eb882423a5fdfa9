// Stand-in for Cobblemon's SpawningCondition: a condition of a spawn detail, with the appendages attached to it.
package com.cobblemon.mod.common.api.spawning.condition

open class SpawningCondition<T> {
    val appendages: MutableList<AppendageCondition> = mutableListOf()
}
