/*
 * Builds and maintains item stacks that act as growth raid den upgrader tokens, keeping XP and
 * mode in the stack's custom data compound under a marker entry. createItem and writeState write
 * the marker, XP, mode and schema, then cache the current tier, next tier and next threshold
 * derived from GrowthRaidDenUpgraderConfig. syncModelData keeps those cached keys and the custom
 * model data component in step with the XP, rewriting components only when a value actually
 * changed. appendTooltip reads the state back, preferring the cached display keys and falling back
 * to config when they are absent.
 */
package com.galbevel.tokens

import com.galbevel.util.ItemBuilder
import com.necro.raid.dens.common.data.raid.RaidTier
import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

object GrowthRaidDenUpgrader {
    const val XP_KEY = "RaidDenGrowthXp"
    const val MODE_KEY = "RaidDenGrowthMode"
    const val TIER_KEY = "RaidDenGrowthTier"
    const val NEXT_TIER_KEY = "RaidDenGrowthNextTier"
    const val NEXT_THRESHOLD_KEY = "RaidDenGrowthNextThreshold"
    const val SCHEMA_KEY = "RaidDenGrowthSchema"
    const val SCHEMA_VERSION = 2

    data class State(val xp: Int, val mode: RaidDenGrowthMode)
    private data class DisplayState(
        val tier: RaidTier,
        val nextTier: RaidTier?,
        val nextThreshold: Int?
    )

    fun createItem(
        item: class_1792,
        mode: RaidDenGrowthMode = RaidDenGrowthMode.ANY_TYPE,
        amount: Int = 1
    ): class_1799 {
        /**
         * A new token starts at zero XP, so its cached tier is whatever the config maps zero XP
         * to.
         */
        val state = State(0, mode)
        val custom = class_2487()
        /**
         * Filled before the builder wraps it, so the marker and display keys already exist when
         * syncModelData runs on the built stack.
         */
        writeState(custom, state)

        return ItemBuilder(item)
            .setCustomData(class_9279.method_57456(custom))
            .setCustomName(
                class_2561.method_43470(CommandTokenType.RAID_DEN_UPGRADER_GROWTH.displayName).method_27696(
                    class_2583.field_24360.method_10978(false).method_10977(class_124.field_1054)
                )
            )
            .setAmount(amount)
            .build()
            .also { syncModelData(it, state) }
    }

    /**
     * Returns null when the stack has no custom data, lacks the growth token marker, or its stored
     * mode does not parse; a negative stored XP reads back as 0.
     */
    fun readState(stack: class_1799): State? {
        val component = stack.method_57824(class_9334.field_49628) ?: return null
        val custom = component.method_57461()
        if (custom.method_10558("CommandTokenType") != "RAID_DEN_UPGRADER_GROWTH") return null

        val mode = RaidDenGrowthMode.parse(custom.method_10558(MODE_KEY)) ?: return null
        return State(custom.method_10550(XP_KEY).coerceAtLeast(0), mode)
    }

