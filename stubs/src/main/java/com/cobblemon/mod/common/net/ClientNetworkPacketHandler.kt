// Stand-in for Cobblemon's ClientNetworkPacketHandler: handles a packet on a player's client.
package com.cobblemon.mod.common.net

import net.minecraft.class_310

interface ClientNetworkPacketHandler<T> {
    fun handle(packet: T, client: class_310)
}
