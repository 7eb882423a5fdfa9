/*
 * Loads the gym league settings from a JSON file in the Fabric config folder and keeps one
 * normalized copy that the rest of the mod reads through get(). On the first run the file is
 * missing, so the defaults are written out for editing. Otherwise the file is parsed into the
 * mutable SettingsJson, then toSettings() cleans it into the immutable Settings. Call load()
 * before relying on get(); until then get() returns the built-in defaults.
 */
package com.meltato.gymleague.config

import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import net.fabricmc.loader.api.FabricLoader

object GymLeagueSettingsConfig {
    /**
     * Immutable, already normalized view handed to callers; the sets drop duplicate names and
     * UUIDs after trimming and lowercasing.
     */
    data class Settings(
        val adminPanelPassword: String = "change-me",
        val allowedAdminNames: Set<String> = emptySet(),
        val allowedAdminUuids: Set<String> = emptySet(),
        val challengerGroup: String = "challenger",
        val eliteFourGroup: String = "elite-four",
        val championGroup: String = "champion",
        val challengeRangeBlocks: Double = 30.0,
        val requestTimeoutSeconds: Int = 120,
        val battleLevel: Int = 50,
        val broadcastResults: Boolean = true
    )

    /**
     * Mutable form that Gson fills from the file. For example, a requestTimeoutSeconds of 5
     * becomes 15, 900 becomes 600, and a battleLevel of 0 becomes 1.
     */
    private data class SettingsJson(
        var adminPanelPassword: String = "change-me",
        var allowedAdminNames: MutableList<String> = mutableListOf(),
        var allowedAdminUuids: MutableList<String> = mutableListOf(),
        var challengerGroup: String = "challenger",
        var eliteFourGroup: String = "elite-four",
        var championGroup: String = "champion",
        var challengeRangeBlocks: Double = 30.0,
        var requestTimeoutSeconds: Int = 120,
        var battleLevel: Int = 50,
        var broadcastResults: Boolean = true
    ) {
        // Normalizes raw values: blank strings fall back to defaults, names are lowercased, numbers are clamped.
        fun toSettings(): Settings = Settings(
            adminPanelPassword = adminPanelPassword.ifBlank { "change-me" },
            allowedAdminNames = allowedAdminNames
                .map { it.trim().lowercase(Locale.ROOT) }
                .filter { it.isNotEmpty() }
                .toSet(),
            allowedAdminUuids = allowedAdminUuids
                .map { it.trim().lowercase(Locale.ROOT) }
                .filter { it.isNotEmpty() }
                .toSet(),
            challengerGroup = challengerGroup.trim().ifBlank { "challenger" },
            eliteFourGroup = eliteFourGroup.trim().ifBlank { "elite-four" },
            championGroup = championGroup.trim().ifBlank { "champion" },
            challengeRangeBlocks = challengeRangeBlocks.coerceAtLeast(1.0),
            requestTimeoutSeconds = requestTimeoutSeconds.coerceIn(15, 600),
            battleLevel = battleLevel.coerceIn(1, 100),
            broadcastResults = broadcastResults
        )
    }

    private val gson = GsonBuilder().setPrettyPrinting().create()
    private const val CONFIG_SUBDIR = "meltato_gym_league"
    private const val CONFIG_FILE = "settings.json"

    /**
     * Volatile so a reload on one thread is seen by readers on others, and the whole Settings
     * object is swapped in one assignment.
     */
    @Volatile
    private var current: Settings = Settings()

    fun get(): Settings = current

    /**
     * Only parsing is guarded; failures while creating the directory or reading or writing the
     * file propagate to the caller.
     */
    fun load() {
        val dir: Path = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val file = dir.resolve(CONFIG_FILE)

        if (!Files.exists(file)) {
            val defaults = SettingsJson()
            Files.writeString(file, gson.toJson(defaults))
            current = defaults.toSettings()
            return
        }

        // Unparseable or empty content falls back to full defaults without rewriting the file, so
        // the user's broken file stays on disk.
        val parsed = try {
            gson.fromJson(Files.readString(file), SettingsJson::class.java) ?: SettingsJson()
        } catch (_: Exception) {
            SettingsJson()
        }
        current = parsed.toSettings()
    }
}
