/*
 * Holds optional momentum tuning values read from JSON. toSettings fills each missing value with a
 * fixed default and clamps it into range to build a MomentumSettings. default() returns an
 * instance with every field set to those same defaults.
 */
package com.syvavik.config

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// ---------------------------------------------------------------------------
// Nested JSON models — all fields nullable so missing keys fall back to defaults.
// ---------------------------------------------------------------------------

internal class MomentumJson {
    var historyWindow: Int? = null
    var bonusPerNetWin: Double? = null
    var maxBonus: Double? = null
    var suppressionOpponentRankIndex: Int? = null
    var suppressionFraction: Double? = null
    var favoriteGapGraceRanks: Int? = null
    var favoriteGapTaperPerRank: Double? = null
    var favoriteGapMinimumScale: Double? = null

    /**
     * For example, a suppressionOpponentRankIndex of 40 becomes 25, a negative bonusPerNetWin
     * becomes 0.0, and a historyWindow of 0 becomes 1, so the window is never empty.
     */
    fun toSettings() = SyvaVikPointConfig.MomentumSettings(
        historyWindow = (historyWindow ?: 20).coerceAtLeast(1),
        bonusPerNetWin = (bonusPerNetWin ?: 0.01).coerceAtLeast(0.0),
        maxBonus = (maxBonus ?: 0.20).coerceAtLeast(0.0),
        suppressionOpponentRankIndex = (suppressionOpponentRankIndex ?: 0).coerceIn(0, 25),
        suppressionFraction = (suppressionFraction ?: 0.80).coerceIn(0.0, 1.0),
        favoriteGapGraceRanks = (favoriteGapGraceRanks ?: 3).coerceAtLeast(0),
        favoriteGapTaperPerRank = (favoriteGapTaperPerRank ?: 0.06).coerceAtLeast(0.0),
        favoriteGapMinimumScale = (favoriteGapMinimumScale ?: 0.25).coerceIn(0.0, 1.0)
    )

    companion object {
        // These values match the fallbacks in toSettings, so default().toSettings() gives the same
        // settings as an object with no fields set.
        fun default() = MomentumJson().apply {
            historyWindow = 20
            bonusPerNetWin = 0.01
            maxBonus = 0.20
            suppressionOpponentRankIndex = 0
            suppressionFraction = 0.80
            favoriteGapGraceRanks = 3
            favoriteGapTaperPerRank = 0.06
            favoriteGapMinimumScale = 0.25
        }
    }
}
