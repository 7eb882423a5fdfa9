// Stand-in for Cobblemon's misc util extensions: identifiers from strings with the cobblemon namespace by default.
package com.cobblemon.mod.common.util

import net.minecraft.class_2960

/** Parses "ns:path" or, without a namespace, "cobblemon:path"; throws class_151 on a bad id. */
fun String.asIdentifierDefaultingNamespace(namespace: String = "cobblemon"): class_2960 =
    if (':' in this) class_2960.method_60654(this) else class_2960.method_60655(namespace, this)
