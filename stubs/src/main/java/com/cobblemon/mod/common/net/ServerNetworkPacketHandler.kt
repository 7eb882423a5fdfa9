// Stand-in for Cobblemon's ServerNetworkPacketHandler: handles a packet a player's client sent to the server.
package com.cobblemon.mod.common.net

import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

interface ServerNetworkPacketHandler<T> {
    fun handle(packet: T, server: MinecraftServer, player: class_3222)
}
