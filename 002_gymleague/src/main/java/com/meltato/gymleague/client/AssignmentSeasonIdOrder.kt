/*
 * Sorts season entries by ascending id; each argument is cast to SeasonEntry, so any other element
 * type throws ClassCastException.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class AssignmentSeasonIdOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as OpenGymLeagueGuiPayload.SeasonEntry).id
        val b = (b as OpenGymLeagueGuiPayload.SeasonEntry).id
        return compareValues(a, b)
    }
}
