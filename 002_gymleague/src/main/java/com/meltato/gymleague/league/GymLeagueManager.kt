/*
 * Runs the gym league challenge flow on the server. A challenger sends a timed request to a Gym
 * Leader, Elite Four member or Champion; the defender accepts; both players are teleported to
 * configured arena spots; once both are confirmed there, a Cobblemon singles battle starts, and
 * its victory event awards badges, Elite Four progress or the Champion role. State lives in three
 * concurrent maps that an entry moves through in order: pendingRequests, then pendingArenaStarts,
 * then activeBattles. register() wires up commands, per-tick arena processing, the expiry sweep,
 * login/logout handling and the victory hook. Chat-wheel entry points reuse the same checks and
 * add range and arena checks, while a separate admin gate needs permission, an allow-list entry
 * and a per-session password unlock.
 */
package com.meltato.gymleague.league

import com.meltato.gymleague.command.GymLeaguePermissions
import com.meltato.gymleague.config.GymLeagueArenaStore
import com.meltato.gymleague.config.GymLeaguePlayerStore
import com.meltato.gymleague.config.GymLeaguePlayerStore.PlayerRecord
import com.meltato.gymleague.config.GymLeagueSeasonStore
import com.meltato.gymleague.config.GymLeagueSeasonStore.Season
import com.meltato.gymleague.config.GymLeagueSettingsConfig
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.text.red
import com.cobblemon.mod.common.battles.BattleBuilder
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.platform.events.PlatformEvents
import com.cobblemon.mod.common.util.getPlayer
import com.cobblemon.mod.common.util.isInBattle
import com.cobblemon.mod.common.util.party
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5321
import net.minecraft.class_7924
import net.minecraft.server.MinecraftServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GymLeagueManager {
    /**
     * A challenge waiting for the defender's answer. The defender's role and badge id are captured
     * when it is sent, so the outcome uses those values even if the defender's record changes
     * before the battle ends. expiresAt is wall-clock milliseconds.
     */
    private data class ChallengeRequest(
        val challengerId: UUID,
        val defenderId: UUID,
        val seasonId: Int,
        val defenderRole: LeagueRole,
        val defenderBadgeId: String,
        val expiresAt: Long,
    )

    /**
     * Match data kept per running battle id, so handleVictory, disqualification and disconnect
     * handling can map a battle back to both players and to what a win should award.
     */
    private data class ActiveMatch(
        val challengerId: UUID,
        val defenderId: UUID,
        val seasonId: Int,
        val defenderRole: LeagueRole,
        val defenderBadgeId: String,
    )

    /**
     * An accepted challenge between teleport and battle start. Tick values are server tick counts,
     * and lastTeleportTick starts equal to createdAtTick, so the first re-teleport comes
     * ARENA_RETELEPORT_TICKS after acceptance.
     */
    private data class PendingArenaStart(
        val request: ChallengeRequest,
        val challengerPosition: GymLeagueArenaStore.ArenaPosition,
        val defenderPosition: GymLeagueArenaStore.ArenaPosition,
        val createdAtTick: Int,
        val lastTeleportTick: Int = createdAtTick,
    )

    /**
     * Display-ready view of a pending request for the defender, built by incomingChallengesFor
     * with the UUID as a string.
     */
    data class IncomingChallenge(
        val challengerName: String,
        val challengerUuid: String,
        val targetRole: String,
        val secondsRemaining: Int,
    )

    data class ActiveChallenge(
        val challengerName: String,
        val challengerUuid: String,
        val targetRole: String,
    )

    /**
     * Returned by public actions instead of throwing; a null return from those actions means
     * success. Most are built through fail, which has already sent the text to the player.
     */
    data class ActionFailure(val message: String)

    /**
     * Keyed by (challenger UUID, defender UUID), so a challenger holds at most one request per
     * defender while a defender can hold several from different challengers. Expired entries
     * remain until the once-per-second sweep, an accept attempt or a resend replaces them.
     */
    private val pendingRequests = ConcurrentHashMap<Pair<UUID, UUID>, ChallengeRequest>()
    /**
     * Uses the same pair key as pendingRequests. An entry exists from a successful accept until
     * both players reach the arena, the setup times out, or a player leaves.
     */
    private val pendingArenaStarts = ConcurrentHashMap<Pair<UUID, UUID>, PendingArenaStart>()
    /**
     * Keyed by Cobblemon battle id. isBusy scans these values, so any player listed here can
     * neither send nor accept challenges.
     */
    private val activeBattles = ConcurrentHashMap<UUID, ActiveMatch>()
    /**
     * Players who entered the admin password this session. Entries are removed on logout, so a
     * reconnecting admin must unlock again.
     */
    private val unlockedAdmins = ConcurrentHashMap.newKeySet<UUID>()
    /**
     * The challengeable roles. Holding one of them also grants arena access in requireArenaAccess
     * without the admin unlock.
     */
    private val challengeTargetRoles = setOf(
        LeagueRole.GYM_LEADER,
        LeagueRole.ELITE_FOUR,
        LeagueRole.CHAMPION,
    )
    /**
     * 200 ticks, about ten seconds at the standard 20 ticks per second, counted from acceptance
     * before the arena setup is cancelled.
     */
    private const val ARENA_TELEPORT_TIMEOUT_TICKS = 200
    /**
     * While waiting for both players to be confirmed at their spots, the teleports are repeated
     * every 40 ticks.
     */
    private const val ARENA_RETELEPORT_TICKS = 40
    /**
     * A squared distance: players count as arrived within 3 blocks of the stored position, since 3
     * * 3 = 9.
     */
    private const val ARENA_CONFIRM_DISTANCE_SQR = 9.0

    /**
     * Each call adds another set of listeners, so this is meant to run once at startup.
     */
    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            GymLeagueCommands.register(dispatcher)
        }

        ServerTickEvents.END_SERVER_TICK.register { server ->
            processPendingArenaStarts(server)
            // method_3780 is the server tick counter used throughout the arena code. Arena starts
            // are processed every tick, but the expiry sweep runs only when the counter is a
            // multiple of 20.
            if (server.method_3780() % 20 == 0) cleanupExpired(server)
        }

        PlatformEvents.SERVER_PLAYER_LOGIN.subscribe { event ->
            GymLeaguePlayerStore.getOrCreate(event.player)
            GymLeagueLuckPermsIntegration.syncRole(event.player)
        }

        PlatformEvents.SERVER_PLAYER_LOGOUT.subscribe { event ->
            unlockedAdmins.remove(event.player.method_5667())
            handleDisconnect(event.player)
        }

        // League results are applied only through this hook; battles with no entry in
        // activeBattles are ignored inside handleVictory.
        CobblemonEvents.BATTLE_VICTORY.subscribe { event ->
            handleVictory(event)
        }
    }

    /**
     * Checks run in this order: self-challenge, active season, defender role, the progression lock
     * from lockReasonFor, then whether the challenger is busy. Each failure is messaged to the
     * challenger through fail. Unlike the wheel path, this method does not check range or whether
     * the defender is busy. On success it stores the request, notifies both players and returns
     * null.
     */
    fun requestChallenge(challenger: class_3222, defender: class_3222): ActionFailure? {
        if (challenger.method_5667() == defender.method_5667()) {
            return fail(challenger, "You cannot challenge yourself.")
        }

        val season = GymLeagueSeasonStore.activeSeason()
            ?: return fail(challenger, "No active Gym League season is configured.")
        val defenderRecord = GymLeaguePlayerStore.getOrCreate(defender)
        val defenderRole = LeagueRole.fromId(defenderRecord.role)
        if (defenderRole !in challengeTargetRoles) {
            return fail(challenger, "${defender.method_7334().name} is not a Gym Leader, Elite Four member, or Champion.")
        }

        val challengerRecord = GymLeaguePlayerStore.getOrCreate(challenger)
        // lockReasonFor returns an empty string when the challenge is allowed, so only a non-blank
        // reason blocks here.
        lockReasonFor(challengerRecord, defenderRecord, defenderRole, season, challenger.method_5667()).takeIf { it.isNotBlank() }?.let { lock ->
            return fail(challenger, lock)
        }

        if (isBusy(challenger)) {
            return fail(challenger, "You are busy and cannot send a Gym League challenge right now.")
        }

        val now = System.currentTimeMillis()
        val key = challenger.method_5667() to defender.method_5667()
        // An unexpired request to the same defender blocks a resend. An expired one falls through
        // and is overwritten below, which restarts its timer.
        pendingRequests[key]?.takeIf { it.expiresAt > now }?.let { existing ->
            // Round the remaining time up to whole seconds
            val secondsLeft = ((existing.expiresAt - now + 999L) / 1000L).coerceAtLeast(1L)
            return fail(challenger, "You already have a pending challenge to ${defender.method_7334().name} (${secondsLeft}s left).")
        }

        // The timeout is configured in seconds; a setting of 60 adds 60,000 ms to now. Multiplying
        // by 1000L keeps the result a Long.
        val timeoutMs = GymLeagueSettingsConfig.get().requestTimeoutSeconds * 1000L
        pendingRequests[key] = ChallengeRequest(
            challengerId = challenger.method_5667(),
            defenderId = defender.method_5667(),
            seasonId = season.id,
            defenderRole = defenderRole,
            defenderBadgeId = defenderRecord.assignedBadgeId,
            expiresAt = now + timeoutMs,
        )

        challenger.method_43496(
            GymLeagueChatPalette.privateLiteral("Gym League challenge sent to ")
                .method_10852(defender.nameComponent())
                .method_10852(GymLeagueChatPalette.privateLiteral("."))
        )
        // The defender's message carries an [Accept] tag holding the accept command text with the
        // challenger's name.
        defender.method_43496(createChallengeMessage(challenger, defenderRole))
        return null
    }

    /**
     * Validates the pending request and that both players are free, removes the request, and
     * teleports both players to their arena spots. The battle itself is started later by
     * processPendingArenaStarts once both positions are confirmed. If either teleport reports a
     * failure, the request is put back so the defender can retry before it expires.
     */
    fun acceptChallenge(defender: class_3222, challenger: class_3222): ActionFailure? {
        val key = challenger.method_5667() to defender.method_5667()
        val request = pendingRequests[key]
            ?: return fail(defender, "No pending Gym League challenge from ${challenger.method_7334().name}.")
        if (request.expiresAt <= System.currentTimeMillis()) {
            // Removing the stale entry here means cleanupExpired will never send its expiry
            // messages for it.
            pendingRequests.remove(key)
            return ActionFailure("That Gym League challenge has expired.")
        }
        if (isBusy(challenger)) {
            return fail(defender, "${challenger.method_7334().name} is busy and cannot start the challenge.")
        }
        if (isBusy(defender)) return fail(defender, "You are busy and cannot accept a challenge right now.")

        // The request leaves the map before the arena lookup and the teleports; the two teleport
        // failure branches below re-insert it.
        pendingRequests.remove(key)
        val arena = GymLeagueArenaStore.get()
        val defenderPosition = arena.leaderPosition
            ?: return fail(defender, "Set the Gym Leader arena position before accepting challenges.")
        val challengerPosition = arena.challengerPosition
            ?: return fail(defender, "Set the Challenger arena position before accepting challenges.")

        teleportForArenaStart(challenger, challengerPosition)?.let {
            pendingRequests[key] = request
            return fail(defender, it)
        }
        teleportForArenaStart(defender, defenderPosition)?.let {
            pendingRequests[key] = request
            return fail(defender, it)
        }

        // The tick recorded here is the base for both the timeout and the re-teleport interval in
        // processPendingArenaStarts.
        pendingArenaStarts[key] = PendingArenaStart(
            request = request,
            challengerPosition = challengerPosition,
            defenderPosition = defenderPosition,
            createdAtTick = defender.field_13995.method_3780(),
        )
        challenger.method_43496(GymLeagueChatPalette.privateLiteral("Gym League challenge accepted. Teleporting to the arena."))
        defender.method_43496(GymLeagueChatPalette.privateLiteral("Gym League challenge accepted. Teleporting to the arena."))
        return null
    }

    /**
     * Builds a Gen 9 singles format with the configured level adjustment and asks Cobblemon for a
     * 1v1 PvP battle, passing the defender first. The battle is registered in activeBattles only
     * on success, and that entry is what lets handleVictory recognise it later. On error, the
     * details go to both players and a generic failure is carried out of the callback through the
     * local var.
     */
    private fun startAcceptedBattle(defender: class_3222, challenger: class_3222, request: ChallengeRequest): ActionFailure? {
        val battleFormat = BattleFormat.GEN_9_SINGLES.copy(adjustLevel = GymLeagueSettingsConfig.get().battleLevel)
        val battleResult = BattleBuilder.pvp1v1(defender, challenger, battleFormat = battleFormat)
        var failure: ActionFailure? = null
        battleResult.ifSuccessful { battle ->
            activeBattles[battle.battleId] = ActiveMatch(
                challengerId = challenger.method_5667(),
                defenderId = defender.method_5667(),
                seasonId = request.seasonId,
                defenderRole = request.defenderRole,
                defenderBadgeId = request.defenderBadgeId,
            )
            challenger.method_43496(GymLeagueChatPalette.privateLiteral("Gym League battle started."))
            defender.method_43496(GymLeagueChatPalette.privateLiteral("Gym League battle started."))
        }.ifErrored { errors ->
            errors.sendTo(listOf(challenger, defender)) { it.red() }
            failure = ActionFailure("Cobblemon rejected the battle setup. Check both parties and try again.")
        }
        return failure
    }

    /**
     * Finds the first running league battle in which this player defends and looks up the
     * challenger through the server by UUID. Returns null if there is no such battle or the
     * challenger is not found.
     */
    fun activeMatchFor(defender: class_3222): ActiveChallenge? {
        val match = activeBattles.values.firstOrNull { it.defenderId == defender.method_5667() } ?: return null
        val challenger = defender.field_13995.method_3760().method_14602(match.challengerId) ?: return null
        return ActiveChallenge(
            challengerName = challenger.method_7334().name,
            challengerUuid = challenger.method_5667().toString(),
            targetRole = match.defenderRole.displayName,
        )
    }

    /**
     * Accept is checked before challenge, so a viewer holding a valid request from the target sees
     * the accept option even if they could also challenge back.
     */
    fun playerInteractionState(viewer: class_3222, target: class_3222): String {
        if (canAcceptChallengeFromWheel(viewer, target) == null) return "accept_available"
        if (canRequestChallengeFromWheel(viewer, target) == null) return "challenge_available"
        return "hidden"
    }

    /**
     * The wheel checks run first and message the challenger on failure. requestChallenge then
     * repeats most of them and adds the remaining-time text for resends.
     */
    fun requestInteractionChallenge(challenger: class_3222, defender: class_3222): ActionFailure? {
        canRequestChallengeFromWheel(challenger, defender)?.let { return fail(challenger, it) }
        return requestChallenge(challenger, defender)
    }

    /**
     * The wheel checks add the range requirement; acceptChallenge then performs the teleport step.
     */
    fun acceptInteractionChallenge(defender: class_3222, challenger: class_3222): ActionFailure? {
        canAcceptChallengeFromWheel(defender, challenger)?.let { return fail(defender, it) }
        return acceptChallenge(defender, challenger)
    }

    /**
     * Ends the defender's first matching league battle without recording a result. The match is
     * removed from activeBattles before the battle is stopped, so if stopping produces a victory
     * event, handleVictory finds no match and awards nothing. The challenger must be found online
     * for this to proceed.
     */
    fun disqualifyOpponent(defender: class_3222): ActionFailure? {
        val entry = activeBattles.entries.firstOrNull { it.value.defenderId == defender.method_5667() }
            ?: return fail(defender, "You do not have an active Gym League battle to disqualify.")
        val match = entry.value
        val challenger = defender.field_13995.method_3760().method_14602(match.challengerId)
            ?: return fail(defender, "The challenger is no longer online.")

        activeBattles.remove(entry.key)
        try {
            // Any exception from stopping is swallowed, so the disqualification messages are still
            // sent.
            BattleRegistry.getBattle(entry.key)?.stop()
        } catch (_: Throwable) {
        }
        challenger.method_43496(GymLeagueChatPalette.errorLiteral("You were disqualified from the Gym League challenge."))
        defender.method_43496(
            GymLeagueChatPalette.privateLiteral("${challenger.method_7334().name} was disqualified. You defended your ${match.defenderRole.displayName} challenge.")
        )
        return null
    }

    /**
     * Lists unexpired requests aimed at this defender whose challenger is online, with the
     * remaining time rounded up as in requestChallenge, soonest-expiring first. For example,
     * requests with 12.3 s and 4.0 s left appear as 4 and then 13.
     */
    fun incomingChallengesFor(defender: class_3222): List<IncomingChallenge> {
        val now = System.currentTimeMillis()
        return pendingRequests.values
            .asSequence()
            .filter { it.defenderId == defender.method_5667() && it.expiresAt > now }
            .mapNotNull { request ->
                val challenger = defender.field_13995.method_3760().method_14602(request.challengerId) ?: return@mapNotNull null
                val secondsLeft = ((request.expiresAt - now + 999L) / 1000L).coerceAtLeast(1L).toInt()
                IncomingChallenge(
                    challengerName = challenger.method_7334().name,
                    challengerUuid = challenger.method_5667().toString(),
                    targetRole = request.defenderRole.displayName,
                    secondsRemaining = secondsLeft,
                )
            }
            .sortedBy { it.secondsRemaining }
            .toList()
    }

    /**
     * Performs only the permission check; the allow-list and the password are checked separately.
     */
    fun canSeeAdminPanel(player: class_3222) = GymLeaguePermissions.require(
        "gymleague.admin.panel",
        2
    ).test(player.method_5671())

    /**
     * Either a UUID match or a name match is enough. Both values are lowercased before the lookup.
     */
    fun isConfiguredAdmin(player: class_3222): Boolean {
        val settings = GymLeagueSettingsConfig.get()
        val uuid = player.method_5667().toString().lowercase()
        val name = player.method_7334().name.lowercase()
        return settings.allowedAdminUuids.contains(uuid) || settings.allowedAdminNames.contains(name)
    }

    /**
     * Both the permission check and the allow-list must pass. The password unlock is separate and
     * is checked by requireUnlockedAdmin.
     */
    fun canUseAdminPanel(player: class_3222) = canSeeAdminPanel(player) && isConfiguredAdmin(player)

    fun isAdminUnlocked(player: class_3222) = player.method_5667() in unlockedAdmins

    /**
     * The checks run in the same order as in requireUnlockedAdmin. Only after all of them pass is
     * the UUID recorded, and it stays unlocked until logout.
     */
    fun unlockAdminPanel(player: class_3222, password: String): ActionFailure? {
        if (!canSeeAdminPanel(player)) return fail(player, "You do not have permission to view the Gym League admin panel.")
        if (!isConfiguredAdmin(player)) return fail(player, "You are not listed in the Gym League allowed admin config.")
        val expected = GymLeagueSettingsConfig.get().adminPanelPassword
        if (password != expected) return fail(player, "Gym League admin password was incorrect.")
        unlockedAdmins.add(player.method_5667())
        return null
    }

    /**
     * Permission and allow-list are rechecked on every call, so losing either one denies access
     * even while the unlock entry remains.
     */
    fun requireUnlockedAdmin(player: class_3222): ActionFailure? {
        if (!canSeeAdminPanel(player)) return fail(player, "You do not have permission to use the Gym League admin panel.")
        if (!isConfiguredAdmin(player)) return fail(player, "You are not listed in the Gym League allowed admin config.")
        if (!isAdminUnlocked(player)) return fail(player, "Unlock the Gym League admin panel first.")
        return null
    }

    /**
     * League staff roles get arena access directly; everyone else needs a fully unlocked admin
     * session.
     */
    fun requireArenaAccess(player: class_3222): ActionFailure? {
        val role = LeagueRole.fromId(GymLeaguePlayerStore.getOrCreate(player).role)
        if (role in challengeTargetRoles) return null
        return requireUnlockedAdmin(player)
    }

    /**
     * Returns the reason a challenger may not fight this defender, or an empty string when the
     * challenge is allowed. Gym Leaders are open to everyone except the challenger themselves. The
     * Elite Four need the season's badge count, and the Champion needs every current Elite Four
     * member beaten this season. For example, with three Elite Four records and two defeats the
     * Champion lock is returned; with zero Elite Four records the Champion can never be
     * challenged.
     */
    fun lockReasonFor(
        challengerRecord: PlayerRecord,
        defenderRecord: PlayerRecord,
        defenderRole: LeagueRole,
        season: Season,
        challengerId: UUID,
    ): String {
        // The stored UUID string is compared case-insensitively with the challenger's UUID.
        if (defenderRecord.uuid.equals(challengerId.toString(), ignoreCase = true)) return "You cannot challenge yourself."
        val badges = GymLeaguePlayerStore.badgeCount(challengerRecord, season.id)
        return when (defenderRole) {
            LeagueRole.GYM_LEADER -> ""
            LeagueRole.ELITE_FOUR -> if (badges >= season.requiredBadgesForEliteFour) "" else {
                "You need ${season.requiredBadgesForEliteFour} badges to challenge the Elite Four."
            }
            LeagueRole.CHAMPION -> {
                val e4RequiredCount = eliteFourRecords().size
                val e4DefeatedCount = eliteFourDefeatedCount(challengerRecord, season.id)
                if (e4RequiredCount > 0 && e4DefeatedCount >= e4RequiredCount) ""
                else "Defeat all Elite Four members before challenging the Champion."
            }
            LeagueRole.CHALLENGER -> "This trainer is not challengeable as league staff."
        }
    }

    /**
     * Filters all stored records on each call, so the counts reflect current role assignments
     * rather than those at the time of the defeats.
     */
    fun eliteFourRecords(): List<PlayerRecord> =
        GymLeaguePlayerStore.all().filter { LeagueRole.fromId(it.role) == LeagueRole.ELITE_FOUR }

    fun championRecords(): List<PlayerRecord> =
        GymLeaguePlayerStore.all().filter { LeagueRole.fromId(it.role) == LeagueRole.CHAMPION }

    /**
     * Counts the current Elite Four members this player has beaten in the season. Records whose
     * UUID string cannot be parsed are skipped, and defeats of players who no longer hold the role
     * are not counted.
     */
    fun eliteFourDefeatedCount(record: PlayerRecord, seasonId: Int): Int = eliteFourRecords().count { elite ->
        val eliteUuid = runCatching { UUID.fromString(elite.uuid) }.getOrNull() ?: return@count false
        GymLeaguePlayerStore.hasEliteFourDefeat(record, seasonId, eliteUuid)
    }

    /**
     * True if any current Champion record was beaten by this player in the season. A Champion
     * record with an unparseable UUID counts as not beaten.
     */
    fun championDefeated(record: PlayerRecord, seasonId: Int): Boolean = championRecords().any { champion ->
        val championUuid = runCatching { UUID.fromString(champion.uuid) }.getOrNull() ?: return@any false
        GymLeaguePlayerStore.hasChampionDefeat(record, seasonId, championUuid)
    }

    /**
     * The score is a tier base plus the season badge count, floored at zero: Champion 40000,
     * completed Elite Four 30000, Elite Four member 20000, otherwise 10000. For example, a
     * challenger with 7 badges who beat every Elite Four member scores 30007. The tiers stay in
     * order as long as badge counts remain below 10000.
     */
    fun leagueScore(record: PlayerRecord, seasonId: Int): Int {
        val role = LeagueRole.fromId(record.role)
        val badgeScore = GymLeaguePlayerStore.badgeCount(record, seasonId).coerceAtLeast(0)
        // Requires at least one Elite Four record, matching the Champion unlock rule in
        // lockReasonFor.
        val e4Complete = eliteFourRecords().isNotEmpty() && eliteFourDefeatedCount(record, seasonId) >= eliteFourRecords().size
        return when {
            role == LeagueRole.CHAMPION -> 40000 + badgeScore
            e4Complete -> 30000 + badgeScore
            role == LeagueRole.ELITE_FOUR -> 20000 + badgeScore
            else -> 10000 + badgeScore
        }
    }

    /**
     * Returns the first blocking reason as text without messaging anyone, or null when a challenge
     * may be sent. Compared with requestChallenge, it also requires the defender to be free and
     * both players to be within the configured range.
     */
    private fun canRequestChallengeFromWheel(challenger: class_3222, defender: class_3222): String? {
        if (challenger.method_5667() == defender.method_5667()) return "You cannot challenge yourself."
        val season = GymLeagueSeasonStore.activeSeason() ?: return "No active Gym League season is configured."
        val defenderRecord = GymLeaguePlayerStore.getOrCreate(defender)
        val defenderRole = LeagueRole.fromId(defenderRecord.role)
        if (defenderRole !in challengeTargetRoles) {
            return "${defender.method_7334().name} is not a Gym Leader, Elite Four member, or Champion."
        }

        val challengerRecord = GymLeaguePlayerStore.getOrCreate(challenger)
        lockReasonFor(challengerRecord, defenderRecord, defenderRole, season, challenger.method_5667())
            .takeIf { it.isNotBlank() }?.let { return it }
        if (isBusy(challenger)) return "You are busy and cannot send a Gym League challenge right now."
        if (isBusy(defender)) return "${defender.method_7334().name} is busy and cannot accept a Gym League challenge right now."
        if (!isWithinRange(challenger, defender)) {
            return "You must be within ${formattedRange()} blocks to issue a Gym League challenge."
        }

        // Any unexpired request to this defender hides the challenge option.
        pendingRequests[challenger.method_5667() to defender.method_5667()]
            ?.takeIf { it.expiresAt > System.currentTimeMillis() }
            ?.let { return "You already have a pending Gym League challenge to ${defender.method_7334().name}." }

        return null
    }

    /**
     * Returns null only when an unexpired request exists, both players are free and within range,
     * and both arena positions are set.
     */
    private fun canAcceptChallengeFromWheel(defender: class_3222, challenger: class_3222): String? {
        val key = challenger.method_5667() to defender.method_5667()
        val request = pendingRequests[key] ?: return "No pending Gym League challenge from ${challenger.method_7334().name}."
        if (request.expiresAt <= System.currentTimeMillis()) return "That Gym League challenge has expired."
        if (isBusy(challenger)) return "${challenger.method_7334().name} is busy and cannot start the challenge."
        if (isBusy(defender)) return "You are busy and cannot accept a challenge right now."
        if (!isWithinRange(challenger, defender)) {
            return "You must be within ${formattedRange()} blocks to accept a Gym League challenge."
        }

        val arena = GymLeagueArenaStore.get()
        if (arena.leaderPosition == null) return "Set the Gym Leader arena position before accepting challenges."
        if (arena.challengerPosition == null) return "Set the Challenger arena position before accepting challenges."
        return null
    }

    /**
     * Removing the match first means each battle is resolved at most once, and battles not started
     * through this manager return here. If either player is not found when the battle ends, the
     * match is dropped with no result recorded.
     */
    private fun handleVictory(event: BattleVictoryEvent) {
        val match = activeBattles.remove(event.battle.battleId) ?: return
        val winners = event.winners
        // The challenger wins if any winner's uuid matches theirs; in every other case, including
        // an empty winner list, the defender is treated as having defended.
        val challengerWon = winners.any { it.uuid == match.challengerId }
        val challenger = match.challengerId.getPlayer()
        val defender = match.defenderId.getPlayer()
        if (challenger == null || defender == null) return

        if (challengerWon) {
            applyChallengeWin(challenger, defender, match)
        } else {
            challenger.method_43496(GymLeagueChatPalette.privateLiteral("Gym League challenge lost against ${defender.method_7334().name}."))
            defender.method_43496(GymLeagueChatPalette.privateLiteral("You defended your ${match.defenderRole.displayName} challenge."))
        }
    }

    /**
     * Builds one result message per defender role while applying the reward, sends it privately,
     * and also broadcasts it when broadcastResults is set. If the match's season no longer exists,
     * nothing is recorded or sent.
     */
    private fun applyChallengeWin(challenger: class_3222, defender: class_3222, match: ActiveMatch) {
        val season = GymLeagueSeasonStore.getSeason(match.seasonId) ?: return
        val challengerRecord = GymLeaguePlayerStore.getOrCreate(challenger)
        val message = when (match.defenderRole) {
            LeagueRole.GYM_LEADER -> {
                // The badge id captured at request time is preferred; the defender's current
                // assigned badge is used only when that id was blank.
                val badgeId = match.defenderBadgeId.ifBlank {
                    GymLeaguePlayerStore.getOrCreate(defender).assignedBadgeId
                }
                if (badgeId.isBlank()) {
                    "Defeated Gym Leader ${defender.method_7334().name}; no badge is assigned to that leader yet."
                } else {
                    // awardBadge's result distinguishes a new badge from a repeat, and it only
                    // changes the message.
                    val awarded = GymLeaguePlayerStore.awardBadge(challenger, season.id, badgeId)
                    // Falls back to the raw id when the season has no badge with that id.
                    val badgeName = season.badges.firstOrNull { it.id == badgeId }?.displayName ?: badgeId
                    if (awarded) "Defeated Gym Leader ${defender.method_7334().name} and earned the $badgeName."
                    else "Defeated Gym Leader ${defender.method_7334().name}; $badgeName was already earned this season."
                }
            }

            LeagueRole.ELITE_FOUR -> {
                // Records the defeat against this defender's UUID, then awards any badge tied to
                // the member through eliteFourBadgeMessage.
                GymLeaguePlayerStore.markEliteFourDefeated(challenger, season.id, defender.method_5667())
                val badgeMessage = eliteFourBadgeMessage(challenger, defender, season, match.defenderBadgeId)
                val defeatedCount = eliteFourDefeatedCount(challengerRecord, season.id)
                // The required count is the current number of Elite Four records. The unlock text
                // appears only when that number is above zero and fully met, mirroring
                // lockReasonFor; otherwise a fraction such as 2/4 is shown.
                val requiredCount = eliteFourRecords().size
                "Defeated Elite Four member ${defender.method_7334().name}. " +
                    if (requiredCount > 0 && defeatedCount >= requiredCount) {
                        "Champion challenge unlocked.$badgeMessage"
                    } else {
                        "Progress: $defeatedCount/$requiredCount.$badgeMessage"
                    }
            }

            LeagueRole.CHAMPION -> {
                // Stores the winner's current team species with the defeat, then promotes the
                // winner to Champion and resyncs their role. The beaten Champion's role is not
                // changed here.
                GymLeaguePlayerStore.markChampionDefeated(
                    challenger,
                    season.id,
                    defender.method_5667(),
                    championTeamSpeciesIds(challenger),
                )
                GymLeaguePlayerStore.setRole(challenger, LeagueRole.CHAMPION)
                GymLeagueLuckPermsIntegration.syncRole(challenger)
                "Defeated Champion ${defender.method_7334().name} and became a Champion."
            }

            // Requests are created only for roles in challengeTargetRoles, but the when expression
            // still needs this branch to be exhaustive.
            LeagueRole.CHALLENGER -> "Defeated ${defender.method_7334().name}."
        }

        challenger.method_43496(GymLeagueChatPalette.privateLiteral(message))
        defender.method_43496(GymLeagueChatPalette.privateLiteral("${challenger.method_7334().name} won the Gym League challenge."))
        // The broadcast line puts the winner's name in the public colour before the same message
        // the winner received.
        if (GymLeagueSettingsConfig.get().broadcastResults) {
            challenger.field_13995.method_3760().method_43514(
                class_2561.method_43470("")
                    .method_10852(challenger.publicPlayerName())
                    .method_10852(publicAccent(" $message")),
                false,
            )
        }
    }

    /**
     * Returns a fragment with a leading space to append to the Elite Four text, or an empty string
     * when the member has no badge. Badge lookup and awarding follow the same rules as the Gym
     * Leader branch.
     */
    private fun eliteFourBadgeMessage(
        challenger: class_3222,
        defender: class_3222,
        season: Season,
        defenderBadgeId: String,
    ): String {
        val badgeId = defenderBadgeId.ifBlank {
            GymLeaguePlayerStore.getOrCreate(defender).assignedBadgeId
        }
        if (badgeId.isBlank()) return ""

        val awarded = GymLeaguePlayerStore.awardBadge(challenger, season.id, badgeId)
        val badgeName = season.badges.firstOrNull { it.id == badgeId }?.displayName ?: badgeId
        return if (awarded) {
            " Earned the $badgeName."
        } else {
            " $badgeName was already earned this season."
        }
    }

    /**
     * Collects non-blank species identifiers from the party listing, keeping at most the first
     * six.
     */
    private fun championTeamSpeciesIds(player: class_3222): List<String> =
        player.party().toList()
            .mapNotNull { pokemon ->
                val species = pokemon.species.resourceIdentifier.toString()
                species.takeIf { it.isNotBlank() }
            }
            .take(6)

    /**
     * Runs every tick over each pending setup. A setup is cancelled if a player is not found
     * online or more than ARENA_TELEPORT_TIMEOUT_TICKS have passed. Both players are re-teleported
     * every ARENA_RETELEPORT_TICKS, and the battle starts once both are near their spots. The
     * entry is removed before startAcceptedBattle, so a failed start is reported once and not
     * retried.
     */
    private fun processPendingArenaStarts(server: MinecraftServer) {
        // Removing or replacing entries during this loop is allowed because ConcurrentHashMap
        // iterators are weakly consistent and do not throw on concurrent changes.
        pendingArenaStarts.entries.forEach { (key, pending) ->
            val challenger = server.method_3760().method_14602(pending.request.challengerId)
            val defender = server.method_3760().method_14602(pending.request.defenderId)
            if (challenger == null || defender == null) {
                pendingArenaStarts.remove(key)
                // Only a player who is still found is told; the null-safe calls skip whoever is
                // gone.
                challenger?.method_43496(
                    GymLeagueChatPalette.errorLiteral("Gym League battle setup cancelled because a player disconnected.")
                )
                defender?.method_43496(
                    GymLeagueChatPalette.errorLiteral("Gym League battle setup cancelled because a player disconnected.")
                )
                return@forEach
            }

            // For example, a setup created at tick 1000 is cancelled at tick 1201, the first tick
            // where the difference exceeds 200.
            if (server.method_3780() - pending.createdAtTick > ARENA_TELEPORT_TIMEOUT_TICKS) {
                pendingArenaStarts.remove(key)
                val timeoutMessage = "Gym League battle setup timed out while confirming arena teleport."
                challenger.method_43496(GymLeagueChatPalette.errorLiteral(timeoutMessage))
                defender.method_43496(GymLeagueChatPalette.errorLiteral(timeoutMessage))
                return@forEach
            }

            // Repeat the teleport periodically until both players are confirmed at the arena
            if (server.method_3780() - pending.lastTeleportTick >= ARENA_RETELEPORT_TICKS) {
                teleportForArenaStart(challenger, pending.challengerPosition)
                teleportForArenaStart(defender, pending.defenderPosition)
                // Storing the new tick restarts the 40-tick interval. Teleport failures here are
                // ignored and tried again at the next interval.
                pendingArenaStarts[key] = pending.copy(lastTeleportTick = server.method_3780())
            }

            // Positions are checked on every tick, so a battle can start as soon as both players
            // arrive, not only on a teleport tick.
            val challengerAtArena = isAtArenaPosition(challenger, pending.challengerPosition)
            val defenderAtArena = isAtArenaPosition(defender, pending.defenderPosition)
            if (challengerAtArena && defenderAtArena) {
                pendingArenaStarts.remove(key)
                startAcceptedBattle(defender, challenger, pending.request)?.let { failure ->
                    challenger.method_43496(GymLeagueChatPalette.errorLiteral(failure.message))
                    defender.method_43496(GymLeagueChatPalette.errorLiteral(failure.message))
                }
            }
        }
    }

    /**
     * Returns null on success or a text reason on failure. An unresolved dimension and any
     * exception from the teleport call are both turned into reasons instead of propagating.
     */
    private fun teleportForArenaStart(player: class_3222, position: GymLeagueArenaStore.ArenaPosition): String? {
        val targetLevel = arenaLevel(player.field_13995, position) ?: run {
            return "Arena dimension ${position.dimension} is not loaded."
        }

        return try {
            player.method_48105(targetLevel, position.x, position.y, position.z, emptySet(), position.yaw, position.pitch)
            null
        } catch (_: Throwable) {
            "Could not teleport ${player.method_7334().name} to the arena."
        }
    }

    /**
     * Requires the same dimension id string as stored, then compares squared distance to avoid a
     * square root. For example, offsets of 2, 1 and 2 give 4 + 1 + 4 = 9, which still counts as
     * arrived.
     */
    private fun isAtArenaPosition(player: class_3222, position: GymLeagueArenaStore.ArenaPosition): Boolean {
        if (player.method_37908().method_27983().method_29177().toString() != position.dimension) return false
        val dx = player.method_23317() - position.x
        val dy = player.method_23318() - position.y
        val dz = player.method_23321() - position.z
        return dx * dx + dy * dy + dz * dz <= ARENA_CONFIRM_DISTANCE_SQR
    }

    private fun arenaLevel(server: MinecraftServer, position: GymLeagueArenaStore.ArenaPosition): class_3218? {
        // A dimension string that fails to parse yields null, which the caller reports as not
        // loaded.
        val id = runCatching { class_2960.method_60654(position.dimension) }.getOrNull() ?: return null

        return server.method_3847(class_5321.method_29179(class_7924.field_41223, id))
    }

    /**
     * Drops every pending arena setup involving the player and stops at most one active league
     * battle they are in. No result is recorded, because the match is removed before the stop.
     * Pending requests are left for the expiry sweep.
     */
    private fun handleDisconnect(player: class_3222) {
        pendingArenaStarts.entries.removeIf { it.value.request.challengerId == player.method_5667() || it.value.request.defenderId == player.method_5667() }
        val entry = activeBattles.entries.firstOrNull { (_, match) ->
            match.challengerId == player.method_5667() || match.defenderId == player.method_5667()
        } ?: return
        activeBattles.remove(entry.key)
        try {
            BattleRegistry.getBattle(entry.key)?.stop()
        } catch (_: Throwable) {
        }
    }

    /**
     * Expired requests are first collected into a list by filter and then removed one by one, and
     * whichever of the two players is online is notified. Requests already removed by
     * acceptChallenge produce no message.
     */
    private fun cleanupExpired(server: MinecraftServer) {
        val now = System.currentTimeMillis()
        pendingRequests.values.filter { it.expiresAt <= now }.forEach { request ->
            pendingRequests.remove(request.challengerId to request.defenderId)
            val challenger = server.method_3760().method_14602(request.challengerId)
            val defender = server.method_3760().method_14602(request.defenderId)
            challenger?.method_43496(GymLeagueChatPalette.privateLiteral("Your Gym League challenge expired."))
            defender?.method_43496(GymLeagueChatPalette.privateLiteral("A Gym League challenge request expired."))
        }
    }

    /**
     * Sends the message to the player as an error line and returns the same text, so callers both
     * notify and report in one step.
     */
    private fun fail(player: class_3222, message: String): ActionFailure {
        player.method_43496(GymLeagueChatPalette.errorLiteral(message))
        return ActionFailure(message)
    }

    /**
     * Builds the defender's chat line: the challenger's name, the role slot, then a bold [Accept]
     * tag. Its style carries the command text /gym accept followed by the challenger's name, plus
     * a hint text.
     */
    private fun createChallengeMessage(challenger: class_3222, role: LeagueRole): class_2561 = GymLeagueChatPalette.privateLiteral("")
        .method_10852(challenger.nameComponent())
        .method_10852(GymLeagueChatPalette.privateLiteral(" challenged your ${role.displayName} slot. "))
        .method_10852(
            class_2561.method_43470("[Accept]")
                .method_27694 { style ->
                    style
                        .method_27703(GymLeagueChatPalette.PRIVATE)
                        .method_10982(true)
                        .method_10958(
                            class_2558(
                                class_2558.class_2559.field_11750,
                                "/gym accept ${challenger.method_7334().name}"
                            )
                        )
                        .method_10949(
                            class_2568(
                                class_2568.class_5247.field_24342,
                                GymLeagueChatPalette.privateLiteral("Accept this Gym League challenge.")
                            )
                        )
                }
        )

    /**
     * Players in different dimensions are never in range. Otherwise, the value from method_5858 is
     * compared with the range squared; for example, a 10-block range allows up to 100.
     */
    private fun isWithinRange(first: class_3222, second: class_3222): Boolean {
        if (first.method_37908().method_27983() != second.method_37908().method_27983()) return false
        val range = GymLeagueSettingsConfig.get().challengeRangeBlocks
        return first.method_5858(second) <= range * range
    }

    /**
     * Busy means being in any Cobblemon battle or listed in a league battle. Pending requests and
     * arena setups do not count.
     */
    private fun isBusy(player: class_3222): Boolean {
        return player.isInBattle() || activeBattles.values.any { it.challengerId == player.method_5667() || it.defenderId == player.method_5667() }
    }

    /**
     * Whole numbers print without decimals and all others with one, so 8.0 shows as 8 and 7.5 as
     * 7.5.
     */
    private fun formattedRange(): String {
        val range = GymLeagueSettingsConfig.get().challengeRangeBlocks
        return if (range % 1.0 == 0.0) range.toInt().toString() else "%.1f".format(range)
    }

    /**
     * Falls back to a literal of the profile name when method_5476 returns null; the result is
     * passed through method_27661 before use.
     */
    private fun class_3222.nameComponent(): class_2561 {
        return (method_5476() ?: class_2561.method_43470(method_7334().name)).method_27661()
    }

    /**
     * Applies the public name colour for broadcast lines.
     */
    private fun class_3222.publicPlayerName(): class_2561 =
        nameComponent().method_27661().method_27694 { it.method_27703(GymLeagueChatPalette.PUBLIC_NAME) }

    private fun publicAccent(text: String): class_2561 =
        class_2561.method_43470(text).method_27694 { it.method_27703(GymLeagueChatPalette.PUBLIC_ACCENT) }
}
