// Stand-in for Cobblemon's SpawnAction: carrying out one spawn of a spawn detail.
package com.cobblemon.mod.common.api.spawning.detail

abstract class SpawnAction<R>(val detail: SpawnDetail) {
    abstract fun run(): R?
}
