/*
 * Registers the league's two chat commands with Brigadier and builds the full state the league
 * screen draws, sending it to one player as a single OpenGymLeagueGuiPayload. sendGuiState reads
 * the viewer's record, the active season, every season, the arena and all player records from the
 * stores, asks GymLeagueManager for counts, lock reasons, challenges and the active match, and
 * converts each into the payload's entry types. /gymgui calls it with an empty status, while /gym
 * accept hands the challenge to GymLeagueManager. Nothing is cached between calls: each call reads
 * the stores afresh.
 */
package com.meltato.gymleague.league

import com.meltato.gymleague.command.GymLeaguePermissions
import com.meltato.gymleague.config.GymLeagueArenaStore
import com.meltato.gymleague.config.GymLeaguePlayerStore
import com.meltato.gymleague.config.GymLeagueSeasonStore
import com.meltato.gymleague.network.GymLeagueGuiActionHandler
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_3222

/**
 * /gymgui opens the league screen and /gym accept <player> accepts a challenge (the chat [Accept]
 * link runs it); everything else goes through the screen's actions.
 */
object GymLeagueCommands {
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("gymgui")
                .requires(GymLeaguePermissions.require(GymLeaguePermissions.OPEN))
                .executes { context ->
                    sendGuiState(context.source.method_9207(), "", false, false)
                    // Returns 1 as the command result after sending the state with no status text,
                    // no error flag and closeGui false.
                    1
                }
        )
        // /gym has no executes of its own, so only the accept branch with its player argument does
        // anything, and only for sources passing the ACCEPT permission check.
        dispatcher.register(
            class_2170.method_9247("gym")
                .then(
                    class_2170.method_9247("accept")
                        .requires(GymLeaguePermissions.require(GymLeaguePermissions.ACCEPT))
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .executes { context ->
                                    // The manager tells the players what happened (an expired request fails silently); 0 marks a refusal.
                                    val challenger = class_2186.method_9315(context, "player")
                                    // A null result from acceptChallenge counts as success and
                                    // returns 1; any non-null result returns 0.
                                    if (GymLeagueManager.acceptChallenge(context.source.method_9207(), challenger) == null) 1 else 0
                                }
                        )
                )
        )
    }

    /** Sends the viewer the whole league state the screen draws, with a status line. */
    fun sendGuiState(player: class_3222, message: String, error: Boolean, closeGui: Boolean) {
        val server = player.field_13995
        val registries = player.method_56673()
        // getOrCreate gives even a first-time viewer a record, so the role, badge and lock checks
        // below always have one to read.
        val record = GymLeaguePlayerStore.getOrCreate(player)
        val season = GymLeagueSeasonStore.activeSeason()
        // With no active season the id falls back to 0, and every count and score below is then
        // asked for season 0.
        val seasonId = season?.id ?: 0
        val seasons = GymLeagueSeasonStore.all()
        val arena = GymLeagueArenaStore.get()
        // Records and seasons are read once here, so the trainer list and the leaderboard are
        // built from the same snapshot.
        val records = GymLeaguePlayerStore.all()
        // Trainers are the records whose role is anything but CHALLENGER, trainers listed in store
        // order; each becomes a TrainerEntry judged from the viewer's side, since its lock reason
        // is computed against the viewer's own record.
        val trainers = records.filter { LeagueRole.fromId(it.role) != LeagueRole.CHALLENGER }.map { trainer ->
            val role = LeagueRole.fromId(trainer.role)
            // runCatching turns a stored uuid that does not parse into null instead of an
            // exception, so that trainer is just shown offline; otherwise online is true when the
            // lookup on the server returns non-null.
            val online = runCatching { java.util.UUID.fromString(trainer.uuid) }.getOrNull()?.let { server.method_3760().method_14602(it) } != null
            // Without an active season every trainer gets this same fixed reason, so none of them
            // passes the blank-reason test below.
            val lockReason = if (season == null) "No active Gym League season is configured."
            else GymLeagueManager.lockReasonFor(record, trainer, role, season, player.method_5667())
            // The badge name comes from the active season first, then from any season that defines the id.
            val badgeName = (listOfNotNull(season) + seasons).firstNotNullOfOrNull { s ->
                s.badges.firstOrNull { it.id == trainer.assignedBadgeId }?.displayName
            }.orEmpty()
            // The second boolean is true only for an online trainer with a blank lock reason who
            // is not the viewer, uuids compared ignoring case; an online trainer with reason ""
            // seen by someone else gives true, the same trainer seen by themself gives false.
            OpenGymLeagueGuiPayload.TrainerEntry(
                trainer.name, trainer.uuid, role.displayName, trainer.assignedBadgeId, badgeName, trainer.assignedTheme,
                online, online && lockReason.isBlank() && !trainer.uuid.equals(record.uuid, ignoreCase = true), lockReason,
                GymLeagueArenaStore.previewStack(trainer.uuid, registries),
            )
        }
        // Local helper so both arena slots convert the same way; an unset position stays null in
        // the payload.
        fun position(p: GymLeagueArenaStore.ArenaPosition?) =
            p?.let { OpenGymLeagueGuiPayload.ArenaPositionEntry(it.dimension, it.x, it.y, it.z, it.yaw, it.pitch, it.label()) }
        // Every per-season figure here and in the leaderboard uses seasonId, so with no active
        // season they all describe season 0 while activeSeasonName reads "No Season".
        val payload = OpenGymLeagueGuiPayload(
            playerName = player.method_7334().name,
            playerRole = LeagueRole.fromId(record.role).displayName,
            activeSeasonId = seasonId,
            activeSeasonName = season?.name ?: "No Season",
            badgeCount = GymLeaguePlayerStore.badgeCount(record, seasonId),
            requiredEliteFourBadges = season?.requiredBadgesForEliteFour ?: 0,
            eliteFourDefeatedCount = GymLeagueManager.eliteFourDefeatedCount(record, seasonId),
            eliteFourTotal = GymLeagueManager.eliteFourRecords().size,
            championDefeated = GymLeagueManager.championDefeated(record, seasonId),
            canSeeAdminPanel = GymLeagueManager.canSeeAdminPanel(player),
            adminUnlocked = GymLeagueManager.isAdminUnlocked(player),
            statusMessage = message,
            statusIsError = error,
            seasons = seasons.map { OpenGymLeagueGuiPayload.SeasonEntry(it.id, it.name, it.requiredBadgesForEliteFour, it.active, it.visible, it.closed) },
            badges = seasons.flatMap { s ->
                s.badges.map { OpenGymLeagueGuiPayload.BadgeEntry(s.id, it.id, GymLeagueSeasonStore.badgeKey(s.id, it.id), it.displayName, it.iconItemId) }
            },
            earnedBadgeKeys = record.badges.toList(),
            eliteFourDefeatedKeys = record.eliteFourDefeated.toList(),
            trainers = trainers,
            leaderboard = records.map {
                // The leaderboard holds every record, trainers included, in store order; no
                // sorting happens here.
                OpenGymLeagueGuiPayload.LeaderboardEntry(
                    it.name, LeagueRole.fromId(it.role).displayName, GymLeaguePlayerStore.badgeCount(it, seasonId),
                    GymLeagueManager.eliteFourDefeatedCount(it, seasonId), GymLeagueManager.championDefeated(it, seasonId),
                    GymLeagueManager.leagueScore(it, seasonId),
                )
            },
            incomingChallenges = GymLeagueManager.incomingChallengesFor(player).map {
                // Each challenge aimed at the viewer is copied with its seconds remaining as the
                // manager reports them at this moment.
                OpenGymLeagueGuiPayload.IncomingChallengeEntry(it.challengerName, it.challengerUuid, it.targetRole, it.secondsRemaining)
            },
            onlinePlayers = server.method_3760().method_14571().map { it.method_7334().name },
            arenaLeaderPosition = position(arena.leaderPosition),
            arenaChallengerPosition = position(arena.challengerPosition),
            arenaPreviewStack = GymLeagueArenaStore.previewStack(player.method_5667().toString(), registries),
            heldPreviewStack = GymLeagueGuiActionHandler.exposurePhotographInHand(player) ?: player.method_6047(),
            activeMatch = GymLeagueManager.activeMatchFor(player)?.let {
                // activeMatch stays null unless the manager reports a match for the viewer.
                OpenGymLeagueGuiPayload.ActiveMatchEntry(it.challengerName, it.challengerUuid, it.targetRole)
            },
            closeGui = closeGui,
        )
        // Sending is the last step, so if any lookup above throws the player receives nothing
        // rather than a partial state.
        ServerPlayNetworking.send(player, payload)
    }
}
