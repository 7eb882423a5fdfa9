// Stand-in for Cobblemon's PlayerDataExtensionRegistry: extension classes by name, used to load saved extension data.
package com.cobblemon.mod.common.api.storage.player

object PlayerDataExtensionRegistry {
    private val extensions = mutableMapOf<String, Class<out PlayerDataExtension>>()

    @JvmStatic
    @JvmOverloads
    fun register(name: String, extensionClass: Class<out PlayerDataExtension>, replace: Boolean = false): Boolean {
        if (!replace && name in extensions) return false
        extensions[name] = extensionClass
        return true
    }

    @JvmStatic
    fun get(name: String): Class<out PlayerDataExtension>? = extensions[name]
}
