// Stand-in for Cobblemon's Marks: the mark registry.
package com.cobblemon.mod.common.api.mark

import net.minecraft.class_2960

object Marks {
    private val marks = listOf("mark_alpha", "mark_titan", "ribbon_event").map { Mark(class_2960.method_60655("cobblemon", it)) }

    fun getByIdentifier(identifier: class_2960): Mark? = marks.firstOrNull { it.identifier == identifier }
}
