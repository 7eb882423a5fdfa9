/*
 * Keeps the gym league's seasons and their badge definitions in memory and stores them as
 * pretty-printed JSON in a subfolder of the Fabric config directory. load has to run first,
 * because it fills the list that every other method reads. It reads or creates the file, makes
 * sure a visible, open season is active if one exists, normalizes the list and writes it back.
 * Each mutator looks up a season by id, changes it and calls save, so the file matches memory
 * after each successful call. Readers get copies whose badge lists are copied too, and every
 * method that touches the list is synchronized on the object.
 */
package com.meltato.gymleague.config

import com.google.gson.GsonBuilder
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader

object GymLeagueSeasonStore {
    private const val CONFIG_SUBDIR = "meltato_gym_league"
    private const val CONFIG_FILE = "seasons.json"

    data class BadgeDefinition(
        var id: String = "",
        var displayName: String = "",
        var iconItemId: String = "minecraft:paper"
    )

    data class Season(
        var id: Int = 1,
        var name: String = "Season 1",
        var requiredBadgesForEliteFour: Int = 8,
        var active: Boolean = false,
        var visible: Boolean = true,
        var closed: Boolean = false,
        var badges: MutableList<BadgeDefinition> = mutableListOf()
    )

    private data class SeasonsJson(
        var seasons: MutableList<Season> = mutableListOf()
    )

    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Empty until load runs. load and normalize replace this list with a new one rather than
     * editing it in place.
     */
    private var seasons: MutableList<Season> = mutableListOf()

