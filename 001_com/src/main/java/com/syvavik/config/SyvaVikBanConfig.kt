/*
 * Loads ban lists from a JSON config file and publishes them through volatile fields that the
 * public getters read. load makes sure the directory and an example file exist, then either writes
 * and applies a default config on first run or parses the existing file. applyNormalized turns
 * each raw list into a lower-cased set, builds PokemonProperties matchers for species entries, and
 * computes shared-count groups over the restricted labels. Each field is replaced whole, but the
 * fields are assigned one after another, so a reader running during a load can see a mix of old
 * and new lists. Until load runs, the getters return the initializer defaults.
 */
package com.syvavik.config

import com.meltato.config.MeltaToConfigPaths
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.asIdentifierDefaultingNamespace
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import net.minecraft.class_151
import net.minecraft.class_2960
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path

object SyvaVikBanConfig {

    private const val CONFIG_FEATURE = "za"
    private const val LEGACY_CONFIG_SUBDIR = "syvavik"
    private const val CONFIG_FILE = "banlists.json"
    private const val EXAMPLE_FILE = "banlists.json.example"

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val log: Logger = LoggerFactory.getLogger("syvavik/banconfig")

    /** Pre-parsed species-ban matcher. */
    class SpeciesMatcher(
        val raw: String,
        private val properties: PokemonProperties,
    ) {
        // Delegates to PokemonProperties.matches, so extra properties in the entry such as
        // king_steed=shadow narrow the match beyond the species.
        fun matches(pokemon: Pokemon): Boolean = properties.matches(pokemon)
    }

    /**
     * Built only by computeGroups; limit is never negative, and labels holds only names from the
     * active restricted label set.
     */
    data class RestrictedGroupSpec(
        val limit: Int,
        val labels: Set<String>
    )

    /**
     * Holds every trimmed, lower-cased entry, including entries that produced no matcher in
     * speciesMatchers.
     */
    @Volatile
    private var species: Set<String> = emptySet()

    fun bannedSpecies(): Set<String> = species

    /**
     * Parsed matchers for the banned species entries; entries that fail to parse
     * or name an unregistered species are left out.
     */
    @Volatile
    private var speciesMatchers: List<SpeciesMatcher> = emptyList()

    fun bannedSpeciesMatchers(): List<SpeciesMatcher> = speciesMatchers

    @Volatile
    private var moves: Set<String> = emptySet()

    fun bannedMoves(): Set<String> = moves

    @Volatile
    private var abilities: Set<String> = emptySet()

    fun bannedAbilities(): Set<String> = abilities

    @Volatile
    private var items: Set<String> = emptySet()

    fun bannedItems(): Set<String> = items

    @Volatile
    private var teraTypes: Set<String> = emptySet()

    fun bannedTeraTypes(): Set<String> = teraTypes

    @Volatile
    private var useLegendaryBan: Boolean = true

    fun useLegendaryBanList(): Boolean = useLegendaryBan

    /**
     * Coerced to at least 0 on load; it also serves as the limit for any group that gives no
     * leading number.
     */
    @Volatile
    private var maxLegendaryPerParty: Int = 0

    fun maxLegendaryPerParty(): Int = maxLegendaryPerParty

    @Volatile
    private var restrictedLegendaryLabels: Set<String> = defaultRestrictedLabels()

    fun restrictedLegendaryLabels(): Set<String> = restrictedLegendaryLabels

    @Volatile
    private var restrictedLegendarySpeciesByLabel: Map<String, Set<String>> = defaultRestrictedLegendarySpeciesMap()

    fun restrictedLegendarySpeciesByLabel(): Map<String, Set<String>> = restrictedLegendarySpeciesByLabel

    /**
     * Per-label parsed species matchers (mirrors [restrictedLegendarySpeciesByLabel]).
     */
    @Volatile
    private var restrictedSpeciesMatchersByLabel: Map<String, List<SpeciesMatcher>> = emptyMap()

    fun restrictedSpeciesMatchersByLabel(): Map<String, List<SpeciesMatcher>> = restrictedSpeciesMatchersByLabel

    @Volatile
    private var sharedCountGroups: List<RestrictedGroupSpec> = emptyList()

    fun sharedCountGroups(): List<RestrictedGroupSpec> = sharedCountGroups

    private val SPECIES_ID_STRIP = Regex("[^a-z0-9:]")

    /**
     * Strips everything but lower-case letters, digits and colons, so "Ho-Oh" becomes "hooh" and
     * "Cobblemon:Calyrex" becomes "cobblemon:calyrex"; underscores and spaces are removed too.
     */
    fun canonicalizeSpeciesId(raw: String): String =
        raw.lowercase().replace(SPECIES_ID_STRIP, "")

