// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world. Offering it an item swaps its held item (with the
// HELD_ITEM events); riding it runs the ride events (see CobblemonHost.ride).
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent
import com.cobblemon.mod.common.api.riding.RidingBehaviourState
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2940
import net.minecraft.class_3222

class PokemonEntity(world: class_1937, val pokemon: Pokemon) : class_1309(world) {
    /** The ride state while someone rides this Pokémon. */
    var ridingState: RidingBehaviourState? = null

    init {
        pokemon.entity = this
    }

    /** The player offers [stack] as held item; false when refused (not the owner, cosmetic slot, or HELD_ITEM_PRE canceled). */
    fun offerItem(player: class_1657, stack: class_1799, isCosmetic: Boolean): Boolean {
        if (isCosmetic || player !is class_3222 || pokemon.ownerUUID != player.method_5667()) return false
        val pre = HeldItemEvent.Pre(pokemon, stack, pokemon.heldItem(), player)
        CobblemonEvents.HELD_ITEM_PRE.emit(pre)
        if (pre.isCanceled) return false
        val received = stack.method_46651(1)
        val returned = pokemon.swapHeldItem(stack, true)
        if (!returned.method_7960()) player.method_31548().method_7398(returned)
        CobblemonEvents.HELD_ITEM_POST.emit(HeldItemEvent.Post(pokemon, received, returned, player))
        return true
    }

    fun ifRidingAvailable(block: (PokemonEntity, Pokemon, RidingBehaviourState) -> Unit) {
        ridingState?.let { block(this, pokemon, it) }
    }

    companion object {
        @JvmField
        val RIDE_STAMINA: class_2940<Float> = class_2940("ride_stamina")
    }
}
