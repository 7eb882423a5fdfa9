/*
 * Sorts leaderboard entries by badge count, highest first: for counts 5 and 3, compareValues(3, 5)
 * is negative, so the 5-badge entry leads.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class LeaderboardBadgeCountOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Operands swapped for descending order
        val first = (b as OpenGymLeagueGuiPayload.LeaderboardEntry).badges
        val second = (a as OpenGymLeagueGuiPayload.LeaderboardEntry).badges
        return compareValues(first, second)
    }
}