    /**
     * The example file is written before the real config so it exists even when parsing later
     * throws; I/O failures from the Files calls propagate to the caller.
     */
    fun load() {
        val dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val example = dir.resolve(EXAMPLE_FILE)
        writeExampleIfMissing(example)
        val path = dir.resolve(CONFIG_FILE)
        if (!Files.exists(path)) {
            // Lists not set here stay null in the written JSON and are normalized to empty sets by
            // applyNormalized.
            val initial = BanListsJson()
            initial.useLegendaryBanList = true
            initial.maxLegendaryPerParty = 0
            initial.restrictedLegendaryLabels = defaultRestrictedLabels().toMutableList()
            initial.restrictedLegendarySpeciesByLabel = defaultRestrictedLegendarySpeciesJsonMap()
            initial.sharedCounts = JsonArray()
            initial.bannedTeraTypes = mutableListOf()
            Files.writeString(path, gson.toJson(initial))
            applyNormalized(initial)
            return
        }
        val text = Files.readString(path)
        val root = try {
            // Empty JSON falls back to all defaults. Malformed JSON is rethrown, so the lists in
            // force stay and the file on disk is left unchanged.
            gson.fromJson(text, BanListsJson::class.java) ?: BanListsJson()
        } catch (e: Exception) {
            throw IllegalStateException("Failed to parse $path", e)
        }
        applyNormalized(root)
    }

    /**
     * Never overwrites an existing file, so a user-edited example survives reloads.
     */
    private fun writeExampleIfMissing(path: Path) {
        if (Files.exists(path)) return
        Files.writeString(path, gson.toJson(exampleJson()))
    }

    /**
     * linkedMapOf keeps the keys in the order shown, so the pretty-printed example lists them that
     * way.
     */
    private fun exampleJson(): Map<String, Any> {
        return linkedMapOf(
            "_notes" to listOf(
                "Variant-specific bans go in bannedSpecies using Cobblemon PokemonProperties syntax.",
                "Example: cobblemon:calyrex king_steed=shadow bans Shadow Rider Calyrex only.",
                "Tera type bans accept values such as fire, cobblemon:ghost, or stellar."
            ),
            "useLegendaryBanList" to true,
            "maxLegendaryPerParty" to 0,
            "restrictedLegendaryLabels" to defaultRestrictedLabels().toList(),
            "restrictedLegendarySpeciesByLabel" to defaultRestrictedLegendarySpeciesJsonMap(),
            "sharedCounts" to emptyList<Any>(),
            "bannedSpecies" to listOf("cobblemon:calyrex king_steed=shadow"),
            "bannedMoves" to emptyList<Any>(),
            "bannedAbilities" to emptyList<Any>(),
            "bannedItems" to emptyList<Any>(),
            "bannedTeraTypes" to emptyList<Any>()
        )
    }

    /**
     * Compares every key form of the type against the stored canonical ids, so a stored "fire"
     * matches a type whose id is cobblemon:fire; returns false early when nothing is banned.
     */
    fun isTeraTypeBanned(teraType: TeraType?): Boolean {
        if (teraType == null || teraTypes.isEmpty()) return false
        return teraTypeKeys(teraType).any { it in teraTypes }
    }

    /**
     * A null or blank id canonicalizes to "" and is never banned.
     */
    fun isTeraTypeIdBanned(raw: String?): Boolean {
        if (teraTypes.isEmpty()) return false
        val id = canonicalizeTeraTypeId(raw)
        return id.isNotEmpty() && id in teraTypes
    }

    /**
     * Labels must be set before the species map and the groups, which both read
     * restrictedLegendaryLabels, and maxLegendaryPerParty before computeGroups, which uses it as
     * the default limit; an empty or missing label list falls back to the defaults.
     */
    private fun applyNormalized(raw: BanListsJson) {
        useLegendaryBan = raw.useLegendaryBanList ?: true
        maxLegendaryPerParty = (raw.maxLegendaryPerParty ?: 0).coerceAtLeast(0)
        val labels = normalizeLabels(raw.restrictedLegendaryLabels)
        restrictedLegendaryLabels = if (labels.isEmpty()) defaultRestrictedLabels() else labels
        val speciesByLabelBundle = normalizeSpeciesByLabel(
            raw.restrictedLegendarySpeciesByLabel,
            restrictedLegendaryLabels
        )
        restrictedLegendarySpeciesByLabel = speciesByLabelBundle.first
        restrictedSpeciesMatchersByLabel = speciesByLabelBundle.second
        sharedCountGroups = computeGroups(raw.sharedCounts, restrictedLegendaryLabels, maxLegendaryPerParty)
        val speciesBundle = normalizeSpeciesList(raw.bannedSpecies)
        species = speciesBundle.first
        speciesMatchers = speciesBundle.second
        moves = normalizeList(raw.bannedMoves)
        abilities = normalizeList(raw.bannedAbilities)
        items = normalizeList(raw.bannedItems)
        teraTypes = normalizeTeraTypes(raw.bannedTeraTypes)
    }

