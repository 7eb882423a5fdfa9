/*
 * Turns nullable rank-gap tuning values read from JSON into SyvaVikPointConfig.RankGapSettings,
 * filling each missing value with a built-in default and clamping it. default() sets every field
 * to the same numbers that toSettings() falls back to.
 */
package com.syvavik.config

internal class RankGapJson {
    var upsetWinBonusPerRank: Double? = null
    var underdogLossReductionPerRank: Double? = null
    var significantFavoriteGap: Int? = null
    var extremeFavoriteGap: Int? = null
    var favoriteWinPenaltyPerRank: Double? = null
    var significantFavoriteWinPenaltyPerRank: Double? = null
    var extremeFavoriteWinPenaltyPerRank: Double? = null
    var favoriteLossPenaltyPerRank: Double? = null
    var significantFavoriteLossPenaltyPerRank: Double? = null
    var extremeFavoriteLossPenaltyPerRank: Double? = null

    fun toSettings(): SyvaVikPointConfig.RankGapSettings {
        // A missing gap becomes 4 and a negative one becomes 0.
        val safeSignificantGap = (significantFavoriteGap ?: 4).coerceAtLeast(0)
        // The extreme gap is raised to at least the significant gap, so the two tiers stay
        // ordered: a significant gap of 6 with an extreme gap of 3 gives an extreme gap of 6.
        val safeExtremeGap = (extremeFavoriteGap ?: 14).coerceAtLeast(safeSignificantGap)
        // Every per-rank rate is clamped to zero or more, so a negative JSON value arrives as 0.0.
        return SyvaVikPointConfig.RankGapSettings(
            upsetWinBonusPerRank = (upsetWinBonusPerRank ?: 0.05).coerceAtLeast(0.0),
            underdogLossReductionPerRank = (underdogLossReductionPerRank ?: 0.01).coerceAtLeast(0.0),
            significantFavoriteGap = safeSignificantGap,
            extremeFavoriteGap = safeExtremeGap,
            favoriteWinPenaltyPerRank = (favoriteWinPenaltyPerRank ?: 0.0225).coerceAtLeast(0.0),
            significantFavoriteWinPenaltyPerRank = (
                significantFavoriteWinPenaltyPerRank ?: 0.0275
            ).coerceAtLeast(0.0),
            extremeFavoriteWinPenaltyPerRank = (extremeFavoriteWinPenaltyPerRank ?: 0.03).coerceAtLeast(0.0),
            favoriteLossPenaltyPerRank = (favoriteLossPenaltyPerRank ?: 0.03).coerceAtLeast(0.0),
            significantFavoriteLossPenaltyPerRank = (
                significantFavoriteLossPenaltyPerRank ?: 0.03
            ).coerceAtLeast(0.0),
            extremeFavoriteLossPenaltyPerRank = (
                extremeFavoriteLossPenaltyPerRank ?: 0.02
            ).coerceAtLeast(0.0)
        )
    }

    companion object {
        /**
         * These values repeat the fallbacks in toSettings(), so a change to one default has to be
         * made in both places to keep them matching.
         */
        fun default() = RankGapJson().apply {
            upsetWinBonusPerRank = 0.05
            underdogLossReductionPerRank = 0.01
            significantFavoriteGap = 4
            extremeFavoriteGap = 14
            favoriteWinPenaltyPerRank = 0.0225
            significantFavoriteWinPenaltyPerRank = 0.0275
            extremeFavoriteWinPenaltyPerRank = 0.03
            favoriteLossPenaltyPerRank = 0.03
            significantFavoriteLossPenaltyPerRank = 0.03
            extremeFavoriteLossPenaltyPerRank = 0.02
        }
    }
}
