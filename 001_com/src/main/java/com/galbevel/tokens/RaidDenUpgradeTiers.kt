/*
 * Treats raid tiers as upgrade targets. It numbers them by ordinal plus one, builds "TIER<n>"
 * codes, picks a text colour for each, and parses player input into a tier.
 */
package com.galbevel.tokens

import com.necro.raid.dens.common.data.raid.RaidTier
import java.util.Locale
import net.minecraft.class_124

object RaidDenUpgradeTiers {
    const val CUSTOM_DATA_KEY = "RaidDenUpgradeTier"

    /**
     * The first tier is left out because requiredSourceTier has no tier below it and returns null
     * for it.
     */
    val targetTiers: List<RaidTier> = RaidTier.entries.drop(1)

    fun code(tier: RaidTier): String = "TIER${number(tier)}"

    /**
     * For example, a tier with ordinal 2 is number 3 and has code "TIER3".
     */
    fun number(tier: RaidTier): Int = tier.ordinal + 1

    fun requiredSourceTier(targetTier: RaidTier): RaidTier? = RaidTier.entries.getOrNull(targetTier.ordinal - 1)

    fun parse(raw: String): RaidTier? {
        val normalized = raw.trim()
            .uppercase(Locale.ROOT)
            .replace("-", "_")
            .replace(" ", "_")

        return when {
            // A tier's own name ("tier_three") comes first, since it starts with "TIER_" too.
            targetTiers.any { it.name == normalized } -> RaidTier.valueOf(normalized)
            // "TIER_3" is retried as "TIER3" and falls into the numeric branch. "TIER_X", which is
            // not a tier name, becomes "TIERX" and fails to parse, giving null.
            normalized.startsWith("TIER_") -> parse("TIER${normalized.removePrefix("TIER_")}")
            normalized.startsWith("TIER") -> {
                val tierNumber = normalized.removePrefix("TIER").toIntOrNull() ?: return null
                // Numbers with no target tier give null. This includes 1, since the first tier is
                // not a target.
                targetTiers.firstOrNull { number(it) == tierNumber }
            }
            else -> targetTiers.firstOrNull { tier ->
                tier.name == normalized || tier.method_15434().uppercase(Locale.ROOT) == normalized
            }
        }
    }

    /**
     * Tier numbers 2 to 7 each get their own colour; any other number, including 1, gets the
     * fallback.
     */
    fun color(tier: RaidTier): class_124 = when (number(tier)) {
        2 -> class_124.field_1060
        3 -> class_124.field_1075
        4 -> class_124.field_1078
        5 -> class_124.field_1076
        6 -> class_124.field_1065
        7 -> class_124.field_1061
        else -> class_124.field_1080
    }
}
