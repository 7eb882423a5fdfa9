/*
 * Carries a ZA Royale duel from challenge through battle to a scored result. The challenge, accept
 * and draw actions return null on success or an ActionFailure, mostly built by fail after it has
 * messaged the player. A challenge is stored under its (challenger, target) pair; accept checks it
 * again, removes it and starts a Cobblemon battle whose id goes into activeBattles, and the
 * victory event removes that id and hands both players to recordResult. A tick task expires
 * requests and drops battles that left BattleRegistry, and removing the id before scoring or
 * stopping keeps each battle scored at most once.
 */
package com.syvavik.duel

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.text.red
import com.cobblemon.mod.common.battles.BattleBuilder
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleRegistry
import com.cobblemon.mod.common.platform.events.PlatformEvents
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.getPlayer
import com.cobblemon.mod.common.util.isInBattle
import com.cobblemon.mod.common.util.party
import com.meltato.hub.server.TrainerCardService
import com.syvavik.config.SyvaVikBanConfig
import com.syvavik.config.SyvaVikParticipantBanConfig
import com.syvavik.config.SyvaVikPointConfig
import com.syvavik.config.SyvaVikSettingsConfig
import com.syvavik.integration.SyvaVikLuckPermsIntegration
import com.syvavik.player.SyvaVikMatchHistoryEntry
import com.syvavik.player.SyvaVikPlayerData
import com.syvavik.player.SyvaVikPoints
import com.syvavik.player.SyvaVikRanks
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs ZA Royale duels from challenge to scored result. Requests, running ZA battles and draw
 * offers live only in these maps, so a restart clears them; the scores live in SyvaVikPlayerData.
 */
object SyvaVikDuelManager {
    /**
     * Carries the same text that fail already sent in chat, so callers need not message again.
     */
    data class ActionFailure(val message: String)

    /**
     * expiresAt is epoch milliseconds; a request counts as live only while expiresAt is after the
     * current time.
     */
    private data class ChallengeRequest(val challengerId: UUID, val targetId: UUID, val expiresAt: Long)

    private data class ActiveDuel(val challengerId: UUID, val targetId: UUID) {
        /**
         * Returns targetId only for the challenger's id; any other id, even one outside this duel,
         * yields challengerId.
         */
        fun opponentOf(id: UUID) = if (id == challengerId) targetId else challengerId
    }

    /** Keyed by (challenger, target); a pair has at most one request. */
    private val pendingRequests = ConcurrentHashMap<Pair<UUID, UUID>, ChallengeRequest>()
    /** Keyed by battle id. Read from battle and item hooks that may run off the server thread. */
    private val activeBattles = ConcurrentHashMap<UUID, ActiveDuel>()
    /** Battle id to the player who offered a draw. */
    private val drawOffers = ConcurrentHashMap<UUID, UUID>()

    /**
     * Subscribes the periodic cleanup, logout pruning and the victory scorer; without the victory
     * subscription finished ZA battles would never be scored.
     */
    fun register() {
        ServerTickEvents.END_SERVER_TICK.register { server ->
            if (server.method_3780() % 20 == 0) cleanup(server)
        }
        PlatformEvents.SERVER_PLAYER_LOGOUT.subscribe { event ->
            val id = event.player.method_5667()
            // Requests in both directions are dropped at logout; a running ZA battle stays in
            // activeBattles until it ends or cleanup sees it leave BattleRegistry.
            pendingRequests.keys.removeIf { it.first == id || it.second == id }
            SyvaVikNametagManager.forget(event.player)
        }
        CobblemonEvents.BATTLE_VICTORY.subscribe { handleVictory(it) }
    }

    /**
     * False again once a battle was scored, drawn or cleaned up, since each of those removes the
     * id.
     */
    fun isZaBattle(battleId: UUID): Boolean = activeBattles.containsKey(battleId)

