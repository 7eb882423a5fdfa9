/*
 * Handles right-clicking a command token item in the air, and redeems tokens that grant something
 * to the player rather than act on a target. Each use resolves the held stack to a
 * CommandTokenType. Tokens aimed at a Pokémon or a block, and tokens handled by their own items,
 * are passed through untouched. On the server, the token grants LuckPerms permissions or Open
 * Parties and Claims bonus chunks, or it is swapped for a random level-up token. One item is
 * consumed only when the grant succeeds.
 */
package com.galbevel.events

import com.galbevel.integration.OpenPacBonusClaims
import com.galbevel.item.CommandTokenItems
import com.galbevel.item.ShopCommandTokenItem
import com.galbevel.tokens.CommandTokenType

import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_124
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9334

object CommandTokenUseHandler {
    // These tokens act on a target, so they use their dedicated entity/block handlers
    // instead of giving the player a permission.
    private val POKEMON_TARGET_TOKEN_TYPES = setOf(
        CommandTokenType.SHINY,
        CommandTokenType.IV_MAX_ALL,
        CommandTokenType.IV_HP,
        CommandTokenType.IV_ATTACK,
        CommandTokenType.IV_DEFENCE,
        CommandTokenType.IV_SPECIAL_ATTACK,
        CommandTokenType.IV_SPECIAL_DEFENCE,
        CommandTokenType.IV_SPEED,
        CommandTokenType.RIDE_STAMINA,
        CommandTokenType.RIDE_RANK_UNLOCK
    )

    /**
     * Raid den upgraders act on a clicked block, so an air use of them must fall through
     * unchanged.
     */
    private val BLOCK_TARGET_TOKEN_TYPES = setOf(
        CommandTokenType.RAID_DEN_UPGRADER_PRESERVE_TYPE,
        CommandTokenType.RAID_DEN_UPGRADER_ANY_TYPE,
        CommandTokenType.RAID_DEN_UPGRADER_GROWTH
    )

    // These are handled elsewhere; this callback passes them through.
    private val ITEM_HANDLED_TOKEN_TYPES = setOf(
        CommandTokenType.SELL_UNLOCK,
        CommandTokenType.ALPHA,
        CommandTokenType.ALPHA_FLUTE
    )

    /**
     * Each call adds another listener, so this should run once during mod initialisation.
     */
    fun register() {
        UseItemCallback.EVENT.register { player, world, hand ->
            val stack = player.method_5998(hand)
            // Stacks that are not command tokens pass, so ordinary items keep their vanilla
            // behaviour.
            val tokenType = resolveTokenType(stack) ?: return@register class_1271.method_22430(stack)

            if (tokenType in POKEMON_TARGET_TOKEN_TYPES) {
                return@register class_1271.method_22430(stack)
            }

            if (tokenType in BLOCK_TARGET_TOKEN_TYPES) {
                return@register class_1271.method_22430(stack)
            }

            if (tokenType in ITEM_HANDLED_TOKEN_TYPES) {
                return@register class_1271.method_22430(stack)
            }

            // On the client this reports success without touching the stack, so only the server
            // applies the grant and consumes the token.
            if (world.field_9236) {
                return@register class_1271.method_22427(stack)
            }

            val server = player.method_5682() ?: return@register class_1271.method_22430(stack)
            val serverPlayer = player as? class_3222 ?: return@register class_1271.method_22430(stack)
            // Checked before the permission path because this token is exchanged for another item
            // rather than granting anything.
            if (tokenType == CommandTokenType.IV_RANDOM_LEVEL_UP) {
                return@register revealRandomLevelUpItem(serverPlayer, hand, stack)
            }

            // Maps only the three claim tokens to a chunk count, e.g. PAC_BONUS_CLAIMS_100 gives
            // 100, and all other types give null.
            val pacBonusChunks = when (tokenType) {
                CommandTokenType.PAC_BONUS_CLAIMS_50 -> 50
                CommandTokenType.PAC_BONUS_CLAIMS_100 -> 100
                CommandTokenType.PAC_BONUS_CLAIMS_200 -> 200
                else -> null
            }

            // A non-empty permission list takes priority over the chunk count. Each permission
            // runs as a console command through the server's command source, and success is set to
            // true whatever those commands report. A type with neither grant yields false, so its
            // token is kept.
            val success = when {
                tokenType.luckPermsPermissions.isNotEmpty() -> {
                    tokenType.luckPermsPermissions.forEach { permission ->
                        server.method_3734().method_44252(
                            server.method_3739(),
                            "lp user ${serverPlayer.method_7334().name} permission set $permission true"
                        )
                    }
                    true
                }
                pacBonusChunks != null -> OpenPacBonusClaims.addBonusChunkClaims(serverPlayer, pacBonusChunks)
                else -> false
            }

            if (!success) {
                return@register class_1271.method_22430(stack)
            }

            // The token is used up only after a successful grant, so a failed grant leaves the
            // stack intact.
            stack.method_7934(1)

            val successMessage = if (pacBonusChunks != null) {
                class_2561.method_43470("+$pacBonusChunks bonus claim chunks applied (Open Parties and Claims).")
            } else {
                class_2561.method_43470("${tokenType.displayName} granted.")
            }

            // The true flag shows the message as an overlay rather than in chat.
            serverPlayer.method_7353(
                successMessage.method_27692(class_124.field_1060),
                true
            )

            class_1271.method_22427(stack)
        }
    }

    /**
     * Draws the new type from the server world's random source. A single token in hand is replaced
     * directly. With a larger stack, say 3, the hand keeps 2 and the revealed token goes to the
     * inventory, or is dropped at the player if the inventory cannot take it. The returned result
     * carries whatever is now in that hand.
     */
    private fun revealRandomLevelUpItem(
        serverPlayer: class_3222,
        hand: class_1268,
        stack: class_1799
    ): class_1271<class_1799> {
        val revealedType = CommandTokenType.randomLevelUpType(serverPlayer.method_51469().field_9229)
        val revealedStack = CommandTokenItems.stackFor(revealedType)

        if (stack.method_7947() == 1) {
            serverPlayer.method_6122(hand, revealedStack)
        } else {
            stack.method_7934(1)
            if (!serverPlayer.method_31548().method_7394(revealedStack)) {
                serverPlayer.method_7328(revealedStack, false)
            }
        }

        serverPlayer.method_7353(
            class_2561.method_43470("Revealed ${revealedType.displayName}.").method_27692(class_124.field_1060),
            true
        )

        return class_1271.method_22427(serverPlayer.method_5998(hand))
    }

    /**
     * A ShopCommandTokenItem's own type wins. Otherwise the stack needs a custom data component
     * holding a "CommandTokenType" key, and fromCustomData may still yield null.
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
