// Stand-in for Cobblemon's BattleSwitchPokemonPacket: another Pokémon now stands at a position.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleSwitchPokemonPacket(val pnx: String, val newPokemon: BattleInitializePacket.ActiveBattlePokemonDTO, val isAlly: Boolean)
