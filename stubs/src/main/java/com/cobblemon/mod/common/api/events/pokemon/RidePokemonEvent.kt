// Stand-in for Cobblemon's RidePokemonEvent: a player mounts a Pokémon (Pre can cancel; ApplyStamina sets the ride stamina).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_3222

abstract class RidePokemonEvent(val player: class_3222, val pokemon: PokemonEntity) : Cancelable() {
    class Pre(player: class_3222, pokemon: PokemonEntity) : RidePokemonEvent(player, pokemon)

    class ApplyStamina(player: class_3222, pokemon: PokemonEntity) : RidePokemonEvent(player, pokemon) {
        var infiniteStamina: Boolean = false
            private set

        fun setInfiniteStamina() {
            infiniteStamina = true
        }
    }
}
