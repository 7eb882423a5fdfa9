package com.galbevel.integration

import java.util.UUID
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

/**
 * Open Parties and Claims is reached by reflection, so this class loads without it; then every
 * call gives false and the token stays with the player.
 */
object OpenPacBonusClaims {
    private val log = LoggerFactory.getLogger("commandtokens/open_pac")
    private const val API = "xaero.pac.common.server.api.OpenPACServerAPI"
    private const val CONFIG_API = "xaero.pac.common.server.player.config.api."

    /**
     * Raises the player's bonus chunk claims by chunks; true only when Open Parties and Claims took
     * the new value.
     */
    fun addBonusChunkClaims(player: class_3222, chunks: Int): Boolean {
        if (!FabricLoader.getInstance().isModLoaded("openpartiesandclaims")) return false
        val server = player.method_5682() ?: return false
        return try {
            val api = Class.forName(API).getMethod("get", MinecraftServer::class.java).invoke(null, server)
            val configs = Class.forName(API).getMethod("getPlayerConfigs").invoke(api)
            val config = Class.forName(CONFIG_API + "IPlayerConfigManagerAPI")
                .getMethod("getLoadedConfig", UUID::class.java)
                .invoke(configs, player.method_5667()) ?: return false
            val optionType = Class.forName(CONFIG_API + "IPlayerConfigOptionSpecAPI")
            val configType = Class.forName(CONFIG_API + "IPlayerConfigAPI")
            val option = Class.forName(CONFIG_API + "PlayerConfigOptions").getField("BONUS_CHUNK_CLAIMS").get(null)
            val current = configType.getMethod("getEffective", optionType).invoke(config, option) as? Int ?: 0
            val result = configType.getMethod("tryToSet", optionType, Comparable::class.java).invoke(config, option, current + chunks)
            (result as? Enum<*>)?.name == "SUCCESS"
        } catch (error: ReflectiveOperationException) {
            log.warn("Failed to add Open Parties and Claims bonus chunk claims for {}.", player.method_7334().name, error)
            false
        } catch (error: LinkageError) {
            log.warn("Failed to add Open Parties and Claims bonus chunk claims for {}.", player.method_7334().name, error)
            false
        }
    }
}
