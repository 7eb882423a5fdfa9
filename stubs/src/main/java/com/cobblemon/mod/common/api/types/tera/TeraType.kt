// Stand-in for Cobblemon's TeraType: a tera type with its identifier.
package com.cobblemon.mod.common.api.types.tera

import net.minecraft.class_2960

class TeraType(val id: class_2960) {
    val name: String get() = id.method_12832()
    val showdownId: String get() = id.method_12832()
}
