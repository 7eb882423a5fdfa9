package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

// Falls back to descending badge count when the previous comparator ties.
class LeaderboardBadgesComparator<T>(private val previousComparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0)
            return previousCompare
        // b is passed before a so higher badge counts sort first; a non-LeaderboardEntry element
        // throws ClassCastException.
        return compareValues((b as OpenGymLeagueGuiPayload.LeaderboardEntry).badges, (a as OpenGymLeagueGuiPayload.LeaderboardEntry).badges)
    }
}
