/*
 * Loads alpha progression settings from a JSON file in the tokens feature config folder, writing a
 * default file first when none exists, and keeps the result in a volatile field that get()
 * returns. Each section of the JSON is sanitized on its own: a missing or malformed section, or
 * one with no valid entries, falls back to its built-in default while the other sections keep
 * their configured values. If the file as a whole cannot be read or parsed, all settings fall back
 * to the defaults. Until load() runs, get() returns the defaults. Settings and its bracket and
 * range types then answer biome filtering, quest count, quest target and random flute quality
 * questions.
 */
package com.galbevel.tokens.alpha

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonParseException

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import net.minecraft.class_2960

import org.slf4j.LoggerFactory

object AlphaProgressionConfig {
    private val log = LoggerFactory.getLogger("commandtokens/alpha_progression")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Brackets cover 1..100 without gaps, so questCountFor can always find a default count for a
     * value in that range.
     */
    private val defaultQuestCounts = listOf(
        QuestCountBracket(1, 34, 1),
        QuestCountBracket(35, 74, 2),
        QuestCountBracket(75, 100, 3),
    )
    /**
     * A linked map keeps insertion order, so defaultJson writes the objective types in this order.
     */
    private val defaultTargets = linkedMapOf(
        AlphaEssenceObjectiveType.KNOCKOUTS to QuestTargetRange(50, 250),
        AlphaEssenceObjectiveType.EVS to QuestTargetRange(32, 252),
        AlphaEssenceObjectiveType.DAMAGE_DEALT to QuestTargetRange(500, 3_000),
        AlphaEssenceObjectiveType.DAMAGE_TAKEN to QuestTargetRange(200, 1_500),
    )
    /**
     * Weights are relative and here sum to 100, so a value from 1 to 49 is drawn 76% of the time.
     */
    private val defaultFluteQualityBrackets = listOf(
        FluteQualityBracket(1, 24, 38.0),
        FluteQualityBracket(25, 49, 38.0),
        FluteQualityBracket(50, 74, 17.0),
        FluteQualityBracket(75, 100, 7.0),
    )
    private val defaultSettings = Settings(
        biomeNamespaces = listOf("minecraft", "terralith", "betterend"),
        includeCaveBiomes = false,
        blockedGoalBiomes = emptySet(),
        fluteQualityBrackets = defaultFluteQualityBrackets,
        questCounts = defaultQuestCounts,
        questTargets = defaultTargets,
    )

    /**
     * Volatile so that a thread calling get() sees the Settings replaced by load() on another
     * thread.
     */
    @Volatile
    private var current = defaultSettings

    fun load(): Settings {
        val path = configPath()
        ensureDefaultConfig(path)
        // IllegalStateException covers a root that parses but is not a JSON object, since
        // asJsonObject throws it in that case.
        current = try {
            Files.newBufferedReader(path).use { reader ->
                sanitize(JsonParser.parseReader(reader).asJsonObject)
            }
        } catch (e: IOException) {
            log.warn("Failed to read {}; using default alpha progression config.", path, e)
            defaultSettings
        } catch (e: IllegalStateException) {
            log.warn("Failed to parse {}; using default alpha progression config.", path, e)
            defaultSettings
        } catch (e: JsonParseException) {
            log.warn("Failed to parse {}; using default alpha progression config.", path, e)
            defaultSettings
        }
        return current
    }

    fun get(): Settings = current

    /**
     * An existing file is never overwritten. If writing fails, the warning is logged and load()
     * then fails to read the file and falls back to the defaults.
     */
    private fun ensureDefaultConfig(path: Path) {
        if (Files.exists(path)) {
            return
        }
        try {
            Files.createDirectories(path.parent)
            Files.newBufferedWriter(path).use { writer ->
                gson.toJson(defaultJson(), writer)
            }
        } catch (e: IOException) {
            log.warn("Failed to create default alpha progression config at {}.", path, e)
        }
    }

    /**
     * The settings come only from the parsed file; keys it does not know are ignored.
     */
    private fun sanitize(root: JsonObject): Settings {
        return Settings(
            biomeNamespaces = readBiomeNamespaces(root),
            includeCaveBiomes = root.readBoolean("includeCaveBiomes", defaultSettings.includeCaveBiomes),
            blockedGoalBiomes = readBlockedGoalBiomes(root),
            fluteQualityBrackets = readFluteQualityBrackets(root),
            questCounts = readQuestCounts(root),
            questTargets = readQuestTargets(root),
        )
    }

