/*
 * Converts one loss-streak band between JSON and settings, rejecting bands without a minimum or
 * points and normalising the range.
 */
package com.syvavik.config

internal class LossStreakReductionBandJson {
    var minLossStreak: Int? = null
    var maxLossStreak: Int? = null
    var points: Int? = null

    fun toBand(): SyvaVikPointConfig.LossStreakReductionBand? {
        // A missing minimum rejects the band; a negative one becomes 0.
        val min = minLossStreak?.coerceAtLeast(0) ?: return null
        // Max defaults to min and is never below it: min 4, max 2 gives 4..4.
        val max = (maxLossStreak ?: min).coerceAtLeast(min)
        val penalty = points?.coerceAtLeast(0) ?: return null
        return SyvaVikPointConfig.LossStreakReductionBand(min, max, penalty)
    }

    companion object {
        fun fromBand(band: SyvaVikPointConfig.LossStreakReductionBand): LossStreakReductionBandJson =
            LossStreakReductionBandJson().apply {
                minLossStreak = band.minLossStreak
                maxLossStreak = band.maxLossStreak
                points = band.points
            }
    }
}
