/*
 * Converts one JSON rank multiplier band to SyvaVikPointConfig.RankMultiplierBand and back.
 * toBand() clamps the indices into 0..25 and returns null for a band that lacks a minimum or a
 * multiplier.
 */
package com.syvavik.config

internal class RankMultiplierBandJson {
    var minRankIndex: Int? = null
    var maxRankIndex: Int? = null
    var multiplier: Double? = null

    fun toBand(): SyvaVikPointConfig.RankMultiplierBand? {
        // A band without a minimum rank or a multiplier is ignored
        val min = (minRankIndex ?: return null).coerceIn(0, 25)
        // A missing maximum gives a single-rank band, and a maximum below the minimum is raised to
        // it: min 10 with max 3 gives 10..10.
        val max = (maxRankIndex ?: min).coerceIn(min, 25)
        val multiplierValue = (multiplier ?: return null).coerceAtLeast(0.0)
        return SyvaVikPointConfig.RankMultiplierBand(
            minRankIndex = min,
            maxRankIndex = max,
            multiplier = multiplierValue
        )
    }

    companion object {
        /**
         * Values are copied as they are, with no clamping.
         */
        fun fromBand(band: SyvaVikPointConfig.RankMultiplierBand) = RankMultiplierBandJson().apply {
            minRankIndex = band.minRankIndex
            maxRankIndex = band.maxRankIndex
            multiplier = band.multiplier
        }
    }
}
