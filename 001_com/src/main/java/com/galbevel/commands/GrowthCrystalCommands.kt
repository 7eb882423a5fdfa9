/*
 * Registers a growthxp add command that raises the XP stored on a player's growth raid den
 * upgrader. addXp checks the held stack first, then each inventory slot in order. It takes the
 * first stack for which GrowthRaidDenUpgrader.readState gives a state, writes the raised XP back
 * to that stack only, and reports the old XP, the new XP and the resulting tier.
 */
package com.galbevel.commands

import com.galbevel.tokens.GrowthRaidDenUpgrader
import com.galbevel.tokens.GrowthRaidDenUpgraderConfig
import com.galbevel.tokens.RaidDenUpgradeTiers
import com.meltato.command.MeltaToPermissions
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561

/**
 * /meltato growthxp add <player> <amount>: XP for the player's growth upgrader, the held one
 * first, else the first in the inventory, capped at the config's maxXp.
 */
object GrowthCrystalCommands {
    fun registerMeltaTo(root: LiteralArgumentBuilder<class_2168>) {
        root.then(
            class_2170.method_9247("growthxp")
                .requires(MeltaToPermissions.require(MeltaToPermissions.COMMAND_TOKENS_GROWTH_XP_ADD, 2))
                .then(
                    class_2170.method_9247("add").then(
                        class_2170.method_9244("player", class_2186.method_9305()).then(
                            class_2170.method_9244("amount", IntegerArgumentType.integer(1)).executes { addXp(it) }
                        )
                    )
                )
        )
    }

    private fun addXp(context: CommandContext<class_2168>): Int {
        val player = class_2186.method_9315(context, "player")
        val amount = IntegerArgumentType.getInteger(context, "amount")
        val inventory = player.method_31548()
        // The sequence is lazy, so no slot after the first initialized upgrader is read. Stacks
        // that readState cannot decode, such as uninitialized upgraders, are passed over.
        val stack = (sequenceOf(inventory.method_7391()) + (0 until inventory.method_5439()).asSequence().map(inventory::method_5438))
            .firstOrNull { GrowthRaidDenUpgrader.readState(it) != null }
        if (stack == null) {
            context.source.method_9213(class_2561.method_43470("${player.method_7334().name} carries no initialized Growth Raid Den Upgrader."))
            return 0
        }
        val state = GrowthRaidDenUpgrader.readState(stack)!!
        // XP already past a lowered maxXp is left as it is, never taken down.
        val xp = maxOf(state.xp, minOf(state.xp.toLong() + amount, GrowthRaidDenUpgraderConfig.get().maxXp().toLong()).toInt())
        GrowthRaidDenUpgrader.writeState(stack, state.copy(xp = xp))
        // The tier comes from the updated state, so the message shows the tier reached after the
        // gain.
        val tier = RaidDenUpgradeTiers.number(GrowthRaidDenUpgrader.currentTier(state.copy(xp = xp)))
        context.source.method_9226(
            { class_2561.method_43470("Growth Raid Den Upgrader of ${player.method_7334().name}: XP ${state.xp} -> $xp (Tier $tier).") },
            true
        )
        return 1
    }
}
