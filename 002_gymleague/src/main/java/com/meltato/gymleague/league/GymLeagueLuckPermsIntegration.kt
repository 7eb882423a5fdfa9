/*
 * Mirrors a player's league role into LuckPerms inheritance groups. The player overload reads the
 * stored role and passes it to the UUID overload. That overload removes every inheritance node for
 * the configured challenger, Elite Four and champion groups, then adds the one group for the role.
 * Whether LuckPerms can be reached is checked once, and all later calls return early if it cannot.
 */
package com.meltato.gymleague.league

import com.meltato.gymleague.config.GymLeaguePlayerStore
import com.meltato.gymleague.config.GymLeagueSettingsConfig
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.node.NodeType
import net.luckperms.api.node.types.InheritanceNode
import net.minecraft.class_3222
import java.util.UUID

/** Syncs managed LuckPerms inheritance groups to the league role. */
object GymLeagueLuckPermsIntegration {
    /**
     * Evaluated lazily on first use and then cached; any Throwable from the get call gives false,
     * and the check is never retried.
     */
    private val available: Boolean by lazy {
        try {
            LuckPermsProvider.get()
            true
        } catch (_: NoClassDefFoundError) {
            false
        } catch (_: ExceptionInInitializerError) {
            false
        } catch (_: Throwable) {
            false
        }
    }

    val isAvailable: Boolean
        get() = available

    fun syncRole(player: class_3222) {
        // fromId turns an unknown or null stored role into CHALLENGER, so that player is synced to
        // the challenger group.
        val record = GymLeaguePlayerStore.getOrCreate(player)
        syncRole(player.method_5667(), LeagueRole.fromId(record.role))
    }

    fun syncRole(uuid: UUID, role: LeagueRole) {
        if (!available) return
        val settings = GymLeagueSettingsConfig.get()
        // Names are trimmed, blanks dropped and duplicates merged; if the challenger and Elite
        // Four groups are both "member", the set holds one entry.
        val managedGroups = setOf(
            settings.challengerGroup,
            settings.eliteFourGroup,
            settings.championGroup,
        ).map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        if (managedGroups.isEmpty()) return

        // GYM_LEADER has no group of its own and gets the challenger group; a blank target returns
        // before the user is changed.
        val targetGroup = when (role) {
            LeagueRole.CHAMPION -> settings.championGroup
            LeagueRole.ELITE_FOUR -> settings.eliteFourGroup
            LeagueRole.CHALLENGER, LeagueRole.GYM_LEADER -> settings.challengerGroup
        }.trim()
        if (targetGroup.isEmpty()) return

        try {
            val api = LuckPermsProvider.get()
            // Clearing before adding leaves the user in exactly one managed group, and inheritance
            // nodes for other groups are kept.
            api.userManager.modifyUser(uuid) { user ->
                user.data().clear(NodeType.INHERITANCE.predicate { node ->
                    managedGroups.contains(node.groupName)
                })
                user.data().add(
                    InheritanceNode.builder(targetGroup)
                        .build(),
                )
            }
        } catch (_: Throwable) {
            // ignore LuckPerms failures
        }
    }
}
