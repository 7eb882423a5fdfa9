/*
 * Keeps banned player UUIDs in memory, each mapped to an expiry in epoch milliseconds or to null
 * for a ban with no end, and mirrors them to a JSON file. load must run first to fill the map from
 * disk. After that, isBanned, ban and unban read and change the map under one shared lock, and
 * each real change rewrites the whole file through persistUnlocked. Expired bans are dropped
 * lazily: during load, through pruneExpiredUnlocked in ban, and in isBanned for the one UUID asked
 * about.
 */
package com.syvavik.config

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.util.UUID

object SyvaVikParticipantBanConfig {
    private const val CONFIG_FEATURE = "za"
    private const val LEGACY_CONFIG_SUBDIR = "syvavik"
    private const val CONFIG_FILE = "duel_participant_bans.json"
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val lock = Any()
    /**
     * Keys are UUID.toString() forms, so UUIDs parsed from the file and UUIDs passed by callers
     * match. A null value means permanent, so presence has to be checked with containsKey, not by
     * reading the value.
     */
    private val bannedPlayers = LinkedHashMap<String, Long?>()

    /**
     * Result of ban. changed is false only when the same UUID was already stored with the same
     * expiry.
     */
    data class BanChange(
        val wasAlreadyBanned: Boolean,
        val changed: Boolean,
        val expiresAtEpochMs: Long?
    )

    fun load() {
        val configDir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        Files.createDirectories(configDir)
        val configPath = configDir.resolve(CONFIG_FILE)
        synchronized(lock) {
            // Clearing first makes a reload replace the earlier contents instead of merging into
            // them.
            bannedPlayers.clear()
            if (Files.exists(configPath)) {
                val json = Files.readString(configPath)
                // Unreadable JSON is copied aside to a timestamped sibling file and the parse
                // error is rethrown, so stored bans are not silently replaced.
                val parsed = try {
                    gson.fromJson(json, DuelParticipantBansJson::class.java)
                } catch (e: Exception) {
                    Files.copy(configPath, configPath.resolveSibling("$CONFIG_FILE.corrupt-${System.currentTimeMillis()}"))
                    throw IllegalStateException("Failed to parse $configPath", e)
                }
                val now = System.currentTimeMillis()
                // Set when an expired entry is skipped, so the file is rewritten without it.
                var mutated = false
                (parsed?.bannedPlayerUuids ?: emptyList())
                    .mapNotNull { uuidRaw -> runCatching { UUID.fromString(uuidRaw.trim()) }.getOrNull() }
                    .forEach { uuid ->
                        bannedPlayers[uuid.toString()] = null
                    }
                (parsed?.bannedPlayers ?: emptyList()).forEach { entry ->
                    val uuid = runCatching { UUID.fromString(entry.uuid.trim()) }.getOrNull() ?: return@forEach
                    val expiresAt = entry.expiresAtEpochMs
                    // An expiry equal to now already counts as expired. For example, expiresAt
                    // 1000 with now 1500 is skipped.
                    if (expiresAt != null && expiresAt <= now) {
                        mutated = true
                        return@forEach
                    }
                    // Runs after the plain UUID list, so a UUID in both lists ends up with this
                    // entry's expiry.
                    bannedPlayers[uuid.toString()] = expiresAt
                }
                // Because of ||, the prune runs only when nothing was skipped above.
                if (mutated || pruneExpiredUnlocked(now)) {
                    persistUnlocked()
                }
            } else {
                // A missing file is created holding empty lists.
                persistUnlocked()
            }
        }
    }

    /**
     * Can write the file, because an expired ban found here is removed and persisted.
     */
    fun isBanned(uuid: UUID): Boolean {
        return synchronized(lock) {
            val key = uuid.toString()
            if (!bannedPlayers.containsKey(key)) {
                return false
            }
            val expiresAt = bannedPlayers[key]
            if (expiresAt != null && expiresAt <= System.currentTimeMillis()) {
                bannedPlayers.remove(key)
                persistUnlocked()
                return false
            }
            true
        }
    }

    /**
     * Passing no expiry stores a permanent ban.
     */
    fun ban(uuid: UUID, expiresAtEpochMs: Long? = null): BanChange {
        return synchronized(lock) {
            // Pruning first means an old ban that has lapsed is reported as not already banned.
            // For example, a stored expiry of 1000 at now 2000, re-banned with 5000, gives
            // wasAlreadyBanned false and changed true.
            val prunedExpired = pruneExpiredUnlocked(System.currentTimeMillis())
            val key = uuid.toString()
            val wasAlreadyBanned = bannedPlayers.containsKey(key)
            val previousExpiresAt = bannedPlayers[key]
            val changed = !wasAlreadyBanned || previousExpiresAt != expiresAtEpochMs
            if (changed) {
                bannedPlayers[key] = expiresAtEpochMs
            }
            // A no-op ban still writes the file if the prune removed anything.
            if (changed || prunedExpired) {
                persistUnlocked()
            }
            BanChange(
                wasAlreadyBanned = wasAlreadyBanned,
                changed = changed,
                expiresAtEpochMs = expiresAtEpochMs
            )
        }
    }

    fun unban(uuid: UUID): Boolean {
        return synchronized(lock) {
            val key = uuid.toString()
            // An expired entry not yet pruned still counts as removed and returns true.
            val removed = bannedPlayers.containsKey(key)
            bannedPlayers.remove(key)
            if (removed) {
                persistUnlocked()
            }
            removed
        }
    }

    /**
     * The caller must hold lock. Keys are collected into a list before removal, so the map is not
     * changed while its entries are being iterated.
     */
    private fun pruneExpiredUnlocked(now: Long): Boolean {
        val expired = bannedPlayers.entries
            .filter { (_, expiresAt) -> expiresAt != null && expiresAt <= now }
            .map { it.key }
        expired.forEach { bannedPlayers.remove(it) }
        return expired.isNotEmpty()
    }

    /**
     * The caller must hold lock. Permanent bans appear in both lists, and both lists are sorted so
     * the output order is stable.
     */
    private fun persistUnlocked() {
        val configDir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        Files.createDirectories(configDir)
        val configPath = configDir.resolve(CONFIG_FILE)
        val payload = DuelParticipantBansJson(
            bannedPlayerUuids = bannedPlayers
                .filterValues { it == null }
                .keys
                .sorted()
                .toMutableList(),
            bannedPlayers = bannedPlayers
                .toSortedMap()
                .map { (uuid, expiresAtEpochMs) ->
                    DuelParticipantBanEntryJson(
                        uuid = uuid,
                        expiresAtEpochMs = expiresAtEpochMs
                    )
                }
                .toMutableList()
        )
        Files.writeString(configPath, gson.toJson(payload))
    }
}
