/*
 * Lists the ways a raid den can grow, each with a command id and a player-facing name.
 */
package com.galbevel.tokens

import java.util.Locale

enum class RaidDenGrowthMode(
    val commandId: String,
    val displayName: String,
) {
    ANY_TYPE("any_type", "Any Type");

    companion object {
        fun parse(raw: String): RaidDenGrowthMode? {
            // Input is trimmed and upper-cased, and hyphens and spaces become underscores, so
            // "any-type" and "Any Type" both match ANY_TYPE. "preserve_type" also maps to
            // ANY_TYPE, and unknown text gives null.
            val normalized = raw.trim()
                .uppercase(Locale.ROOT)
                .replace("-", "_")
                .replace(" ", "_")

            return when (normalized) {
                "PRESERVE_TYPE" -> ANY_TYPE
                else -> entries.firstOrNull { mode ->
                    mode.name == normalized || mode.commandId.uppercase(Locale.ROOT) == normalized
                }
            }
        }
    }
}
