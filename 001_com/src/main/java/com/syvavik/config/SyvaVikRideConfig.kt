package com.syvavik.config

import com.cobblemon.mod.common.util.asIdentifierDefaultingNamespace
import com.google.gson.GsonBuilder
import com.meltato.config.MeltaToConfigPaths
import net.minecraft.class_2960
import java.nio.file.Files

object SyvaVikRideConfig {
    private const val CONFIG_FEATURE = "za"
    private const val LEGACY_CONFIG_SUBDIR = "syvavik"
    private const val CONFIG_FILE = "ride.json"
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /** Required rank index per species: 0 = Z .. 25 = A. */
    data class RideSettings(
        val enabled: Boolean = true,
        val allowUnlistedSpecies: Boolean = true,
        val minRankBySpecies: Map<class_2960, Int> = emptyMap()
    )

    /** minRankBySpecies values are a rank letter ("C") or a rank index ("23"); keys are species ids. */
    internal class RideSettingsJson(
        var enabled: Boolean? = true,
        var allowUnlistedSpecies: Boolean? = true,
        var minRankBySpecies: MutableMap<String, String>? = linkedMapOf()
    ) {
        fun toSettings() = RideSettings(
            enabled = enabled ?: true,
            allowUnlistedSpecies = allowUnlistedSpecies ?: true,
            minRankBySpecies = (minRankBySpecies ?: emptyMap()).entries.mapNotNull { (species, rank) ->
                val id = runCatching { species.trim().lowercase().asIdentifierDefaultingNamespace() }.getOrNull()
                val index = parseRank(rank)
                if (id == null || index == null) null else id to index
            }.toMap()
        )
    }

    @Volatile
    private var current = RideSettings()

    fun get(): RideSettings = current

    fun load() {
        val dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val file = dir.resolve(CONFIG_FILE)
        if (!Files.exists(file)) {
            val defaults = RideSettingsJson()
            Files.writeString(file, gson.toJson(defaults))
            current = defaults.toSettings()
            return
        }
        // A malformed file falls back to defaults and is left on disk as it is.
        current = (try {
            gson.fromJson(Files.readString(file), RideSettingsJson::class.java)
        } catch (_: Exception) {
            null
        } ?: RideSettingsJson()).toSettings()
    }

    /** Letters count down from Z like HubConfig: 'Z' gives 0, 'A' gives 25. */
    private fun parseRank(raw: String?): Int? {
        val text = raw?.trim()?.uppercase() ?: return null
        if (text.length == 1 && text[0] in 'A'..'Z') return 'Z' - text[0]
        return text.toIntOrNull()?.coerceIn(0, 25)
    }
}
