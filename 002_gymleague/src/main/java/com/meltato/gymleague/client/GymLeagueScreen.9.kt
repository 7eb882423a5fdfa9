package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1802
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923

class GymLeagueScreen : class_437(null) {
    private lateinit var snapshot: GuiSnapshot
    private lateinit var badgeSort: BadgeSort

    private var secondaryBox: class_342? = null

    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false),
    }

    private enum class BadgeSort(val label: String) {
        NAME("Name"),
        NAMESPACE("Mod"),
        ITEM_ID("ID"),
    }

    private fun promptBadgeListRect(prompt: AdminPrompt, top: Int): Rect =
        if (prompt.kind.needsBadge && (prompt.kind != AdminPromptKind.ASSIGN_POSITION || prompt.selectedRole?.staff == true)) {
            val dialog = adminPromptRect()
            Rect(dialog.x + 12, top, dialog.w - 24, (dialog.y + dialog.h - 12 - top).coerceAtLeast(0))
        } else {
            Rect(0, 0, 0, 0)
        }

    private fun badgeCandidates(prompt: AdminPrompt): List<BadgeCandidate> {
        val seasonId = prompt.seasonId
        // A blank query matches everything. Otherwise it is a case-insensitive substring match
        // against id, display name or source.
        val query = (secondaryBox?.method_1882() ?: "").trim().lowercase()
        val configured = snapshot.badges.filter { it.seasonId == seasonId }.map {
            BadgeCandidate(it.id, it.displayName, it.iconItemId, "Season")
        }
        // Awarding only offers the season's configured badges, and only while that season is
        // active, visible and not closed. An unknown season id yields an empty list.
        if (prompt.kind == AdminPromptKind.AWARD_BADGE) {
            val entry = seasonById(seasonId)
            if (entry == null || !entry.active || !entry.visible || entry.closed) {
                return emptyList()
            }
            return configured.filter { candidate ->
                query.isBlank() || candidate.id.lowercase().contains(query) ||
                    candidate.displayName.lowercase().contains(query) ||
                    candidate.source.lowercase().contains(query)
            }.sortedBy { it.displayName.lowercase() }
        }
        // Registry items count as badges when they come from a badge mod or have "badge" in a non-vanilla path.
        val discovered = class_7923.field_41178.method_10235().mapNotNull { id ->
            val namespace = id.method_12836()
            val path = id.method_12832()
            if (namespace != "cobblemonpokemonbadges" && namespace != "badgebox" && (namespace == "minecraft" ||
                    !path.contains("badge", ignoreCase = true))) {
                return@mapNotNull null
            }
            val item = id.toString()
            val stack = itemStack(item, class_1802.field_8397.method_7854())
            BadgeCandidate(item, stack.method_7964().string, item, namespace)
        }
        // Configured badges come first, so distinctBy keeps the season entry when a registry item
        // has the same id.
        return (configured + discovered)
            .distinctBy { it.id }
            .filter { candidate ->
                query.isBlank() || candidate.id.lowercase().contains(query) ||
                    candidate.displayName.lowercase().contains(query) ||
                    candidate.source.lowercase().contains(query)
            }
            .sortedWith(when (badgeSort) {
                // Ties on source or name fall back to id, so the order stays stable between
                // frames.
                BadgeSort.NAMESPACE -> compareBy<BadgeCandidate> { it.source.lowercase() }.thenBy { it.id.lowercase() }
                BadgeSort.ITEM_ID -> compareBy<BadgeCandidate> { it.id.lowercase() }
                BadgeSort.NAME -> compareBy<BadgeCandidate> { it.displayName.lowercase() }.thenBy { it.id.lowercase() }
            })
    }

    private fun seasonById(id: Int) = snapshot.seasons.firstOrNull { it.id == id }

    private fun seasonStatusText(id: Int): String {
        val entry = seasonById(id) ?: return "Season $id"
        // A closed season reads "Closed" even if its active or visible flags are still set.
        val status = when {
            entry.closed -> "Closed"
            entry.active -> "Active"
            entry.visible -> "Visible"
            else -> "Hidden"
        }
        return "Season ${entry.id} - $status"
    }

    private fun confirmationText(prompt: AdminPrompt): String {
        val seasonText = seasonStatusText(prompt.seasonId)
        return when (prompt.kind) {
            AdminPromptKind.ACTIVATE_SEASON -> "Activate $seasonText? This will make it the current visible, open league season."
            AdminPromptKind.DEACTIVATE_SEASON -> "De-activate $seasonText? The season stays visible, but it will no longer be the active league season."
            AdminPromptKind.CLOSE_SEASON -> "Close $seasonText? This hides it from active league play and marks it closed."
            else -> prompt.kind.detail
        }
    }

    private fun assignmentSeasonChoices(): List<OpenGymLeagueGuiPayload.SeasonEntry> {
        // Only the first active, visible, unclosed season is offered. Hidden ones must also be
        // inactive and unclosed.
        val active = snapshot.seasons.firstOrNull { it.active && it.visible && !it.closed }
        val hidden = snapshot.seasons.filter { !it.active && !it.visible && !it.closed }
        val nextId = ((snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1).coerceAtLeast(1)
        val nextSeason = snapshot.seasons.firstOrNull { it.id == nextId }
        val merged = (listOfNotNull(active) + hidden + listOfNotNull(nextSeason))
            .distinctBy { it.id }
            .sortedBy { it.id }
        // If no season fits these rules, every season is offered in id order.
        return merged.ifEmpty { snapshot.seasons.sortedBy { it.id } }
    }

}
