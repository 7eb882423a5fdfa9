package com.syvavik.command

import java.util.function.Predicate

import me.lucko.fabric.api.permissions.v0.Permissions

import net.minecraft.class_2168

/**
 * Permission nodes checked through the Fabric Permissions API, falling back to an OP level.
 */
object SyvaVikPermissions {
    /**
     * These strings are what permission configs grant, so renaming one revokes it from everyone
     * who holds it.
     */
    const val CHALLENGE = "syvavik.challenge"
    const val ACCEPT = "syvavik.accept"
    const val TOGGLE = "syvavik.toggle"
    const val DRAW = "syvavik.draw"
    /** Accept a pending `/syvavik draw` offer. */
    const val DRAW_ACCEPT = "syvavik.draw.accept"
    const val POINTS_SELF = "syvavik.points.self"
    const val POINTS_ADMIN = "syvavik.points.admin"
    const val RECORD = "syvavik.record"
    const val RANK = "syvavik.rank"
    const val RANK_OTHERS = "syvavik.rank.others"
    const val HELP = "syvavik.help"
    const val RELOAD = "syvavik.reload"
    const val ADMIN_CLEARCD = "syvavik.admin.clearcd"
    const val WIN_STREAK_ADMIN = "syvavik.winstreak.admin"
    const val SHINYBOOST = "syvavik.shinyboost"
    const val MATCH_HISTORY_ADMIN = "syvavik.history.admin"
    const val DUEL_BAN = "syvavik.duelban"
    const val DUEL_UNBAN = "syvavik.duelunban"
    /** Staff `/syvavik simulate win|lose`. */
    const val SIMULATE_WIN = "syvavik.simulate.win"
    /**
     * Holding just one of the two simulate nodes passes requireSimulateAny.
     */
    const val SIMULATE_LOSE = "syvavik.simulate.lose"

    /**
     * Bypass for riding restrictions during duels.
     */
    const val RIDE_BYPASS = "syvavik.ride.bypass"

    /**
     * The fallback result is computed before the Permissions API is called and is returned when no
     * provider decides the node. With the default level 0, the fallback is whatever the source
     * check returns for level 0.
     */
    fun require(node: String, fallbackOpLevel: Int = 0): Predicate<class_2168> =
        Predicate { source ->
            Permissions.check(source, node, source.method_9259(fallbackOpLevel))
        }

    /** Passes if the source holds either simulate node (OP level 2 fallback). */
    fun requireSimulateAny(): Predicate<class_2168> =
        Predicate { source ->
            Permissions.check(source, SIMULATE_WIN, source.method_9259(2)) ||
                Permissions.check(source, SIMULATE_LOSE, source.method_9259(2))
        }
}
