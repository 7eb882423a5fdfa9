// Stand-in for Cobblemon's TeraTypes: the tera type registry (the eighteen types and stellar).
package com.cobblemon.mod.common.api.types.tera

import com.cobblemon.mod.common.api.types.ElementalTypes
import net.minecraft.class_2960

object TeraTypes {
    private val types = linkedMapOf<class_2960, TeraType>()

    init {
        (ElementalTypes.all().map { it.name } + "stellar").forEach {
            val id = class_2960.method_60655("cobblemon", it)
            types[id] = TeraType(id)
        }
    }

    fun get(id: class_2960): TeraType? = types[id]

    fun getByName(name: String): TeraType? = types.values.firstOrNull { it.name.equals(name, true) }

    fun forElementalType(name: String): TeraType = getByName(name) ?: types.values.first()
}
