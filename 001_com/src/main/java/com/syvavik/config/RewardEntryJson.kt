package com.syvavik.config

internal class RewardEntryJson {
    var item: String? = null
    var minCount: Int? = null
    var maxCount: Int? = null
    var minAvgRankIndex: Int? = null
    var weight: Int? = null
    var maxAvgRankIndex: Int? = null

    /** Counts are at least 1 with max >= min, rank indices 0..25, weight >= 0; a blank item is kept and never resolves. */
    fun toEntry(): SyvaVikRewardConfig.RewardEntry {
        val min = (minCount ?: 1).coerceAtLeast(1)
        val minRank = (minAvgRankIndex ?: 0).coerceIn(0, 25)
        return SyvaVikRewardConfig.RewardEntry(
            item = item?.trim().orEmpty(),
            minCount = min,
            maxCount = (maxCount ?: min).coerceAtLeast(min),
            minAvgRankIndex = minRank,
            maxAvgRankIndex = maxAvgRankIndex?.coerceIn(minRank, 25),
            weight = (weight ?: 1).coerceAtLeast(0)
        )
    }
}
