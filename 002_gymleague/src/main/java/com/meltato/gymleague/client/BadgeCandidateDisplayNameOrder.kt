/*
 * Sorts badge candidates by display name, ignoring letter case.
 */
package com.meltato.gymleague.client

class BadgeCandidateDisplayNameOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Lowercasing makes "beta" precede "Gamma", which a raw comparison would reverse.
        val a = (a as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        val b = (b as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        return compareValues(a, b)
    }
}