    fun challenge(challenger: class_3222, target: class_3222): ActionFailure? {
        challengeProblem(challenger, target)?.let { return fail(challenger, it) }
        // The timeout is fixed when the request is made: 120 seconds gives 120000 ms, so later
        // config reloads do not move existing deadlines.
        val timeoutMs = SyvaVikSettingsConfig.get().requestTimeoutSeconds * 1000L
        // Writing to the pair key replaces any earlier request for the same pair; challengeProblem
        // only refuses while that earlier one is unexpired.
        pendingRequests[challenger.method_5667() to target.method_5667()] =
            ChallengeRequest(challenger.method_5667(), target.method_5667(), System.currentTimeMillis() + timeoutMs)
        challenger.method_43496(SyvaVikChatPalette.privateLiteral("ZA Royale challenge sent to ${target.name()}."))
        target.method_43496(
            SyvaVikChatPalette.privateLiteral("${challenger.name()} challenged you to a ZA Royale battle. ")
                .method_10852(clickable("[Accept]", "/syvavik accept ${challenger.name()}", "Accept this ZA Royale challenge."))
        )
        return null
    }

    /** Accepts the request from [challenger], or with null the newest pending one. */
    fun accept(target: class_3222, challenger: class_3222?): ActionFailure? {
        val now = System.currentTimeMillis()
        // With a named challenger the pair lookup may return an expired request, handled below;
        // without one only unexpired requests count and the latest deadline wins, e.g. deadlines
        // at 10000 and 40000 pick 40000.
        val request = (if (challenger != null) pendingRequests[challenger.method_5667() to target.method_5667()]
        else pendingRequests.values.filter { it.targetId == target.method_5667() && it.expiresAt > now }.maxByOrNull { it.expiresAt })
            ?: return fail(target, "No pending ZA Royale challenge" + (challenger?.let { " from ${it.name()}." } ?: "."))
        // A null challenger is resolved from the request's id; if that player is offline the
        // request stays until cleanup.
        val from = challenger ?: request.challengerId.getPlayer()
            ?: return fail(target, "That challenger is no longer online.")
        val key = request.challengerId to request.targetId
        if (request.expiresAt <= now) {
            pendingRequests.remove(key)
            return fail(target, "That ZA Royale challenge has expired.")
        }
        // A failed check leaves the request pending, so it can still be accepted after the problem
        // clears and before it expires.
        acceptProblem(target, from)?.let { return fail(target, it) }
        // The request is removed before startBattle, so it is gone even if Cobblemon then rejects
        // the setup.
        pendingRequests.remove(key)
        return startBattle(from, target)
    }

    fun toggleIncoming(player: class_3222): Boolean {
        val data = SyvaVikPoints.getData(player)
        // Only challengeProblem reads this flag, so requests already pending remain acceptable
        // after opting out.
        data.acceptIncomingChallenges = !data.acceptIncomingChallenges
        SyvaVikPoints.save(player)
        return data.acceptIncomingChallenges
    }

    fun offerDraw(player: class_3222): ActionFailure? {
        val (battleId, duel) = activeDuelOf(player) ?: return fail(player, "You are not in a ZA Royale battle.")
        val opponent = duel.opponentOf(player.method_5667()).getPlayer() ?: return fail(player, "Your opponent is not online.")
        // A new offer overwrites any earlier one for this battle, including one from the opponent.
        drawOffers[battleId] = player.method_5667()
        player.method_43496(SyvaVikChatPalette.privateLiteral("Draw offered to ${opponent.name()}."))
        opponent.method_43496(
            SyvaVikChatPalette.privateLiteral("${player.name()} offers a draw. ")
                .method_10852(clickable("[Accept Draw]", "/syvavik draw accept", "End this ZA Royale battle as a draw."))
        )
        return null
    }

    fun acceptDraw(player: class_3222): ActionFailure? {
        val (battleId, duel) = activeDuelOf(player) ?: return fail(player, "You are not in a ZA Royale battle.")
        val offeredBy = drawOffers[battleId]
        // The player who offered cannot accept their own offer.
        if (offeredBy == null || offeredBy == player.method_5667()) return fail(player, "Your opponent has not offered a draw.")
        val opponent = offeredBy.getPlayer() ?: return fail(player, "Your opponent is not online.")
        // Removed before the battle stops, so nothing else scores this battle.
        activeBattles.remove(battleId)
        drawOffers.remove(battleId)
        // getBattle may return null when the battle is already gone; stop is then skipped.
        BattleRegistry.getBattle(battleId)?.stop()
        val now = System.currentTimeMillis()
        // A draw changes no points, wins, losses, streaks or duelHistory; each side only gets a
        // battle count, the cooldown timestamp and a 0-point draw entry.
        listOf(player to opponent, opponent to player).forEach { (self, other) ->
            val data = SyvaVikPoints.getData(self)
            data.zaBattles++
            data.lastZaBattleEpochMs = now
            addMatch(data, SyvaVikMatchHistoryEntry(other.method_5667().toString(), other.name(), false, "draw", now, 0))
            SyvaVikPoints.save(self)
            self.method_43496(SyvaVikChatPalette.privateLiteral("ZA Royale battle against ${other.name()} ended in a draw."))
        }
        return null
    }

