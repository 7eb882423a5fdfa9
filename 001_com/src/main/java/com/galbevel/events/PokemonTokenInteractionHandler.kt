/*
 * Handles right-clicking a Pokémon entity with a command token, and applies the token's effect to
 * that Pokémon on the server. The held stack is resolved to a CommandTokenType the same way as for
 * air use. Only types in the Pokémon-target set go further; all other interactions pass. Ride rank
 * unlocks go through SyvaVikRideUnlocks, which supplies its own message. Other types dispatch to
 * PokemonTokenEffects, whose boolean result decides between a red failure message with the token
 * kept, or a green success message with one token consumed.
 */
package com.galbevel.events

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.galbevel.item.ShopCommandTokenItem
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.PokemonTokenEffects
import com.syvavik.integration.SyvaVikRideUnlocks

import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.class_124
import net.minecraft.class_1269
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9334

object PokemonTokenInteractionHandler {
    private val IV_TOKEN_TYPES = setOf(
        CommandTokenType.IV_MAX_ALL,
        CommandTokenType.IV_HP,
        CommandTokenType.IV_ATTACK,
        CommandTokenType.IV_DEFENCE,
        CommandTokenType.IV_SPECIAL_ATTACK,
        CommandTokenType.IV_SPECIAL_DEFENCE,
        CommandTokenType.IV_SPEED
    )

    /**
     * TRANQUILIZER appears only here, so it works only when used on a Pokémon entity.
     */
    private val POKEMON_TARGET_TOKEN_TYPES = setOf(
        CommandTokenType.TRANQUILIZER,
        CommandTokenType.SHINY,
        CommandTokenType.RIDE_STAMINA,
        CommandTokenType.RIDE_RANK_UNLOCK
    ) + IV_TOKEN_TYPES

    fun register() {
        // Non-Pokémon entities pass, leaving other entity interactions unaffected.
        UseEntityCallback.EVENT.register { player, world, hand, entity, _ ->
            if (entity !is PokemonEntity) return@register class_1269.field_5811

            val stack = player.method_5998(hand)
            // Untargeted or unrelated tokens pass so the item-use path or vanilla can handle them.
            val tokenType = resolveTokenType(stack) ?: return@register class_1269.field_5811
            if (tokenType !in POKEMON_TARGET_TOKEN_TYPES) return@register class_1269.field_5811

            // The client claims success without applying anything, and the server performs the
            // effect and consumption.
            if (world.field_9236) {
                return@register class_1269.field_5812
            }

            val serverPlayer = player as? class_3222 ?: return@register class_1269.field_5811

            // The unlock result carries its own message text and colour, and that message is
            // always shown. A failed unlock returns the fail result and keeps the token.
            if (tokenType == CommandTokenType.RIDE_RANK_UNLOCK) {
                val result = SyvaVikRideUnlocks.unlock(serverPlayer, entity.pokemon)
                serverPlayer.method_7353(
                    class_2561.method_43470(result.message).method_27692(result.color),
                    true
                )
                if (!result.applied) {
                    return@register class_1269.field_5814
                }
                stack.method_7934(1)
                return@register class_1269.field_5812
            }

            // Each effect returns whether it actually changed the Pokémon, e.g. applyShiny on an
            // already shiny Pokémon gives false. All six single-stat IV tokens share
            // applySingleIv, which picks the stat from the token type.
            val applied = when (tokenType) {
                CommandTokenType.TRANQUILIZER -> PokemonTokenEffects.removeAlpha(entity)
                CommandTokenType.SHINY -> PokemonTokenEffects.applyShiny(entity)
                CommandTokenType.IV_MAX_ALL -> PokemonTokenEffects.applyMaxIvAll(entity)
                CommandTokenType.IV_HP,
                CommandTokenType.IV_ATTACK,
                CommandTokenType.IV_DEFENCE,
                CommandTokenType.IV_SPECIAL_ATTACK,
                CommandTokenType.IV_SPECIAL_DEFENCE,
                CommandTokenType.IV_SPEED -> PokemonTokenEffects.applySingleIv(entity, tokenType)
                CommandTokenType.RIDE_STAMINA -> PokemonTokenEffects.applyInfiniteRideStamina(entity)
                else -> false
            }

            // Specific wording covers the states that block tranquilizer, shiny and stamina
            // tokens. IV tokens fall to the generic text.
            if (!applied) {
                val message = when (tokenType) {
                    CommandTokenType.TRANQUILIZER -> "This Cobblemon is not Alpha or resized."
                    CommandTokenType.SHINY -> "This Cobblemon is already Shiny."
                    CommandTokenType.RIDE_STAMINA -> "This Cobblemon already has infinite ride stamina."
                    else -> "Token effect could not be applied."
                }
                serverPlayer.method_7353(
                    class_2561.method_43470(message).method_27692(class_124.field_1061),
                    true
                )
                return@register class_1269.field_5814
            }

            // Consumed only after the effect has been applied, so a rejected use costs nothing.
            stack.method_7934(1)

            // The texts state the IV was set to 31, and the else branch uses the token's display
            // name.
            val successMessage = when (tokenType) {
                CommandTokenType.TRANQUILIZER -> "Cobblemon is no longer Alpha and its size was reset."
                CommandTokenType.SHINY -> "Cobblemon is now Shiny."
                CommandTokenType.IV_MAX_ALL -> "All IVs were set to 31."
                CommandTokenType.IV_HP -> "HP IV was set to 31."
                CommandTokenType.IV_ATTACK -> "Attack IV was set to 31."
                CommandTokenType.IV_DEFENCE -> "Defense IV was set to 31."
                CommandTokenType.IV_SPECIAL_ATTACK -> "Special Attack IV was set to 31."
                CommandTokenType.IV_SPECIAL_DEFENCE -> "Special Defense IV was set to 31."
                CommandTokenType.IV_SPEED -> "Speed IV was set to 31."
                CommandTokenType.RIDE_STAMINA -> "Cobblemon now has infinite ride stamina."
                else -> "${tokenType.displayName} applied."
            }

            serverPlayer.method_7353(
                class_2561.method_43470(successMessage).method_27692(class_124.field_1060),
                true
            )

            class_1269.field_5812
        }
    }

    /**
     * Same lookup as the air-use handler: the shop item type first, then the "CommandTokenType"
     * key in the stack's custom data.
     */
    private fun resolveTokenType(stack: class_1799): CommandTokenType? {
        val item = stack.method_7909()
        if (item is ShopCommandTokenItem) {
            return item.tokenType
        }
        if (!stack.method_57826(class_9334.field_49628)) return null
        val customData = stack.method_57824(class_9334.field_49628) ?: return null
        if (!customData.method_57450("CommandTokenType")) return null
        return CommandTokenType.fromCustomData(customData)
    }
}