    /**
     * Duplicates collapse after trimming and lower-casing: [" Swords Dance ", "swords dance", ""]
     * becomes {"swords dance"}; inner spaces are kept as they are.
     */
    private fun normalizeList(list: List<String>?): Set<String> =
        list.orEmpty()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()

    private fun normalizeTeraTypes(list: List<String>?): Set<String> =
        list.orEmpty()
            .map(::canonicalizeTeraTypeId)
            .filter { it.isNotEmpty() }
            .toSet()

    /**
     * Trims, lower-cases and turns spaces into underscores, adds the cobblemon: namespace when
     * none is given, then tries the id lookup and falls back to a lookup by name. "Cobblemon:Fire"
     * resolves and returns "fire"; an unresolved "foo:bar" is returned unchanged, while an
     * unresolved "cobblemon:x" loses its namespace and becomes "x".
     */
    fun canonicalizeTeraTypeId(raw: String?): String {
        val value = raw?.trim()?.lowercase()?.replace(' ', '_').orEmpty()
        if (value.isEmpty()) return ""
        val identifier = if (':' in value) {
            class_2960.method_12829(value)
        } else {
            class_2960.method_12829("cobblemon:$value")
        }
        val teraType = identifier?.let { TeraTypes.get(it) } ?: TeraTypes.getByName(value)
        return teraType?.let(::teraTypeDisplayId)
            ?: if (value.startsWith("cobblemon:")) value.substringAfter(':') else value
    }

    /**
     * For a cobblemon-namespaced type, id and "cobblemon:$path" are the same string and the set
     * removes the duplicate.
     */
    private fun teraTypeKeys(teraType: TeraType): Set<String> {
        val id = teraType.id.toString().lowercase()
        val path = teraType.id.method_12832().lowercase()
        return setOf(
            teraTypeDisplayId(teraType),
            id,
            path,
            "cobblemon:$path",
            teraType.name.lowercase()
        )
    }

    /**
     * Drops the namespace only for cobblemon types, which matches the form canonicalizeTeraTypeId
     * stores.
     */
    private fun teraTypeDisplayId(teraType: TeraType): String =
        if (teraType.id.method_12836() == "cobblemon") teraType.id.method_12832().lowercase()
        else teraType.id.toString().lowercase()

    private fun normalizeLabels(list: List<String>?): Set<String> =
        list.orEmpty()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()

    /**
     * Normalize a list of species ban entries into:
     *  - a `Set<String>` of the trimmed, lower-cased raw input, and
     *  - a pre-parsed list of [SpeciesMatcher]s that can decide whether an actual Pokémon
     *    matches the entry.
     */
    private fun normalizeSpeciesList(list: List<String>?): Pair<Set<String>, List<SpeciesMatcher>> {
        // The raw set keeps first-seen order and drops duplicates, but one matcher is built per
        // occurrence, so a repeated entry yields repeated matchers.
        val raw = LinkedHashSet<String>()
        val matchers = mutableListOf<SpeciesMatcher>()
        list.orEmpty()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .forEach { entry ->
                raw += entry
                buildSpeciesMatcher(entry)?.let { matchers += it }
            }
        return raw to matchers.toList()
    }

    /**
     * Only keys that exactly equal a lower-cased label are read, so a JSON key such as "Legendary"
     * is ignored, and keys for labels outside the active set are dropped.
     */
    private fun normalizeSpeciesByLabel(
        raw: Map<String, List<String>>?,
        labels: Set<String>
    ): Pair<Map<String, Set<String>>, Map<String, List<SpeciesMatcher>>> {
        val rawMap = linkedMapOf<String, Set<String>>()
        val matcherMap = linkedMapOf<String, List<SpeciesMatcher>>()
        labels.forEach { label ->
            val (raws, matchers) = normalizeSpeciesList(raw?.get(label))
            rawMap[label] = raws
            matcherMap[label] = matchers
        }
        // Always include the built-in `extra_restricted` label.
        if ("extra_restricted" !in rawMap) {
            rawMap["extra_restricted"] = emptySet()
            matcherMap["extra_restricted"] = emptyList()
        }
        return rawMap to matcherMap
    }

