/*
 * Serializes the data a client league screen is built from: player standing, seasons, badges,
 * trainers, leaderboard, pending challenges, arena positions, preview item stacks, an active match
 * and a close flag. The payload is a plain data class whose companion holds the packet type and a
 * codec. The codec's encode writes every field in a fixed order, and its decode reads them back in
 * that same order into a new instance. Lists go through private helpers that cap their length on
 * both sides, and the two nullable groups go through helpers that prefix a presence flag. Nothing
 * on the wire names a field, so encode, decode and the entry constructors must change together.
 */
package com.meltato.gymleague.network

import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Full data payload for the League client screen.
 */
data class OpenGymLeagueGuiPayload(
    val playerName: String,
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
    val seasons: List<SeasonEntry>,
    val badges: List<BadgeEntry>,
    val earnedBadgeKeys: List<String>,
    val eliteFourDefeatedKeys: List<String>,
    val trainers: List<TrainerEntry>,
    val leaderboard: List<LeaderboardEntry>,
    val incomingChallenges: List<IncomingChallengeEntry>,
    val onlinePlayers: List<String>,
    val arenaLeaderPosition: ArenaPositionEntry?,
    val arenaChallengerPosition: ArenaPositionEntry?,
    val arenaPreviewStack: class_1799,
    val heldPreviewStack: class_1799,
    val activeMatch: ActiveMatchEntry?,
    val closeGui: Boolean,
) : class_8710 {

    /**
     * Returns the companion's TYPE, so every instance reports the same packet type that the codec
     * is paired with.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * One season row, decoded by readSeasons with positional arguments, so reordering these
     * properties changes which wire value lands in which property.
     */
    data class SeasonEntry(
        val id: Int,
        val name: String,
        val requiredEliteFourBadges: Int,
        val active: Boolean,
        val visible: Boolean,
        val closed: Boolean,
    )

    /**
     * One badge, written as the Int season id first and then the four strings in declaration
     * order.
     */
    data class BadgeEntry(
        val seasonId: Int,
        val id: String,
        val key: String,
        val displayName: String,
        val iconItemId: String,
    )

    /**
     * A trainer row carrying its own preview stack, which is encoded with the same stack codec as
     * the top-level stacks.
     */
    data class TrainerEntry(
        val name: String,
        val uuid: String,
        val role: String,
        val badgeId: String,
        val badgeName: String,
        val theme: String,
        val online: Boolean,
        val challengeable: Boolean,
        val lockReason: String,
        val previewStack: class_1799,
    )

    /**
     * Coordinates are written as three Double values and the angles as two Float values, with the
     * dimension and label strings on either side of them.
     */
    data class ArenaPositionEntry(
        val dimension: String,
        val x: Double,
        val y: Double,
        val z: Double,
        val yaw: Float,
        val pitch: Float,
        val label: String,
    )

    /**
     * Sent only behind a presence flag, so a null activeMatch costs a single boolean on the wire.
     */
    data class ActiveMatchEntry(
        val challengerName: String,
        val challengerUuid: String,
        val targetRole: String,
    )

    /**
     * leagueScore is carried as given; nothing in the codec derives it from the other counts.
     */
    data class LeaderboardEntry(
        val name: String,
        val role: String,
        val badges: Int,
        val eliteFourDefeated: Int,
        val championDefeated: Boolean,
        val leagueScore: Int,
    )

    /**
     * secondsRemaining is a snapshot taken when the payload is built, and the codec passes it
     * through unchanged.
     */
    data class IncomingChallengeEntry(
        val challengerName: String,
        val challengerUuid: String,
        val targetRole: String,
        val secondsRemaining: Int,
    )

    companion object {
        /**
         * Keyed by the pair meltato_gym_league and open_gui; the receiving side must register this
         * same key with CODEC before this decode can run.
         */
        val TYPE: class_8710.class_9154<OpenGymLeagueGuiPayload> =
            class_8710.class_9154(class_2960.method_60655("meltato_gym_league", "open_gui"))

        /**
         * Caps on list lengths, applied by each writer with take and by each reader with coerceIn,
         * so both sides agree on the bound.
         */
        private const val MAX_SEASONS = 64
        private const val MAX_BADGES = 512
        /**
         * Shared by earnedBadgeKeys and eliteFourDefeatedKeys.
         */
        private const val MAX_KEYS = 1024
        private const val MAX_TRAINERS = 256
        private const val MAX_LEADERBOARD = 512
        private const val MAX_INCOMING = 64
        private const val MAX_ONLINE = 256

        /**
         * The codec writes no tags or overall length for the payload, so correctness rests on
         * encode and decode walking the fields in exactly the same sequence.
         */
        val CODEC: class_9139<class_9129, OpenGymLeagueGuiPayload> = object : class_9139<class_9129, OpenGymLeagueGuiPayload> {
            override fun encode(buffer: class_9129, payload: OpenGymLeagueGuiPayload) {
                buffer.method_10814(payload.playerName)
                buffer.method_10814(payload.playerRole)
                buffer.method_10804(payload.activeSeasonId)
                buffer.method_10814(payload.activeSeasonName)
                buffer.method_10804(payload.badgeCount)
                buffer.method_10804(payload.requiredEliteFourBadges)
                buffer.method_10804(payload.eliteFourDefeatedCount)
                buffer.method_10804(payload.eliteFourTotal)
                buffer.method_52964(payload.championDefeated)
                buffer.method_52964(payload.canSeeAdminPanel)
                buffer.method_52964(payload.adminUnlocked)
                buffer.method_10814(payload.statusMessage)
                buffer.method_52964(payload.statusIsError)
                // Lists follow the scalar header, and each helper writes its own count first so
                // the reader knows how many entries to consume.
                writeSeasons(buffer, payload.seasons)
                writeBadges(buffer, payload.badges)
                writeStringList(buffer, payload.earnedBadgeKeys, MAX_KEYS)
                writeStringList(buffer, payload.eliteFourDefeatedKeys, MAX_KEYS)
                writeTrainers(buffer, payload.trainers)
                writeLeaderboard(buffer, payload.leaderboard)
                writeIncoming(buffer, payload.incomingChallenges)
                writeStringList(buffer, payload.onlinePlayers, MAX_ONLINE)
                writeArenaPosition(buffer, payload.arenaLeaderPosition)
                writeArenaPosition(buffer, payload.arenaChallengerPosition)
                // Stacks are delegated to the stack codec on class_1799 rather than written field
                // by field.
                class_1799.field_49268.encode(buffer, payload.arenaPreviewStack)
                class_1799.field_49268.encode(buffer, payload.heldPreviewStack)
                writeActiveMatch(buffer, payload.activeMatch)
                // closeGui is the final value and decode reads it last, so anything appended must
                // go after it on both sides.
                buffer.method_52964(payload.closeGui)
            }

            override fun decode(buffer: class_9129): OpenGymLeagueGuiPayload {
                // Kotlin evaluates named arguments in the order they appear here, not in
                // constructor order, so this list fixes the read sequence and must mirror encode.
                return OpenGymLeagueGuiPayload(
                    playerName = buffer.method_19772(),
                    playerRole = buffer.method_19772(),
                    activeSeasonId = buffer.method_10816(),
                    activeSeasonName = buffer.method_19772(),
                    badgeCount = buffer.method_10816(),
                    requiredEliteFourBadges = buffer.method_10816(),
                    eliteFourDefeatedCount = buffer.method_10816(),
                    eliteFourTotal = buffer.method_10816(),
                    championDefeated = buffer.readBoolean(),
                    canSeeAdminPanel = buffer.readBoolean(),
                    adminUnlocked = buffer.readBoolean(),
                    statusMessage = buffer.method_19772(),
                    statusIsError = buffer.readBoolean(),
                    seasons = readSeasons(buffer),
                    badges = readBadges(buffer),
                    earnedBadgeKeys = readStringList(buffer, MAX_KEYS),
                    eliteFourDefeatedKeys = readStringList(buffer, MAX_KEYS),
                    trainers = readTrainers(buffer),
                    leaderboard = readLeaderboard(buffer),
                    incomingChallenges = readIncoming(buffer),
                    onlinePlayers = readStringList(buffer, MAX_ONLINE),
                    arenaLeaderPosition = readArenaPosition(buffer),
                    arenaChallengerPosition = readArenaPosition(buffer),
                    arenaPreviewStack = class_1799.field_49268.decode(buffer),
                    heldPreviewStack = class_1799.field_49268.decode(buffer),
                    activeMatch = readActiveMatch(buffer),
                    closeGui = buffer.readBoolean(),
                )
            }
        }

        private fun writeSeasons(buffer: class_9129, seasons: List<SeasonEntry>) {
            // take keeps the first MAX_SEASONS entries and drops the rest; for 70 seasons, 64 are
            // written and the count written is 64, so the header always matches what follows.
            val safe = seasons.take(MAX_SEASONS)
            buffer.method_10804(safe.size)
            safe.forEach {
                buffer.method_10804(it.id)
                buffer.method_10814(it.name)
                buffer.method_10804(it.requiredEliteFourBadges)
                buffer.method_52964(it.active)
                buffer.method_52964(it.visible)
                buffer.method_52964(it.closed)
            }
        }

        private fun readSeasons(buffer: class_9129): List<SeasonEntry> {
            // A negative count becomes 0 and yields an empty list, and a count above 64 is read as
            // 64.
            val size = buffer.method_10816().coerceIn(0, MAX_SEASONS)
            return buildList {
                repeat(size) {
                    // Constructor arguments are evaluated left to right, matching the order
                    // writeSeasons uses: id, name, required badges, then active, visible and
                    // closed.
                    add(SeasonEntry(buffer.method_10816(), buffer.method_19772(), buffer.method_10816(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean()))
                }
            }
        }

        private fun writeBadges(buffer: class_9129, badges: List<BadgeEntry>) {
            val safe = badges.take(MAX_BADGES)
            buffer.method_10804(safe.size)
            safe.forEach {
                buffer.method_10804(it.seasonId)
                buffer.method_10814(it.id)
                buffer.method_10814(it.key)
                buffer.method_10814(it.displayName)
                buffer.method_10814(it.iconItemId)
            }
        }

        private fun readBadges(buffer: class_9129): List<BadgeEntry> {
            val size = buffer.method_10816().coerceIn(0, MAX_BADGES)
            return buildList {
                repeat(size) {
                    // Reads the season id, then id, key, displayName and iconItemId, matching
                    // writeBadges.
                    add(BadgeEntry(buffer.method_10816(), buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.method_19772()))
                }
            }
        }

        private fun writeTrainers(buffer: class_9129, trainers: List<TrainerEntry>) {
            val safe = trainers.take(MAX_TRAINERS)
            buffer.method_10804(safe.size)
            safe.forEach {
                // Writes six strings, the online and challengeable flags, lockReason, then the
                // preview stack; readTrainers expects exactly this sequence.
                buffer.method_10814(it.name); buffer.method_10814(it.uuid); buffer.method_10814(it.role); buffer.method_10814(it.badgeId); buffer.method_10814(it.badgeName); buffer.method_10814(it.theme); buffer.method_52964(it.online); buffer.method_52964(it.challengeable); buffer.method_10814(it.lockReason); class_1799.field_49268.encode(buffer, it.previewStack)
            }
        }

        private fun readTrainers(buffer: class_9129): List<TrainerEntry> {
            val size = buffer.method_10816().coerceIn(0, MAX_TRAINERS)
            // No entries past MAX_TRAINERS need reading, because the writer stops at the same cap.
            return buildList { repeat(size) { add(TrainerEntry(buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.readBoolean(), buffer.readBoolean(), buffer.method_19772(), class_1799.field_49268.decode(buffer))) } }
        }

        private fun writeLeaderboard(buffer: class_9129, entries: List<LeaderboardEntry>) {
            val safe = entries.take(MAX_LEADERBOARD)
            buffer.method_10804(safe.size)
            safe.forEach {
                // Strings, ints and the flag are interleaved: two strings, then badges,
                // eliteFourDefeated, championDefeated and leagueScore.
                buffer.method_10814(it.name); buffer.method_10814(it.role); buffer.method_10804(it.badges); buffer.method_10804(it.eliteFourDefeated); buffer.method_52964(it.championDefeated); buffer.method_10804(it.leagueScore)
            }
        }

        private fun readLeaderboard(buffer: class_9129): List<LeaderboardEntry> {
            val size = buffer.method_10816().coerceIn(0, MAX_LEADERBOARD)
            return buildList { repeat(size) { add(LeaderboardEntry(buffer.method_19772(), buffer.method_19772(), buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(), buffer.method_10816())) } }
        }

        private fun writeIncoming(buffer: class_9129, entries: List<IncomingChallengeEntry>) {
            val safe = entries.take(MAX_INCOMING)
            buffer.method_10804(safe.size)
            // Writes three strings followed by secondsRemaining, in the order readIncoming
            // consumes them.
            safe.forEach { buffer.method_10814(it.challengerName); buffer.method_10814(it.challengerUuid); buffer.method_10814(it.targetRole); buffer.method_10804(it.secondsRemaining) }
        }

        private fun readIncoming(buffer: class_9129): List<IncomingChallengeEntry> {
            val size = buffer.method_10816().coerceIn(0, MAX_INCOMING)
            return buildList { repeat(size) { add(IncomingChallengeEntry(buffer.method_19772(), buffer.method_19772(), buffer.method_19772(), buffer.method_10816())) } }
        }

        /**
         * Shared by earned keys, defeated keys and online player names, each with its own limit;
         * an empty list writes only a zero count.
         */
        private fun writeStringList(buffer: class_9129, values: List<String>, limit: Int) {
            val safe = values.take(limit)
            buffer.method_10804(safe.size)
            safe.forEach { buffer.method_10814(it) }
        }

        private fun readStringList(buffer: class_9129, limit: Int): List<String> {
            // The same limit passed to the writer must be passed here, or the reads of every later
            // field would shift.
            val size = buffer.method_10816().coerceIn(0, limit)
            return buildList { repeat(size) { add(buffer.method_19772()) } }
        }

        private fun writeArenaPosition(buffer: class_9129, position: ArenaPositionEntry?) {
            // The presence flag comes first, and when it is false nothing else is written, so a
            // null position costs one boolean.
            buffer.method_52964(position != null)
            if (position == null) return
            buffer.method_10814(position.dimension)
            buffer.method_52940(position.x)
            buffer.method_52940(position.y)
            buffer.method_52940(position.z)
            buffer.method_52941(position.yaw)
            buffer.method_52941(position.pitch)
            buffer.method_10814(position.label)
        }

        private fun readArenaPosition(buffer: class_9129): ArenaPositionEntry? {
            // Mirrors the flag written by writeArenaPosition; on false the position fields are
            // skipped entirely and null is returned.
            if (!buffer.readBoolean()) return null
            // Reads the dimension string, three doubles, two floats, then the label string.
            return ArenaPositionEntry(buffer.method_19772(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat(), buffer.method_19772())
        }

        private fun writeActiveMatch(buffer: class_9129, match: ActiveMatchEntry?) {
            // Uses the same presence-flag scheme as arena positions.
            buffer.method_52964(match != null)
            if (match == null) return
            buffer.method_10814(match.challengerName)
            buffer.method_10814(match.challengerUuid)
            buffer.method_10814(match.targetRole)
        }

        private fun readActiveMatch(buffer: class_9129): ActiveMatchEntry? {
            // On false, returns null without reading the three match strings.
            if (!buffer.readBoolean()) return null
            return ActiveMatchEntry(buffer.method_19772(), buffer.method_19772(), buffer.method_19772())
        }
    }
}
