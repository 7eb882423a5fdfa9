/*
 * Turns the optional JSON fields for the winner-gain reduction into settings, filling each gap
 * with a default, while default() builds a JSON object holding those same defaults.
 */
package com.syvavik.config

internal class LoserLossStreakWinnerGainReductionJson {
    var capFraction: Double? = null
    var reductions: MutableList<LossStreakReductionBandJson>? = null
    var repeatingReduction: LossStreakRepeatingReductionJson? = null

    fun toSettings(): SyvaVikPointConfig.LoserLossStreakWinnerGainReductionSettings {
        // Missing cap becomes 0.35, and out-of-range values are clamped, so 1.5 becomes 1.0.
        val cap = (capFraction ?: 0.35).coerceIn(0.0, 1.0)
        // A missing list falls back to the default bands, but a present list only drops invalid
        // entries, so an empty list stays empty.
        val bands = reductions?.mapNotNull { it.toBand() }
            ?: DEFAULT_LOSS_STREAK_REDUCTION_BANDS
        // A missing repeating block is replaced by its defaults before conversion.
        val repeating = (repeatingReduction ?: LossStreakRepeatingReductionJson.default_()).toSettings()
        return SyvaVikPointConfig.LoserLossStreakWinnerGainReductionSettings(
            cap,
            bands,
            repeating
        )
    }

    companion object {
        fun default(): LoserLossStreakWinnerGainReductionJson =
            LoserLossStreakWinnerGainReductionJson().apply {
                capFraction = 0.35
                reductions = DEFAULT_LOSS_STREAK_REDUCTION_BANDS
                    .map { LossStreakReductionBandJson.fromBand(it) }
                    .toMutableList()
                repeatingReduction = LossStreakRepeatingReductionJson.default_()
            }
    }
}
