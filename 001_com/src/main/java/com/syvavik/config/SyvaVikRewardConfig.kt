package com.syvavik.config

import com.google.gson.GsonBuilder
import com.meltato.config.MeltaToConfigPaths
import java.nio.file.Files

object SyvaVikRewardConfig {
    /**
     * rankBonusDivisor: one extra winner roll per this many average rank indices of the two
     * players (see SyvaVikRewards).
     */
    data class RewardSettings(
        val rankBonusDivisor: Int,
        val winnerRewards: List<RewardEntry>,
        val loserConsolationEnabled: Boolean,
        val loserConsolationRewards: List<RewardEntry>
    )

    /** An entry is eligible when minAvgRankIndex <= average rank index <= maxAvgRankIndex (25 when null). */
    data class RewardEntry(
        val item: String,
        val minCount: Int,
        val maxCount: Int,
        val minAvgRankIndex: Int,
        val maxAvgRankIndex: Int?,
        val weight: Int
    )

    private val gson = GsonBuilder().setPrettyPrinting().create()

    @Volatile
    private var current: RewardSettings = RewardSettingsJson.default().toSettings()

    fun get(): RewardSettings = current

    fun load() {
        val dir = MeltaToConfigPaths.featureDir("za", "syvavik")
        Files.createDirectories(dir)
        val file = dir.resolve("rewards.json")
        val defaults = RewardSettingsJson.default()
        if (!Files.exists(file)) {
            Files.writeString(file, gson.toJson(defaults))
            current = defaults.toSettings()
            return
        }
        // A malformed file falls back to defaults and is left on disk as it is.
        current = (try {
            gson.fromJson(Files.readString(file), RewardSettingsJson::class.java)
        } catch (_: Exception) {
            null
        } ?: defaults).toSettings()
    }
}
