/*
 * Orders player candidates by the online value in descending order; for booleans, where false
 * precedes true, online players come first.
 */
package com.meltato.gymleague.client

class PlayerCandidateOnlineFirstOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Operands swapped for descending order
        val first = (b as GymLeagueScreen.PlayerCandidate).online
        val second = (a as GymLeagueScreen.PlayerCandidate).online
        return compareValues(first, second)
    }
}
