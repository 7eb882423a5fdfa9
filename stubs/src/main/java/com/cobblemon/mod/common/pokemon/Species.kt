// Stand-in for Cobblemon's Species: a species with its id, types and labels (legendary, mythical, ultra_beast ...).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species(
    val name: String,
    val primaryType: ElementalType,
    val secondaryType: ElementalType?,
    val labels: Set<String>
) {
    val resourceIdentifier: class_2960 = class_2960.method_60655("cobblemon", name.lowercase())

    val translatedName: class_5250 get() = class_2561.method_43470(name)

    val types: Iterable<ElementalType> get() = listOfNotNull(primaryType, secondaryType)

    override fun toString(): String = resourceIdentifier.toString()
}
