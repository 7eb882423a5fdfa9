/*
 * Sorts trainer entries by name case-insensitively, with the same logic as
 * EliteFourTrainerNameOrder: lowercased names compared in ascending order.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload

class StaffPromptTrainerNameOrder<T>() : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a = (a as OpenGymLeagueGuiPayload.TrainerEntry).name.lowercase()
        val b = (b as OpenGymLeagueGuiPayload.TrainerEntry).name.lowercase()
        return compareValues(a, b)
    }
}
