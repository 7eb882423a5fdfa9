/*
 * League roles, each with a lowercase id and a display name. fromId reads stored values leniently
 * and falls back to CHALLENGER, while staffAssignable returns null when nothing matches.
 */
package com.meltato.gymleague.league

enum class LeagueRole(val id: String, val displayName: String) {
    CHALLENGER("challenger", "Challenger"),
    GYM_LEADER("gym_leader", "Gym Leader"),
    ELITE_FOUR("elite_four", "Elite Four"),
    CHAMPION("champion", "Champion"),
    ;

    companion object {
        /**
         * Matches the id or enum name ignoring case, so "ELITE_FOUR" and "elite_four" both give
         * ELITE_FOUR.
         */
        fun fromId(raw: String?): LeagueRole =
            entries.firstOrNull { role ->
                role.id.equals(raw, true) || role.name.equals(raw, true)
            } ?: CHALLENGER

        /** Parses a role typed by staff, by id or enum name; dashes count as underscores. */
        fun staffAssignable(raw: String): LeagueRole? {
            // " Gym-Leader " becomes "gym_leader", which matches GYM_LEADER by id.
            val normalized = raw.trim().lowercase().replace("-", "_")
            return entries.firstOrNull { role ->
                role.id == normalized ||
                    role.name.lowercase() == normalized
            }
        }
    }
}
