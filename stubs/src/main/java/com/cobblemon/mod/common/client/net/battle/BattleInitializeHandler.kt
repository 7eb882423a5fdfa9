// Stand-in for Cobblemon's BattleInitializeHandler: builds the client's battle and opens the battle screen.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import net.minecraft.class_310

object BattleInitializeHandler : ClientNetworkPacketHandler<BattleInitializePacket> {
    override fun handle(packet: BattleInitializePacket, client: class_310) {
        val battle = ClientBattle(packet.battleId)
        val me = client.field_1724?.method_5667()
        val mySide = packet.actors.firstOrNull { it.uuid == me }?.side
        for (dto in packet.actors) {
            val actor = ClientBattleActor(dto.uuid, dto.displayName, dto.side, if (dto.uuid == me) dto.pokemon else emptyList())
            dto.activePnx.forEachIndexed { index, pnx ->
                val pokemon = dto.active[index]?.let { BattleSwitchPokemonHandler.toClient(it, dto.side == mySide) }
                actor.activePokemon.add(ActiveClientBattlePokemon(pnx, actor, pokemon).also { pokemon?.actor = actor })
            }
            battle.actors.add(actor)
        }
        CobblemonClient.battle = battle
        client.method_1507(BattleGUI())
    }
}
