/*
 * Lists objective kinds, each pairing an id with a config key; the two strings differ for the
 * damage entries.
 */
package com.galbevel.tokens.alpha

enum class AlphaEssenceObjectiveType(val id: String, val configKey: String) {
    KNOCKOUTS("knockouts", "knockouts"),
    EVS("evs", "evs"),
    DAMAGE_DEALT("damage_dealt", "damageDealt"),
    DAMAGE_TAKEN("damage_taken", "damageTaken");

    companion object {
        /**
         * Returns null when no entry has the given id.
         */
        fun fromId(id: String): AlphaEssenceObjectiveType? =
            values().firstOrNull { it.id == id }
    }
}
