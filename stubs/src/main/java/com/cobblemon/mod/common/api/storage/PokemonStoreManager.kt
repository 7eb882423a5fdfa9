// Stand-in for Cobblemon's PokemonStoreManager: each player's party and PC, from the world save.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import com.cobblemon.mod.common.api.storage.pc.PCStore
import net.minecraft.class_3222

class PokemonStoreManager {
    fun getParty(player: class_3222): PlayerPartyStore =
        CobblemonSaveData.of(player).parties.getOrPut(player.method_5667()) { PlayerPartyStore(player.method_5667()) }

    fun getPC(player: class_3222): PCStore =
        CobblemonSaveData.of(player).pcs.getOrPut(player.method_5667()) { PCStore(player.method_5667()) }
}
