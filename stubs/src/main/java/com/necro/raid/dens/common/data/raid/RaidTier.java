// Stand-in for Cobblemon Raid Dens' RaidTier: the seven raid tiers, serialized as tier_one..tier_seven.
package com.necro.raid.dens.common.data.raid;

import java.util.Locale;

public enum RaidTier {
    TIER_ONE, TIER_TWO, TIER_THREE, TIER_FOUR, TIER_FIVE, TIER_SIX, TIER_SEVEN;

    // StringIdentifiable.asString
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