    fun clearCooldown(player: class_3222) {
        // With a timestamp of 0, participantProblem's wait is the cooldown minus the current epoch
        // time, which is negative, so no cooldown applies.
        SyvaVikPoints.getData(player).lastZaBattleEpochMs = 0L
        SyvaVikPoints.save(player)
    }

    /** "accept_available", "challenge_available" or "hidden", for the hub interact wheel. */
    fun playerInteractionState(viewer: class_3222, target: class_3222): String {
        // The key is (target, viewer): this finds a challenge the target sent to the viewer, so
        // accept is offered before challenge.
        val request = pendingRequests[target.method_5667() to viewer.method_5667()]
        if (request != null && request.expiresAt > System.currentTimeMillis() && acceptProblem(viewer, target) == null) return "accept_available"
        // challengeProblem includes party, cooldown and range checks, so the wheel hides the
        // option whenever a challenge would be refused.
        if (challengeProblem(viewer, target) == null) return "challenge_available"
        return "hidden"
    }

    /**
     * Scores a ZA result: points from SyvaVikPointConfig, counters, streaks, duel and match
     * history, rewards, then the rank group and the record tag. Also used by /syvavik simulate.
     */
    fun recordResult(winner: class_3222, loser: class_3222) {
        val settings = SyvaVikPointConfig.get()
        val w = SyvaVikPoints.getData(winner)
        val l = SyvaVikPoints.getData(loser)
        val winnerRank = SyvaVikRanks.rankIndex(w.points)
        val loserRank = SyvaVikRanks.rankIndex(l.points)
        val loserId = loser.method_5667().toString()
        // Counts the winner's most recent consecutive matches against this loser: a history ending
        // A, B, B with loser B gives 2.
        val rematches = w.matchHistory.asReversed().takeWhile { it.opponentUuid == loserId }.size
        // The loss streak is passed as it will be after this loss, since the stored counter is
        // incremented only further down.
        val result = SyvaVikPointCalculator.calculate(settings, winnerRank, loserRank, w.duelHistory, rematches, l.lossStreak + 1)
        // Points never go below 0, so the loser loses at most what it has.
        val loss = result.loserLoss.coerceAtMost(l.points.coerceAtLeast(0))
        val now = System.currentTimeMillis()
        w.points += result.winnerGain
        // Example: a calculated loss of 30 against 12 stored points takes 12, leaving 0; negative
        // stored points cap the loss at 0.
        l.points -= loss
        listOf(w, l).forEach {
            it.zaBattles++
            it.lastZaBattleEpochMs = now
        }
        w.zaWins++
        w.winStreak++
        w.lossStreak = 0
        // Reset only on a loss below, so this counts Z-rank wins during the current win streak.
        if (loserRank == 0) w.winStreakZRankWins++
        // Z-Rank Hunter: a win against a Z-ranked player while at least 8 ranks above them.
        if (loserRank == 0 && winnerRank >= 8) w.zRankHunterWins++
        l.zaLosses++
        l.lossStreak++
        l.winStreak = 0
        l.winStreakZRankWins = 0
        // Both histories keep only the last momentum.historyWindow results, which the calculator
        // reads from the winner's history on later results.
        addDuel(w, true, settings.momentum.historyWindow)
        addDuel(l, false, settings.momentum.historyWindow)
        addMatch(w, SyvaVikMatchHistoryEntry(loserId, loser.name(), true, "win", now, result.winnerGain))
        addMatch(l, SyvaVikMatchHistoryEntry(winner.method_5667().toString(), winner.name(), false, "loss", now, -loss))
        // Integer division floors the average: rank indices 3 and 8 give 5.
        val averageRank = (winnerRank + loserRank) / 2
        // Rewards are granted before saving; the returned strings only feed the chat text.
        val rewards = SyvaVikRewards.grantWinner(winner, averageRank)
        val consolation = SyvaVikRewards.grantConsolation(loser, averageRank)
        // Runs after every data change above, so the saved points, rank group and runtime
        // cosmetics all reflect this result.
        listOf(winner, loser).forEach {
            SyvaVikPoints.save(it)
            SyvaVikLuckPermsIntegration.syncRank(it)
            TrainerCardService.refreshRuntimeCosmetics(it)
        }
        winner.method_43496(SyvaVikChatPalette.privateLiteral(
            "ZA Royale win against ${loser.name()}: +${result.winnerGain} points (${w.points}, Rank ${SyvaVikRanks.rankLetter(w.points)})." +
                rewardText(rewards)
        ))
        loser.method_43496(SyvaVikChatPalette.privateLiteral(
            "ZA Royale loss against ${winner.name()}: -$loss points (${l.points}, Rank ${SyvaVikRanks.rankLetter(l.points)})." +
                rewardText(consolation)
        ))
        // The broadcast goes to every player on the server list when broadcastResults is on; the
        // private messages above are sent either way.
        if (SyvaVikSettingsConfig.get().broadcastResults) {
            winner.field_13995.method_3760().method_43514(
                class_2561.method_43470(winner.name()).method_27694 { it.method_27703(SyvaVikChatPalette.PUBLIC_NAME) }
                    .method_10852(class_2561.method_43470(" defeated ${loser.name()} in ZA Royale.")
                        .method_27694 { it.method_27703(SyvaVikChatPalette.PUBLIC_ACCENT) }),
                false
            )
        }
    }

