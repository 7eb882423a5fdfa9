/*
 * Sorts badge candidates by the iconItemId text before the first colon; an id with no colon is
 * compared whole.
 */
package com.meltato.gymleague.client

class BadgeCandidateNamespaceOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as GymLeagueScreen.BadgeCandidate).iconItemId.substringBefore(':')
        val b = (b as GymLeagueScreen.BadgeCandidate).iconItemId.substringBefore(':')
        return compareValues(a, b)
    }
}
