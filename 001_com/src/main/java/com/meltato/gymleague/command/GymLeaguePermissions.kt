/*
 * Permission node names for the gym league, with two checks that ask the permissions API for a
 * node. When no value is set, they fall back to method_9259 with an op level that defaults to 0.
 */
package com.meltato.gymleague.command

import java.util.function.Predicate

import me.lucko.fabric.api.permissions.v0.Permissions

import net.minecraft.class_2168

object GymLeaguePermissions {
    const val OPEN = "gymleague.open"
    const val CHALLENGE = "gymleague.challenge"
    const val ACCEPT = "gymleague.accept"
    const val ADMIN_PANEL = "gymleague.admin.panel"
    const val ADMIN_COMMAND = "gymleague.admin.command"

    /**
     * require returns a Predicate for use as a command requirement, and has runs the same check
     * directly as a Boolean.
     */
    fun require(node: String, fallbackOpLevel: Int = 0): Predicate<class_2168> = Predicate { source ->
        Permissions.check(source, node, source.method_9259(fallbackOpLevel))
    }

    fun has(
        source: class_2168,
        node: String,
        fallbackOpLevel: Int = 0,
    ): Boolean = Permissions.check(source, node, source.method_9259(fallbackOpLevel))
}
