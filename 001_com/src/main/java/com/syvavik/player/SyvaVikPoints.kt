/*
 * Finds or creates a player's SyvaVikPlayerData inside Cobblemon's generic player data, and
 * persists it. Changes made to the instance returned by getData are written out when save stores
 * that player's general data.
 */
package com.syvavik.player

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes
import net.minecraft.class_3222

object SyvaVikPoints {
    fun getData(player: class_3222): SyvaVikPlayerData {
        val generic = Cobblemon.playerDataManager.getGenericData(player)
        val existing = generic.extraData[SyvaVikPlayerData.DATA_KEY]
        // A value of any other type under the key is replaced with fresh default data.
        if (existing is SyvaVikPlayerData) return existing
        val data = SyvaVikPlayerData()
        generic.extraData[SyvaVikPlayerData.DATA_KEY] = data
        return data
    }

    fun save(player: class_3222) {
        val generic = Cobblemon.playerDataManager.getGenericData(player)
        Cobblemon.playerDataManager.saveSingle(generic, PlayerInstancedDataStoreTypes.GENERAL)
    }
}
