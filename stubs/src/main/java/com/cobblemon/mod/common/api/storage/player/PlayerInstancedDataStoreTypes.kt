// Stand-in for Cobblemon's PlayerInstancedDataStoreTypes: the kinds of per-player data Cobblemon stores.
package com.cobblemon.mod.common.api.storage.player

enum class PlayerInstancedDataStoreTypes {
    GENERAL
}
