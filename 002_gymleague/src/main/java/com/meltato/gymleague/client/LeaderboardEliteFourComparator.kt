package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

// Falls back to descending Elite Four defeats when the previous comparator ties.
class LeaderboardEliteFourComparator<T>(private val previousComparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0)
            return previousCompare
        // Swapping b and a puts more Elite Four defeats first; any element that is not a
        // LeaderboardEntry fails the cast.
        return compareValues((b as OpenGymLeagueGuiPayload.LeaderboardEntry).eliteFourDefeated, (a as OpenGymLeagueGuiPayload.LeaderboardEntry).eliteFourDefeated)
    }
}
