package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_437

class GymLeagueScreen(
        payload: OpenGymLeagueGuiPayload? = null,
) : class_437(class_2561.method_43470("Gym League")) {
    private data class TypeOption(
            val label: String,
            val spriteIndex: Int,
            val accent: Int,
    )

    private data class Rect(
            val x: Int,
            val y: Int,
            val w: Int,
            val h: Int,
    )

    /**
     * Every rect is inset 16 px from both sides of the main panel, so its width is mainW - 32. For
     * example, mainW 300 gives 268.
     */
    private data class Layout(
            val sidebarX: Int,
            val panelY: Int,
            val sidebarW: Int,
            val mainX: Int,
            val mainW: Int,
            val panelH: Int,
    ) {
        fun list() = Rect(mainX + 16, panelY + 64, mainW - 32, panelH - 78)
        /**
         * This starts 30 px below list() to leave room for sortButton(): 64 + 22 + 8 px gap = 94.
         * Its bottom matches list(), 14 px above the panel bottom. With panelH 200, list() is 122
         * tall and table() is 92.
         */
        fun table() = Rect(mainX + 16, panelY + 94, mainW - 32, panelH - 108)
        /**
         * This shares list()'s top-left corner. Its width follows the panel but never exceeds 170,
         * and its height is always 22.
         */
        fun sortButton() = Rect(mainX + 16, panelY + 64, (mainW - 32).coerceAtMost(170), 22)
        /**
         * The top edge sits 30 px above the panel bottom, and the rect is 20 px tall.
         */
        fun feedback() = Rect(mainX + 16, panelY + panelH - 30, mainW - 32, 20)
    }

    /**
     * This is built from the constructor payload. When the payload is null, every field takes the
     * default from fromPayload.
     */
    private var snapshot: GuiSnapshot = GuiSnapshot.fromPayload(payload)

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
    ) {
        // The two key lists become sets, so duplicate keys collapse into one. The arena positions
        // and activeMatch have no default and stay null.
        companion object {
            // Anything missing from the payload (or no payload at all) falls back to an empty default.
            fun fromPayload(payload: OpenGymLeagueGuiPayload?): GuiSnapshot = GuiSnapshot(
                    payload?.playerRole ?: "Challenger",
                    payload?.activeSeasonId ?: 0,
                    payload?.activeSeasonName ?: "No Season",
                    payload?.badgeCount ?: 0,
                    payload?.requiredEliteFourBadges ?: 0,
                    payload?.eliteFourDefeatedCount ?: 0,
                    payload?.eliteFourTotal ?: 0,
                    payload?.championDefeated ?: false,
                    payload?.canSeeAdminPanel ?: false,
                    payload?.adminUnlocked ?: false,
                    payload?.statusMessage ?: "",
                    payload?.statusIsError ?: false,
                    payload?.seasons ?: emptyList(),
                    payload?.badges ?: emptyList(),
                    (payload?.earnedBadgeKeys ?: emptyList()).toSet(),
                    (payload?.eliteFourDefeatedKeys ?: emptyList()).toSet(),
                    payload?.trainers ?: emptyList(),
                    payload?.leaderboard ?: emptyList(),
                    payload?.incomingChallenges ?: emptyList(),
                    payload?.onlinePlayers ?: emptyList(),
                    payload?.arenaLeaderPosition,
                    payload?.arenaChallengerPosition,
                    payload?.arenaPreviewStack ?: class_1799.field_8037,
                    payload?.heldPreviewStack ?: class_1799.field_8037,
                    payload?.activeMatch,
            )
        }
    }

    private enum class SidebarIcon {
        VS,
        BADGE_BOX,
        EMERALD,
        ARENA,
        ADMIN,
    }

    private data class PlayerCandidate(
            val name: String,
            val online: Boolean,
    )

    private enum class LeaderboardSort(
            val label: String,
            val accent: Int,
    ) {
        /**
         * The accent colours are read from the private companion object at the end of this class.
         */
        POSITION("League Position", GREEN),
        BADGES("Badge Count", GOLD),
    }

    private enum class Page(
            val label: String,
            val icon: SidebarIcon,
            val accent: Int,
    ) {
        CHALLENGE("Challenge", SidebarIcon.VS, RED),
        BADGES("Badges", SidebarIcon.BADGE_BOX, GOLD),
        LEADERBOARD("Leaderboard", SidebarIcon.EMERALD, GREEN),
        ARENA("Arena", SidebarIcon.ARENA, MUTED_BLUE),
        ADMIN("Admin", SidebarIcon.ADMIN, MUTED_BLUE)
    }

    private companion object {
        private val BADGE_BOX = 0xB07A3C
        private val GOLD = 0xF4D23F
        private val GREEN = 0x9FE3B5
        private val RED = 0xE34B5A
        private val MUTED_BLUE = 0xD24A5A
    }
}
