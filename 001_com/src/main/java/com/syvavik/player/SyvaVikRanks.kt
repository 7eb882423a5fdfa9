package com.syvavik.player

/**
 * ZA ranks run from Z (index 0, the start at 0 points) up to A (index 25). Every rank spans the
 * same number of points; POINTS_PER_RANK is the one place that sets it.
 */
object SyvaVikRanks {
    const val POINTS_PER_RANK = 1000
    const val MAX_RANK_INDEX = 25

    fun rankIndex(points: Int): Int = (points.coerceAtLeast(0) / POINTS_PER_RANK).coerceAtMost(MAX_RANK_INDEX)

    fun rankLetter(points: Int): String = rankLetterFromRankIndex(rankIndex(points))

    fun rankLetterFromRankIndex(index: Int): String = ('Z' - index.coerceIn(0, MAX_RANK_INDEX)).toString()
}
