// Stand-in for Cobblemon's player save files: every player's party, PC and general data, kept as one saved-data
// entry of the overworld ("cobblemon_player_data"), so it is written with the world and read back after a restart.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import com.cobblemon.mod.common.api.storage.pc.PCStore
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_18
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_3222
import net.minecraft.class_4284
import net.minecraft.class_7225
import net.minecraft.server.MinecraftServer
import java.util.UUID
import java.util.function.BiFunction
import java.util.function.Supplier

class CobblemonSaveData : class_18() {
    val parties = mutableMapOf<UUID, PlayerPartyStore>()
    val pcs = mutableMapOf<UUID, PCStore>()
    val general = mutableMapOf<UUID, GeneralPlayerData>()

    /** Pokémon change without telling their store, so this data is always written when the world saves. */
    override fun method_79(): Boolean = true

    /**
     * Cobblemon itself writes each player's party, PC and general data to separate per-player
     * files. This stub writes all players into this one tag whenever the overworld saves.
     */
    override fun method_75(tag: class_2487, registries: class_7225.class_7874): class_2487 {
        val players = class_2499()
        for (uuid in parties.keys + pcs.keys + general.keys) {
            val entry = class_2487()
            entry.method_25927("UUID", uuid)
            val party = class_2499()
            parties[uuid]?.let { store ->
                for (slot in 0 until 6) {
                    val pokemon = store[slot] ?: continue
                    party.add(pokemon.saveToNBT(registries, class_2487()).also { it.method_10569("Slot", slot) })
                }
            }
            entry.method_10566("Party", party)
            val pc = class_2499()
            pcs[uuid]?.forEach { pc.add(it.saveToNBT(registries, class_2487())) }
            entry.method_10566("PC", pc)
            general[uuid]?.let { entry.method_10582("General", it.toJson()) }
            players.add(entry)
        }
        tag.method_10566("Players", players)
        return tag
    }

    companion object {
        private const val ID = "cobblemon_player_data"
        private val TYPE = class_18.class_8645(
            Supplier { CobblemonSaveData() },
            BiFunction { tag: class_2487, registries: class_7225.class_7874 -> load(tag, registries) },
            class_4284.field_45077
        )

        private fun load(tag: class_2487, registries: class_7225.class_7874): CobblemonSaveData {
            val data = CobblemonSaveData()
            val players = tag.method_10554("Players", 10)
            for (index in 0 until players.size) {
                val entry = players.method_10602(index)
                val uuid = entry.method_25926("UUID")
                val party = PlayerPartyStore(uuid)
                val partyList = entry.method_10554("Party", 10)
                for (i in 0 until partyList.size) {
                    val nbt = partyList.method_10602(i)
                    party.set(nbt.method_10550("Slot"), Pokemon().loadFromNBT(registries, nbt))
                }
                data.parties[uuid] = party
                val pc = PCStore(uuid)
                val pcList = entry.method_10554("PC", 10)
                for (i in 0 until pcList.size) pc.put(Pokemon().loadFromNBT(registries, pcList.method_10602(i)))
                data.pcs[uuid] = pc
                if (entry.method_10545("General")) data.general[uuid] = GeneralPlayerData(uuid).loadJson(entry.method_10558("General"))
            }
            return data
        }

        @JvmStatic
        fun of(server: MinecraftServer): CobblemonSaveData = server.method_30002().method_17983().method_17924(TYPE, ID)

        @JvmStatic
        fun of(player: class_3222): CobblemonSaveData = of(player.method_51469().method_8503())

        @JvmStatic
        fun current(): CobblemonSaveData? = MinecraftServer.current()?.let { of(it) }
    }
}
