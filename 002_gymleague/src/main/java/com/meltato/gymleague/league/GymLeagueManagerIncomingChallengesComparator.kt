/*
 * Sorts incoming challenges by secondsRemaining in ascending order, so the invite with the least
 * time left comes first.
 */
package com.meltato.gymleague.league

import kotlin.comparisons.compareValues

/** Invites closest to expiring first. */
class GymLeagueManagerIncomingChallengesComparator : Comparator<GymLeagueManager.IncomingChallenge> {
    override fun compare(a: GymLeagueManager.IncomingChallenge, b: GymLeagueManager.IncomingChallenge): Int =
        compareValues(a.secondsRemaining, b.secondsRemaining)
}
