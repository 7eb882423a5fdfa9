/*
 * Handles GUI action packets on the server. Each payload carries an action string and a target
 * string, and handle() routes the action to one private method that returns a GuiResult. The
 * receiver moves work onto the server thread before touching any manager or store. Most action
 * methods first run an access check through GymLeagueManager, then parse the target (admin actions
 * split it on pipes), call the manager or stores, and build a message. handle() then sends every
 * result back through GymLeagueCommands.sendGuiState, so failures, unknown actions and "refresh"
 * all produce a GUI state update.
 */
package com.meltato.gymleague.network

import com.meltato.gymleague.config.GymLeagueArenaStore
import com.meltato.gymleague.config.GymLeagueConfig
import com.meltato.gymleague.config.GymLeaguePlayerStore
import com.meltato.gymleague.config.GymLeagueSeasonStore
import com.meltato.gymleague.league.GymLeagueCommands
import com.meltato.gymleague.league.GymLeagueLuckPermsIntegration
import com.meltato.gymleague.league.GymLeagueManager
import com.meltato.gymleague.league.LeagueRole
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer

/**
 * A stateless singleton: all state lives in GymLeagueManager and the config stores, so these
 * handlers only parse input and report outcomes.
 */
object GymLeagueGuiActionHandler {
    /**
     * Installs one global receiver for GymLeagueGuiActionPayload.TYPE; no GUI action is handled
     * until this has run.
     */
    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(GymLeagueGuiActionPayload.TYPE) { payload, context ->
            val player = context.player()
            // execute queues handle onto the server's main thread, so every store read and write
            // here happens there rather than on the network thread.
            context.server().execute {
                handle(player, payload)
            }
        }
    }

    private fun handle(player: class_3222, payload: GymLeagueGuiActionPayload) {
        // Action strings match exactly and are case-sensitive. An unrecognised one becomes an
        // error result rather than being ignored, and "refresh" yields an empty message that only
        // resends the current state.
        val result = when (payload.action) {
            "challenge" -> challenge(player, payload.target)
            "interact_challenge" -> interactChallenge(player, payload.target)
            "accept" -> accept(player, payload.target)
            "interact_accept" -> interactAccept(player, payload.target)
            "disqualify" -> disqualify(player)
            "refresh" -> GuiResult("")
            "arena_set_leader" -> setArenaLeader(player)
            "arena_set_challenger" -> setArenaChallenger(player)
            "arena_set_preview" -> setArenaPreview(player)
            "admin_unlock" -> unlock(player, payload.target)
            "admin_reload" -> adminReload(player)
            "admin_activate_season" -> adminActivateSeason(player, payload.target)
            "admin_deactivate_season" -> adminDeactivateSeason(player, payload.target)
            "admin_close_season" -> adminCloseSeason(player, payload.target)
            "admin_set_required" -> adminSetRequired(player, payload.target)
            "admin_create_season" -> adminCreateSeason(player, payload.target)
            "admin_add_badge" -> adminAddBadge(player, payload.target)
            "admin_award_badge" -> adminAwardBadge(player, payload.target)
            "admin_role_challenger" -> adminSetRole(player, payload.target, LeagueRole.CHALLENGER)
            "admin_role_gym_leader" -> adminSetRole(player, payload.target, LeagueRole.GYM_LEADER)
            "admin_role_elite_four" -> adminSetRole(player, payload.target, LeagueRole.ELITE_FOUR)
            "admin_role_champion" -> adminSetRole(player, payload.target, LeagueRole.CHAMPION)
            else -> GuiResult("Unknown Gym League GUI action.", error = true)
        }
        // closeGui is true only on the success paths of interact_challenge and interact_accept;
        // every other result keeps the GUI open.
        GymLeagueCommands.sendGuiState(player, result.message, result.error, result.closeGui)
    }

    /**
     * The target may be a UUID or a name and is resolved by onlinePlayer. A null error from the
     * manager means the request went through.
     */
    private fun challenge(player: class_3222, target: String): GuiResult {
        val defender = onlinePlayer(player.field_13995, target) ?: return GuiResult("That trainer is not online.", error = true)
        val error = GymLeagueManager.requestChallenge(player, defender)
        return if (error == null) {
            GuiResult("Challenge request sent to ${defender.method_7334().name}.")
        } else {
            GuiResult(error.message, error = true)
        }
    }

    /**
     * Same flow as challenge, but it uses the interaction request path and asks the client to
     * close the GUI on success. On error the GUI stays open.
     */
    private fun interactChallenge(player: class_3222, target: String): GuiResult {
        val defender = onlinePlayer(player.field_13995, target) ?: return GuiResult("That trainer is not online.", error = true)
        val error = GymLeagueManager.requestInteractionChallenge(player, defender)
        return if (error == null) {
            GuiResult("Challenge request sent to ${defender.method_7334().name}.", closeGui = true)
        } else {
            GuiResult(error.message, error = true)
        }
    }

    /**
     * The caller is the defender here; the target names the challenger whose pending request is
     * accepted.
     */
    private fun accept(player: class_3222, target: String): GuiResult {
        val challenger = onlinePlayer(player.field_13995, target) ?: return GuiResult("That challenger is not online.", error = true)
        val error = GymLeagueManager.acceptChallenge(player, challenger)
        return if (error == null) {
            GuiResult("Accepted ${challenger.method_7334().name}'s Gym League challenge.")
        } else {
            GuiResult(error.message, error = true)
        }
    }

    private fun interactAccept(player: class_3222, target: String): GuiResult {
        val challenger = onlinePlayer(player.field_13995, target) ?: return GuiResult("That challenger is not online.", error = true)
        val error = GymLeagueManager.acceptInteractionChallenge(player, challenger)
        return if (error == null) {
            GuiResult("Accepted ${challenger.method_7334().name}'s Gym League challenge.", closeGui = true)
        } else {
            GuiResult(error.message, error = true)
        }
    }

    /**
     * Takes no target: GymLeagueManager works out the opponent from the caller's own state.
     */
    private fun disqualify(player: class_3222): GuiResult {
        val error = GymLeagueManager.disqualifyOpponent(player)
        return if (error == null) {
            GuiResult("Disqualified the challenger.")
        } else {
            GuiResult(error.message, error = true)
        }
    }

    /**
     * The access check runs before the store reads the caller's position, so a denied player
     * changes nothing.
     */
    private fun setArenaLeader(player: class_3222): GuiResult {
        GymLeagueManager.requireArenaAccess(player)?.let { return GuiResult(it.message, error = true) }
        val position = GymLeagueArenaStore.setLeaderPosition(player)
        return GuiResult("Set Gym Leader arena position: ${position.label()}.")
    }

    private fun setArenaChallenger(player: class_3222): GuiResult {
        GymLeagueManager.requireArenaAccess(player)?.let { return GuiResult(it.message, error = true) }
        val position = GymLeagueArenaStore.setChallengerPosition(player)
        return GuiResult("Set Challenger arena position: ${position.label()}.")
    }

    private fun setArenaPreview(player: class_3222): GuiResult {
        GymLeagueManager.requireArenaAccess(player)?.let { return GuiResult(it.message, error = true) }
        // exposurePhotographInHand checks method_6047() first, then method_6079(), so the first
        // slot wins when both hold a photograph.
        val photograph = exposurePhotographInHand(player) ?: return GuiResult("Hold an Exposure photograph to set your gym preview.", error = true)
        // A false result from setPreview is reported as an error; nothing else is changed by this
        // method.
        if (!GymLeagueArenaStore.setPreview(player, photograph)) return GuiResult("Could not save the Exposure photograph preview.", error = true)
        return GuiResult("Set gym preview from ${photograph.method_7964().string}.")
    }

    /**
     * The password is passed on as received, without trimming.
     */
    private fun unlock(player: class_3222, password: String): GuiResult {
        val error = GymLeagueManager.unlockAdminPanel(player, password)
        return if (error == null) {
            GuiResult("Admin panel unlocked.")
        } else {
            GuiResult(error.message, error = true)
        }
    }

    /**
     * Target layout is "[season|]player|badge|name|icon|theme"; a numeric first part is taken as
     * the season id and shifts every later field by one.
     */
    private fun adminSetRole(player: class_3222, target: String, role: LeagueRole): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        val parts = splitParts(target)
        // Example: "3|Steve|fire" gives season 3, player Steve, badge fire; "Steve|fire" gives no
        // season, player Steve, badge fire.
        val maybeSeasonId = parts.getOrNull(0)?.toIntOrNull()
        val playerTarget = if (maybeSeasonId != null) parts.getOrNull(1).orEmpty() else parts.getOrNull(0).orEmpty()
        val badgeId = if (maybeSeasonId != null) parts.getOrNull(2).orEmpty() else parts.getOrNull(1).orEmpty()
        // Name, icon and theme follow the badge id: positions 3, 4 and 5 with a season id, and
        // 2, 3 and 4 without one.
        val badgeName = parts.getOrNull(if (maybeSeasonId != null) 3 else 2).orEmpty()
        val iconItemId = parts.getOrNull(if (maybeSeasonId != null) 4 else 3).orEmpty()
        val assignedTheme = parts.getOrNull(if (maybeSeasonId != null) 5 else 4).orEmpty()
        // The record is resolved after parsing and before any write, so an unknown player aborts
        // with no season or role change.
        val record = targetRecord(player.field_13995, playerTarget) ?: return GuiResult("Target player was not found in Gym League records.", error = true)
        // The badge is registered in a season only for GYM_LEADER or ELITE_FOUR with a non-blank
        // badge id; other roles still pass the badge id on to setRole.
        if ((role == LeagueRole.GYM_LEADER || role == LeagueRole.ELITE_FOUR) && badgeId.isNotBlank()) {
            // An explicit season id wins; otherwise the active season is used, and with neither
            // the method stops before anything is saved.
            val seasonId = maybeSeasonId ?: GymLeagueSeasonStore.activeSeason()?.id
                ?: return GuiResult("Select or activate a season before assigning badge-awarding staff.", error = true)
            // A blank name falls back to the badge id and a blank icon to "minecraft:paper"; the
            // returned badge is not checked here.
            GymLeagueSeasonStore.addOrUpdateBadge(seasonId, badgeId, badgeName.ifBlank { badgeId }, iconItemId.ifBlank { "minecraft:paper" })
        }
        // Blank badge and theme strings are stored as null rather than as empty strings.
        val updated = GymLeaguePlayerStore.setRole(record.uuid, role, badgeId.ifBlank { null }, assignedTheme.ifBlank { null })
            ?: return GuiResult("Target player was not found in Gym League records.", error = true)
        // The LuckPerms sync runs only when the stored uuid parses as a UUID; a parse failure
        // skips the sync silently and the role change still stands.
        runCatching { UUID.fromString(updated.uuid) }.getOrNull()?.let { uuid ->
            GymLeagueLuckPermsIntegration.syncRole(uuid, role)
        }
        // The theme is appended in parentheses only when the updated record has a non-blank one.
        return GuiResult("Set ${updated.name} to ${role.displayName}${if (updated.assignedTheme.isBlank()) "" else " (${updated.assignedTheme})"}.")
    }

    /**
     * Target layout is "season|required|visibility". Example: "5|8|hidden" saves season 5,
     * requiring 8 badges, as hidden.
     */
    private fun adminCreateSeason(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        val parts = splitParts(target)
        val seasonId = parts.getOrNull(0)?.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        val required = parts.getOrNull(1)?.toIntOrNull() ?: return GuiResult("Enter a numeric E4 badge requirement.", error = true)
        // The comparison yields null when the third part is missing, and null != false is true, so
        // the default is active. Only a present value other than "visible" (case-insensitive)
        // gives false.
        val setActive = parts.getOrNull(2)?.equals("visible", ignoreCase = true) != false
        // The same flag is passed for both boolean arguments, so a season is saved with both set
        // or neither.
        val season = GymLeagueSeasonStore.createOrUpdateSeason(seasonId, required, setActive, setActive)
        return GuiResult(if (setActive) "Created and activated ${season.name}." else "Saved ${season.name} as hidden.")
    }

    private fun adminActivateSeason(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        // splitTarget keeps only the text before the first pipe, so "4|anything" activates season
        // 4.
        val seasonId = splitTarget(target).first.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        return if (GymLeagueSeasonStore.setActiveSeason(seasonId)) {
            GuiResult("Activated season $seasonId.")
        } else {
            GuiResult("Season $seasonId does not exist.", error = true)
        }
    }

    private fun adminDeactivateSeason(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        // A false result from the store is reported as a missing season.
        val seasonId = splitTarget(target).first.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        return if (GymLeagueSeasonStore.deactivateSeason(seasonId)) {
            GuiResult("De-activated season $seasonId.")
        } else {
            GuiResult("Season $seasonId does not exist.", error = true)
        }
    }

    private fun adminCloseSeason(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        // split always returns at least one element, so the first part is checked for being
        // numeric, not for being present.
        val seasonId = splitParts(target).firstOrNull()?.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        return if (GymLeagueSeasonStore.closeSeason(seasonId)) {
            GuiResult("Closed season $seasonId.")
        } else {
            GuiResult("Season $seasonId does not exist.", error = true)
        }
    }

    /**
     * Target layout is "season|required": "2|6" makes season 2 require 6 badges. Neither number is
     * range-checked here before it reaches the store.
     */
    private fun adminSetRequired(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        val parts = splitParts(target)
        val seasonId = parts.getOrNull(0)?.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        val required = parts.getOrNull(1)?.toIntOrNull() ?: return GuiResult("Enter a numeric E4 badge requirement.", error = true)
        return if (GymLeagueSeasonStore.setRequiredBadges(seasonId, required)) {
            GuiResult("Season $seasonId now requires $required badges for E4.")
        } else {
            GuiResult("Season $seasonId does not exist.", error = true)
        }
    }

    /**
     * The season lookup runs before the blank badge-id check, so a missing season is reported
     * first.
     */
    private fun adminAddBadge(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        val parts = splitParts(target)
        val seasonId = parts.getOrNull(0)?.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        val badgeId = parts.getOrNull(1).orEmpty()
        val displayName = parts.getOrNull(2).orEmpty()
        val iconItemId = parts.getOrNull(3).orEmpty()
        val season = GymLeagueSeasonStore.getSeason(seasonId) ?: return GuiResult("Season $seasonId does not exist.", error = true)
        if (badgeId.isBlank()) return GuiResult("Enter a badge id.", error = true)
        val badge = GymLeagueSeasonStore.addOrUpdateBadge(season.id, badgeId, displayName.ifBlank { badgeId }, iconItemId.ifBlank { "minecraft:paper" })
            ?: return GuiResult("Could not save badge.", error = true)
        return GuiResult("Saved badge ${badge.displayName} for ${season.name}.")
    }

    /**
     * Target layout is "season|player|badge"; only a season that is active, visible and not closed
     * can have badges awarded from here.
     */
    private fun adminAwardBadge(player: class_3222, target: String): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        val parts = splitParts(target)
        val seasonId = parts.getOrNull(0)?.toIntOrNull() ?: return GuiResult("Enter a numeric season id.", error = true)
        val playerTarget = parts.getOrNull(1).orEmpty()
        val badgeId = parts.getOrNull(2).orEmpty()
        val season = GymLeagueSeasonStore.getSeason(seasonId) ?: return GuiResult("Season $seasonId does not exist.", error = true)
        if (!season.active || !season.visible || season.closed) {
            return GuiResult("Only badges from the active season can be awarded from this panel.", error = true)
        }
        val record = targetRecord(player.field_13995, playerTarget) ?: return GuiResult("Target player was not found in Gym League records.", error = true)
        if (badgeId.isBlank()) return GuiResult("Enter a badge id.", error = true)
        // The definition check compares against the normalised id, while awardBadge below receives
        // the badge id as typed.
        if (season.badges.none { it.id == GymLeagueSeasonStore.normalizeId(badgeId) }) {
            return GuiResult("That badge is not defined in the active selected season.", error = true)
        }
        // awardBadge may return null; `== true` sends both false and null to the "already has"
        // message.
        val awarded = GymLeaguePlayerStore.awardBadge(record.uuid, season.id, badgeId) == true
        return GuiResult(if (awarded) "Awarded $badgeId to ${record.name}." else "${record.name} already has $badgeId this season.")
    }

    private fun adminReload(player: class_3222): GuiResult {
        GymLeagueManager.requireUnlockedAdmin(player)?.let { return GuiResult(it.message, error = true) }
        // Takes effect only after the unlocked-admin check passes; the reply carries no detail on
        // the outcome of loadAll.
        GymLeagueConfig.loadAll()
        return GuiResult("Gym League config reloaded.")
    }

    /**
     * The input is trimmed, and a blank input returns null. A string that parses as a UUID is
     * looked up only by UUID, with no name fallback.
     */
    private fun onlinePlayer(server: MinecraftServer, raw: String): class_3222? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        value.runCatching { UUID.fromString(this) }.getOrNull()?.let { uuid ->
            return server.method_3760().method_14602(uuid)
        }
        // Names match case-insensitively, and the first match in the method_14571() list is
        // returned.
        return server.method_3760().method_14571().firstOrNull { it.method_7334().name.equals(value, ignoreCase = true) }
    }

    /**
     * An online target goes through getOrCreate, which may create a record. An offline one is only
     * searched, so an offline player with no record yields null.
     */
    private fun targetRecord(server: MinecraftServer, raw: String): GymLeaguePlayerStore.PlayerRecord? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        value.runCatching { UUID.fromString(this) }.getOrNull()?.let { uuid ->
            val player = server.method_3760().method_14602(uuid)
            return if (player != null) GymLeaguePlayerStore.getOrCreate(player) else GymLeaguePlayerStore.findByUuid(uuid)
        }
        val player = server.method_3760().method_14571().firstOrNull { it.method_7334().name.equals(value, ignoreCase = true) }
        return if (player != null) GymLeaguePlayerStore.getOrCreate(player) else GymLeaguePlayerStore.findByName(value)
    }

    /**
     * limit = 2 keeps later pipes in the second half: "a | b|c" gives ("a", "b|c").
     */
    private fun splitTarget(target: String): Pair<String, String> {
        val parts = target.split("|", limit = 2)
        return parts.getOrElse(0) { "" }.trim() to parts.getOrElse(1) { "" }.trim()
    }

    /**
     * Empty segments are kept so positions stay fixed: "3||fire" gives ["3", "", "fire"], and ""
     * gives [""].
     */
    private fun splitParts(target: String): List<String> {
        return target.split("|").map { it.trim() }
    }

    /**
     * Public, unlike the other helpers, so it can be called from outside this object; returns null
     * when neither slot holds a photograph.
     */
    fun exposurePhotographInHand(player: class_3222): class_1799? {
        return listOf(player.method_6047(), player.method_6079()).firstOrNull { stack ->
            isExposurePhotograph(stack)
        }
    }

    private fun isExposurePhotograph(stack: class_1799): Boolean {
        // Stacks for which method_7960() is true are rejected before the id lookup.
        if (stack.method_7960()) return false
        // The id string from method_10221 must equal one of the two listed values exactly; any
        // other item is rejected.
        return when (class_7923.field_41178.method_10221(stack.method_7909()).toString()) {
            "exposure:photograph", "exposure:aged_photograph" -> true
            else -> false
        }
    }

    /**
     * Defaults mean a plain GuiResult(message) is a non-error result that leaves the GUI open.
     */
    private data class GuiResult(
        val message: String,
        val error: Boolean = false,
        val closeGui: Boolean = false,
    )
}
