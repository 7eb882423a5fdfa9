/*
 * Wraps another comparator and, only when it returns zero, breaks the tie by lowercased display
 * name; any nonzero result from the wrapped comparator is returned unchanged.
 */
package com.meltato.gymleague.client

class BadgeCandidateThenNameComparator<T>(
    private val previousComparator: java.util.Comparator<T>
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
        val a = (a as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        val b = (b as GymLeagueScreen.BadgeCandidate).displayName.lowercase()
        compareValues(a, b)
        }

    }
}