    /**
     * Other keys already in the stack's custom data are kept; only the growth keys are overwritten
     * before the component is set again and model data resynced.
     */
    fun writeState(stack: class_1799, state: State) {
        val component = stack.method_57824(class_9334.field_49628)
        val custom = component?.method_57461() ?: class_2487()
        writeState(custom, state)
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(custom))
        syncModelData(stack, state)
    }

    /**
     * Computed from config on every call rather than from the cached tier key, so a config change
     * shows here at once.
     */
    fun currentTier(state: State): RaidTier {
        return GrowthRaidDenUpgraderConfig.get().tierForXp(state.xp)
    }

    /**
     * For a stack that is not a valid token, model data falls back to 1.
     */
    fun syncModelData(stack: class_1799) {
        syncModelData(stack, readState(stack))
    }

    fun appendTooltip(stack: class_1799, tooltip: MutableList<class_2561>) {
        val state = readState(stack)
        // Without valid state the tooltip shows only the initialization hint.
        if (state == null) {
            tooltip.add(class_2561.method_43470("Right-click to initialize at Growth Tier 1").method_27692(class_124.field_1080))
            return
        }

        // Cached keys are read, so the tooltip reflects what the last sync wrote.
        val displayState = readDisplayState(stack, state)
        val tier = displayState.tier
        tooltip.add(class_2561.method_43470("Growth Tier ${RaidDenUpgradeTiers.number(tier)}").method_27692(RaidDenUpgradeTiers.color(tier)))

        val nextTier = displayState.nextTier
        val nextThreshold = displayState.nextThreshold
        // Progress is shown only when both next tier and threshold are known; otherwise the token
        // is shown as maxed.
        if (nextTier != null && nextThreshold != null) {
            tooltip.add(class_2561.method_43470("XP: ${state.xp}/${nextThreshold}").method_27692(class_124.field_1080))
        } else {
            tooltip.add(class_2561.method_43470("XP: ${state.xp} (Max)").method_27692(class_124.field_1065))
        }

        tooltip.add(class_2561.method_43470("Consumed on successful raid den upgrade").method_27692(class_124.field_1061))
    }

    private fun writeState(custom: class_2487, state: State) {
        custom.method_10582("CommandTokenType", "RAID_DEN_UPGRADER_GROWTH")
        custom.method_10569(XP_KEY, state.xp.coerceAtLeast(0))
        custom.method_10582(MODE_KEY, state.mode.name)
        custom.method_10569(SCHEMA_KEY, SCHEMA_VERSION)
        writeDisplayState(custom, state)
    }

    /**
     * Display keys are refreshed only for a valid state, but model data is set either way.
     */
    private fun syncModelData(stack: class_1799, state: State?) {
        if (state != null) {
            syncDisplayState(stack, state)
        }
        // The model data is the current tier number, kept within the range of model variants
        val modelData = state?.let { RaidDenUpgradeTiers.number(currentTier(it)) } ?: 1
        // Clamped to the model variant range, e.g. a tier number of 9 gives 7.
        val safeModelData = modelData.coerceIn(1, 7)
        val current = stack.method_57824(class_9334.field_49637)
        // Skips the write when the component already holds this value.
        if (current?.comp_2382() != safeModelData) {
            stack.method_57379(class_9334.field_49637, class_9280(safeModelData))
        }
    }

    private fun syncDisplayState(stack: class_1799, state: State) {
        // A stack with no custom data gets none created here.
        val custom = stack.method_57824(class_9334.field_49628)?.method_57461() ?: return
        if (writeDisplayState(custom, state)) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(custom))
        }
    }

    /**
     * Without custom data everything comes from config for the current XP.
     */
    private fun readDisplayState(stack: class_1799, state: State): DisplayState {
        val config = GrowthRaidDenUpgraderConfig.get()
        val fallbackTier = config.tierForXp(state.xp)
        val fallbackNextTier = config.nextTier(fallbackTier)
        val custom = stack.method_57824(class_9334.field_49628)?.method_57461()
            ?: return DisplayState(fallbackTier, fallbackNextTier, fallbackNextTier?.let(config::thresholdFor))
        val tier = RaidDenUpgradeTiers.parse(custom.method_10558(TIER_KEY)) ?: fallbackTier
        val nextTier = RaidDenUpgradeTiers.parse(custom.method_10558(NEXT_TIER_KEY))
            ?: if (custom.method_10545(NEXT_THRESHOLD_KEY)) null else config.nextTier(tier)
        val nextThreshold = when {
            // A stored threshold wins over config; zero or negative becomes null and the tooltip
            // shows max.
            custom.method_10545(NEXT_THRESHOLD_KEY) -> custom.method_10550(NEXT_THRESHOLD_KEY).takeIf { it > 0 }
            nextTier != null -> config.thresholdFor(nextTier)
            else -> null
        }
        return DisplayState(tier, nextTier, nextThreshold)
    }

    /**
     * Returns true when any key was added, changed or removed, letting syncDisplayState skip
     * rewriting an unchanged component.
     */
    private fun writeDisplayState(custom: class_2487, state: State): Boolean {
        val config = GrowthRaidDenUpgraderConfig.get()
        val tier = config.tierForXp(state.xp)
        val nextTier = config.nextTier(tier)
        var changed = false
        // The call sits left of || so it always runs; writing changed || call would short-circuit
        // and skip later updates once changed is true.
        changed = putStringIfChanged(custom, TIER_KEY, RaidDenUpgradeTiers.code(tier)) || changed
        // At max tier both next keys are removed, which readDisplayState treats as no next tier.
        if (nextTier == null) {
            changed = removeIfPresent(custom, NEXT_TIER_KEY) || changed
            changed = removeIfPresent(custom, NEXT_THRESHOLD_KEY) || changed
        } else {
            changed = putStringIfChanged(custom, NEXT_TIER_KEY, RaidDenUpgradeTiers.code(nextTier)) || changed
            changed = putIntIfChanged(custom, NEXT_THRESHOLD_KEY, config.thresholdFor(nextTier)) || changed
        }
        return changed
    }

    private fun putStringIfChanged(custom: class_2487, key: String, value: String): Boolean {
        if (custom.method_10558(key) == value) return false
        custom.method_10582(key, value)
        return true
    }

    private fun putIntIfChanged(custom: class_2487, key: String, value: Int): Boolean {
        // Presence is checked because a missing int key reads as a default that could equal value
        // and wrongly skip the write.
        if (custom.method_10545(key) && custom.method_10550(key) == value) return false
        custom.method_10569(key, value)
        return true
    }

    private fun removeIfPresent(custom: class_2487, key: String): Boolean {
        if (!custom.method_10545(key)) return false
        custom.method_10551(key)
        return true
    }
}
