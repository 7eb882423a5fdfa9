/*
 * Registers one UseBlockCallback for raid den upgraders used on a raid crystal block entity. Any
 * other item, token type or block lets the use go on unhandled. On the server, the callback works
 * out a target tier and whether the raid type is kept, either from the growth state or from the
 * fixed target tier. It then changes the den, consumes one item and shows the change as an overlay
 * message. Failed checks go through refuse, which consumes nothing.
 */
package com.galbevel.events

import com.galbevel.item.ShopCommandTokenItem
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.GrowthRaidDenUpgrader
import com.galbevel.tokens.RaidDenGrowthMode
import com.galbevel.tokens.RaidDenUpgradeTiers
import com.galbevel.tokens.RaidDenUpgraderItemData
import com.necro.raid.dens.common.block.entity.RaidCrystalBlockEntity
import com.necro.raid.dens.common.data.raid.RaidTier
import com.necro.raid.dens.common.data.raid.RaidType
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.minecraft.class_124
import net.minecraft.class_1269
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Raid den upgraders used on a raid crystal. A fixed upgrader lifts a den of the tier just below
 * its target to the target; a growth upgrader lifts a lower den to its current growth tier. One
 * upgrader is consumed on success only.
 */
object RaidDenUpgraderUseHandler {
    fun register() {
        UseBlockCallback.EVENT.register { player, world, hand, hitResult ->
            val stack = player.method_5998(hand)
            // Items that are not ShopCommandTokenItem, and token types that are not upgraders,
            // fall through, so other handlers and the item's own use still act.
            val tokenType = (stack.method_7909() as? ShopCommandTokenItem)?.tokenType ?: return@register class_1269.field_5811
            if (tokenType !in RaidDenUpgraderItemData.fixedTierTypes && tokenType != CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
                return@register class_1269.field_5811
            }
            val den = world.method_8321(hitResult.method_17777()) as? RaidCrystalBlockEntity
                ?: return@register class_1269.field_5811
            // The client claims the use so that the item's own right-click (tier assignment) does
            // not run as well; only the server changes the den.
            if (world.field_9236) return@register class_1269.field_5812
            val serverPlayer = player as? class_3222 ?: return@register class_1269.field_5811

            val target: RaidTier
            val keepType: Boolean
            if (tokenType == CommandTokenType.RAID_DEN_UPGRADER_GROWTH) {
                val state = GrowthRaidDenUpgrader.readState(stack)
                    ?: return@register refuse(serverPlayer, "Right-click in the air to initialize this upgrader first.")
                target = GrowthRaidDenUpgrader.currentTier(state)
                // The check compares RaidTier ordinals as tier height. A den at or above the
                // growth tier is refused; for example, a Tier 4 den is refused by an upgrader at
                // Tier 4.
                if (den.raidTier.ordinal >= target.ordinal) {
                    return@register refuse(serverPlayer, "This den is already Tier ${RaidDenUpgradeTiers.number(den.raidTier)}; the upgrader is at Tier ${RaidDenUpgradeTiers.number(target)}.")
                }
                // Only ANY_TYPE mode rerolls the raid type; every other growth mode keeps it.
                keepType = state.mode != RaidDenGrowthMode.ANY_TYPE
            } else {
                target = RaidDenUpgraderItemData.targetUpgradeTier(stack)
                    ?: return@register refuse(serverPlayer, "Right-click in the air to assign a target tier first.")
                // A fixed upgrader accepts exactly one den tier, the one just below its target. A
                // null source tier refuses every den, and the message shows "?".
                val source = RaidDenUpgradeTiers.requiredSourceTier(target)
                if (source == null || den.raidTier != source) {
                    return@register refuse(serverPlayer, "This upgrader needs a Tier ${source?.let(RaidDenUpgradeTiers::number) ?: "?"} raid den.")
                }
                keepType = tokenType == CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE
            }

            val from = den.raidTier
            den.raidTier = target
            if (!keepType) {
                // The new type is picked uniformly from all RaidType entries, so it may be the
                // den's current type.
                den.raidType = RaidType.entries[world.field_9229.method_43048(RaidType.entries.size)]
            }
            // One item is taken only after every check has passed, so a refusal costs nothing.
            stack.method_7934(1)
            serverPlayer.method_7353(
                class_2561.method_43470("Raid den upgraded: Tier ${RaidDenUpgradeTiers.number(from)} -> Tier ${RaidDenUpgradeTiers.number(target)}.")
                    .method_27692(RaidDenUpgradeTiers.color(target)),
                true
            )
            class_1269.field_5812
        }
    }

    /**
     * Shows the message in red and returns a failure result, which ends the use without consuming
     * the item.
     */
    private fun refuse(player: class_3222, message: String): class_1269 {
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1061), true)
        return class_1269.field_5814
    }
}
