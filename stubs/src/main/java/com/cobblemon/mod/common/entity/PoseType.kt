// Stand-in for Cobblemon's PoseType: the pose a Pokémon model is drawn in.
package com.cobblemon.mod.common.entity

enum class PoseType {
    STAND, WALK, PROFILE, PORTRAIT
}
