// Stand-in for Cobblemon's ClientBattlePokemon: a battle Pokémon as the client sees it.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import net.minecraft.class_5250
import java.util.UUID

class ClientBattlePokemon(
    val uuid: UUID,
    val displayName: class_5250,
    val properties: PokemonProperties,
    val aspects: Set<String>,
    var hpValue: Float,
    val maxHp: Float,
    val isHpFlat: Boolean,
    val status: String?,
    val statChanges: MutableMap<Stat, Int>
) {
    var actor: ClientBattleActor? = null
}