    /**
     * Why the party may not enter a ZA battle under the ban lists, or null when it may: banned
     * species, moves, abilities and held items, then the labelled-species group caps. Banned tera
     * types are refused inside the battle (SyvaVikShowdownActionRequestMixin), not here.
     */
    private fun teamProblem(team: List<Pokemon>): String? {
        val bans = SyvaVikBanConfig
        for (pokemon in team) {
            val name = pokemon.species.translatedName.string
            if (bans.bannedSpeciesMatchers().any { it.matches(pokemon) }) return "$name is banned."
            // Move and ability names are lowercased before lookup, so matching needs lowercase
            // entries in the ban sets.
            pokemon.moveSet.firstOrNull { it.name.lowercase() in bans.bannedMoves() }?.let { return "$name knows the banned move ${it.name}." }
            if (pokemon.ability.name.lowercase() in bans.bannedAbilities()) return "$name has the banned ability ${pokemon.ability.name}."
            val held = pokemon.heldItem()
            if (!held.method_7960()) {
                val id = class_7923.field_41178.method_10221(held.method_7909())
                // An item ban entry matches either the full id string or the id's method_12832
                // value, so either form in the config works.
                if (id.toString() in bans.bannedItems() || id.method_12832() in bans.bannedItems()) return "$name holds the banned item $id."
            }
        }
        // Group caps apply only with the legendary ban list on; the per-Pokémon bans above apply
        // regardless.
        if (!bans.useLegendaryBanList()) return null
        val labelsOf = team.map { restrictedLabels(it) }
        for (group in bans.sharedCountGroups()) {
            // A Pokémon counts once per group however many of its labels match: limit 1 with two
            // labelled Pokémon gives count 2 and a refusal.
            val count = labelsOf.count { labels -> labels.any { it in group.labels } }
            if (count > group.limit) {
                return "$count Pokémon are ${group.labels.joinToString("/")}, the limit is ${group.limit}."
            }
        }
        return null
    }

    private fun restrictedLabels(pokemon: Pokemon): Set<String> {
        val bans = SyvaVikBanConfig
        // Species labels are lowercased and kept only if listed as restricted; config matchers can
        // add their label as well.
        val labels = pokemon.species.labels.map { it.lowercase() }.filter { it in bans.restrictedLegendaryLabels() }.toMutableSet()
        bans.restrictedSpeciesMatchersByLabel().forEach { (label, matchers) ->
            if (matchers.any { it.matches(pokemon) }) labels += label
        }
        return labels
    }

