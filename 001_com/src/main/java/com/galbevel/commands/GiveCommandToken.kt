/*
 * Builds one give subtree and mounts it twice: as a standalone commandtokens command through
 * register, and under a tokens literal through registerMeltaTo. The subtree checks the give
 * permission, then takes a player, a token name with suggestions, an optional amount from 1 to 64
 * and an optional tier. Each executes branch calls give with the arguments supplied so far. give
 * resolves the token and tier names, rejects a tier for types that cannot take one, and hands the
 * items out in stacks no larger than the item's max count.
 */
package com.galbevel.commands

import com.galbevel.item.CommandTokenItems
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.GrowthRaidDenUpgrader
import com.galbevel.tokens.RaidDenUpgradeTiers
import com.galbevel.tokens.RaidDenUpgraderItemData
import com.meltato.command.MeltaToPermissions
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2172
import net.minecraft.class_2186
import net.minecraft.class_2561

/**
 * give <player> <token> [amount] [tier], both as /commandtokens give and as /meltato tokens give.
 * The tier (TIER2..TIER7) sets the target of a fixed raid den upgrader.
 */
object GiveCommandToken {
    /**
     * Suggests lowercase enum names. give matches names ignoring case, so the suggested and
     * upper-case forms both work.
     */
    private val tokenSuggestions = SuggestionProvider<class_2168> { _, builder ->
        class_2172.method_9265(CommandTokenType.entries.map { it.name.lowercase() }, builder)
    }
    /**
     * Only the codes of RaidDenUpgradeTiers.targetTiers are suggested. Any other word is still
     * accepted here and is checked later by parse.
     */
    private val tierSuggestions = SuggestionProvider<class_2168> { _, builder ->
        class_2172.method_9265(RaidDenUpgradeTiers.targetTiers.map(RaidDenUpgradeTiers::code), builder)
    }

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(class_2170.method_9247("commandtokens").then(giveNode()))
    }

    fun registerMeltaTo(root: LiteralArgumentBuilder<class_2168>) {
        root.then(class_2170.method_9247("tokens").then(giveNode()))
    }

    /**
     * Each call builds a new node tree, so the two mount points share no node objects. The tier
     * argument sits under amount, so giving one tiered upgrader needs an explicit amount of 1.
     */
    private fun giveNode(): LiteralArgumentBuilder<class_2168> = class_2170.method_9247("give")
        .requires(MeltaToPermissions.require(MeltaToPermissions.COMMAND_TOKENS_GIVE, 2))
        .then(
            class_2170.method_9244("player", class_2186.method_9305()).then(
                class_2170.method_9244("token", StringArgumentType.word())
                    .suggests(tokenSuggestions)
                    .executes { give(it, 1, null) }
                    .then(
                        class_2170.method_9244("amount", IntegerArgumentType.integer(1, 64))
                            .executes { give(it, IntegerArgumentType.getInteger(it, "amount"), null) }
                            .then(
                                class_2170.method_9244("tier", StringArgumentType.word())
                                    .suggests(tierSuggestions)
                                    .executes { give(it, IntegerArgumentType.getInteger(it, "amount"), StringArgumentType.getString(it, "tier")) }
                            )
                    )
            )
        )

    private fun give(context: CommandContext<class_2168>, amount: Int, rawTier: String?): Int {
        val source = context.source
        val player = class_2186.method_9315(context, "player")
        val rawType = StringArgumentType.getString(context, "token")
        // Any enum name in any case is accepted, so 'shiny' and 'SHINY' both give SHINY. An
        // unknown word is reported and returns 0 before anything is made.
        val type = CommandTokenType.entries.firstOrNull { it.name.equals(rawType, ignoreCase = true) }
        if (type == null) {
            source.method_9213(class_2561.method_43470("Unknown command token: $rawType"))
            return 0
        }
        // The return 0 inside run leaves give itself, not just the let block, so an unparsable
        // tier stops the command before any item is created. A null rawTier gives a null tier.
        val tier = rawTier?.let { raw ->
            RaidDenUpgradeTiers.parse(raw) ?: run {
                source.method_9213(class_2561.method_43470("Unknown target tier: $raw (TIER2 to TIER7)."))
                return 0
            }
        }
        // A null tier passes for every type; only a tier given with a type outside fixedTierTypes
        // is refused.
        if (tier != null && type !in RaidDenUpgraderItemData.fixedTierTypes) {
            source.method_9213(class_2561.method_43470("Only fixed raid den upgraders take a target tier."))
            return 0
        }
        // This is looked up once per call. When it is null, the growth type falls back to the
        // plain stackFor branch in the loop.
        val growthItem = CommandTokenItems.itemFor(CommandTokenType.RAID_DEN_UPGRADER_GROWTH)
        // Stacks never exceed the item's max count, so single items (phone, essence, flute,
        // growth upgrader) arrive one per slot.
        val maxCount = CommandTokenItems.stackFor(type).method_7914()
        // Example: amount 64 for an item whose max count is 16 gives four stacks of 16. With a max
        // count of 1, the loop runs 64 times and gives single items.
        var left = amount
        while (left > 0) {
            val count = minOf(left, maxCount)
            val stack = if (type == CommandTokenType.RAID_DEN_UPGRADER_GROWTH && growthItem != null) {
                GrowthRaidDenUpgrader.createItem(growthItem, amount = count)
            } else {
                CommandTokenItems.stackFor(type, count, tier)
            }
            player.method_31548().method_7398(stack)
            left -= count
        }
        source.method_9226({ class_2561.method_43470("Gave $amount ${type.displayName} to ${player.method_7334().name}.") }, true)
        // Returns the requested amount rather than 1, so the command result equals the number of
        // items handed out.
        return amount
    }
}
