// Stand-in for Cobblemon's CobblemonNetwork: hands Cobblemon's own packets between the server and a player's client
// in the one process (no codec: Cobblemon's packets are stand-ins of the plain battle engine), logging each one.
package com.cobblemon.mod.common.net

import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import stubhost.HostLog

object CobblemonNetwork {
    /** Queues [packet] on the player's client, where [handler] runs it; players without a client get nothing. */
    fun <T> sendToPlayer(player: class_3222, id: String, packet: T, handler: ClientNetworkPacketHandler<T>) {
        val client = class_310.forPlayer(player) ?: return
        HostLog.print("[s2c ${player.method_7334().name}] cobblemon:$id")
        client.execute { handler.handle(packet, client) }
    }

    /** Runs [packet] on the server for the active client's player. */
    fun <T> sendToServer(id: String, packet: T, handler: ServerNetworkPacketHandler<T>) {
        val player = class_310.method_1551()?.field_1724?.serverPlayer() ?: return
        val server = MinecraftServer.current() ?: return
        HostLog.print("[c2s ${player.method_7334().name}] cobblemon:$id")
        handler.handle(packet, server, player)
    }
}
