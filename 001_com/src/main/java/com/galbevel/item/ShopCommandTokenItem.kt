/*
 * One item class serves every command token, and its behaviour branches on tokenType. On use, the
 * business phone tries to equip itself as a trinket, and the alpha flute is handed to
 * AlphaFluteService. Any upgrader that still lacks data is initialized on the server before the
 * default use runs. Each inventory tick on the server syncs model data for the growth upgrader.
 * Tooltips always start with the type's description, then add lines for alpha, flute, growth or
 * fixed-target upgrader tokens.
 */
package com.galbevel.item

import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.GrowthRaidDenUpgrader
import com.galbevel.tokens.RaidDenUpgradeTiers
import com.galbevel.tokens.RaidDenUpgraderItemData
import com.galbevel.tokens.alpha.AlphaEssenceService
import com.galbevel.tokens.alpha.AlphaFluteService
import dev.emi.trinkets.api.TrinketItem
import net.minecraft.class_124
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_1937
import net.minecraft.class_2561

class ShopCommandTokenItem(
    val tokenType: CommandTokenType,
    properties: class_1792.class_1793,
) : class_1792(properties) {
    /**
     * Covers only the fixed-target upgraders that get a "Tier X -> Tier Y" tooltip. The growth
     * upgrader is left out because it has its own tooltip branch.
     */
    private val RAID_DEN_UPGRADER_TOKEN_TYPES = setOf(
        CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE,
        CommandTokenType.RAID_DEN_UPGRADER_ANY_TYPE,
    )

    override fun method_7836(world: class_1937, player: class_1657, hand: class_1268): class_1271<class_1799> {
        val stack = player.method_5998(hand)
        // If equipItem returns false, the phone continues through the later checks and can end at
        // the default use result.
        if (tokenType == CommandTokenType.SELL_UNLOCK && TrinketItem.equipItem(player, stack)) {
            return class_1271.method_29237(stack, world.field_9236)
        }

        if (tokenType == CommandTokenType.ALPHA_FLUTE) {
            return AlphaFluteService.use(world, player, stack)
        }

        // Both sides return the same result here, but only the server writes the data and sends
        // the assignment message.
        if (RaidDenUpgraderItemData.needsInitialization(stack, tokenType)) {
            if (!world.field_9236) {
                RaidDenUpgraderItemData.initializeIfMissing(stack, tokenType, world, player)?.let { initialization ->
                    player.method_7353(initialization.message(), true)
                }
            }

            // The stack is read from the hand again instead of reusing the local stack.
            return class_1271.method_29237(player.method_5998(hand), world.field_9236)
        }

        return super.method_7836(world, player, hand)
    }

    override fun method_7888(stack: class_1799, world: class_1937, entity: class_1297, slot: Int, selected: Boolean) {
        super.method_7888(stack, world, entity, slot, selected)
        // Runs on the server on each inventory tick while a growth upgrader sits in any inventory
        // slot.
        if (!world.field_9236 && tokenType == CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
            GrowthRaidDenUpgrader.syncModelData(stack)
        }
    }

    override fun method_7851(stack: class_1799, context: class_1792.class_9635, tooltip: MutableList<class_2561>, type: class_1836) {
        super.method_7851(stack, context, tooltip, type)
        appendFlavorText(tooltip)
        // The alpha, flute and growth types each add their own lines and return. Other types
        // outside the fixed-upgrader set get only the description.
        if (tokenType == CommandTokenType.ALPHA) {
            AlphaEssenceService.appendTooltip(stack, tooltip)
            return
        }
        if (tokenType == CommandTokenType.ALPHA_FLUTE) {
            AlphaFluteService.appendTooltip(stack, tooltip)
            return
        }
        if (tokenType == CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
            GrowthRaidDenUpgrader.appendTooltip(stack, tooltip)
            return
        }
        if (tokenType !in RAID_DEN_UPGRADER_TOKEN_TYPES) {
            return
        }

        // A null target means the upgrader has not been used yet, so a hint is shown instead of
        // tiers.
        val targetTier = RaidDenUpgraderItemData.targetUpgradeTier(stack)
        if (targetTier == null) {
            tooltip.add(class_2561.method_43470("Right-click to assign a random target tier").method_27692(class_124.field_1080))
            return
        }

        // For example, if the required source tier's number is 2 and the target's is 3, the line
        // reads "Upgrades Tier 2 -> Tier 3", coloured by the target tier.
        val sourceTier = RaidDenUpgradeTiers.requiredSourceTier(targetTier)
        if (sourceTier == null) {
            tooltip.add(class_2561.method_43470("Invalid target tier").method_27695(class_124.field_1079, class_124.field_1056))
            return
        }

        tooltip.add(
            class_2561.method_43470(
                "Upgrades Tier ${RaidDenUpgradeTiers.number(sourceTier)} -> Tier ${RaidDenUpgradeTiers.number(targetTier)}",
            ).method_27692(RaidDenUpgradeTiers.color(targetTier)),
        )
    }

    private fun appendFlavorText(tooltip: MutableList<class_2561>) {
        tooltip.add(tokenType.descriptionComponent())
    }

    /**
     * Builds the confirmation text that use() shows after the first initialization. For a fixed
     * target with no known source tier, orEmpty drops the prefix, giving e.g. "Raid Den Upgrader
     * assigned: Tier 3." A null target gives the generic message. The growth kind always reports
     * Tier 1.
     */
    private fun RaidDenUpgraderItemData.Initialization.message(): class_2561 = when (kind) {
        RaidDenUpgraderItemData.InitializationKind.FIXED_TARGET -> {
            val target = targetTier
            if (target == null) {
                class_2561.method_43470("Raid Den Upgrader assigned.").method_27692(class_124.field_1060)
            } else {
                val from = RaidDenUpgradeTiers.requiredSourceTier(target)
                    ?.let { sourceTier -> "Tier ${RaidDenUpgradeTiers.number(sourceTier)} -> " }
                    .orEmpty()
                class_2561.method_43470("Raid Den Upgrader assigned: ${from}Tier ${RaidDenUpgradeTiers.number(target)}.")
                    .method_27692(class_124.field_1060)
            }
        }

        RaidDenUpgraderItemData.InitializationKind.GROWTH_STATE -> {
            class_2561.method_43470("Growth Raid Den Upgrader initialized at Tier 1.")
                .method_27692(class_124.field_1060)
        }
    }
}
