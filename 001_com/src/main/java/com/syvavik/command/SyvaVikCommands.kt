/*
 * Builds the /syvavik Brigadier tree and wires each literal to SyvaVikDuelManager, SyvaVikPoints,
 * SyvaVikConfig or SyvaVikParticipantBanConfig. Every executes block returns 1 on success and 0 on
 * failure through reply, error or result. Commands that change points or streaks save the player
 * data first and then update derived views: the LuckPerms rank and Trainer Card cosmetics for
 * points, the record nametag for streaks.
 */
package com.syvavik.command

import com.meltato.hub.server.TrainerCardService
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.syvavik.config.SyvaVikConfig
import com.syvavik.config.SyvaVikParticipantBanConfig
import com.syvavik.duel.SyvaVikChatPalette
import com.syvavik.duel.SyvaVikDuelManager
import com.syvavik.duel.SyvaVikNametagManager
import com.syvavik.integration.SyvaVikLuckPermsIntegration
import com.syvavik.player.SyvaVikPoints
import com.syvavik.player.SyvaVikRanks
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_3222
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** The /syvavik command tree; each node is guarded by its SyvaVikPermissions node. */
object SyvaVikCommands {
    /**
     * help sends these one line per message. They cover only player-facing commands, not the admin
     * ones.
     */
    private val HELP_LINES = listOf(
        "/syvavik challenge <player> - challenge a player to a ZA Royale battle",
        "/syvavik accept [player] - accept a ZA Royale challenge",
        "/syvavik toggle - turn incoming challenges on or off",
        "/syvavik draw [accept] - offer or accept a draw",
        "/syvavik points | record | rank [player] - your ZA Royale standing"
    )
    private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC)
    /**
     * The whole string must be digits plus one unit letter. "90m" matches with groups "90" and
     * "m", while "1h30m" fails because matchEntire needs the whole input.
     */
    private val DURATION = Regex("(\\d+)([smhd])")

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        val p = SyvaVikPermissions
        // The bare root checks HELP inside executes rather than with requires, so it returns 0
        // when denied while each subcommand keeps its own permission. accept without a player
        // passes null to SyvaVikDuelManager.accept, and points with a player argument needs
        // POINTS_ADMIN.
        dispatcher.register(
            class_2170.method_9247("syvavik")
                .executes { if (p.require(p.HELP).test(it.source)) help(it) else 0 }
                .then(class_2170.method_9247("help").requires(p.require(p.HELP)).executes { help(it) })
                .then(class_2170.method_9247("challenge").requires(p.require(p.CHALLENGE))
                    .then(playerArg().executes { result(SyvaVikDuelManager.challenge(it.source.method_9207(), player(it))) }))
                .then(class_2170.method_9247("accept").requires(p.require(p.ACCEPT))
                    .executes { result(SyvaVikDuelManager.accept(it.source.method_9207(), null)) }
                    .then(playerArg().executes { result(SyvaVikDuelManager.accept(it.source.method_9207(), player(it))) }))
                .then(class_2170.method_9247("toggle").requires(p.require(p.TOGGLE)).executes {
                    // toggleIncoming returns the new state, and the reply reports it.
                    val on = SyvaVikDuelManager.toggleIncoming(it.source.method_9207())
                    reply(it, "ZA Royale challenges are now ${if (on) "on" else "off"}.")
                })
                .then(class_2170.method_9247("draw").requires(p.require(p.DRAW))
                    .executes { result(SyvaVikDuelManager.offerDraw(it.source.method_9207())) }
                    .then(class_2170.method_9247("accept").requires(p.require(p.DRAW_ACCEPT))
                        .executes { result(SyvaVikDuelManager.acceptDraw(it.source.method_9207())) }))
                .then(class_2170.method_9247("points").requires(p.require(p.POINTS_SELF))
                    .executes { val data = SyvaVikPoints.getData(it.source.method_9207()); reply(it, "ZA Royale points: ${data.points}.") }
                    .then(playerArg().requires(p.require(p.POINTS_ADMIN, 2))
                        .executes { reply(it, "${name(player(it))} has ${SyvaVikPoints.getData(player(it)).points} ZA Royale points.") }
                        .then(pointsChange("set") { _, amount -> amount })
                        .then(pointsChange("add") { points, amount -> points + amount })
                        .then(pointsChange("remove") { points, amount -> points - amount })))
                .then(class_2170.method_9247("record").requires(p.require(p.RECORD)).executes {
                    // record shows only the caller's own data; it has no form that takes a player.
                    val data = SyvaVikPoints.getData(it.source.method_9207())
                    reply(it, "ZA Royale record: ${data.zaWins}W - ${data.zaLosses}L in ${data.zaBattles} battles, " +
                        "win streak ${data.winStreak}, loss streak ${data.lossStreak}.")
                })
                .then(class_2170.method_9247("rank").requires(p.require(p.RANK))
                    .executes { rank(it, it.source.method_9207()) }
                    .then(playerArg().requires(p.require(p.RANK_OTHERS)).executes { rank(it, player(it)) }))
                .then(class_2170.method_9247("reload").requires(p.require(p.RELOAD, 2)).executes {
                    // Reloads the same config that SERVER_STARTED loads when the server starts.
                    SyvaVikConfig.loadAll()
                    reply(it, "ZA Royale config reloaded.")
                })
                .then(class_2170.method_9247("clearcd").requires(p.require(p.ADMIN_CLEARCD, 2))
                    .then(playerArg().executes {
                        SyvaVikDuelManager.clearCooldown(player(it))
                        reply(it, "Cleared the ZA Royale cooldown of ${name(player(it))}.")
                    }))
                .then(class_2170.method_9247("winstreak").requires(p.require(p.WIN_STREAK_ADMIN, 2))
                    .then(playerArg().then(class_2170.method_9244("value", IntegerArgumentType.integer(0)).executes {
                        val target = player(it)
                        val data = SyvaVikPoints.getData(target)
                        data.winStreak = IntegerArgumentType.getInteger(it, "value")
                        // winStreakZRankWins is capped at the new streak. Lowering a streak of 8
                        // with 5 such wins to 3 lowers them to 3 as well, while raising the streak
                        // leaves them unchanged.
                        data.winStreakZRankWins = data.winStreakZRankWins.coerceAtMost(data.winStreak)
                        SyvaVikPoints.save(target)
                        // Unlike a points change, a streak change refreshes only the nametag, not
                        // the LuckPerms rank or the Trainer Card.
                        SyvaVikNametagManager.applyRecordNametag(target)
                        reply(it, "Set the ZA Royale win streak of ${name(target)} to ${data.winStreak}.")
                    })))
                .then(class_2170.method_9247("history").requires(p.require(p.MATCH_HISTORY_ADMIN, 2))
                    .then(playerArg().executes { history(it, player(it)) }))
                .then(class_2170.method_9247("duelban").requires(p.require(p.DUEL_BAN, 2))
                    .then(playerArg().executes { duelBan(it, null) }
                        .then(class_2170.method_9244("duration", StringArgumentType.word()).executes {
                            // word() accepts any single token. The format is checked in duelBan,
                            // not by Brigadier.
                            duelBan(it, StringArgumentType.getString(it, "duration"))
                        })))
                .then(class_2170.method_9247("duelunban").requires(p.require(p.DUEL_UNBAN, 2))
                    .then(playerArg().executes {
                        val target = player(it)
                        // unban reports whether a ban was removed; false means the player had
                        // none.
                        if (SyvaVikParticipantBanConfig.unban(target.method_5667())) reply(it, "${name(target)} may take part in ZA Royale duels again.")
                        else error(it, "${name(target)} is not banned from ZA Royale duels.")
                    }))
                .then(class_2170.method_9247("simulate").requires(p.requireSimulateAny())
                    .then(simulate("win", p.SIMULATE_WIN, true))
                    .then(simulate("lose", p.SIMULATE_LOSE, false)))
        )
    }

    private fun playerArg() = class_2170.method_9244("player", class_2186.method_9305())

    private fun player(context: CommandContext<class_2168>): class_3222 = class_2186.method_9315(context, "player")

    private fun name(player: class_3222): String = player.method_7334().name

    /**
     * Applies change to the current points and the amount, then floors the result at 0. Removing
     * 50 from 30 gives 0, not -20, and the reply's rank letter uses the floored total.
     */
    private fun pointsChange(literal: String, change: (Int, Int) -> Int) =
        class_2170.method_9247(literal).then(class_2170.method_9244("amount", IntegerArgumentType.integer(0)).executes {
            val target = player(it)
            val data = SyvaVikPoints.getData(target)
            data.points = change(data.points, IntegerArgumentType.getInteger(it, "amount")).coerceAtLeast(0)
            SyvaVikPoints.save(target)
            SyvaVikLuckPermsIntegration.syncRank(target)
            TrainerCardService.refreshRuntimeCosmetics(target)
            reply(it, "${name(target)} now has ${data.points} ZA Royale points (Rank ${SyvaVikRanks.rankLetter(data.points)}).")
        })

    /** `simulate win <player> <opponent>` scores a win for player; `lose` scores a loss. */
    private fun simulate(literal: String, node: String, win: Boolean) =
        class_2170.method_9247(literal).requires(SyvaVikPermissions.require(node, 2))
            .then(playerArg().then(class_2170.method_9244("opponent", class_2186.method_9305()).executes {
                val target = player(it)
                val opponent = class_2186.method_9315(it, "opponent")
                // The two players are compared by UUID, and the same player on both sides is
                // refused.
                if (target.method_5667() == opponent.method_5667()) return@executes error(it, "Pick two different players.")
                // recordResult takes the winner first, so lose swaps the arguments: simulate lose
                // A B records B beating A.
                if (win) SyvaVikDuelManager.recordResult(target, opponent) else SyvaVikDuelManager.recordResult(opponent, target)
                reply(it, "Simulated a ZA Royale ${if (win) "win" else "loss"} for ${name(target)} against ${name(opponent)}.")
            }))

    private fun rank(context: CommandContext<class_2168>, target: class_3222): Int {
        val points = SyvaVikPoints.getData(target).points
        return reply(context, "${name(target)}: ZA Royale Rank ${SyvaVikRanks.rankLetter(points)} ($points points).")
    }

    private fun history(context: CommandContext<class_2168>, target: class_3222): Int {
        // asReversed walks the history from its last entry, and take(10) keeps at most ten of
        // them.
        val entries = SyvaVikPoints.getData(target).matchHistory.asReversed().take(10)
        if (entries.isEmpty()) return reply(context, "${name(target)} has no ZA Royale matches.")
        reply(context, "Last ZA Royale matches of ${name(target)}:")
        entries.forEach { entry ->
            val delta = if (entry.pointsDelta >= 0) "+${entry.pointsDelta}" else entry.pointsDelta.toString()
            reply(context, "${DATE.format(Instant.ofEpochMilli(entry.occurredAtEpochMs))} ${entry.outcome} vs ${entry.opponentName} ($delta)")
        }
        return 1
    }

    /** A duration such as 30m, 12h or 7d bans until then; none bans permanently. */
    private fun duelBan(context: CommandContext<class_2168>, duration: String?): Int {
        val target = player(context)
        var expiresAt: Long? = null
        if (duration != null) {
            // Input is lowercased first, so "7D" is accepted. Anything else returns 0 with a usage
            // message.
            val match = DURATION.matchEntire(duration.lowercase()) ?: return error(context, "Use a duration such as 30m, 12h or 7d.")
            // The regex admits only s, m, h or d, so else means days. Example: "12h" gives 12 ×
            // 3,600,000 = 43,200,000 ms from now.
            val unitMs = when (match.groupValues[2]) { "s" -> 1_000L; "m" -> 60_000L; "h" -> 3_600_000L; else -> 86_400_000L }
            expiresAt = System.currentTimeMillis() + match.groupValues[1].toLong() * unitMs
        }
        // change.changed tells whether the ban list was altered, and the same until phrase appears
        // in both replies.
        val change = SyvaVikParticipantBanConfig.ban(target.method_5667(), expiresAt)
        val until = expiresAt?.let { " until ${DATE.format(Instant.ofEpochMilli(it))} UTC" } ?: " permanently"
        return if (change.changed) reply(context, "${name(target)} is banned from ZA Royale duels$until.")
        else error(context, "${name(target)} is already banned from ZA Royale duels$until.")
    }

    private fun help(context: CommandContext<class_2168>): Int {
        HELP_LINES.forEach { reply(context, it) }
        return 1
    }

    /**
     * Any ActionFailure yields 0. The failure itself is not printed here.
     */
    private fun result(failure: SyvaVikDuelManager.ActionFailure?): Int = if (failure == null) 1 else 0

    /**
     * Replies are styled with privateLiteral and errors with errorLiteral, and each helper returns
     * the command's result code.
     */
    private fun reply(context: CommandContext<class_2168>, text: String): Int {
        context.source.method_9226({ SyvaVikChatPalette.privateLiteral(text) }, false)
        return 1
    }

    private fun error(context: CommandContext<class_2168>, text: String): Int {
        context.source.method_9213(SyvaVikChatPalette.errorLiteral(text))
        return 0
    }
}
