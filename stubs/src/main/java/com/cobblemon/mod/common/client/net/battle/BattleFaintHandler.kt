// Stand-in for Cobblemon's BattleFaintHandler: the Pokémon at the position is shown with no HP.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket
import net.minecraft.class_310

object BattleFaintHandler : ClientNetworkPacketHandler<BattleFaintPacket> {
    override fun handle(packet: BattleFaintPacket, client: class_310) {
        val battle = CobblemonClient.battle ?: return
        runCatching { battle.getPokemonFromPNX(packet.pnx).second.battlePokemon?.hpValue = 0f }
    }
}