    /**
     * Input arrives already lower-cased from normalizeSpeciesList. "calyrex king_steed=shadow"
     * keeps its form and is parsed, while a first token containing '=' is passed through
     * unchanged. Any failure logs a warning and returns null, so the entry stays in the raw set
     * but gets no matcher.
     */
    private fun buildSpeciesMatcher(raw: String): SpeciesMatcher? {
        // Canonicalize only the first whitespace-separated token (the species identifier)
        // and leave subsequent `key=value` properties untouched so users can still specify
        // `cobblemon:calyrex king_steed=shadow`.
        val parts = raw.split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (parts.isEmpty()) return null
        val rewritten = parts.mapIndexed { index, part ->
            if (index == 0 && '=' !in part) canonicalizeSpeciesId(part) else part
        }.joinToString(" ").trim()
        // Happens when the only token is made entirely of stripped characters, such as "!!!".
        if (rewritten.isEmpty()) return null

        val properties = try {
            PokemonProperties.parse(rewritten)
        } catch (t: Throwable) {
            log.warn("Skipping unparseable ZA ban-list entry '{}': {}", raw, t.message)
            return null
        }

        val speciesToken = properties.species
        // Without a species no matcher is built, so the entry cannot match on its properties
        // alone.
        if (speciesToken.isNullOrBlank()) {
            log.warn("Skipping ZA ban-list entry '{}': no species token present", raw)
            return null
        }
        val resolved = try {
            PokemonSpecies.getByIdentifier(speciesToken.asIdentifierDefaultingNamespace())
        } catch (_: class_151) {
            null
        }
        if (resolved == null) {
            log.warn(
                "Skipping ZA ban-list entry '{}': species '{}' is not registered. Try one of " +
                    "`cobblemon:<species>`, `<species>`, or include explicit aspect properties " +
                    "(e.g. `cobblemon:calyrex king_steed=shadow`).",
                raw,
                speciesToken
            )
            return null
        }

        // Keeps the entry as given, not the rewritten form that was parsed.
        return SpeciesMatcher(raw, properties)
    }

    /**
     * Each sharedCounts entry is an array with an optional leading number as its limit, followed
     * by label strings. With the default labels, a limit of 0 and
     * [[1,"legendary","mythical"],["paradox"]], the result is (1,{legendary,mythical}),
     * (0,{paradox}), then (0,{ultra_beast}) and (0,{extra_restricted}) for the unused labels. A
     * label may appear in more than one explicit group.
     */
    private fun computeGroups(
        rawGroups: JsonArray?,
        labels: Set<String>,
        defaultLimit: Int
    ): List<RestrictedGroupSpec> {
        val groups = mutableListOf<RestrictedGroupSpec>()
        val used = linkedSetOf<String>()
        val raw = rawGroups ?: JsonArray()
        raw.forEach { entry ->
            if (!entry.isJsonArray) return@forEach
            val array = entry.asJsonArray
            var idx = 0
            val limit = if (array.size() > 0 && array[0].isJsonPrimitive && array[0].asJsonPrimitive.isNumber) {
                idx = 1
                // A negative limit becomes 0.
                array[0].asInt.coerceAtLeast(0)
            } else {
                defaultLimit
            }
            val groupLabels = linkedSetOf<String>()
            for (i in idx until array.size()) {
                val value = array[i]
                if (!value.isJsonPrimitive || !value.asJsonPrimitive.isString) continue
                val label = value.asString.trim().lowercase()
                if (label.isEmpty() || label !in labels) continue
                groupLabels += label
                used += label
            }
            // A group whose labels are all unknown or non-string is dropped, along with its limit.
            if (groupLabels.isNotEmpty()) {
                groups += RestrictedGroupSpec(limit, groupLabels)
            }
        }

        // With no valid explicit group, all labels share a single group under the default limit.
        if (groups.isEmpty()) {
            return if (labels.isEmpty()) emptyList() else listOf(RestrictedGroupSpec(defaultLimit, labels.toSet()))
        }

        // Labels not mentioned in any explicit group each get their own group.
        labels.forEach { label ->
            if (label !in used) {
                groups += RestrictedGroupSpec(defaultLimit, setOf(label))
            }
        }
        return groups
    }

    private fun defaultRestrictedLabels(): Set<String> = setOf(
        "legendary",
        "mythical",
        "ultra_beast",
        "paradox",
        "extra_restricted"
    )

    private fun defaultRestrictedLegendarySpeciesMap(): Map<String, Set<String>> {
        val out = linkedMapOf<String, Set<String>>()
        defaultRestrictedLabels().forEach { label -> out[label] = emptySet() }
        return out
    }

    /**
     * Mutable empty lists are used so Gson writes each label as an empty array in the generated
     * file.
     */
    private fun defaultRestrictedLegendarySpeciesJsonMap(): Map<String, List<String>> {
        val out = linkedMapOf<String, List<String>>()
        defaultRestrictedLabels().forEach { label -> out[label] = mutableListOf() }
        return out
    }

}
