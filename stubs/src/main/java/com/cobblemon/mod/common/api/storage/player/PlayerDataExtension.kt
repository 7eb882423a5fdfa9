// Stand-in for Cobblemon's PlayerDataExtension: extra per-player data a mod keeps inside Cobblemon's general player data.
package com.cobblemon.mod.common.api.storage.player

import com.google.gson.JsonObject

interface PlayerDataExtension {
    fun name(): String

    fun serialize(): JsonObject

    fun deserialize(json: JsonObject): PlayerDataExtension

    companion object {
        const val NAME_KEY = "name"
    }
}
