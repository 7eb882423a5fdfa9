/*
 * Keeps one player's points, battle counters, streaks, duel and match history, unlocked ids and
 * challenge preference as a Cobblemon player data extension, and converts them to and from JSON.
 * serialize writes every field into one object; deserialize reads the same keys back into this
 * instance rather than building a new one. Missing keys fall back to the constructor defaults, and
 * each collection is cleared before it is refilled. Match history entries are repaired where they
 * can be and skipped where they cannot.
 */
package com.syvavik.player

import com.cobblemon.mod.common.api.storage.player.PlayerDataExtension
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class SyvaVikPlayerData(
    var points: Int = 0,
    var lastZaBattleEpochMs: Long = 0L,
    var zaBattles: Int = 0,
    var zaWins: Int = 0,
    var zaLosses: Int = 0,
    var winStreak: Int = 0,
    var winStreakZRankWins: Int = 0,
    var zRankHunterWins: Int = 0,
    var lossStreak: Int = 0,
    val duelHistory: MutableList<Boolean> = mutableListOf(),
    val matchHistory: MutableList<SyvaVikMatchHistoryEntry> = mutableListOf(),
    val rideRankUnlockedPokemon: MutableSet<String> = mutableSetOf(),
    var acceptIncomingChallenges: Boolean = true,
    /** Species ids of the party last taken into a ZA battle (at most 6). */
    val lastTeam: MutableList<String> = mutableListOf()
) : PlayerDataExtension {
    companion object {
        /**
         * Serves both as this extension's name and as the key SyvaVikPoints uses in the generic
         * player data map.
         */
        const val DATA_KEY = "syvavik"
        const val MATCH_HISTORY_LIMIT = 50
    }

    override fun name() = DATA_KEY

    override fun serialize(): JsonObject = JsonObject().apply {
        addProperty(PlayerDataExtension.NAME_KEY, DATA_KEY)
        addProperty("points", points)
        addProperty("lastZaBattleEpochMs", lastZaBattleEpochMs)
        addProperty("zaBattles", zaBattles)
        addProperty("zaWins", zaWins)
        addProperty("zaLosses", zaLosses)
        addProperty("winStreak", winStreak)
        addProperty("winStreakZRankWins", winStreakZRankWins)
        addProperty("zRankHunterWins", zRankHunterWins)
        addProperty("lossStreak", lossStreak)
        addProperty("acceptIncomingChallenges", acceptIncomingChallenges)
        add("duelHistory", JsonArray().apply {
            duelHistory.forEach { add(if (it) 1 else 0) }
        })
        add("matchHistory", JsonArray().apply {
            matchHistory.forEach { entry ->
                add(JsonObject().apply {
                    addProperty("opponentUuid", entry.opponentUuid)
                    addProperty("opponentName", entry.opponentName)
                    addProperty("won", entry.won)
                    addProperty("outcome", entry.outcome)
                    addProperty("occurredAtEpochMs", entry.occurredAtEpochMs)
                    addProperty("pointsDelta", entry.pointsDelta)
                })
            }
        })
        add("rideRankUnlockedPokemon", JsonArray().apply {
            rideRankUnlockedPokemon.forEach { add(it) }
        })
        add("lastTeam", JsonArray().apply { lastTeam.forEach { add(it) } })
    }

    /**
     * apply returns this same object after mutating it, so callers keep the reference they already
     * hold.
     */
    override fun deserialize(json: JsonObject): PlayerDataExtension = apply {
        points = json["points"]?.asInt ?: 0
        lastZaBattleEpochMs = json["lastZaBattleEpochMs"]?.asLong ?: 0L
        zaBattles = json["zaBattles"]?.asInt ?: 0
        zaWins = json["zaWins"]?.asInt ?: 0
        zaLosses = json["zaLosses"]?.asInt ?: 0
        winStreak = json["winStreak"]?.asInt ?: 0
        // Must run after winStreak is read, because the bound comes from it: a stored 7 with
        // winStreak 4 loads as 4, and a negative winStreak gives a bound of 0.
        winStreakZRankWins = (json["winStreakZRankWins"]?.asInt ?: 0).coerceIn(0, winStreak.coerceAtLeast(0))
        // A stored negative count loads as 0.
        zRankHunterWins = (json["zRankHunterWins"]?.asInt ?: 0).coerceAtLeast(0)
        lossStreak = json["lossStreak"]?.asInt ?: 0
        // A missing key defaults to true, the same as the constructor default.
        acceptIncomingChallenges = json["acceptIncomingChallenges"]?.asBoolean ?: true
        duelHistory.clear()
        json["duelHistory"]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { duelHistory.add(it.asInt != 0) }
        matchHistory.clear()
        json["matchHistory"]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { element ->
            if (!element.isJsonObject) return@forEach
            val obj = element.asJsonObject
            // An entry with no opponent UUID is dropped entirely.
            val opponentUuid = obj["opponentUuid"]?.asString ?: return@forEach
            // A missing or blank name falls back to the UUID, so the display name is never empty.
            val opponentName = obj["opponentName"]?.asString?.takeIf { it.isNotBlank() } ?: opponentUuid
            // When outcome is absent, it is derived from won: true gives "win", and false or
            // missing gives "loss".
            val outcome = obj["outcome"]?.asString?.takeIf { it.isNotBlank() }
                ?: if (obj["won"]?.asBoolean == true) "win" else "loss"
            // When won is absent, it follows the outcome text, so a stored "draw" with no won flag
            // loads as won = false.
            val won = obj["won"]?.asBoolean ?: (outcome == "win")
            // A missing timestamp loads as 0.
            val occurredAtEpochMs = obj["occurredAtEpochMs"]?.asLong ?: 0L
            val pointsDelta = obj["pointsDelta"]?.asInt ?: 0
            matchHistory.add(
                SyvaVikMatchHistoryEntry(
                    opponentUuid = opponentUuid,
                    opponentName = opponentName,
                    won = won,
                    outcome = outcome,
                    occurredAtEpochMs = occurredAtEpochMs,
                    pointsDelta = pointsDelta
                )
            )
        }
        // Drops from the front, so 53 stored entries load as the last 50. Serialize never trims;
        // the duel manager trims as it appends.
        while (matchHistory.size > MATCH_HISTORY_LIMIT) matchHistory.removeAt(0)
        rideRankUnlockedPokemon.clear()
        json["rideRankUnlockedPokemon"]?.takeIf { it.isJsonArray }?.asJsonArray
            ?.forEach { rideRankUnlockedPokemon.add(it.asString) }
        lastTeam.clear()
        // Ids are added in their stored order.
        json["lastTeam"]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { lastTeam.add(it.asString) }
    }
}
