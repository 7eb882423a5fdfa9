// Stand-in for Cobblemon's ActorType: who an actor in a battle is.
package com.cobblemon.mod.common.api.battles.model.actor

enum class ActorType {
    PLAYER, WILD, NPC
}
