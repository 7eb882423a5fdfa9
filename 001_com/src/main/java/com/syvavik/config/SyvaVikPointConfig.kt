/*
 * Holds the tuning values for a points calculation. load reads them from JSON into an immutable
 * PointSettings snapshot, and get returns that snapshot. If the file is missing, load writes the
 * defaults to it. If the file is present, load parses it and falls back to the defaults when
 * parsing fails. In both cases it converts the result with toSettings. Rank-based multipliers come
 * from band lists through multiplierForRank, where the first band containing the clamped rank
 * wins. current is @Volatile, so a snapshot stored by load on one thread is visible to readers on
 * others. Before any load, get returns the built-in PointSettings() defaults.
 */
package com.syvavik.config

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files

/**
 * Covers rank indices 0 to 15 only. For higher ranks, multiplierForRank finds no band and returns
 * 1.0. For example, rank 6 gives 1.40.
 */
internal val DEFAULT_LOW_RANK_WIN_ASSIST_BANDS = listOf(
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 0, maxRankIndex = 4, multiplier = 1.45),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 5, maxRankIndex = 7, multiplier = 1.40),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 8, maxRankIndex = 11, multiplier = 1.35),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 12, maxRankIndex = 13, multiplier = 1.17),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 14, maxRankIndex = 15, multiplier = 1.15)
)

/**
 * The bands run without gaps from 0 to 25, the same range that multiplierForRank clamps to, so
 * every rank matches one band.
 */
internal val DEFAULT_RANK_LOSS_PRESSURE_BANDS = listOf(
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 0, maxRankIndex = 4, multiplier = 0.75),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 5, maxRankIndex = 7, multiplier = 0.77),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 8, maxRankIndex = 11, multiplier = 0.80),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 12, maxRankIndex = 13, multiplier = 0.87),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 14, maxRankIndex = 14, multiplier = 0.95),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 15, maxRankIndex = 15, multiplier = 0.97),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 16, maxRankIndex = 16, multiplier = 0.99),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 17, maxRankIndex = 17, multiplier = 1.00),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 18, maxRankIndex = 20, multiplier = 1.05),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 21, maxRankIndex = 22, multiplier = 1.10),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 23, maxRankIndex = 24, multiplier = 1.15),
    SyvaVikPointConfig.RankMultiplierBand(minRankIndex = 25, maxRankIndex = 25, multiplier = 1.20)
)

/**
 * Covers streaks 2 to 4. Streaks of 5 and above fall to the repeating rule, whose default minimum
 * is 5.
 */
internal val DEFAULT_LOSS_STREAK_REDUCTION_BANDS = listOf(
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 2, maxLossStreak = 2, points = 5),
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 3, maxLossStreak = 3, points = 10),
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 4, maxLossStreak = 4, points = 20)
)

/**
 * The rank is clamped to 0..25 before lookup. With overlapping bands, the first one in list order
 * wins, and with no match the result is 1.0. For example, rank -3 becomes 0 and gives 1.45 with
 * the low-rank bands. Rank 30 becomes 25 and gives 1.20 with the loss-pressure bands but 1.0 with
 * the low-rank bands.
 */
internal fun multiplierForRank(rankIndex: Int, bands: List<SyvaVikPointConfig.RankMultiplierBand>): Double {
    val safeRank = rankIndex.coerceIn(0, 25)
    return bands.firstOrNull { it.contains(safeRank) }?.multiplier ?: 1.0
}

object SyvaVikPointConfig {
    private const val CONFIG_FEATURE = "za"
    private const val LEGACY_CONFIG_SUBDIR = "syvavik"
    private const val CONFIG_FILE = "points.json"

    /**
     * Replaced whole by load and never changed in place, so readers see either the old snapshot or
     * the new one.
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
         * Explicit bands are checked before the repeating rule, so a band covering streak 5 or
         * more would take precedence over it. With the defaults: streak 3 gives 10; streak 1
         * matches no band and is below 5, giving 0; streak 7 gives 40 + (7 - 5) * 20 = 80; a
         * negative streak is clamped to 0 and gives 0.
         */
        fun reductionFor(lossStreak: Int): Int {
            val safeLossStreak = lossStreak.coerceAtLeast(0)
            reductions.firstOrNull { it.contains(safeLossStreak) }?.let { return it.points }
            if (safeLossStreak < repeatingReduction.minLossStreak) {
                return 0
            }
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
         * Both ends are inclusive. A band with min greater than max never matches.
         */
        fun contains(lossStreak: Int): Boolean = lossStreak in minLossStreak..maxLossStreak
    }

    /**
     * Grows linearly from minLossStreak. For example, a streak of 6 gives 40 + 20 = 60.
     */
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
         * Both ends are inclusive, so a band with equal ends covers exactly one rank.
         */
        fun contains(rankIndex: Int): Boolean = rankIndex in minRankIndex..maxRankIndex
    }

    fun get(): PointSettings = current

    /**
     * Takes no lock. Two concurrent loads each store their own snapshot, and the later assignment
     * wins.
     */
    fun load() {
        val configDir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        Files.createDirectories(configDir)
        val configPath = configDir.resolve(CONFIG_FILE)
        val defaults = PointSettingsJson.default()

        if (!Files.exists(configPath)) {
            // Creates the file holding the defaults, so a later load reads it back instead of
            // rewriting it.
            Files.writeString(configPath, gson.toJson(defaults))
            current = defaults.toSettings()
        } else {
            val json = Files.readString(configPath)
            // An unreadable or empty file falls back to the defaults
            val loaded = try {
                // Gson returns null for an empty input, which the elvis operator turns into the
                // defaults.
                gson.fromJson(json, PointSettingsJson::class.java) ?: defaults
            } catch (e: Exception) {
                // The unreadable file is left on disk unchanged and is not overwritten with the
                // defaults.
                defaults
            }
            current = loaded.toSettings()
        }
    }
}
