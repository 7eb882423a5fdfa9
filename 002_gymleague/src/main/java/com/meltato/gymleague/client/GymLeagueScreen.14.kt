package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * The screen title is a fixed literal, so it does not change with the active season or the
 * player's role. Counts such as badgeCount and eliteFourDefeatedCount are kept beside their key
 * sets, not derived from them, so nothing here makes them agree.
 */
class GymLeagueScreen : class_437(class_2561.method_43470("Cobble Gym League")) {
    /**
     * Immutable snapshot of the data shown on the gym league screen.
     */
    private data class GuiSnapshot(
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
        val arenaPreviewStack: class_1799,
        val heldPreviewStack: class_1799,
        val activeMatch: OpenGymLeagueGuiPayload.ActiveMatchEntry?,
    )
}