    private fun challengeProblem(challenger: class_3222, target: class_3222): String? {
        // Checks run in this order and the first failing one supplies the message; the target's
        // opt-out flag is checked only here, not on accept.
        if (challenger.method_5667() == target.method_5667()) return "You cannot challenge yourself."
        if (!SyvaVikPoints.getData(target).acceptIncomingChallenges) return "${target.name()} is not accepting ZA Royale challenges."
        participantProblem(challenger, true)?.let { return it }
        participantProblem(target, false)?.let { return it }
        if (!isWithinRange(challenger, target)) return "You must be within ${formattedRange()} blocks to challenge ${target.name()}."
        pendingRequests[challenger.method_5667() to target.method_5667()]?.takeIf { it.expiresAt > System.currentTimeMillis() }
            ?.let { return "You already have a pending ZA Royale challenge to ${target.name()}." }
        return null
    }

    private fun acceptProblem(target: class_3222, challenger: class_3222): String? {
        // The accepting player is self, so its messages read "You are"; self-challenge and opt-out
        // are not rechecked here.
        participantProblem(target, true)?.let { return it }
        participantProblem(challenger, false)?.let { return it }
        if (!isWithinRange(challenger, target)) return "You must be within ${formattedRange()} blocks to accept a ZA Royale challenge."
        return null
    }

