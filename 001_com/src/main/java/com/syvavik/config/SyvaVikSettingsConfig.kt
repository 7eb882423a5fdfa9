package com.syvavik.config

import com.google.gson.GsonBuilder
import com.meltato.config.MeltaToConfigPaths
import java.nio.file.Files

object SyvaVikSettingsConfig {
    /**
     * The allow flags are read by the showdown request mixin for ZA battles only. Times are in
     * seconds; a battle cooldown of 0 means none.
     */
    data class Settings(
        val allowDynamax: Boolean = false,
        val allowTerastallize: Boolean = true,
        val allowZMoves: Boolean = false,
        val allowMegaEvolution: Boolean = true,
        val challengeRangeBlocks: Double = 30.0,
        val requestTimeoutSeconds: Int = 120,
        val battleCooldownSeconds: Int = 60,
        val battleLevel: Int = 50,
        val broadcastResults: Boolean = true
    )

    /** Every parameter has a default, so Gson gets a no-arg constructor and missing keys keep them. */
    internal data class SettingsJson(
        var allowDynamax: Boolean = false,
        var allowTerastallize: Boolean = true,
        var allowZMoves: Boolean = false,
        var allowMegaEvolution: Boolean = true,
        var challengeRangeBlocks: Double = 30.0,
        var requestTimeoutSeconds: Int = 120,
        var battleCooldownSeconds: Int = 60,
        var battleLevel: Int = 50,
        var broadcastResults: Boolean = true
    ) {
        fun toSettings() = Settings(
            allowDynamax, allowTerastallize, allowZMoves, allowMegaEvolution,
            challengeRangeBlocks = challengeRangeBlocks.coerceAtLeast(1.0),
            requestTimeoutSeconds = requestTimeoutSeconds.coerceIn(15, 600),
            battleCooldownSeconds = battleCooldownSeconds.coerceAtLeast(0),
            battleLevel = battleLevel.coerceIn(1, 100),
            broadcastResults = broadcastResults
        )
    }

    private val gson = GsonBuilder().setPrettyPrinting().create()

    @Volatile
    private var current = Settings()

    fun get(): Settings = current

    fun load() {
        val dir = MeltaToConfigPaths.featureDir("za", "syvavik")
        Files.createDirectories(dir)
        val file = dir.resolve("settings.json")
        if (!Files.exists(file)) {
            Files.writeString(file, gson.toJson(SettingsJson()))
            current = Settings()
            return
        }
        // A malformed file falls back to defaults and is left on disk as it is.
        current = (try {
            gson.fromJson(Files.readString(file), SettingsJson::class.java)
        } catch (_: Exception) {
            null
        } ?: SettingsJson()).toSettings()
    }
}