    @Synchronized
    fun load() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val file = dir.resolve(CONFIG_FILE)
        if (!Files.exists(file)) {
            // With no file on disk, the default season is built and written out at once, so later
            // loads read it back.
            seasons = mutableListOf(defaultSeason())
            save()
            return
        }
        val parsed = try {
            gson.fromJson(Files.readString(file), SeasonsJson::class.java)
        } catch (e: Exception) {
            // A parse failure throws before save is reached, so an unreadable file stops the load
            // and is not overwritten with defaults.
            throw IllegalStateException("Could not read $file", e)
        }
        // A missing or empty season list falls back to the default season
        seasons = parsed?.seasons?.takeIf { it.isNotEmpty() } ?: mutableListOf(defaultSeason())
        /**
         * If no season is active, visible and open, the first visible, open season in file order
         * (before sorting) becomes active. If none qualifies, all seasons stay inactive.
         */
        if (seasons.none { it.active && it.visible && !it.closed }) {
            seasons.firstOrNull { it.visible && !it.closed }?.active = true
        }
        normalize()
        /**
         * Writing back here stores the normalized seasons.
         */
        save()
    }

    @Synchronized
    fun save() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val file = dir.resolve(CONFIG_FILE)
        Files.writeString(file, gson.toJson(SeasonsJson(seasons)))
    }

    @Synchronized
    fun all(): List<Season> = seasons.map { it.copyActive() }

    @Synchronized
    fun activeSeason(): Season? = seasons.firstOrNull { it.active && it.visible && !it.closed }?.copyActive()

    @Synchronized
    fun getSeason(id: Int): Season? = seasons.firstOrNull { it.id == id }?.copyActive()

    @Synchronized
    fun createOrUpdateSeason(id: Int, requiredBadgesForEliteFour: Int, activate: Boolean, visible: Boolean = true): Season {
        val normalizedId = id.coerceAtLeast(1)
        // Ids below 1 are raised to 1, so 0 and -3 both update season 1. An unknown id appends a
        // new season, and normalize then sorts it into place.
        val season = seasons.firstOrNull { it.id == normalizedId } ?: Season(id = normalizedId, name = "Season $normalizedId").also { seasons += it }
        season.requiredBadgesForEliteFour = requiredBadgesForEliteFour.coerceAtLeast(0)
        season.visible = visible
        season.closed = false
        if (season.name.isBlank()) season.name = "Season $normalizedId"
        // Only a visible season can be activated, and doing so clears active on every other
        // season. With activate false, a visible season keeps its current active flag.
        if (activate && visible) {
            seasons.forEach { it.active = it.id == normalizedId }
        } else if (!visible) {
            season.active = false
        }
        normalize()
        save()
        return season.copyActive()
    }

    @Synchronized
    fun setActiveSeason(id: Int): Boolean {
        val target = seasons.firstOrNull { it.id == id } ?: return false
        // The target is made visible and reopened so that activeSeason will return it after the
        // switch.
        target.visible = true
        target.closed = false
        seasons.forEach { it.active = it.id == id }
        save()
        return true
    }

    @Synchronized
    fun deactivateSeason(id: Int): Boolean {
        val target = seasons.firstOrNull { it.id == id } ?: return false
        // Unlike closeSeason, this picks no replacement, so after this call activeSeason may
        // return null.
        target.active = false
        target.visible = true
        target.closed = false
        save()
        return true
    }

    @Synchronized
    fun closeSeason(id: Int): Boolean {
        val target = seasons.firstOrNull { it.id == id } ?: return false
        target.active = false
        target.visible = false
        target.closed = true
        // Closing the active season hands the active flag to the first visible, open season in the
        // sorted list, if there is one.
        if (seasons.none { it.active && it.visible && !it.closed }) {
            seasons.firstOrNull { it.visible && !it.closed }?.active = true
        }
        save()
        return true
    }

    @Synchronized
    fun setRequiredBadges(id: Int, amount: Int): Boolean {
        val target = seasons.firstOrNull { it.id == id } ?: return false
        target.requiredBadgesForEliteFour = amount.coerceAtLeast(0)
        save()
        return true
    }

    @Synchronized
    fun addOrUpdateBadge(seasonId: Int, badgeId: String, displayName: String, iconItemId: String = "minecraft:paper"): BadgeDefinition? {
        val target = seasons.firstOrNull { it.id == seasonId } ?: return null
        val normalizedId = normalizeId(badgeId)
        if (normalizedId.isBlank()) return null
        val badge = target.badges.firstOrNull { it.id == normalizedId } ?: BadgeDefinition(id = normalizedId).also { target.badges += it }
        // A blank display name is built from the id, so "rock_badge" becomes "Rock badge".
        badge.displayName = displayName.ifBlank { normalizedId.replace('_', ' ').replaceFirstChar { c -> c.uppercaseChar() } }
        badge.iconItemId = iconItemId.ifBlank { "minecraft:paper" }
        normalize()
        save()
        return badge.copy()
    }

    /**
     * Season 2 and " Wake " give "s2:wake"; differently spelled names for the same badge map to
     * one key.
     */
    fun badgeKey(seasonId: Int, badgeId: String): String = "s$seasonId:${normalizeId(badgeId)}"

    /**
     * Spaces become underscores before filtering, so "Tempest Crest!" becomes "tempest_crest".
     */
    fun normalizeId(raw: String): String = raw.trim().lowercase().replace(' ', '_').filter { it.isLetterOrDigit() || it == '_' || it == '-' || it == ':' || it == '/' || it == '.' }

    private fun normalize() {
        // Sorts seasons by id. Within each season it drops badges with blank ids, keeps the first
        // badge for each repeated id and sorts the badges by id.
        seasons = seasons
            .sortedBy { it.id }
            .map { season ->
                season.badges = season.badges
                    .filter { it.id.isNotBlank() }
                    .distinctBy { it.id }
                    .sortedBy { it.id }
                    .toMutableList()
                // A closed or hidden season can never stay active.
                if (season.closed || !season.visible) season.active = false
                season
            }.toMutableList()
    }

    private fun defaultSeason(): Season = Season(
        id = 1,
        name = "Season 1",
        requiredBadgesForEliteFour = 8,
        active = true,
        badges = mutableListOf(
            BadgeDefinition("wake", "Wake Badge", "minecraft:prismarine_crystals"),
            BadgeDefinition("ember", "Ember Badge", "minecraft:blaze_powder"),
            BadgeDefinition("bloom", "Bloom Badge", "minecraft:flowering_azalea_leaves"),
            BadgeDefinition("e4_obsidian_edge", "Obsidian Edge", "minecraft:obsidian"),
            BadgeDefinition("e4_tempest_crest", "Tempest Crest", "minecraft:trident"),
            BadgeDefinition("e4_phantom_mark", "Phantom Mark", "minecraft:phantom_membrane"),
            BadgeDefinition("e4_ember_crown", "Ember Crown", "minecraft:magma_cream")
        )
    )

    /**
     * Copies the badge list and each badge, so changes to a returned season do not reach the
     * stored data.
     */
    private fun Season.copyActive(): Season = copy(badges = badges.map { it.copy() }.toMutableList())
}
