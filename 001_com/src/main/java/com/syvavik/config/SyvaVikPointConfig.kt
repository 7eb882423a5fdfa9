package com.syvavik.config

/**
 * Covers ranks 0..15 only; ranks no band contains get 1.0 from multiplierForRank.
 */
internal val DEFAULT_LOW_RANK_WIN_ASSIST_BANDS = listOf(
    SyvaVikPointConfig.RankMultiplierBand(minRank = 0, maxRank = 4, multiplier = 1.45),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 5, maxRank = 7, multiplier = 1.40),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 8, maxRank = 11, multiplier = 1.35),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 12, maxRank = 13, multiplier = 1.17),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 14, maxRank = 15, multiplier = 1.15)
)

/**
 * Spans ranks 0..25 with rank 17 neutral at 1.0; lower ranks get below 1.0, higher ranks above it.
 */
internal val DEFAULT_RANK_LOSS_PRESSURE_BANDS = listOf(
    SyvaVikPointConfig.RankMultiplierBand(minRank = 0, maxRank = 4, multiplier = 0.75),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 5, maxRank = 7, multiplier = 0.77),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 8, maxRank = 11, multiplier = 0.80),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 12, maxRank = 13, multiplier = 0.87),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 14, maxRank = 14, multiplier = 0.95),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 15, maxRank = 15, multiplier = 0.97),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 16, maxRank = 16, multiplier = 0.99),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 17, maxRank = 17, multiplier = 1.00),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 18, maxRank = 20, multiplier = 1.05),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 21, maxRank = 22, multiplier = 1.10),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 23, maxRank = 24, multiplier = 1.15),
    SyvaVikPointConfig.RankMultiplierBand(minRank = 25, maxRank = 25, multiplier = 1.20)
)

/**
 * Default bands cover streaks 2..4 only; a streak of 1 or of 5 and more has no band here.
 */
internal val DEFAULT_LOSS_STREAK_REDUCTION_BANDS = listOf(
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 2, maxLossStreak = 2, reductionPercent = 5),
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 3, maxLossStreak = 3, reductionPercent = 10),
    SyvaVikPointConfig.LossStreakReductionBand(minLossStreak = 4, maxLossStreak = 4, reductionPercent = 20)
)

/**
 * Rank is clamped to 0..25 before lookup, e.g. 30 is looked up as 25. The first matching band
 * wins, and 1.0 is returned when none matches.
 */
internal fun multiplierForRank(rankIndex: Int, bands: List<SyvaVikPointConfig.RankMultiplierBand>): Double {
    val safeRank = rankIndex.coerceIn(0, 25)
    return bands.firstOrNull { it.contains(safeRank) }?.multiplier ?: 1.0
}
