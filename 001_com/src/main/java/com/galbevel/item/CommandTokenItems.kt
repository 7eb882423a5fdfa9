/*
 * Registers one item for each CommandTokenType under the "commandtokens" namespace and keeps them
 * in a map keyed by type, so other code can look items up and build stacks. register() must run
 * before itemFor and stackFor can see the registered items. Until then itemFor returns null, and
 * stackFor falls back to the type's own createItem. Each registry id comes from shopId, and each
 * item's settings are shaped per type before construction.
 */
package com.galbevel.item

import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.RaidDenUpgradeTiers
import com.necro.raid.dens.common.data.raid.RaidTier
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9334

internal object CommandTokenItems {
    /**
     * Filled only by register() and never cleared. It follows the order of
     * CommandTokenType.entries, and the linked map keeps that order.
     */
    private val items = linkedMapOf<CommandTokenType, ShopCommandTokenItem>()

    fun register() {
        CommandTokenType.entries.forEach { type ->
            val id = shopId(type)
            // Exactly four types get a max stack size of 1: the growth upgrader, the business
            // phone, ALPHA and ALPHA_FLUTE. Every other type keeps the default settings.
            val settings = if (
                type == CommandTokenType.RAID_DEN_UPGRADER_GROWTH ||
                type == CommandTokenType.SELL_UNLOCK ||
                type == CommandTokenType.ALPHA ||
                type == CommandTokenType.ALPHA_FLUTE
            ) {
                class_1792.class_1793().method_7889(1)
            } else {
                class_1792.class_1793()
            }
            // The component is set only when the type supplies one; a null return leaves the
            // settings unchanged.
            type.itemNameComponent()?.let { settings.method_57349(class_9334.field_50239, it) }
            val item = ShopCommandTokenItem(type, settings)
            // The registry key is commandtokens:<shopId>. For example, SELL_UNLOCK registers as
            // commandtokens:business_phone.
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("commandtokens", id), item)
            items[type] = item
        }
    }

    fun itemFor(type: CommandTokenType): ShopCommandTokenItem? = items[type]

    fun stackFor(
        type: CommandTokenType,
        amount: Int = 1,
        raidDenUpgradeTargetTier: RaidTier? = null,
    ): class_1799 {
        // With no registered item, both amount and target tier pass to the type's createItem, and
        // nothing below runs.
        val item = itemFor(type) ?: return type.createItem(amount, raidDenUpgradeTargetTier)
        return class_1799(item, amount).apply {
            // A null tier leaves the new stack without custom data. Otherwise the tier's code is
            // stored under "RaidDenUpgradeTier" in an NBT compound, which is set as the stack's
            // data component.
            if (raidDenUpgradeTargetTier != null) {
                val data = class_2487().also {
                    it.method_10582("RaidDenUpgradeTier", RaidDenUpgradeTiers.code(raidDenUpgradeTargetTier))
                }
                method_57379(class_9334.field_49628, class_9279.method_57456(data))
            }
        }
    }

    /**
     * The when covers every entry with no else branch, so a new CommandTokenType fails to compile
     * until it is given an id here. Most ids use a "token_" prefix; SELL_UNLOCK and TRANQUILIZER
     * do not. Because these strings are registry keys, renaming one changes the item's identity.
     */
    private fun shopId(type: CommandTokenType): String = when (type) {
        CommandTokenType.TPA_UNLOCK -> "token_tpa"
        CommandTokenType.FLY_UNLOCK -> "token_fly"
        CommandTokenType.WASTEBIN_UNLOCK -> "token_wastebin"
        CommandTokenType.NICKNAME_COLORS_UNLOCK -> "token_nickname_colors"
        CommandTokenType.NICKNAME_STYLE_UNLOCK -> "token_nickname_style"
        CommandTokenType.BACK_UNLOCK -> "token_back"
        CommandTokenType.TOP_UNLOCK -> "token_top"
        CommandTokenType.HEAL_POKEMON -> "token_healpokemon"
        CommandTokenType.SELL_UNLOCK -> "business_phone"
        CommandTokenType.RAID_DEN_DISTANT_JOINING -> "token_raid_den_distant_joining"
        CommandTokenType.RAID_DEN_ALERT -> "token_raid_den_alert"
        CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE -> "token_raid_den_upgrader_preserve_type"
        CommandTokenType.RAID_DEN_UPGRADER_ANY_TYPE -> "token_raid_den_upgrader_any_type"
        CommandTokenType.RAID_DEN_UPGRADER_GROWTH -> "token_raid_den_upgrader_growth"
        CommandTokenType.PAC_BONUS_CLAIMS_50 -> "token_pac_bonus_claims_50"
        CommandTokenType.PAC_BONUS_CLAIMS_100 -> "token_pac_bonus_claims_100"
        CommandTokenType.PAC_BONUS_CLAIMS_200 -> "token_pac_bonus_claims_200"
        CommandTokenType.ALPHA -> "token_alpha"
        CommandTokenType.ALPHA_FLUTE -> "token_alpha_flute"
        CommandTokenType.TRANQUILIZER -> "tranquilizer"
        CommandTokenType.SHINY -> "token_shiny"
        CommandTokenType.IV_MAX_ALL -> "token_iv_max_all"
        CommandTokenType.IV_HP -> "token_iv_hp"
        CommandTokenType.IV_ATTACK -> "token_iv_attack"
        CommandTokenType.IV_DEFENCE -> "token_iv_defence"
        CommandTokenType.IV_SPECIAL_ATTACK -> "token_iv_special_attack"
        CommandTokenType.IV_SPECIAL_DEFENCE -> "token_iv_special_defence"
        CommandTokenType.IV_SPEED -> "token_iv_speed"
        CommandTokenType.IV_RANDOM_LEVEL_UP -> "token_iv_random_level_up"
        CommandTokenType.RIDE_STAMINA -> "token_ride_stamina"
        CommandTokenType.RIDE_RANK_UNLOCK -> "token_ride_rank_unlock"
    }
}
