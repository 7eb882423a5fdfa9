// Stand-in for Cobblemon's ElementalType: a Pokémon type such as fire or water.
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String) {
    val showdownId: String get() = name.lowercase()
}
