// Stand-in for Cobblemon's PlayerInstancedDataStoreManager: hands out each player's general data, kept in the world save.
package com.cobblemon.mod.common.api.storage.player

import com.cobblemon.mod.common.api.storage.CobblemonSaveData
import net.minecraft.class_3222

class PlayerInstancedDataStoreManager {
    fun getGenericData(player: class_3222): GeneralPlayerData =
        CobblemonSaveData.of(player).general.getOrPut(player.method_5667()) { GeneralPlayerData(player.method_5667()) }

    /** Marks the player's data for saving with the world. */
    fun saveSingle(data: GeneralPlayerData, type: PlayerInstancedDataStoreTypes) {
        CobblemonSaveData.current()?.method_80()
    }
}
