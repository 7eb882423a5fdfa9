/*
 * Sorts leaderboard entries by league score, highest first: for scores 10 and 7, compareValues(7,
 * 10) is negative, so the 10-score entry leads.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class LeaderboardLeagueScoreOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Operands swapped for descending order
        val first = (b as OpenGymLeagueGuiPayload.LeaderboardEntry).leagueScore
        val second = (a as OpenGymLeagueGuiPayload.LeaderboardEntry).leagueScore
        return compareValues(first, second)
    }
}