    private fun readBiomeNamespaces(root: JsonObject): List<String> {
        val element = root["biomeNamespaces"] ?: return defaultSettings.biomeNamespaces
        if (!element.isJsonArray) {
            log.warn("alpha_progression biomeNamespaces must be an array; using defaults.")
            return defaultSettings.biomeNamespaces
        }
        // Entries that are not strings are dropped, and the rest are trimmed, lowercased and
        // deduplicated; for example ["Terralith", " ", "terralith"] becomes ["terralith"], which
        // the next step turns into ["minecraft", "terralith"].
        val namespaces = element.asJsonArray
            .mapNotNull { entry -> runCatching { entry.asString.trim().lowercase() }.getOrNull() }
            .filter { it.isNotBlank() }
            .distinct()
        // An array with no usable entries counts as unset rather than as an empty allow list.
        if (namespaces.isEmpty()) {
            return defaultSettings.biomeNamespaces
        }
        // The vanilla namespace is always kept, placed first when missing.
        return if (namespaces.contains("minecraft")) namespaces else listOf("minecraft") + namespaces
    }

    private fun readBlockedGoalBiomes(root: JsonObject): Set<String> {
        val element = root["blockedGoalBiomes"] ?: return defaultSettings.blockedGoalBiomes
        if (!element.isJsonArray) {
            log.warn("alpha_progression blockedGoalBiomes must be an array; using defaults.")
            return defaultSettings.blockedGoalBiomes
        }
        // Entries are stored as the toString of the value returned by class_2960.method_12829, the
        // same form that blocksGoalBiome compares against. An empty set here is kept and does not
        // fall back to the defaults.
        val blocked = linkedSetOf<String>()
        element.asJsonArray.forEach { entry ->
            val raw = runCatching { entry.asString.trim().lowercase() }.getOrNull()
            if (raw.isNullOrBlank()) {
                return@forEach
            }
            val id = class_2960.method_12829(raw)
            if (id == null) {
                log.warn("alpha_progression blockedGoalBiomes entry '{}' is not a valid biome ID; ignoring.", raw)
                return@forEach
            }
            blocked.add(id.toString())
        }
        return blocked
    }

    private fun readFluteQualityBrackets(root: JsonObject): List<FluteQualityBracket> {
        val element = root["fluteQualityBrackets"] ?: return defaultFluteQualityBrackets
        if (!element.isJsonArray) {
            log.warn("alpha_progression fluteQualityBrackets must be an array; using defaults.")
            return defaultFluteQualityBrackets
        }
        // A single missing or out-of-range field drops the whole entry. The -1 fallbacks fail the
        // checks on the next line, so a missing key cannot produce a bracket.
        val brackets = element.asJsonArray.mapNotNull { entry ->
            if (!entry.isJsonObject) {
                return@mapNotNull null
            }
            val json = entry.asJsonObject
            val minValue = json.readInt("minValue", -1) { it in 1..100 }
            val maxValue = json.readInt("maxValue", -1) { it in 1..100 }
            val weight = json.readDouble("weight", -1.0) { it > 0.0 && it.isFinite() }
            if (minValue <= 0 || maxValue < minValue || weight <= 0.0) {
                return@mapNotNull null
            }
            FluteQualityBracket(minValue, maxValue, weight)
        }
        // If every entry is dropped, the defaults are used; overlapping or gapped brackets are
        // kept as written.
        return brackets.ifEmpty { defaultFluteQualityBrackets }
    }

    private fun readQuestCounts(root: JsonObject): List<QuestCountBracket> {
        val element = root["questCounts"] ?: return defaultQuestCounts
        if (!element.isJsonArray) {
            log.warn("alpha_progression questCounts must be an array; using defaults.")
            return defaultQuestCounts
        }
        val brackets = element.asJsonArray.mapNotNull { entry ->
            if (!entry.isJsonObject) {
                return@mapNotNull null
            }
            val json = entry.asJsonObject
            val minValue = json.readInt("minValue", -1) { it in 1..100 }
            val maxValue = json.readInt("maxValue", -1) { it in 1..100 }
            // A count cannot exceed the number of objective types.
            val count = json.readInt("count", -1) { it in 1..AlphaEssenceObjectiveType.entries.size }
            if (minValue <= 0 || maxValue < minValue || count <= 0) {
                return@mapNotNull null
            }
            QuestCountBracket(minValue, maxValue, count)
        }
        return brackets.ifEmpty { defaultQuestCounts }
    }

