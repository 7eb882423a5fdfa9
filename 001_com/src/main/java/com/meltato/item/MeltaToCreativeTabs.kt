/*
 * Registers one creative item group with id meltato:items, whose title uses the key
 * itemGroup.meltato.items and whose icon is an EGG_INCUBATOR stack. Its entries lambda lists items
 * from several modules in a fixed order: the two incubators, the wormhole, the trainer card, the
 * nine gym badges, the command tokens named in creativeCommandTokenTypes, and finally the growth
 * raid den upgrader.
 */
package com.meltato.item

import com.meltato.gymleague.item.GymLeagueItems
import com.meltato.hub.item.HubItems
import com.meltato.incubator.EggIncubatorItems
import com.galbevel.item.CommandTokenItems
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.GrowthRaidDenUpgrader
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

object MeltaToCreativeTabs {
    /**
     * Only token types listed here appear in the tab, in this order, so a new CommandTokenType
     * stays hidden until it is added here. RAID_DEN_UPGRADER_GROWTH is not in this list; it is
     * added after the list as a built stack.
     */
    private val creativeCommandTokenTypes = listOf(
        CommandTokenType.TPA_UNLOCK,
        CommandTokenType.FLY_UNLOCK,
        CommandTokenType.WASTEBIN_UNLOCK,
        CommandTokenType.NICKNAME_COLORS_UNLOCK,
        CommandTokenType.NICKNAME_STYLE_UNLOCK,
        CommandTokenType.BACK_UNLOCK,
        CommandTokenType.TOP_UNLOCK,
        CommandTokenType.HEAL_POKEMON,
        CommandTokenType.SELL_UNLOCK,
        CommandTokenType.RAID_DEN_DISTANT_JOINING,
        CommandTokenType.RAID_DEN_ALERT,
        CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE,
        CommandTokenType.RAID_DEN_UPGRADER_ANY_TYPE,
        CommandTokenType.PAC_BONUS_CLAIMS_50,
        CommandTokenType.PAC_BONUS_CLAIMS_100,
        CommandTokenType.PAC_BONUS_CLAIMS_200,
        CommandTokenType.ALPHA_FLUTE,
        CommandTokenType.TRANQUILIZER,
        CommandTokenType.SHINY,
        CommandTokenType.IV_MAX_ALL,
        CommandTokenType.IV_HP,
        CommandTokenType.IV_ATTACK,
        CommandTokenType.IV_DEFENCE,
        CommandTokenType.IV_SPECIAL_ATTACK,
        CommandTokenType.IV_SPECIAL_DEFENCE,
        CommandTokenType.IV_SPEED,
        CommandTokenType.IV_RANDOM_LEVEL_UP,
        CommandTokenType.RIDE_STAMINA,
        CommandTokenType.RIDE_RANK_UNLOCK
    )

    /**
     * The group exists only once this has been called.
     */
    fun register() {
        class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("meltato", "items"),
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.meltato.items"))
                .method_47320 { class_1799(EggIncubatorItems.EGG_INCUBATOR) }
                .method_47317 { _, entries ->
                    entries.method_45421(EggIncubatorItems.EGG_INCUBATOR)
                    entries.method_45421(EggIncubatorItems.SUPER_EGG_INCUBATOR)
                    entries.method_45421(MeltaToItems.WORMHOLE)
                    entries.method_45421(HubItems.TRAINER_CARD)
                    // The badges follow the order in which they are declared in GymLeagueItems;
                    // reading them here initializes that object if it has not been initialized
                    // yet.
                    entries.method_45421(GymLeagueItems.MORTICIAN_BADGE)
                    entries.method_45421(GymLeagueItems.MORPH_BADGE)
                    entries.method_45421(GymLeagueItems.SHINY_MORPH_BADGE)
                    entries.method_45421(GymLeagueItems.APEX_BUG_BADGE)
                    entries.method_45421(GymLeagueItems.LITTLEST_SNOWMAN_BADGE)
                    entries.method_45421(GymLeagueItems.PIXIE_BADGE)
                    entries.method_45421(GymLeagueItems.VOID_BADGE)
                    entries.method_45421(GymLeagueItems.GATEWAY_BADGE)
                    entries.method_45421(GymLeagueItems.FALLOUT_BADGE)
                    // A type for which itemFor returns null is skipped, so a missing token item
                    // leaves a gap instead of failing.
                    creativeCommandTokenTypes.forEach { type ->
                        CommandTokenItems.itemFor(type)?.let { entries.method_45421(it) }
                    }
                    // This entry adds the result of GrowthRaidDenUpgrader.createItem(item) through
                    // method_45420 instead of adding the bare item, and it is skipped when itemFor
                    // returns null.
                    CommandTokenItems.itemFor(CommandTokenType.RAID_DEN_UPGRADER_GROWTH)?.let { item ->
                        entries.method_45420(GrowthRaidDenUpgrader.createItem(item))
                    }
                }
                .method_47324()
        )
    }
}
