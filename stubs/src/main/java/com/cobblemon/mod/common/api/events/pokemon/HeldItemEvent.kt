// Stand-in for Cobblemon's HeldItemEvent: a player gives a Pokémon a held item (Pre can cancel, Post reports the swap).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1799
import net.minecraft.class_3222

abstract class HeldItemEvent {
    class Pre(val pokemon: Pokemon, val receiving: class_1799, val returning: class_1799, val player: class_3222?) : Cancelable()
    class Post(val pokemon: Pokemon, val received: class_1799, val returned: class_1799, val player: class_3222?)
}
