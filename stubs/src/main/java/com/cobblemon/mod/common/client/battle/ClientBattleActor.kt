// Stand-in for Cobblemon's ClientBattleActor: an actor as the client sees it (its own actor knows its party).
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_5250
import java.util.UUID

class ClientBattleActor(val uuid: UUID, val displayName: class_5250, val side: Int, val pokemon: List<Pokemon>) {
    val activePokemon: MutableList<ActiveClientBattlePokemon> = mutableListOf()
}
