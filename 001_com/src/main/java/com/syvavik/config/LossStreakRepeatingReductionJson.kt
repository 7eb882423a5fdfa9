/*
 * Reads the repeating reduction, defaulting to streak 5, 40 points and 20 per extra streak, with
 * negatives clamped to zero; default_() writes those same numbers.
 */
package com.syvavik.config

internal class LossStreakRepeatingReductionJson {
    var minLossStreak: Int? = null
    var pointsAtMinLossStreak: Int? = null
    var pointsPerAdditionalLossStreak: Int? = null

    fun toSettings(): SyvaVikPointConfig.LossStreakRepeatingReduction {
        // Each field falls back separately, so setting only the minimum to 7 keeps base 40 and
        // step 20.
        val min = (minLossStreak ?: 5).coerceAtLeast(0)
        val base = (pointsAtMinLossStreak ?: 40).coerceAtLeast(0)
        val step = (pointsPerAdditionalLossStreak ?: 20).coerceAtLeast(0)
        return SyvaVikPointConfig.LossStreakRepeatingReduction(
            min,
            base,
            step
        )
    }

    companion object {
        fun default_(): LossStreakRepeatingReductionJson =
            LossStreakRepeatingReductionJson().apply {
                minLossStreak = 5
                pointsAtMinLossStreak = 40
                pointsPerAdditionalLossStreak = 20
            }
    }
}
