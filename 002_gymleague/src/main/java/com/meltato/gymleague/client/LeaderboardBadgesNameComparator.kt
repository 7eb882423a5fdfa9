/*
 * Applies another comparator first and, only where it returns zero, orders leaderboard entries by
 * name ignoring case; after a badge-count order, players tied on badges list alphabetically.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class LeaderboardBadgesNameComparator<T>(
    private val previousComparator: java.util.Comparator<T>
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
        val a = (a as OpenGymLeagueGuiPayload.LeaderboardEntry).name.lowercase()
        val b = (b as OpenGymLeagueGuiPayload.LeaderboardEntry).name.lowercase()
        compareValues(a, b)
        }

    }
}
