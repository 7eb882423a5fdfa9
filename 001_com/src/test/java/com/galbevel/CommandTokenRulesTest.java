/*
 * Checks, against each config's default settings, the pure rules the token handlers build on:
 * which strings name a raid den target tier and which tier an upgrade must start from, how growth
 * XP maps to tiers, and how alpha quest targets, quest counts, flute values and progression scales
 * follow from a quality number. Each test reads a shared singleton's settings and asserts fixed
 * input-output pairs, so a changed default breaks them.
 */
package com.galbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galbevel.tokens.GrowthRaidDenUpgraderConfig;
import com.galbevel.tokens.RaidDenUpgradeTiers;
import com.galbevel.tokens.alpha.AlphaEssenceObjectiveType;
import com.galbevel.tokens.alpha.AlphaProgressionConfig;
import com.galbevel.tokens.alpha.AlphaProgressionScales;
import com.necro.raid.dens.common.data.raid.RaidTier;

import org.junit.jupiter.api.Test;

/** The rules the token jobs rest on, with the default settings. */
class CommandTokenRulesTest {
    @Test
    void targetTiersParseFromCodesNumbersAndNamesButNeverTierOne() {
        RaidDenUpgradeTiers tiers = RaidDenUpgradeTiers.INSTANCE;
        assertEquals(RaidTier.TIER_THREE, tiers.parse("TIER3"));
        assertEquals(RaidTier.TIER_THREE, tiers.parse(" tier 3 "));
        assertEquals(RaidTier.TIER_SEVEN, tiers.parse("tier-7"));
        assertEquals(RaidTier.TIER_FIVE, tiers.parse("tier_five"));
        // Tier one is refused even as a well-formed code, and so are the out-of-range TIER8 and a
        // bare number word with no tier prefix.
        assertNull(tiers.parse("TIER1"));
        assertNull(tiers.parse("tier_one"));
        assertNull(tiers.parse("TIER8"));
        assertNull(tiers.parse("three"));
        // An upgrade to tier three must start from a tier two den; tier one has no source tier.
        assertEquals(RaidTier.TIER_TWO, tiers.requiredSourceTier(RaidTier.TIER_THREE));
        assertNull(tiers.requiredSourceTier(RaidTier.TIER_ONE));
    }

    @Test
    void growthTiersFollowTheXpThresholds() {
        GrowthRaidDenUpgraderConfig.Settings settings = GrowthRaidDenUpgraderConfig.INSTANCE.get();
        // Any XP below 5, negative included, stays tier one.
        assertEquals(RaidTier.TIER_ONE, settings.tierForXp(-3));
        assertEquals(RaidTier.TIER_ONE, settings.tierForXp(4));
        assertEquals(RaidTier.TIER_TWO, settings.tierForXp(5));
        // 34 is still tier four and 35 reaches tier five; 500 is past every threshold and gives
        // tier seven.
        assertEquals(RaidTier.TIER_FOUR, settings.tierForXp(34));
        assertEquals(RaidTier.TIER_FIVE, settings.tierForXp(35));
        assertEquals(RaidTier.TIER_SEVEN, settings.tierForXp(500));
        // 70 is the XP cap, the same value the growthxp command clamps to in the integration
        // tests.
        assertEquals(70, settings.maxXp());
        assertEquals(0, settings.thresholdFor(RaidTier.TIER_ONE));
        assertNull(settings.nextTier(RaidTier.TIER_SEVEN));
    }

    @Test
    void questTargetsCountsAndScalesGrowWithQuality() {
        AlphaProgressionConfig.Settings settings = AlphaProgressionConfig.INSTANCE.get();
        assertEquals(50, settings.targetFor(AlphaEssenceObjectiveType.KNOCKOUTS, 1));
        // Knockout targets rise from 50 at quality 1 to 250 at quality 100, with quality 50 giving
        // 149.
        assertEquals(149, settings.targetFor(AlphaEssenceObjectiveType.KNOCKOUTS, 50));
        assertEquals(250, settings.targetFor(AlphaEssenceObjectiveType.KNOCKOUTS, 100));
        assertEquals(252, settings.targetFor(AlphaEssenceObjectiveType.EVS, 500));
        assertEquals(3_000, settings.targetFor(AlphaEssenceObjectiveType.DAMAGE_DEALT, 100));
        // A negative quality still yields a target of 200.
        assertEquals(200, settings.targetFor(AlphaEssenceObjectiveType.DAMAGE_TAKEN, -4));
        // The quest count steps from 1 to 2 between quality 34 and 35.
        assertEquals(1, settings.questCountFor(34));
        assertEquals(2, settings.questCountFor(35));
        assertEquals(3, settings.questCountFor(75));
        // The supplier stands in for the random roll, so 0.5 maps to 32 and 1.0 to the top value
        // 100.
        assertEquals(32, settings.randomFluteQuestValue(() -> 0.5));
        assertEquals(100, settings.randomFluteQuestValue(() -> 1.0));
        assertEquals(1.25f, AlphaProgressionScales.INSTANCE.essenceScale(1));
        assertEquals(2.5f, AlphaProgressionScales.INSTANCE.essenceScale(100));
        assertEquals(6, AlphaProgressionScales.INSTANCE.bossDefeatsRequired(50));
    }
}
