// Stand-in for Cobblemon's SingleEntitySpawnAction: spawns one wild Pokémon of the detail at a position (spawning
// itself is a plain stand-in: the host decides what spawns where and calls run()).
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_3218

open class SingleEntitySpawnAction(detail: SpawnDetail, val world: class_3218, val x: Double, val y: Double, val z: Double) :
    SpawnAction<EntitySpawnResult>(detail) {

    override fun run(): EntitySpawnResult? {
        val entity = PokemonEntity(world, detail.pokemon.create())
        entity.method_5814(x, y, z)
        if (!world.method_8649(entity)) return null
        return EntitySpawnResult(listOf(entity))
    }
}
