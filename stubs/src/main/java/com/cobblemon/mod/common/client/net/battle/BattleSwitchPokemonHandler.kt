// Stand-in for Cobblemon's BattleSwitchPokemonHandler: puts the switched-in Pokémon in its slot.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket
import net.minecraft.class_310

object BattleSwitchPokemonHandler : ClientNetworkPacketHandler<BattleSwitchPokemonPacket> {
    override fun handle(packet: BattleSwitchPokemonPacket, client: class_310) {
        val battle = CobblemonClient.battle ?: return
        val (actor, slot) = runCatching { battle.getPokemonFromPNX(packet.pnx) }.getOrNull() ?: return
        slot.battlePokemon = toClient(packet.newPokemon, packet.isAlly).also { it.actor = actor }
    }

    internal fun toClient(dto: BattleInitializePacket.ActiveBattlePokemonDTO, ally: Boolean) = ClientBattlePokemon(
        dto.uuid, dto.displayName, dto.properties, dto.aspects, dto.hpValue, dto.maxHp, ally, dto.status, dto.statChanges
    )
}
