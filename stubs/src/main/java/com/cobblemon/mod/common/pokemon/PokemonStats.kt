// Stand-in for Cobblemon's PokemonStats: a stat-to-value table with an upper bound (base of IVs and EVs).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import net.minecraft.class_2487

abstract class PokemonStats(private val max: Int) {
    private val values = linkedMapOf<Stat, Int>()

    fun getOrDefault(stat: Stat): Int = values[stat] ?: 0

    operator fun set(stat: Stat, value: Int) {
        values[stat] = value.coerceIn(0, max)
    }

    fun copyFrom(other: PokemonStats) {
        values.putAll(other.values)
    }

    fun saveToNBT(nbt: class_2487): class_2487 {
        values.forEach { (stat, value) -> nbt.method_10569((stat as Stats).name, value) }
        return nbt
    }

    fun loadFromNBT(nbt: class_2487) {
        Stats.entries.forEach { if (nbt.method_10545(it.name)) values[it] = nbt.method_10550(it.name) }
    }
}
