// Stand-in for Cobblemon's PlayerBattleActor: a player in a battle; messages go to the player's chat.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.util.getPlayer
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_5250
import java.util.UUID

class PlayerBattleActor(uuid: UUID, pokemonList: MutableList<BattlePokemon>) : BattleActor(uuid, pokemonList) {
    override val type = ActorType.PLAYER

    val entity: class_3222? get() = uuid.getPlayer()

    override fun getName(): class_5250 = class_2561.method_43470(entity?.method_7334()?.name ?: uuid.toString())

    override fun sendMessage(component: class_2561) {
        entity?.method_43496(component)
    }
}
