/*
 * Wraps another comparator and breaks its ties by badge-candidate id, so chained after a namespace
 * order, candidates sharing a namespace sort by id.
 */
package com.meltato.gymleague.client

class BadgeCandidateThenIdComparator<T>(
    private val previousComparator: java.util.Comparator<T>
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
        val a = (a as GymLeagueScreen.BadgeCandidate).id
        val b = (b as GymLeagueScreen.BadgeCandidate).id
        compareValues(a, b)
        }

    }
}
