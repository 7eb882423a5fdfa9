package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_2561
import net.minecraft.class_437

class GymLeagueScreen : class_437(class_2561.method_43470("GymLeague")) {
    private var snapshot: GuiSnapshot

    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private fun editableSeasonChoices(): List<OpenGymLeagueGuiPayload.SeasonEntry> {
        val active = snapshot.seasons.firstOrNull { it.active && it.visible && !it.closed }
        // One past the highest existing id: ids 1, 2, 3 give 4, and no seasons gives 1. The floor
        // of 1 also covers negative ids.
        val nextId = ((snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1).coerceAtLeast(1)
        // The season right after the highest id, or an untouched season not older than the active one
        val next = snapshot.seasons.firstOrNull {
            it.id == nextId || (!it.active && !it.visible && !it.closed && it.id >= snapshot.activeSeasonId)
        }
        val previous = snapshot.seasons
            .filter { it.id < snapshot.activeSeasonId }
            .maxByOrNull { it.id }
        // At most three choices. The next or previous season can be the active one, so duplicates
        // are dropped by id. If nothing matched, only the lowest-id season is offered, and with no
        // seasons the list is empty.
        return listOfNotNull(active, next, previous)
            .distinctBy { it.id }
            .sortedBy { it.id }
            .ifEmpty { snapshot.seasons.sortedBy { it.id }.take(1) }
    }

    private fun typeOptions(): List<TypeOption> = listOf(
        TypeOption("Normal", 0, TEXT_SECONDARY),
        TypeOption("Fire", 1, RED),
        TypeOption("Water", 2, MUTED_BLUE),
        TypeOption("Grass", 3, GREEN),
        TypeOption("Electric", 4, GOLD),
        TypeOption("Ice", 5, 0xFF8FE8FF.toInt()),
        TypeOption("Fighting", 6, 0xFFE07B52.toInt()),
        TypeOption("Poison", 7, 0xFFB189F5.toInt()),
        TypeOption("Ground", 8, 0xFFD2B16F.toInt()),
        TypeOption("Flying", 9, 0xFFAEC8FF.toInt()),
        TypeOption("Psychic", 10, 0xFFFF7EB6.toInt()),
        TypeOption("Bug", 11, 0xFF9FC43A.toInt()),
        TypeOption("Rock", 12, 0xFFB79D62.toInt()),
        TypeOption("Ghost", 13, 0xFF8073C8.toInt()),
        TypeOption("Dragon", 14, 0xFF6E8CFF.toInt()),
        TypeOption("Dark", 15, 0xFF6C5F5B.toInt()),
        TypeOption("Steel", 16, 0xFF9EB5C4.toInt()),
        TypeOption("Fairy", 17, 0xFFFFA7D8.toInt())
    )

    private fun assignRoleAccent(role: AssignRole): Int = when (role) {
        AssignRole.CHALLENGER -> TEXT_SECONDARY
        AssignRole.GYM_LEADER -> GREEN
        AssignRole.ELITE_FOUR -> MUTED_BLUE
        AssignRole.CHAMPION -> GOLD
    }

    private fun badgeSectionsForSeason(seasonId: Int): List<BadgeSection> {
        val seasonBadges = snapshot.badges.filter { it.seasonId == seasonId }
        val e4Trainers = snapshot.trainers
            .filter { it.role == "Elite Four" }
            .sortedBy { it.id }
        // Badges tied to an Elite Four trainer are kept out of the gym section. Blank badge ids
        // are skipped so they exclude nothing.
        val e4BadgeIds = e4Trainers.mapNotNull { it.badgeId.takeIf(String::isNotBlank) }.toSet()
        val gymBadges = seasonBadges
            .filter { it.id !in e4BadgeIds }
            .sortedBy { it.id }
            .map { badge -> BadgeDisplay(badge.id, badge.displayName, badge.iconItemId, badge.key in snapshot.earnedBadgeKeys) }
        val e4Badges = e4Trainers.map { trainer ->
            val badge = seasonBadges.firstOrNull { it.id == trainer.badgeId }
            // Without a matching season badge, the key is built as "s<season>:<badgeId>". A blank
            // badge id gives an empty key.
            val earnedBadgeKey = badge?.key ?: if (trainer.badgeId.isNotBlank()) "s$seasonId:${trainer.badgeId}" else ""
            val defeatedKey = "s$seasonId:${trainer.uuid.lowercase()}"
            val id = trainer.badgeId.ifBlank { trainer.uuid.lowercase() }
            val displayName = badge?.displayName ?: trainer.badgeName.ifBlank { "${trainer.name} Badge" }
            val iconItemId = badge?.iconItemId ?: "minecraft:netherite_sword"
            // An Elite Four badge counts as earned through either its badge key or a defeat of
            // that trainer this season.
            BadgeDisplay(id, displayName, iconItemId, earnedBadgeKey in snapshot.earnedBadgeKeys || defeatedKey in snapshot.eliteFourDefeatedKeys)
        }
        return listOf(
            BadgeSection("Gym Leader Badges", gymBadges),
            BadgeSection("Elite Four Badges", e4Badges)
        )
    }

    /**
     * The snapshot's stored total is used only when no Elite Four trainers are listed.
     */
    private fun eliteFourTotal(): Int = snapshot.trainers.count { it.role == "Elite Four" }.takeIf { it > 0 } ?: snapshot.eliteFourTotal

    /**
     * The key format must match the defeat key built for the badges, including the lowercase uuid.
     */
    private fun eliteFourDefeatedForSeason(seasonId: Int): Int =
        snapshot.trainers.count { it.role == "Elite Four" && "s$seasonId:${it.uuid.lowercase()}" in snapshot.eliteFourDefeatedKeys }

}
