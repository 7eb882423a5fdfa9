/*
 * Keeps every league participant's record in one in-memory list that mirrors players.json in a
 * subfolder of the Fabric config directory. load replaces the list from disk, cleans it with
 * normalize and writes it back, and each mutating call changes a record and then calls save, which
 * rewrites the whole file. The lookup and mutating members are @Synchronized on this object, while
 * the has* and count helpers only read a record passed in. Badge, Elite Four and Champion progress
 * are stored as season-scoped keys from GymLeagueSeasonStore.badgeKey, and the has* checks rebuild
 * the same key to test membership.
 */
package com.meltato.gymleague.config

import com.meltato.gymleague.league.LeagueRole
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import java.nio.file.Files
import java.util.Locale
import java.util.UUID

object GymLeaguePlayerStore {
    private const val CONFIG_SUBDIR = "meltato_gym_league"
    private const val CONFIG_FILE = "players.json"

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * load and normalize replace this list with new record objects, so a record obtained before a
     * reload is no longer the one that gets saved.
     */
    private var players: MutableList<PlayerRecord> = mutableListOf()

    /**
     * Every property has a default, so Kotlin generates a no-argument constructor and any field
     * missing from the JSON keeps its default when Gson builds a record; championTeams maps a
     * season key to at most six species ids.
     */
    data class PlayerRecord(
        var uuid: String = "",
        var name: String = "",
        var role: String = LeagueRole.CHALLENGER.id,
        var assignedBadgeId: String = "",
        var assignedTheme: String = "",
        var badges: MutableList<String> = mutableListOf(),
        var eliteFourDefeated: MutableList<String> = mutableListOf(),
        var championDefeated: MutableList<String> = mutableListOf(),
        var championTeams: MutableMap<String, MutableList<String>> = mutableMapOf()
    )

