/*
 * Extends another comparator: its nonzero result wins, and only ties are ordered by league score,
 * highest first.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

// Falls back to descending league score when the previous comparator ties.
class LeaderboardLeagueScoreComparator<T>(private val previousComparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0)
            return previousCompare
        // Swapped arguments make the order descending: scores 12 and 7 return a negative value, so
        // the 12 entry sorts first.
        return compareValues((b as OpenGymLeagueGuiPayload.LeaderboardEntry).leagueScore, (a as OpenGymLeagueGuiPayload.LeaderboardEntry).leagueScore)
    }
}