    private fun readQuestTargets(root: JsonObject): Map<AlphaEssenceObjectiveType, QuestTargetRange> {
        val targetJson = root["questTargets"]
        if (targetJson == null || !targetJson.isJsonObject) {
            if (targetJson != null) {
                log.warn("alpha_progression questTargets must be an object; using defaults.")
            }
            return defaultTargets
        }
        val json = targetJson.asJsonObject
        // associateWith over every objective type means the result has an entry for each type,
        // even when the config names only some of them.
        return AlphaEssenceObjectiveType.entries.associateWith { type ->
            val target = json[type.configKey]
            if (target == null || !target.isJsonObject) {
                return@associateWith defaultTargets.getValue(type)
            }
            val entry = target.asJsonObject
            val default = defaultTargets.getValue(type)
            val min = entry.readInt("min", default.min) { it > 0 }
            // max is checked against the already resolved min, so min must be read first. A max
            // below min falls back to the default max, raised to min when the default is lower.
            val max = entry.readInt("max", maxOf(default.max, min)) { it >= min }
            // For example, with the KNOCKOUTS default of 50..250, a config of min 300 and max 100
            // keeps min 300, rejects max 100 and resolves max to maxOf(250, 300) = 300.
            QuestTargetRange(min, max)
        }
    }

    /**
     * Both a missing key and a value that cannot be read as a boolean give the fallback.
     */
    private fun JsonObject.readBoolean(key: String, fallback: Boolean): Boolean =
        runCatching { this[key]?.asBoolean ?: fallback }.getOrDefault(fallback)

    /**
     * A missing key, a value that is not numeric, and a value that fails valid all return the
     * fallback. The fallback itself is not checked, which is why callers pass -1 and test for it
     * afterwards.
     */
    private fun JsonObject.readInt(key: String, fallback: Int, valid: (Int) -> Boolean): Int {
        val value = runCatching { this[key]?.asInt ?: fallback }.getOrDefault(fallback)
        return if (valid(value)) value else fallback
    }

    private fun JsonObject.readDouble(key: String, fallback: Double, valid: (Double) -> Boolean): Double {
        val value = runCatching { this[key]?.asDouble ?: fallback }.getOrDefault(fallback)
        return if (valid(value)) value else fallback
    }

    /**
     * Uses the same keys that sanitize reads, so the file written on first start reads back as the
     * default settings.
     */
    private fun defaultJson(): JsonObject {
        return JsonObject().apply {
            add("biomeNamespaces", JsonArray().apply {
                defaultSettings.biomeNamespaces.forEach { add(it) }
            })
            addProperty("includeCaveBiomes", defaultSettings.includeCaveBiomes)
            add("blockedGoalBiomes", JsonArray().apply {
                defaultSettings.blockedGoalBiomes.forEach { add(it) }
            })
            add("fluteQualityBrackets", JsonArray().apply {
                defaultFluteQualityBrackets.forEach { bracket ->
                    add(JsonObject().apply {
                        addProperty("minValue", bracket.minValue)
                        addProperty("maxValue", bracket.maxValue)
                        addProperty("weight", bracket.weight)
                    })
                }
            })
            add("questCounts", JsonArray().apply {
                defaultQuestCounts.forEach { bracket ->
                    add(JsonObject().apply {
                        addProperty("minValue", bracket.minValue)
                        addProperty("maxValue", bracket.maxValue)
                        addProperty("count", bracket.count)
                    })
                }
            })
            add("questTargets", JsonObject().apply {
                defaultTargets.forEach { (type, range) ->
                    add(type.configKey, JsonObject().apply {
                        addProperty("min", range.min)
                        addProperty("max", range.max)
                    })
                }
            })
        }
    }

