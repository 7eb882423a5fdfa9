/*
 * Decides whether an upgrader token still lacks its per-item data and writes that data the first
 * time it is needed. The two fixed-tier types get a target tier rolled from
 * RaidDenUpgraderRandomTierConfig's weights, and the growth type gets a fresh growth state.
 * needsInitialization is the read-only check, while initializeIfMissing picks the path by token
 * type and reports what it wrote. The target tier is kept as a code string under
 * "RaidDenUpgradeTier" in the stack's custom data, next to the token type name.
 */
package com.galbevel.tokens

import com.necro.raid.dens.common.data.raid.RaidTier
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2487
import net.minecraft.class_9279
import net.minecraft.class_9334

object RaidDenUpgraderItemData {
    val fixedTierTypes = setOf(
        CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE,
        CommandTokenType.RAID_DEN_UPGRADER_ANY_TYPE,
    )

    enum class InitializationKind {
        FIXED_TARGET,
        GROWTH_STATE,
    }

    data class Initialization(
        val kind: InitializationKind,
        val targetTier: RaidTier? = null,
    )

    /**
     * Any token type other than the fixed-tier and growth upgraders gives false, so those types
     * are never treated as needing data.
     */
    fun needsInitialization(stack: class_1799, tokenType: CommandTokenType): Boolean {
        return if (tokenType in fixedTierTypes) {
            targetUpgradeTier(stack) == null
        } else if (tokenType == CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
            GrowthRaidDenUpgrader.readState(stack) == null
        } else {
            false
        }
    }

    /**
     * Returns null when the type is not an upgrader, when the data is already present, or when the
     * config rolls no tier; otherwise it describes what was written.
     */
    fun initializeIfMissing(
        stack: class_1799,
        tokenType: CommandTokenType,
        level: class_1937,
        player: class_1657,
    ): Initialization? {
        return if (tokenType in fixedTierTypes) {
            assignRandomTargetTierIfMissing(stack, tokenType, level, player)
        } else if (tokenType == CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
            initializeGrowthStateIfMissing(stack)
        } else {
            null
        }
    }

    /**
     * Gives null when the stack has no custom data or when RaidDenUpgradeTiers.parse cannot turn
     * the stored string into a tier.
     */
    fun targetUpgradeTier(stack: class_1799): RaidTier? {
        val customData = stack.method_57824(class_9334.field_49628) ?: return null
        val targetTier = customData.method_57461().method_10558("RaidDenUpgradeTier")
        return RaidDenUpgradeTiers.parse(targetTier)
    }

    private fun assignRandomTargetTierIfMissing(
        stack: class_1799,
        tokenType: CommandTokenType,
        level: class_1937,
        player: class_1657,
    ): Initialization? {
        if (targetUpgradeTier(stack) != null) {
            return null
        }

        val settings = RaidDenUpgraderRandomTierConfig.get()
        // A null roll means no tier has a positive weight, so nothing is written and the caller
        // gets null.
        val tier = settings.rollTargetTier(level.field_9229) ?: return null
        // Only a single token from a larger stack receives the rolled tier.
        val targetStack = if (stack.method_7947() > 1) stack.method_7971(1) else stack
        writeFixedTargetTier(targetStack, tokenType, tier)
        // The identity check limits this to the split-off token; if the inventory call reports it
        // was not taken, the token goes to method_7328 so it is not lost.
        if (targetStack !== stack && !player.method_31548().method_7394(targetStack)) {
            player.method_7328(targetStack, false)
        }
        return Initialization(InitializationKind.FIXED_TARGET, tier)
    }

    private fun writeFixedTargetTier(
        stack: class_1799,
        tokenType: CommandTokenType,
        targetTier: RaidTier,
    ) {
        // Reusing the existing tag keeps any other custom keys on the stack; only the type and
        // tier entries are overwritten.
        val customData = stack.method_57824(class_9334.field_49628)
        val tag = customData?.method_57461() ?: class_2487()
        tag.method_10582("CommandTokenType", tokenType.name)
        tag.method_10582("RaidDenUpgradeTier", RaidDenUpgradeTiers.code(targetTier))
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
    }

    private fun initializeGrowthStateIfMissing(stack: class_1799): Initialization? {
        if (GrowthRaidDenUpgrader.readState(stack) != null) {
            return null
        }

        // A new growth token starts at 0 in ANY_TYPE mode.
        GrowthRaidDenUpgrader.writeState(
            stack,
            GrowthRaidDenUpgrader.State(0, RaidDenGrowthMode.ANY_TYPE),
        )
        return Initialization(InitializationKind.GROWTH_STATE)
    }
}
