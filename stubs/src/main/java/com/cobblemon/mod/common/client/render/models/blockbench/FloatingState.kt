// Stand-in for Cobblemon's FloatingState: the animation state of a Pokémon model drawn outside the world (a value only).
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState {
    var currentAspects: Set<String> = emptySet()
}
