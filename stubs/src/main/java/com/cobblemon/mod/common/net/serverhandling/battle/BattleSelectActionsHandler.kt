// Stand-in for Cobblemon's BattleSelectActionsHandler: gives a client's responses to its actor; refused choices are
// reported to the player and the client is asked to choose again.
package com.cobblemon.mod.common.net.serverhandling.battle

import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.client.net.battle.BattleMadeInvalidChoiceHandler
import com.cobblemon.mod.common.exception.IllegalActionChoiceException
import com.cobblemon.mod.common.net.CobblemonNetwork
import com.cobblemon.mod.common.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleMadeInvalidChoicePacket
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object BattleSelectActionsHandler : ServerNetworkPacketHandler<BattleSelectActionsPacket> {
    override fun handle(packet: BattleSelectActionsPacket, server: MinecraftServer, player: class_3222) {
        val actor = BattleRegistry.getBattle(packet.battleId)?.getActor(player) ?: return
        try {
            actor.setActionResponses(packet.responses)
        } catch (e: IllegalActionChoiceException) {
            actor.sendMessage(class_2561.method_43470(e.message ?: "Invalid choice."))
            CobblemonNetwork.sendToPlayer(player, "battle_made_invalid_choice", BattleMadeInvalidChoicePacket(), BattleMadeInvalidChoiceHandler)
        }
    }
}