    /** A banned, busy, cooling-down player or one with an illegal party cannot take part. */
    private fun participantProblem(player: class_3222, self: Boolean): String? {
        val who = if (self) "You are" else "${player.name()} is"
        if (SyvaVikParticipantBanConfig.isBanned(player.method_5667())) return "$who banned from ZA Royale duels."
        // Any Cobblemon battle counts as busy, as does a ZA duel still listed in activeBattles.
        if (isBusy(player)) return "$who busy in another battle."
        val cooldownMs = SyvaVikSettingsConfig.get().battleCooldownSeconds * 1000L
        // Rounded up to whole seconds: 1500 ms left shows 2s and 1 ms shows 1s; a cooldown of 0
        // makes any past battle wait-free.
        val waitMs = SyvaVikPoints.getData(player).lastZaBattleEpochMs + cooldownMs - System.currentTimeMillis()
        if (waitMs > 0) return "$who on ZA Royale cooldown for ${(waitMs + 999) / 1000}s."
        teamProblem(player.party().toList())?.let { return "${if (self) "Your" else player.name() + "'s"} party cannot enter ZA Royale: $it" }
        return null
    }

    private fun startBattle(challenger: class_3222, target: class_3222): ActionFailure? {
        // The Gen 9 singles format is copied with levels adjusted to battleLevel, which the
        // settings clamp to 1..100.
        val format = BattleFormat.GEN_9_SINGLES.copy(adjustLevel = SyvaVikSettingsConfig.get().battleLevel)
        // failure is read right after the builder call, so it reports a rejection only if
        // ifErrored ran its callback before returning.
        var failure: ActionFailure? = null
        BattleBuilder.pvp1v1(challenger, target, battleFormat = format).ifSuccessful { battle ->
            activeBattles[battle.battleId] = ActiveDuel(challenger.method_5667(), target.method_5667())
            listOf(challenger to target, target to challenger).forEach { (self, other) ->
                val data = SyvaVikPoints.getData(self)
                data.lastTeam.clear()
                // The team is recorded when the battle starts, up to six species ids, so the card
                // shows it even if the battle never finishes.
                data.lastTeam.addAll(self.party().toList().map { it.species.resourceIdentifier.toString() }.take(6))
                SyvaVikPoints.save(self)
                self.method_43496(SyvaVikChatPalette.privateLiteral("ZA Royale battle against ${other.name()} started."))
            }
        }.ifErrored { errors ->
            errors.sendTo(listOf(challenger, target)) { it.red() }
            failure = ActionFailure("Cobblemon rejected the ZA Royale battle setup.")
        }
        return failure
    }

    private fun handleVictory(event: BattleVictoryEvent) {
        // Removing first means each battle is scored at most once.
        val duel = activeBattles.remove(event.battle.battleId) ?: return
        drawOffers.remove(event.battle.battleId)
        // Only a winner from this duel's two players is scored; otherwise the battle, already
        // removed, is dropped unscored.
        val winnerId = event.winners.firstOrNull { it.uuid == duel.challengerId || it.uuid == duel.targetId }?.uuid ?: return
        val winner = winnerId.getPlayer() ?: return
        // If either player is offline the result is dropped without scoring.
        val loser = duel.opponentOf(winnerId).getPlayer() ?: return
        recordResult(winner, loser)
    }

    /**
     * Linear scan returning the first duel that lists the player on either side.
     */
    private fun activeDuelOf(player: class_3222): Pair<UUID, ActiveDuel>? =
        activeBattles.entries.firstOrNull { it.value.challengerId == player.method_5667() || it.value.targetId == player.method_5667() }
            ?.let { it.key to it.value }

    /** Drops expired requests, and ZA battles that stopped without a result. */
    private fun cleanup(server: MinecraftServer) {
        val now = System.currentTimeMillis()
        // Expired requests are collected first, then removed; only the challenger is told, and
        // only if online.
        pendingRequests.values.filter { it.expiresAt <= now }.forEach { request ->
            pendingRequests.remove(request.challengerId to request.targetId)
            server.method_3760().method_14602(request.challengerId)
                ?.method_43496(SyvaVikChatPalette.privateLiteral("Your ZA Royale challenge expired."))
        }
        // Battles that left BattleRegistry without a victory event are dropped unscored, along
        // with their draw offers.
        activeBattles.keys.filter { BattleRegistry.getBattle(it) == null }.forEach {
            activeBattles.remove(it)
            drawOffers.remove(it)
        }
    }

    private fun addDuel(data: SyvaVikPlayerData, won: Boolean, window: Int) {
        data.duelHistory.add(won)
        // Trims from the oldest end: window 10 with 11 entries removes the first; a window of 0
        // empties the list.
        while (data.duelHistory.size > window) data.duelHistory.removeAt(0)
    }

    private fun addMatch(data: SyvaVikPlayerData, entry: SyvaVikMatchHistoryEntry) {
        data.matchHistory.add(entry)
        // Same oldest-first trim, capped at MATCH_HISTORY_LIMIT entries.
        while (data.matchHistory.size > SyvaVikPlayerData.MATCH_HISTORY_LIMIT) data.matchHistory.removeAt(0)
    }

    private fun isBusy(player: class_3222): Boolean =
        player.isInBattle() || activeDuelOf(player) != null

    private fun isWithinRange(first: class_3222, second: class_3222): Boolean {
        if (first.method_37908().method_27983() != second.method_37908().method_27983()) return false
        val range = SyvaVikSettingsConfig.get().challengeRangeBlocks
        // method_5858 is compared with the squared range, so 30 blocks means 900.
        return first.method_5858(second) <= range * range
    }

    private fun formattedRange(): String {
        val range = SyvaVikSettingsConfig.get().challengeRangeBlocks
        // Whole ranges print without decimals, others with one: 30.0 shows 30, 12.5 shows 12.5.
        return if (range % 1.0 == 0.0) range.toInt().toString() else "%.1f".format(range)
    }

    private fun rewardText(rewards: List<String>) = if (rewards.isEmpty()) "" else " Rewards: ${rewards.joinToString(", ")}."

    /**
     * The label is bold in the PRIVATE colour and carries a click event with the given command and
     * a hover showing the hover text.
     */
    private fun clickable(label: String, command: String, hover: String): class_2561 =
        class_2561.method_43470(label).method_27694 { style ->
            style.method_27703(SyvaVikChatPalette.PRIVATE)
                .method_10982(true)
                .method_10958(class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(class_2568(class_2568.class_5247.field_24342, SyvaVikChatPalette.privateLiteral(hover)))
        }

    private fun fail(player: class_3222, message: String): ActionFailure {
        // Sends the error in chat and returns it, so callers using fail both inform the player and
        // report back.
        player.method_43496(SyvaVikChatPalette.errorLiteral(message))
        return ActionFailure(message)
    }

    /**
     * Display names come from the player's profile name via method_7334.
     */
    private fun class_3222.name(): String = method_7334().name
}
