/*
 * Lists every command token kind with its display name, tooltip description and the LuckPerms
 * nodes it grants. Each constant builds its name and description texts on demand. createItem
 * stores the constant's name, and an optional raid den target tier code, in a paper stack's custom
 * data, and fromCustomData reads that name back. The enum name is therefore the stored identity:
 * renaming a constant leaves existing stacks unrecognised. The companion also maps IV stat keys to
 * Cobblemon stats and picks random single-IV types.
 */
package com.galbevel.tokens

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.galbevel.util.ItemBuilder
import com.necro.raid.dens.common.data.raid.RaidTier
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_5819
import net.minecraft.class_9279

/**
 * Declaration order is registration order. Only the permission-unlock tokens carry LuckPerms
 * nodes; every other type acts through its own handler. The display names are also the item names
 * in assets/commandtokens/lang/en_us.json.
 */
enum class CommandTokenType(
    val displayName: String,
    private val description: String,
    val luckPermsPermissions: List<String> = emptyList(),
) {
    TPA_UNLOCK("TPA Token", "Right-click to unlock /tpa.", listOf("commandtokens.unlock.tpa")),
    FLY_UNLOCK("Fly Token", "Right-click to unlock /fly.", listOf("commandtokens.unlock.fly")),
    WASTEBIN_UNLOCK("Wastebin Token", "Right-click to unlock /wastebin.", listOf("commandtokens.unlock.wastebin")),
    NICKNAME_COLORS_UNLOCK("Nickname Colors Token", "Right-click to unlock nickname colors.", listOf("commandtokens.unlock.nickname_colors")),
    NICKNAME_STYLE_UNLOCK("Nickname Style Token", "Right-click to unlock nickname styles.", listOf("commandtokens.unlock.nickname_style")),
    BACK_UNLOCK("Back Token", "Right-click to unlock /back.", listOf("commandtokens.unlock.back")),
    TOP_UNLOCK("Top Token", "Right-click to unlock /top.", listOf("commandtokens.unlock.top")),
    HEAL_POKEMON("Heal Pokemon Token", "Right-click to unlock /healpokemon.", listOf("commandtokens.unlock.healpokemon")),
    SELL_UNLOCK("Business Phone", "Equip it, then press its key to open the Sell Bank."),
    RAID_DEN_DISTANT_JOINING("Raid Den Distant Joining Token", "Right-click to join raid dens from afar.", listOf("commandtokens.unlock.raid_den_distant_joining")),
    RAID_DEN_ALERT("Raid Den Alert Token", "Right-click to get raid den alerts.", listOf("commandtokens.unlock.raid_den_alert")),
    RAID_DEN_UPGRADER_PRESERVE_TYPE("Raid Den Upgrader (Preserve Type)", "Use on a raid den to raise its tier; its type stays."),
    RAID_DEN_UPGRADER_ANY_TYPE("Raid Den Upgrader (Any Type)", "Use on a raid den to raise its tier; its type may change."),
    RAID_DEN_UPGRADER_GROWTH("Growth Raid Den Upgrader", "Grows with raids, battles, catches and hatches."),
    PAC_BONUS_CLAIMS_50("50 Bonus Claim Chunks Token", "Right-click for 50 more claimable chunks."),
    PAC_BONUS_CLAIMS_100("100 Bonus Claim Chunks Token", "Right-click for 100 more claimable chunks."),
    PAC_BONUS_CLAIMS_200("200 Bonus Claim Chunks Token", "Right-click for 200 more claimable chunks."),
    ALPHA("Alpha Essence", "Give it to a Pokemon to start its Alpha trials."),
    ALPHA_FLUTE("Alpha Flute", "Calls Alpha bosses in the biome it is attuned to."),
    TRANQUILIZER("Tranquilizer", "Use on a Pokemon to remove Alpha and reset its size."),
    SHINY("Shiny Token", "Use on a Pokemon to make it Shiny."),
    IV_MAX_ALL("Max All IVs Token", "Use on a Pokemon to set all its IVs to 31."),
    IV_HP("HP IV Token", "Use on a Pokemon to set its HP IV to 31."),
    IV_ATTACK("Attack IV Token", "Use on a Pokemon to set its Attack IV to 31."),
    /**
     * The constant and key spell it DEFENCE while the display name says Defense. Stacks store the
     * constant name, so that spelling must stay as it is.
     */
    IV_DEFENCE("Defense IV Token", "Use on a Pokemon to set its Defense IV to 31."),
    IV_SPECIAL_ATTACK("Special Attack IV Token", "Use on a Pokemon to set its Special Attack IV to 31."),
    IV_SPECIAL_DEFENCE("Special Defense IV Token", "Use on a Pokemon to set its Special Defense IV to 31."),
    IV_SPEED("Speed IV Token", "Use on a Pokemon to set its Speed IV to 31."),
    IV_RANDOM_LEVEL_UP("Random IV Level-Up Token", "Right-click to reveal a random single IV token."),
    RIDE_STAMINA("Infinite Ride Stamina Token", "Use on a Pokemon to give it infinite ride stamina."),
    RIDE_RANK_UNLOCK("Ride Rank Unlock Token", "Use on a Pokemon to lift its ZA ride rank restriction.");

    /**
     * NAME_STYLE turns italics off and sets one fixed color, so the name shows without the italic
     * used for renamed items.
     */
    fun itemNameComponent(): class_2561? = class_2561.method_43470(displayName).method_27696(NAME_STYLE)

    fun descriptionComponent(): class_2561 = class_2561.method_43470(description).method_27692(class_124.field_1080)

    /**
     * The stack used before the items are registered: paper that carries the type (and the target
     * tier) in its custom data, so fromCustomData still recognises it.
     */
    fun createItem(amount: Int = 1, raidDenUpgradeTargetTier: RaidTier? = null): class_1799 {
        val data = class_2487()
        data.method_10582("CommandTokenType", name)
        // The tier is stored by its code. A null tier writes no key.
        raidDenUpgradeTargetTier?.let { data.method_10582("RaidDenUpgradeTier", RaidDenUpgradeTiers.code(it)) }
        return ItemBuilder(class_1802.field_8407)
            .setCustomData(class_9279.method_57456(data))
            .setCustomName(class_2561.method_43470(displayName).method_27696(NAME_STYLE))
            .setAmount(amount)
            .build()
    }

    companion object {
        private val NAME_STYLE = class_2583.field_24360.method_10978(false).method_10977(class_124.field_1054)

        /** The single-stat IV tokens a random level-up token can turn into, with equal odds. */
        private val LEVEL_UP_TYPES = listOf(IV_HP, IV_ATTACK, IV_DEFENCE, IV_SPECIAL_ATTACK, IV_SPECIAL_DEFENCE, IV_SPEED)

        /**
         * linkedMapOf keeps insertion order, so supportedIvStatKeys lists hp first and speed last.
         * The keys use the defence spelling.
         */
        private val IV_STATS = linkedMapOf<String, Stat>(
            "hp" to Stats.HP,
            "attack" to Stats.ATTACK,
            "defence" to Stats.DEFENCE,
            "special_attack" to Stats.SPECIAL_ATTACK,
            "special_defence" to Stats.SPECIAL_DEFENCE,
            "speed" to Stats.SPEED,
        )

        fun fromCustomData(customData: class_9279): CommandTokenType? {
            // Matching is exact and case-sensitive, unlike the give command, so only names written
            // as the enum spells them are recognised. Anything else gives null.
            val raw = customData.method_57461().method_10558("CommandTokenType")
            return entries.firstOrNull { it.name == raw }
        }

        /**
         * Example: a random draw of 2 out of 6 picks IV_DEFENCE. IV_MAX_ALL is never picked.
         */
        fun randomLevelUpType(random: class_5819): CommandTokenType = LEVEL_UP_TYPES[random.method_43048(LEVEL_UP_TYPES.size)]

        fun supportedIvStatKeys(): Iterable<String> = IV_STATS.keys

        /**
         * Lookup is exact, so keys that are unknown or differently cased return null.
         */
        fun ivStatFromKey(key: String): Stat? = IV_STATS[key]
    }
}
