// Stand-in for Cobblemon's SidedRidingState: one value of a ride's state (stamina ...).
package com.cobblemon.mod.common.api.riding

class SidedRidingState<T>(private var value: T) {
    fun get(): T = value

    fun set(newValue: T, forced: Boolean) {
        value = newValue
    }
}
