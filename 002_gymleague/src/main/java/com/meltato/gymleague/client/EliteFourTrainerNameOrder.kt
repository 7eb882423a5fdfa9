/*
 * Sorts trainer entries alphabetically by name without regard to case, lowercasing both names
 * before compareValues; non-TrainerEntry elements fail the cast.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class EliteFourTrainerNameOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as OpenGymLeagueGuiPayload.TrainerEntry).name.lowercase()
        val b = (b as OpenGymLeagueGuiPayload.TrainerEntry).name.lowercase()
        return compareValues(a, b)
    }
}
