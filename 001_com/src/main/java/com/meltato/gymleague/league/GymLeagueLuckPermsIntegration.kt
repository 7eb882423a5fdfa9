/*
 * Keeps a player's LuckPerms group inheritance in step with their league role. The player overload
 * loads or creates the stored record, maps its role id through LeagueRole.fromId and passes it to
 * the UUID overload. The UUID overload swaps the user's configured league groups for the single
 * group that matches the role.
 */
package com.meltato.gymleague.league

import com.meltato.gymleague.config.GymLeaguePlayerStore
import com.meltato.gymleague.config.GymLeagueSettingsConfig
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.node.NodeType
import net.luckperms.api.node.types.InheritanceNode
import net.minecraft.class_3222
import java.util.UUID

/**
 * Optional LuckPerms integration.
 *
 * When LuckPerms is installed, ranks are synced into Cobble Lemon-managed groups.
 * When LuckPerms is missing, this integration becomes a no-op.
 */
object GymLeagueLuckPermsIntegration {
    /**
     * Any throwable from the provider lookup counts as unavailable, and a cached false is never
     * checked again.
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

    fun syncRole(player: class_3222) {
        val record = GymLeaguePlayerStore.getOrCreate(player)
        val uuid = player.method_5667()
        syncRole(uuid, LeagueRole.fromId(record.role))
    }

    fun syncRole(uuid: UUID, role: LeagueRole) {
        if (!available) return

        val settings = GymLeagueSettingsConfig.get()
        // Names are trimmed and blanks dropped, so a blank setting never matches a group to clear.
        val managedGroups = setOf(
            settings.challengerGroup,
            settings.eliteFourGroup,
            settings.championGroup
        )
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()

        if (managedGroups.isEmpty()) return

        val targetGroup = when (role) {
            LeagueRole.CHAMPION -> settings.championGroup
            LeagueRole.ELITE_FOUR -> settings.eliteFourGroup
            // Gym leaders get the challenger group.
            LeagueRole.CHALLENGER, LeagueRole.GYM_LEADER -> settings.challengerGroup
        }.trim()
        // This returns before clearing, so a blank group for this role leaves the user's current
        // groups untouched.
        if (targetGroup.isEmpty()) return

        try {
            val userManager = LuckPermsProvider.get().userManager
            userManager.modifyUser(uuid) { user ->
                user.data().clear(
                    NodeType.INHERITANCE.predicate { node ->
                        managedGroups.contains(node.groupName)
                    }
                )
                // Clearing before adding leaves the user with exactly one league group; only
                // inheritance nodes naming a managed group are removed.
                user.data().add(InheritanceNode.builder(targetGroup).build())
            }
        } catch (_: Throwable) {
            // Ignore permission integration failures.
        }
    }

    fun isAvailable(): Boolean = available
}
