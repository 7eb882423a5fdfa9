/*
 * Sorts badge candidates by lowercased display name, so case is ignored; in effect the same as
 * BadgeCandidateDisplayNameOrder.
 */
package com.meltato.gymleague.client

class BadgeCandidateNameOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        val b = (b as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        return compareValues(a, b)
    }
}
