package com.syvavik.config

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files

object SyvaVikPointConfig {
    private const val CONFIG_FEATURE = "za"
    private const val LEGACY_CONFIG_SUBDIR = "syvavik"
    private const val CONFIG_FILE = "points.json"

    /**
     * Volatile so that threads calling get() see a settings object that load() has fully replaced.
     */
    @Volatile
    private var current: PointSettings = PointSettings()
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    data class PointSettings(
        val basePoints: Int = 275,
        val consecutiveRematchReductionStep: Double = 0.10,
        val minimumCombinedWinMultiplier: Double = 0.0,

        val minimumLossPoints: Int = 25,
        val momentum: MomentumSettings = MomentumSettings(),
        val rankGap: RankGapSettings = RankGapSettings(),
        val lowRankWinAssistMultipliers: List<RankMultiplierBand> = DEFAULT_LOW_RANK_WIN_ASSIST_BANDS,
        val rankLossPressureMultipliers: List<RankMultiplierBand> = DEFAULT_RANK_LOSS_PRESSURE_BANDS,
        val loserLossStreakWinnerGainReduction: LoserLossStreakWinnerGainReductionSettings = LoserLossStreakWinnerGainReductionSettings(),
    ) {
        fun lowRankWinAssistMultiplier(rankIndex: Int): Double = multiplierForRank(rankIndex, lowRankWinAssistMultipliers)

        fun rankLossPressureMultiplier(rankIndex: Int): Double = multiplierForRank(rankIndex, rankLossPressureMultipliers)
    }

    data class LoserLossStreakWinnerGainReductionSettings(
        val capFraction: Double = 0.35,
        val reductions: List<LossStreakReductionBand> = DEFAULT_LOSS_STREAK_REDUCTION_BANDS,
        val repeatingReduction: LossStreakRepeatingReduction = LossStreakRepeatingReduction(),
    ) {
        /**
         * Explicit bands are checked first, and the first band that contains the streak wins, so
         * overlapping bands resolve by list order. Streaks that no band covers fall through to the
         * repeating formula.
         */
        fun reductionFor(lossStreak: Int): Int {
            // A negative streak counts as zero losses.
            val safeLossStreak = lossStreak.coerceAtLeast(0)
            reductions.firstOrNull { it.contains(safeLossStreak) }?.let { return it.points }
            // Uncovered streaks below the repeating start give no reduction.
            if (safeLossStreak < repeatingReduction.minLossStreak) {
                return 0
            }
            // This grows linearly past the repeating start. With the defaults and no band covering
            // the streak, 5 losses give 40 and 7 losses give 40 + 2 * 20 = 80.
            return repeatingReduction.pointsAtMinLossStreak +
                ((safeLossStreak - repeatingReduction.minLossStreak) * repeatingReduction.pointsPerAdditionalLossStreak)
        }
    }

    data class LossStreakReductionBand(
        val minLossStreak: Int,
        val maxLossStreak: Int,
        val points: Int,
    ) {
        /**
         * Both ends are inclusive, so a band of 3..3 matches exactly streak 3.
         */
        fun contains(lossStreak: Int): Boolean = lossStreak in minLossStreak..maxLossStreak
    }

    data class LossStreakRepeatingReduction(
        val minLossStreak: Int = 5,
        val pointsAtMinLossStreak: Int = 40,
        val pointsPerAdditionalLossStreak: Int = 20,
    )

    data class MomentumSettings(
        val historyWindow: Int = 20,
        val bonusPerNetWin: Double = 0.01,
        val maxBonus: Double = 0.20,
        val suppressionOpponentRankIndex: Int = 0,
        val suppressionFraction: Double = 0.80,
        val favoriteGapGraceRanks: Int = 3,
        val favoriteGapTaperPerRank: Double = 0.06,
        val favoriteGapMinimumScale: Double = 0.25,
    )

    data class RankGapSettings(
        val upsetWinBonusPerRank: Double = 0.05,
        val underdogLossReductionPerRank: Double = 0.01,
        val significantFavoriteGap: Int = 4,
        val extremeFavoriteGap: Int = 14,
        val favoriteWinPenaltyPerRank: Double = 0.0225,
        val significantFavoriteWinPenaltyPerRank: Double = 0.0275,
        val extremeFavoriteWinPenaltyPerRank: Double = 0.0300,
        val favoriteLossPenaltyPerRank: Double = 0.0300,
        val significantFavoriteLossPenaltyPerRank: Double = 0.0300,
        val extremeFavoriteLossPenaltyPerRank: Double = 0.0200,
    )

    data class RankMultiplierBand(
        val minRankIndex: Int,
        val maxRankIndex: Int,
        val multiplier: Double,
    ) {
        /**
         * Both ends are inclusive, so a band of 3..3 matches exactly rank index 3.
         */
        fun contains(rankIndex: Int): Boolean = rankIndex in minRankIndex..maxRankIndex
    }

    fun get(): PointSettings = current

    fun load() {
        val configDir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        // The directory has to exist before writeString, which does not create parent folders.
        Files.createDirectories(configDir)
        val configPath = configDir.resolve(CONFIG_FILE)
        val defaults = PointSettingsJson.default()

        // Defaults are written only when the file is missing. A malformed file is left on disk as
        // it is.
        if (!Files.exists(configPath)) {
            Files.writeString(configPath, gson.toJson(defaults))
            current = defaults.toSettings()
        } else {
            val json = Files.readString(configPath)
            // An unreadable or empty file falls back to the defaults
            val loaded = try {
                gson.fromJson(json, PointSettingsJson::class.java) ?: defaults
            } catch (e: Exception) {
                defaults
            }
            current = loaded.toSettings()
        }
    }
}
