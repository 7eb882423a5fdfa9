/*
 * Mirrors the point configuration as nullable fields. toSettings resolves them into
 * SyvaVikPointConfig.PointSettings: scalars are defaulted and clamped to non-negative values,
 * nested objects are converted through their own toSettings, and missing band lists fall back to
 * the default band constants. default() builds a fully populated instance and turns the default
 * bands back into JSON band objects.
 */
package com.syvavik.config

import kotlin.ranges.coerceAtLeast

internal class PointSettingsJson {
    var basePoints: Int? = null
    var consecutiveRematchReductionStep: Double? = null
    var minimumCombinedWinMultiplier: Double? = null
    var minimumLossPoints: Int? = null
    var momentum: MomentumJson? = null
    var rankGap: RankGapJson? = null
    /**
     * When this list is present, toSettings drops entries whose toBand returns null. An empty list
     * stays empty and does not fall back to the defaults.
     */
    var lowRankWinAssistMultipliers: MutableList<RankMultiplierBandJson>? = null
    var rankLossPressureMultipliers: MutableList<RankMultiplierBandJson>? = null
    var loserLossStreakWinnerGainReduction: LoserLossStreakWinnerGainReductionJson? = null

    /**
     * A missing nested object is replaced by its default() before conversion, so nested settings
     * always pass through the same clamping as parsed ones.
     */
    fun toSettings() = SyvaVikPointConfig.PointSettings(
        basePoints = (basePoints ?: 275).coerceAtLeast(0),
        consecutiveRematchReductionStep = (consecutiveRematchReductionStep ?: 0.10).coerceAtLeast(0.0),
        minimumCombinedWinMultiplier = (minimumCombinedWinMultiplier ?: 0.0).coerceAtLeast(0.0),
        minimumLossPoints = (minimumLossPoints ?: 25).coerceAtLeast(0),
        momentum = (momentum ?: MomentumJson.default()).toSettings(),
        rankGap = (rankGap ?: RankGapJson.default()).toSettings(),
        lowRankWinAssistMultipliers = lowRankWinAssistMultipliers?.mapNotNull { it.toBand() } ?: DEFAULT_LOW_RANK_WIN_ASSIST_BANDS,
        rankLossPressureMultipliers = rankLossPressureMultipliers?.mapNotNull { it.toBand() } ?: DEFAULT_RANK_LOSS_PRESSURE_BANDS,
        loserLossStreakWinnerGainReduction = (loserLossStreakWinnerGainReduction ?: LoserLossStreakWinnerGainReductionJson.default()).toSettings()
    )

    companion object {
        fun default() = PointSettingsJson().apply {
            basePoints = 275
            consecutiveRematchReductionStep = 0.10
            minimumCombinedWinMultiplier = 0.0
            minimumLossPoints = 25
            momentum = MomentumJson.default()
            rankGap = RankGapJson.default()
            // map builds a new list on each call, so editing it leaves
            // DEFAULT_LOW_RANK_WIN_ASSIST_BANDS unchanged.
            lowRankWinAssistMultipliers = DEFAULT_LOW_RANK_WIN_ASSIST_BANDS.map { RankMultiplierBandJson.fromBand(it) }.toMutableList()
            rankLossPressureMultipliers = DEFAULT_RANK_LOSS_PRESSURE_BANDS.map { RankMultiplierBandJson.fromBand(it) }.toMutableList()
            loserLossStreakWinnerGainReduction = LoserLossStreakWinnerGainReductionJson.default()
        }
    }
}
