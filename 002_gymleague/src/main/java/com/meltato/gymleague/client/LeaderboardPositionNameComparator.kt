/*
 * Wraps another comparator and breaks its ties by LeaderboardEntry name, lowercased; both casts
 * run only once the wrapped result is 0, so those elements must then be LeaderboardEntry.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class LeaderboardPositionNameComparator<T>(
    private val previousComparator: java.util.Comparator<T>
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        // Name decides only when previousComparator returns 0; case is ignored, so "amy" precedes
        // "Zed".
        return if (previousCompare != 0) previousCompare else {
        val a = (a as OpenGymLeagueGuiPayload.LeaderboardEntry).name.lowercase()
        val b = (b as OpenGymLeagueGuiPayload.LeaderboardEntry).name.lowercase()
        compareValues(a, b)
        }

    }
}
