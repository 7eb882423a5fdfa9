// Stand-in for Cobblemon's Cobblemon object: the mod's storage, player data and config.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager
import com.cobblemon.mod.common.config.CobblemonConfig

object Cobblemon {
    const val MODID = "cobblemon"

    var storage = PokemonStoreManager()
    var playerDataManager = PlayerInstancedDataStoreManager()
    var config = CobblemonConfig()
}
