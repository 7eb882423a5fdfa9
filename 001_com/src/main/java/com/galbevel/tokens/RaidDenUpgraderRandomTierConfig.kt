/*
 * Holds the weights used to roll a random target raid tier, read from a JSON feature file that is
 * created with defaults when it is missing. load() reads and sanitizes the file and stores the
 * result in a volatile field, which get() returns. Until load() runs, and after any read or parse
 * failure, the built-in defaults apply. Sanitizing reads one weight per target tier under that
 * tier's code key and replaces missing, negative or non-numeric entries with that tier's default.
 * It falls back to all defaults when every weight comes out zero.
 */
package com.galbevel.tokens

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonParseException
import com.necro.raid.dens.common.data.raid.RaidTier
import net.minecraft.class_5819
import org.slf4j.LoggerFactory
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

object RaidDenUpgraderRandomTierConfig {
    private val log = LoggerFactory.getLogger("commandtokens/raid_den_upgrader_random_tiers")
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Keys are tier numbers and values are relative weights that add up to 90, so with defaults
     * tier 4 is picked 28 times in 90.
     */
    private val defaultTargetTierWeights = linkedMapOf(
        2 to 15,
        3 to 23,
        4 to 28,
        5 to 15,
        6 to 8,
        7 to 1,
    )
    private val defaultSettings = Settings(
        targetTierWeights = defaultTargetTierWeights,
    )

    /**
     * Volatile, so a Settings object stored by load() on one thread is seen by later get() calls
     * on other threads.
     */
    @Volatile
    private var current = defaultSettings

    data class Settings(
        val targetTierWeights: Map<Int, Int>,
    ) {
        /**
         * Walks RaidDenUpgradeTiers.targetTiers in order and skips tiers without a positive
         * weight. It subtracts weights from the roll until the roll falls inside one tier's share.
         * With the default weights and a roll of 40: 40 minus 15 for tier 2 leaves 25, 25 minus 23
         * for tier 3 leaves 2, and 2 is below 28, so tier 4 is chosen.
         */
        fun rollTargetTier(random: class_5819): RaidTier? {
            val weightedTiers = RaidDenUpgradeTiers.targetTiers.mapNotNull { tier ->
                val number = RaidDenUpgradeTiers.number(tier)
                val weight = targetTierWeights[number] ?: 0
                if (weight <= 0) null else tier to weight
            }
            val totalWeight = weightedTiers.sumOf { it.second }
            // The guard keeps a zero bound from reaching the random call and gives null when no
            // tier can be picked.
            if (totalWeight <= 0) {
                return null
            }

            var roll = random.method_43048(totalWeight)
            for ((tier, weight) in weightedTiers) {
                if (roll < weight) {
                    return tier
                }
                roll -= weight
            }
            // Reached only if the roll is not below the summed weights; the last weighted tier is
            // then used.
            return weightedTiers.lastOrNull()?.first
        }
    }

    fun load(): Settings {
        val path = configPath()
        ensureDefaultConfig(path)

        // IllegalStateException covers a file whose top-level JSON is not an object, because
        // asJsonObject then throws.
        current = try {
            Files.newBufferedReader(path).use { reader ->
                sanitize(JsonParser.parseReader(reader).asJsonObject)
            }
        } catch (error: IOException) {
            log.warn("Failed to read {}; using default raid den upgrader random tier config.", path, error)
            defaultSettings
        } catch (error: IllegalStateException) {
            log.warn("Failed to parse {}; using default raid den upgrader random tier config.", path, error)
            defaultSettings
        } catch (error: JsonParseException) {
            log.warn("Failed to parse {}; using default raid den upgrader random tier config.", path, error)
            defaultSettings
        }

        return current
    }

    fun get(): Settings {
        return current
    }

    /**
     * An existing file is never overwritten. If writing fails, only a warning is logged, and
     * load() then hits the read error and uses the defaults.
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
        } catch (error: IOException) {
            log.warn("Failed to create default raid den upgrader random tier config at {}.", path, error)
        }
    }

    private fun sanitize(root: JsonObject): Settings {
        return Settings(
            targetTierWeights = readTargetTierWeights(root),
        )
    }

    private fun readTargetTierWeights(root: JsonObject): Map<Int, Int> {
        // A missing key means every tier gets its default weight.
        val element = root.get("targetTierWeights") ?: return defaultTargetTierWeights
        if (!element.isJsonObject) {
            log.warn("Raid den upgrader targetTierWeights must be an object; using defaults.")
            return defaultTargetTierWeights
        }

        val weightsJson = element.asJsonObject
        val weights = linkedMapOf<Int, Int>()
        // Keys not tied to a target tier are ignored; tiers outside the default map fall back to
        // weight 0 when their key is absent.
        RaidDenUpgradeTiers.targetTiers.forEach { tier ->
            val number = RaidDenUpgradeTiers.number(tier)
            val key = RaidDenUpgradeTiers.code(tier)
            val fallback = defaultTargetTierWeights[number] ?: 0
            weights[number] = readNonNegativeInt(weightsJson, key, fallback)
        }

        // For example, setting every listed weight to 0 would leave nothing to roll, so the full
        // defaults are used instead.
        if (weights.values.sum() <= 0) {
            log.warn("Raid den upgrader targetTierWeights must enable at least one tier; using defaults.")
            return defaultTargetTierWeights
        }

        return weights
    }

    private fun readNonNegativeInt(root: JsonObject, key: String, fallback: Int): Int {
        if (!root.has(key)) {
            return fallback
        }

        return try {
            // A value that is not a number throws here; catching RuntimeException sends every such
            // case to the same fallback.
            val value = root[key].asInt
            if (value < 0) {
                log.warn("Invalid raid den upgrader target tier weight for {}; using default {}.", key, fallback)
                fallback
            } else {
                value
            }
        } catch (error: RuntimeException) {
            log.warn("Invalid raid den upgrader target tier weight for {}; using default {}.", key, fallback)
            fallback
        }
    }

    /**
     * The default file uses keys of the form "TIER" followed by the tier number, such as TIER4 for
     * weight 28.
     */
    private fun defaultJson(): JsonObject {
        return JsonObject().apply {
            val weights = JsonObject()
            defaultTargetTierWeights.forEach { (tier, weight) ->
                weights.addProperty("TIER$tier", weight)
            }
            add("targetTierWeights", weights)
        }
    }

    private fun configPath(): Path {
        return MeltaToConfigPaths.featureFile("tokens", "commandtokens", "raid_den_upgrader_random_tiers.json")
    }
}
