/*
 * Sorts badge candidates by the full iconItemId string in ascending, case-sensitive lexicographic
 * order.
 */
package com.meltato.gymleague.client

class BadgeCandidateItemIdOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as GymLeagueScreen.BadgeCandidate).iconItemId
        val b = (b as GymLeagueScreen.BadgeCandidate).iconItemId
        return compareValues(a, b)
    }
}
