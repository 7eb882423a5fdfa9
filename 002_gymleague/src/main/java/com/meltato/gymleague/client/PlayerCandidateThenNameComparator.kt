/*
 * Wraps another comparator and breaks its ties by lowercased player name, so chained after the
 * online-first order, players in each online state sort alphabetically.
 */
package com.meltato.gymleague.client

class PlayerCandidateThenNameComparator<T>(
    private val previousComparator: java.util.Comparator<T>
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previousComparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else {
        val a = (a as GymLeagueScreen.PlayerCandidate).name.lowercase()
        val b = (b as GymLeagueScreen.PlayerCandidate).name.lowercase()
        compareValues(a, b)
        }

    }
}
