package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_2561
import net.minecraft.class_437

/** Client-only UI for the league hub and admin setup. */
class GymLeagueScreen : class_437(class_2561.method_43470("Gym League")) {
    data class BadgeCandidate(
        val id: String,
        val displayName: String,
        val iconItemId: String,
        val source: String,
    )

    /**
     * The earned flag travels with each badge, so one list can hold both earned and unearned
     * badges.
     */
    private data class BadgeDisplay(val id: String, val displayName: String, val iconItemId: String, val earned: Boolean)

    private data class BadgeSection(val title: String, val badges: List<BadgeDisplay>)

    /**
     * The earned and defeated keys are sets, so a key repeated in the payload counts once. Either
     * arena position may be null.
     */
    private class GuiSnapshot(
        val playerRole: String,
        val activeSeasonId: Int,
        val activeSeasonName: String,
        val badgeCount: Int,
        val requiredEliteFourBadges: Int,
        val eliteFourDefeatedCount: Int,
        val eliteFourTotal: Int,
        val championDefeated: Boolean,
        val canSeeAdminPanel: Boolean,
        val adminUnlocked: Boolean,
        val statusMessage: String,
        val statusIsError: Boolean,
        val seasons: List<OpenGymLeagueGuiPayload.SeasonEntry>,
        val badges: List<OpenGymLeagueGuiPayload.BadgeEntry>,
        val earnedBadgeKeys: Set<String>,
        val eliteFourDefeatedKeys: Set<String>,
        val trainers: List<OpenGymLeagueGuiPayload.TrainerEntry>,
        val leaderboard: List<OpenGymLeagueGuiPayload.LeaderboardEntry>,
        val incomingChallenges: List<OpenGymLeagueGuiPayload.IncomingChallengeEntry>,
        val onlinePlayers: List<String>,
        val arenaLeaderPosition: OpenGymLeagueGuiPayload.ArenaPositionEntry?,
        val arenaChallengerPosition: OpenGymLeagueGuiPayload.ArenaPositionEntry?,
    ) {
        companion object
    }

    private enum class ProfileSection {
        ACTIONS, ARENA, WINS, INCOMING, LEADERBOARD, TEAMS,
    }

    /**
     * The label is the text shown for the sort, so it can be renamed without changing which entry
     * is chosen.
     */
    private enum class BadgeSort(val label: String) {
        NAME("Name"),
        NAMESPACE("Mod"),
        ITEM_ID("ID"),
    }

    private data class BadgeGrid(val columns: Int, val slot: Int, val gap: Int, val padding: Int)

    /**
     * Only the player column has no width. Each of the other columns gets both a start x and a
     * width.
     */
    private data class ChallengeColumns(
        val playerX: Int, val badgeX: Int, val badgeW: Int,
        val defeatedX: Int, val defeatedW: Int, val challengeX: Int, val challengeW: Int,
    )

    // An empty action means the prompt only opens a sub-menu and sends nothing itself.
    private enum class AdminPromptKind(val title: String, val detail: String, val action: String, val needsPlayer: Boolean = false, val needsBadge: Boolean = false, val confirmation: Boolean = false) {
        /**
         * Positional arguments set needsPlayer and needsBadge, so this prompt needs both a player
         * and a badge even though its action is empty.
         */
        ASSIGN_POSITION("Assign Player Position", "Choose a player, role, season, and required role details.", "", true, true),
        SEASON_MANAGER("Season Manager", "Choose whether to edit an existing season or create a new one.", ""),
        EDIT_SEASON("Edit Season", "Manage season requirements, staff, badges, and open/closed state.", ""),
        EDIT_GYM_LEADERS("Edit Gym Leaders", "Edit badge, type, theme, or role for assigned Gym Leaders.", ""),
        EDIT_ELITE_FOUR("Edit Elite Four", "Edit badge, type, theme, or role for assigned Elite Four.", ""),
        GYM_LEADER("Assign Gym Leader", "Uses the selected season automatically.", "admin_role_gym_leader", needsPlayer = true, needsBadge = true),
        ELITE_FOUR("Assign Elite Four", "Uses the selected season automatically.", "admin_role_elite_four", needsPlayer = true, needsBadge = true),
        CHAMPION("Assign Champion", "Choose the online player to promote.", "admin_role_champion", needsPlayer = true),
        CHALLENGER("Assign Challenger", "Choose the online player to reset.", "admin_role_challenger", needsPlayer = true),
        CREATE_SEASON("Create / Activate Season", "Visible seasons become functional immediately; hidden seasons are setup-only.", "admin_create_season"),
        ACTIVATE_SEASON("Activate Season", "Makes the season visible, open, and functional.", "admin_activate_season", confirmation = true),
        DEACTIVATE_SEASON("De-activate Season", "Leaves the season visible but removes active league status.", "admin_deactivate_season", confirmation = true),
        CLOSE_SEASON("Close Season", "Closes the season and removes it from active league play.", "admin_close_season", confirmation = true),
        SET_REQUIRED("Set E4 Requirement", "Set how many badges unlock Elite Four challenges.", "admin_set_required"),
        ADD_BADGE("Add Badge Definition", "Pick a badge item and save it to the selected season.", "admin_add_badge", needsBadge = true),
        AWARD_BADGE("Award Badge", "Choose an online player and a badge from the selected season.", "admin_award_badge", needsPlayer = true, needsBadge = true),
    }

    /**
     * Each action string equals the one on the AdminPromptKind entry of the same name. Only
     * GYM_LEADER and ELITE_FOUR set staff.
     */
    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false),
    }

    private companion object
}
