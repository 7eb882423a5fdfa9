// Stand-in for Cobblemon's RequestInteractionsHandler: answers a client's interaction request for a target player
// with the options it has (battle when both can battle within range, trade), sent back as PlayerInteractOptionsPacket.
package com.cobblemon.mod.common.net.serverhandling

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.client.net.PlayerInteractOptionsHandler
import com.cobblemon.mod.common.net.CobblemonNetwork
import com.cobblemon.mod.common.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket
import com.cobblemon.mod.common.net.messages.server.RequestPlayerInteractionsPacket
import com.cobblemon.mod.common.util.canInteractWith
import com.cobblemon.mod.common.util.isInBattle
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object RequestInteractionsHandler : ServerNetworkPacketHandler<RequestPlayerInteractionsPacket> {
    override fun handle(packet: RequestPlayerInteractionsPacket, server: MinecraftServer, player: class_3222) {
        val target = server.method_3760().method_14602(packet.targetId) ?: return
        if (!player.canInteractWith(target, Cobblemon.config.battlePvPMaxDistance)) return
        val options = linkedMapOf<String, String>()
        if (!player.isInBattle() && !target.isInBattle()) options["battle"] = "available"
        options["trade"] = "available"
        CobblemonNetwork.sendToPlayer(player, "player_interactions", PlayerInteractOptionsPacket(options, packet.targetId, packet.targetNumericId, packet.pokemonId), PlayerInteractOptionsHandler)
    }
}
