/*
 * Sorts badge entries from the GUI payload by display name in ascending order, ignoring case
 * because both names are lowercased first.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class GymBadgeNameOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as OpenGymLeagueGuiPayload.BadgeEntry).displayName.lowercase()
        val b = (b as OpenGymLeagueGuiPayload.BadgeEntry).displayName.lowercase()
        return compareValues(a, b)
    }
}
