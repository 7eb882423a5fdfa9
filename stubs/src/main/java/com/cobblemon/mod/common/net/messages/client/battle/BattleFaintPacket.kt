// Stand-in for Cobblemon's BattleFaintPacket: the Pokémon at a position fainted.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleFaintPacket(val pnx: String)
