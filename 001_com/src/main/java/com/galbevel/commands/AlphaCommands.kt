/*
 * Adds an admin-only alpha branch to the meltato command tree. registerMeltaTo hangs two
 * subcommands under the given root node, both behind the same permission node with level 2 as the
 * fallback. Each leaf runs one of the two private handlers, which read the player argument, act
 * through AlphaEssenceService and report back to the command source. The handlers return 1 when
 * they act and 0 when they refuse, and Brigadier passes that on as the command result.
 */
package com.galbevel.commands

import com.cobblemon.mod.common.util.party
import com.galbevel.tokens.alpha.AlphaEssenceService
import com.galbevel.tokens.alpha.AlphaProgressionScales
import com.meltato.command.MeltaToPermissions
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561

/**
 * /meltato alpha essence <player> [quality] gives a rolled Alpha Essence; /meltato alpha complete
 * <player> <slot> completes the essence held by that party Pokemon at once.
 */
object AlphaCommands {
    /**
     * Brigadier rejects a quality outside AlphaProgressionScales.MIN_VALUE..MAX_VALUE before
     * giveEssence runs, and leaving quality out sends null, so the service rolls the quality
     * itself. The slot argument only accepts 1 to 6.
     */
    fun registerMeltaTo(root: LiteralArgumentBuilder<class_2168>) {
        root.then(
            class_2170.method_9247("alpha")
                .requires(MeltaToPermissions.require(MeltaToPermissions.COMMAND_TOKENS_ALPHA_ADMIN, 2))
                .then(
                    class_2170.method_9247("essence").then(
                        class_2170.method_9244("player", class_2186.method_9305())
                            .executes { giveEssence(it, null) }
                            .then(
                                class_2170.method_9244("quality", IntegerArgumentType.integer(AlphaProgressionScales.MIN_VALUE, AlphaProgressionScales.MAX_VALUE))
                                    .executes { giveEssence(it, IntegerArgumentType.getInteger(it, "quality")) }
                            )
                    )
                )
                .then(
                    class_2170.method_9247("complete").then(
                        class_2170.method_9244("player", class_2186.method_9305()).then(
                            class_2170.method_9244("slot", IntegerArgumentType.integer(1, 6)).executes { completeQuest(it) }
                        )
                    )
                )
        )
    }

    /**
     * A null quality takes the service's rolled path, and a given quality takes the fixed one;
     * both draw on the random of the target player's world. The stack goes into the target
     * player's inventory, not the sender's.
     */
    private fun giveEssence(context: CommandContext<class_2168>, quality: Int?): Int {
        val player = class_2186.method_9315(context, "player")
        val random = player.method_51469().field_9229
        val stack = if (quality == null) AlphaEssenceService.createStack(random) else AlphaEssenceService.createStack(quality, random)
        player.method_31548().method_7398(stack)
        context.source.method_9226({ class_2561.method_43470("Gave an Alpha Essence to ${player.method_7334().name}.") }, true)
        return 1
    }

    private fun completeQuest(context: CommandContext<class_2168>): Int {
        val source = context.source
        val player = class_2186.method_9315(context, "player")
        val slot = IntegerArgumentType.getInteger(context, "slot")
        // The command's 1-based slot becomes a 0-based party index, so slot 1 is index 0 and slot
        // 6 is index 5. An empty slot is reported as an error and returns 0.
        val pokemon = player.party()[slot - 1]
        if (pokemon == null) {
            source.method_9213(class_2561.method_43470("${player.method_7334().name} has no Pokemon in party slot $slot."))
            return 0
        }
        val name = pokemon.getDisplayName().string
        // The when has no else branch, so it lists every ForceQuestResult case. A new case added
        // to ForceQuestResult stops this from compiling until it gets a message here. Success maps
        // to null, which is the only way to reach the feedback below.
        val failure = when (AlphaEssenceService.forceCompleteQuest(pokemon, player)) {
            AlphaEssenceService.ForceQuestResult.Success -> null
            AlphaEssenceService.ForceQuestResult.NoAlphaEssence -> "$name does not hold an Alpha Essence."
            AlphaEssenceService.ForceQuestResult.BoundToAnotherPokemon -> "The Alpha Essence $name holds is bound to another Pokemon."
            AlphaEssenceService.ForceQuestResult.AlreadyAlpha -> "$name is already Alpha."
            AlphaEssenceService.ForceQuestResult.CannotApply -> "Alpha could not be applied to $name."
        }
        if (failure != null) {
            source.method_9213(class_2561.method_43470(failure))
            return 0
        }
        source.method_9226({ class_2561.method_43470("Completed the Alpha Essence of $name; it is now Alpha.") }, true)
        return 1
    }
}