    @Synchronized
    fun load() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val path = dir.resolve(CONFIG_FILE)
        // On first run the list starts empty and is written out at once, so the file exists from
        // then on.
        if (!Files.exists(path)) {
            players = mutableListOf()
            save()
            return
        }
        // An empty file that Gson reads as null falls back to an empty list; a read or parse
        // failure is thrown so the file on disk is left untouched.
        val data = try {
            gson.fromJson(Files.readString(path), PlayersJson::class.java) ?: PlayersJson()
        } catch (e: Exception) {
            throw IllegalStateException("Could not read $path", e)
        }
        players = data.players
        // normalize runs before save, so duplicates, blank uuids and unknown roles found in the
        // file are removed from disk too.
        normalize()
        save()
    }

    @Synchronized
    fun save() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val path = dir.resolve(CONFIG_FILE)
        // The whole list is serialized on every call, so each change costs a full rewrite of the
        // file.
        Files.writeString(path, gson.toJson(PlayersJson(players)))
    }

    @Synchronized
    fun getOrCreate(player: class_3222): PlayerRecord {
        val uuid = player.method_5667().toString()
        // The match ignores case, so a UUID stored in upper case still matches the lower-case
        // toString form.
        val existing = players.firstOrNull { it.uuid.equals(uuid, ignoreCase = true) }
        if (existing != null) {
            // The name is refreshed from method_7334().name and saved only when it differs, so
            // repeated lookups do not rewrite the file.
            if (existing.name != player.method_7334().name) {
                existing.name = player.method_7334().name
                save()
            }
            return existing
        }
        // A new record starts with the default CHALLENGER role and no progress.
        val record = PlayerRecord(uuid = uuid, name = player.method_7334().name)
        players.add(record)
        save()
        return record
    }

    @Synchronized
    fun findByUuid(uuid: UUID): PlayerRecord? =
        players.firstOrNull { it.uuid.equals(uuid.toString(), ignoreCase = true) }

    @Synchronized
    fun findByName(name: String): PlayerRecord? {
        val normalized = name.trim()
        return players.firstOrNull { it.name.equals(normalized, ignoreCase = true) }
    }

    @Synchronized
    fun findByUuidString(uuid: String): PlayerRecord? {
        val normalized = uuid.trim()
        return players.firstOrNull { it.uuid.equals(normalized, ignoreCase = true) }
    }

    /**
     * The lists and map are copied so callers can edit the result without changing stored records
     * outside a save.
     */
    @Synchronized
    fun all(): List<PlayerRecord> = players.map { it.copy(badges = it.badges.toMutableList(), eliteFourDefeated = it.eliteFourDefeated.toMutableList(), championDefeated = it.championDefeated.toMutableList(), championTeams = it.championTeams.mapValues { entry -> entry.value.toMutableList() }.toMutableMap()) }

    @Synchronized
    fun setRole(player: class_3222, role: LeagueRole, badgeId: String? = null, theme: String? = null): PlayerRecord {
        val record = getOrCreate(player)
        // getOrCreate has just added the record, so the uuid overload finds it; the elvis only
        // satisfies its nullable return type.
        return setRole(record.uuid, role, badgeId, theme) ?: record
    }

    @Synchronized
    fun setRole(uuid: String, role: LeagueRole, badgeId: String? = null, theme: String? = null): PlayerRecord? {
        val record = players.firstOrNull { it.uuid.equals(uuid, ignoreCase = true) } ?: return null
        record.role = role.id
        // For GYM_LEADER or ELITE_FOUR a null badgeId keeps the earlier assignment. For example,
        // moving a gym leader to ELITE_FOUR without a badgeId keeps their badge, while any other
        // role clears it.
        when (role) {
            LeagueRole.GYM_LEADER, LeagueRole.ELITE_FOUR -> {
                if (badgeId != null) {
                    record.assignedBadgeId = GymLeagueSeasonStore.normalizeId(badgeId)
                }
            }
            else -> {
                record.assignedBadgeId = ""
            }
        }
        // Unlike the badge, the theme is always replaced: a null theme becomes "", so omitting it
        // clears the old one, and the value is trimmed and then cut to 48 characters.
        record.assignedTheme = if (role == LeagueRole.GYM_LEADER || role == LeagueRole.ELITE_FOUR) {
            theme.orEmpty().trim().take(48)
        } else {
            ""
        }
        save()
        return record
    }

    @Synchronized
    fun awardBadge(player: class_3222, seasonId: Int, badgeId: String): Boolean {
        val record = getOrCreate(player)
        // A null result means the uuid was not found, which cannot happen after getOrCreate, and
        // it is reported as false.
        return awardBadge(record.uuid, seasonId, badgeId) ?: false
    }

    @Synchronized
    fun awardBadge(uuid: String, seasonId: Int, badgeId: String): Boolean? {
        val key = GymLeagueSeasonStore.badgeKey(seasonId, badgeId)
        val record = players.firstOrNull { it.uuid.equals(uuid, ignoreCase = true) } ?: return null
        // An already held key returns false without saving, so true means the badge is newly
        // awarded.
        if (record.badges.contains(key)) return false
        record.badges.add(key)
        save()
        return true
    }

    @Synchronized
    fun markEliteFourDefeated(player: class_3222, seasonId: Int, eliteFourId: UUID): Boolean {
        val key = GymLeagueSeasonStore.badgeKey(seasonId, eliteFourId.toString())
        val record = getOrCreate(player)
        if (record.eliteFourDefeated.contains(key)) return false
        record.eliteFourDefeated.add(key)
        save()
        return true
    }

    @Synchronized
    fun markChampionDefeated(player: class_3222, seasonId: Int, championId: UUID, teamSpeciesIds: List<String> = emptyList()): Boolean {
        val key = GymLeagueSeasonStore.badgeKey(seasonId, championId.toString())
        val record = getOrCreate(player)
        // The team is stored even on a repeat defeat and overwrites the earlier team for the same
        // season and champion; with seven species, only the first six are kept.
        if (teamSpeciesIds.isNotEmpty()) {
            record.championTeams[key] = teamSpeciesIds.take(6).toMutableList()
            save()
        }
        // The return value marks only the first recorded defeat, although a team update above may
        // already have been saved.
        if (record.championDefeated.contains(key)) return false
        record.championDefeated.add(key)
        save()
        return true
    }

    fun badgeCount(record: PlayerRecord, seasonId: Int): Int {
        // Badge keys are prefixed with the season, e.g. "s3:"
        return record.badges.count { it.startsWith("s$seasonId:") }
    }

    /**
     * Like the other has* helpers this is not synchronized and reads only the record it is given.
     */
    fun hasBadge(record: PlayerRecord, seasonId: Int, badgeId: String): Boolean =
        record.badges.contains(GymLeagueSeasonStore.badgeKey(seasonId, badgeId))

    fun hasEliteFourDefeat(record: PlayerRecord, seasonId: Int, eliteFourId: UUID): Boolean =
        record.eliteFourDefeated.contains(GymLeagueSeasonStore.badgeKey(seasonId, eliteFourId.toString()))

    fun hasChampionDefeat(record: PlayerRecord, seasonId: Int, championId: UUID): Boolean =
        record.championDefeated.contains(GymLeagueSeasonStore.badgeKey(seasonId, championId.toString()))

    private fun normalize() {
        // Records with blank uuids are dropped, and for uuids that differ only in case the first
        // occurrence wins: "ABC" followed by "abc" keeps "ABC". Roles pass through
        // LeagueRole.fromId, the progress lists lose duplicates, and the list ends up sorted by
        // lower-cased name.
        players = players.asSequence()
            .filter { it.uuid.isNotBlank() }
            .distinctBy { it.uuid.lowercase(Locale.ROOT) }
            .onEach { record ->
                record.role = LeagueRole.fromId(record.role).id
                record.assignedBadgeId = GymLeagueSeasonStore.normalizeId(record.assignedBadgeId)
                record.assignedTheme = record.assignedTheme.trim().take(48)
                record.badges = record.badges.distinct().toMutableList()
                record.eliteFourDefeated = record.eliteFourDefeated.distinct().toMutableList()
                record.championDefeated = record.championDefeated.distinct().toMutableList()
            }
            .sortedBy { it.name.lowercase(Locale.ROOT) }
            .toMutableList()
    }

    /**
     * This wrapper gives the file a top-level object holding a players array instead of a bare
     * array.
     */
    private data class PlayersJson(
        var players: MutableList<PlayerRecord> = mutableListOf()
    )
}
