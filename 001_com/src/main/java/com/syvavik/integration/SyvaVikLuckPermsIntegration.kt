package com.syvavik.integration

import com.syvavik.player.SyvaVikPoints
import com.syvavik.player.SyvaVikRanks
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.node.NodeType
import net.luckperms.api.node.types.InheritanceNode
import net.minecraft.class_3222
import java.util.UUID

/**
 * Optional LuckPerms integration for ZA Royale ranks.
 *
 * Every public entry point does nothing when LuckPerms cannot be reached.
 */
object SyvaVikLuckPermsIntegration {

    // Groups "z-rank" through "a-rank" that this integration manages.
    private val syvaVikRankGroups = (0..25)
        .map { index -> ('Z' - index).toString().lowercase() + "-rank" }
        .toSet()

    /**
     * Probed once per process; any failure, including LuckPerms classes missing at runtime, keeps
     * every entry point disabled.
     */
    private val available: Boolean by lazy {
        try { LuckPermsProvider.get(); true }
        catch (_: NoClassDefFoundError) { false }
        catch (_: ExceptionInInitializerError) { false }
        catch (_: Throwable) { false }
    }

    fun syncRank(player: class_3222) {
        if (!available) return
        try {
            val effectivePoints = SyvaVikPoints.getData(player).points
            // If rankLetter returns "B", the target is "b-rank", which lies inside
            // syvaVikRankGroups, so the next sync can clear it.
            val targetGroup = "${SyvaVikRanks.rankLetter(effectivePoints).lowercase()}-rank"

            // Every managed rank group is cleared before the target is added, leaving exactly one;
            // inheritance from other groups is kept.
            LuckPermsProvider.get().userManager.modifyUser(player.method_5667()) { user ->
                user.data().clear(NodeType.INHERITANCE.predicate { node ->
                    (node as InheritanceNode).groupName in syvaVikRankGroups
                })
                user.data().add(InheritanceNode.builder(targetGroup).build())
            }

        } catch (e: Throwable) {
        }
    }

    /**
     * Uses the caller's points instead of the player's stored data.
     */
    fun syncRank(uuid: UUID, points: Int) {
        if (!available) return
        try {
            val targetGroup = "${SyvaVikRanks.rankLetter(points).lowercase()}-rank"

            LuckPermsProvider.get().userManager.modifyUser(uuid) { user ->
                user.data().clear(NodeType.INHERITANCE.predicate { node ->
                    (node as InheritanceNode).groupName in syvaVikRankGroups
                })
                user.data().add(InheritanceNode.builder(targetGroup).build())
            }

        } catch (_: Throwable) {
        }
    }

    fun isAvailable(): Boolean = available
}