    private fun configPath(): Path =
        MeltaToConfigPaths.featureFile("tokens", "commandtokens", "alpha_progression.json")

    data class Settings(
        val biomeNamespaces: List<String>,
        val includeCaveBiomes: Boolean,
        val blockedGoalBiomes: Set<String>,
        val fluteQualityBrackets: List<FluteQualityBracket>,
        val questCounts: List<QuestCountBracket>,
        val questTargets: Map<AlphaEssenceObjectiveType, QuestTargetRange>,
    ) {
        // Both the namespace and the cave path check must pass; for example, with the default
        // settings any id whose method_12832 value contains "cave" is rejected.
        fun allowsBiome(id: class_2960): Boolean {
            if (id.method_12836() !in biomeNamespaces) {
                return false
            }
            if (!includeCaveBiomes && "cave" in id.method_12832()) {
                return false
            }
            return true
        }

        fun blocksGoalBiome(id: class_2960): Boolean = id.toString() in blockedGoalBiomes

        // Unlike allowsBiome, this does not check biomeNamespaces; only the cave rule and the
        // blocked set apply.
        fun allowsFallbackGoalBiome(id: class_2960): Boolean {
            if (!includeCaveBiomes && "cave" in id.method_12832()) {
                return false
            }
            return !blocksGoalBiome(id)
        }

        // The first configured bracket that contains the clamped value wins. If none does, because
        // of a gap, the default brackets answer; for example, 40 falls in 35..74 and gives 2.
        fun questCountFor(value: Int): Int {
            val safeValue = AlphaProgressionScales.clampValue(value)
            return questCounts.firstOrNull { safeValue in it.minValue..it.maxValue }?.count
                ?: defaultQuestCounts.first { safeValue in it.minValue..it.maxValue }.count
        }

        // The default range is used only if the type has no entry in questTargets.
        fun targetFor(type: AlphaEssenceObjectiveType, value: Int): Int =
            questTargets[type]?.scaled(value) ?: defaultTargets.getValue(type).scaled(value)

        // Picks a bracket with probability proportional to its weight, then reuses the leftover
        // fraction of the roll to pick a value inside it. With the defaults (total 100) and
        // nextDouble() = 0.5, the roll is 50; it passes the first bracket (50 - 38 = 12), then
        // lands in 25..49 with bucketRoll 12/38 ≈ 0.316, which gives 25 + 7 = 32.
        fun randomFluteQuestValue(nextDouble: () -> Double): Int {
            val brackets = fluteQualityBrackets.ifEmpty { defaultFluteQualityBrackets }
            val totalWeight = brackets.sumOf { it.weight }
            if (totalWeight <= 0.0) {
                return defaultSettings.randomFluteQuestValue(nextDouble)
            }
            var roll = nextDouble().coerceIn(0.0, 1.0) * totalWeight
            for (bracket in brackets) {
                if (roll < bracket.weight) {
                    val bucketRoll = roll / bracket.weight
                    return bracket.valueAt(bucketRoll)
                }
                roll -= bracket.weight
            }
            // Reached when the roll equals totalWeight, as with nextDouble() returning 1.0, or
            // when rounding leaves a remainder after the last subtraction.
            return brackets.last().valueAt(1.0)
        }
    }

    data class FluteQualityBracket(
        val minValue: Int,
        val maxValue: Int,
        val weight: Double,
    ) {
        /**
         * Splits 0..1 into bucketSize equal slices, one per value. A bucketRoll of 1.0 would give
         * maxValue + 1 (for 75..100: 75 + 26 = 101), so the final clamp brings it back to 100.
         */
        fun valueAt(bucketRoll: Double): Int {
            val bucketSize = maxValue - minValue + 1
            return (minValue + (bucketRoll.coerceIn(0.0, 1.0) * bucketSize).toInt())
                .coerceIn(minValue, maxValue)
        }
    }

    data class QuestCountBracket(
        val minValue: Int,
        val maxValue: Int,
        val count: Int,
    )

    /**
     * The sanitized ranges keep min > 0 and max >= min.
     */
    data class QuestTargetRange(
        val min: Int,
        val max: Int,
    ) {
        fun scaled(value: Int): Int = AlphaProgressionScales.scaleInt(value, min, max)
    }
}
