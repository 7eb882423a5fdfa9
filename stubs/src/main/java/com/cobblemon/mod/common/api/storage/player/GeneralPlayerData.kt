// Stand-in for Cobblemon's GeneralPlayerData: a player's general Cobblemon data with the mods' extensions, saved as
// JSON. Extensions whose name is registered in PlayerDataExtensionRegistry load as that class; others keep their JSON.
package com.cobblemon.mod.common.api.storage.player

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

class GeneralPlayerData(val uuid: UUID) {
    val extraData: MutableMap<String, PlayerDataExtension> = mutableMapOf()

    fun toJson(): String = JsonObject().apply {
        add("extraData", JsonObject().apply { extraData.forEach { (key, value) -> add(key, value.serialize()) } })
    }.toString()

    fun loadJson(text: String): GeneralPlayerData {
        val extra = JsonParser.parseString(text).asJsonObject.getAsJsonObject("extraData") ?: return this
        for ((key, element) in extra.entrySet()) {
            val json = element.asJsonObject
            val name = json[PlayerDataExtension.NAME_KEY]?.asString ?: key
            val type = PlayerDataExtensionRegistry.get(name)
            extraData[key] = type?.getDeclaredConstructor()?.newInstance()?.deserialize(json) ?: UnregisteredExtension(name, json)
        }
        return this
    }

    /** Saved data of an extension nobody registered: kept as it was read. */
    private class UnregisteredExtension(private val name: String, private val json: JsonObject) : PlayerDataExtension {
        override fun name() = name
        override fun serialize() = json
        override fun deserialize(json: JsonObject): PlayerDataExtension = UnregisteredExtension(name, json)
    }
}
