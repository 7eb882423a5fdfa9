/*
 * Reads the growth raid den upgrader settings from a JSON file, first writing a default file if
 * none exists, and publishes the result for later reads through get(). Each value is checked on
 * its own and replaced by its default when missing or invalid; the per-tier raid win XP falls back
 * to the flat raidWinXp, and the threshold table is replaced as a whole if it breaks its ordering
 * rule. Any read or parse failure yields the built-in defaults. Until load() runs, get() returns
 * those defaults. Settings turns accumulated XP into a raid tier, reports thresholds and reports
 * per-tier win XP.
 */
package com.galbevel.tokens

import com.meltato.config.MeltaToConfigPaths
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonParseException
import com.necro.raid.dens.common.data.raid.RaidTier
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import org.slf4j.LoggerFactory

object GrowthRaidDenUpgraderConfig {
    private val log = LoggerFactory.getLogger("commandtokens/growth_raid_den_upgrader")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * XP needed to reach each tier number, kept in ascending order; tier 1 needs none, so it has
     * no entry here.
     */
    private val defaultThresholds = linkedMapOf(
        2 to 5,
        3 to 12,
        4 to 22,
        5 to 35,
        6 to 51,
        7 to 70
    )
    /**
     * Every raid tier earns 1 XP per win by default, keyed by the tier number from
     * RaidDenUpgradeTiers.number.
     */
    private val defaultRaidWinXpByTier = RaidTier.values().associate { RaidDenUpgradeTiers.number(it) to 1 }
    private val defaultSettings = Settings(
        raidWinXp = 1,
        raidWinXpByTier = defaultRaidWinXpByTier,
        syvaVikWinXp = 1,
        catchPokemonXp = 1,
        defeatPokemonXp = 1,
        shinyCatchXp = 1,
        shinyDefeatXp = 1,
        shinyHatchXp = 1,
        eggHatchXp = 1,
        legendaryCatchXp = 1,
        legendaryDefeatXp = 1,
        thresholdsByTier = defaultThresholds
    )

    /**
     * Replaced as a whole on each load, never changed in place, so a reader on another thread sees
     * either the old or the new Settings.
     */
    @Volatile
    private var current = defaultSettings

    fun load(): Settings {
        val path = configPath()
        // Runs before reading so the first load leaves an editable file on disk; if the write
        // fails, the read below fails too and falls to the IOException branch.
        ensureDefaultConfig(path)
        val loaded = try {
            Files.newBufferedReader(path).use { reader ->
                val root = JsonParser.parseReader(reader).asJsonObject
                sanitize(root)
            }
        } catch (ex: IOException) {
            log.warn("Failed to read {}; using default growth upgrader config.", path, ex)
            defaultSettings
        } catch (ex: IllegalStateException) {
            log.warn("Failed to parse {}; using default growth upgrader config.", path, ex)
            defaultSettings
        } catch (ex: JsonParseException) {
            log.warn("Failed to parse {}; using default growth upgrader config.", path, ex)
            defaultSettings
        }
        // Stored only after parsing has fully succeeded or fallen back, so get() never sees
        // half-built settings.
        current = loaded
        return current
    }

    fun get(): Settings = current

    private fun ensureDefaultConfig(path: Path) {
        // An existing file is never overwritten, even if it is empty or broken; load then falls
        // back to defaults.
        if (Files.exists(path)) return
        try {
            Files.createDirectories(path.parent)
            Files.newBufferedWriter(path).use { writer ->
                gson.toJson(defaultJson(), writer)
            }
        } catch (ex: IOException) {
            log.warn("Failed to create default growth upgrader config at {}.", path, ex)
        }
    }

    private fun sanitize(root: JsonObject): Settings {
        val raidWinXp = readNonNegativeInt(root, "raidWinXp", defaultSettings.raidWinXp)
        // Read after raidWinXp because tiers missing from the per-tier object take the flat value
        // already read from this file, not the built-in 1.
        val raidWinXpByTier = readRaidWinXpByTier(root, raidWinXp)
        val syvaVikWinXp = readNonNegativeInt(root, "syvaVikWinXp", defaultSettings.syvaVikWinXp)
        val catchPokemonXp = readNonNegativeInt(root, "catchPokemonXp", defaultSettings.catchPokemonXp)
        val defeatPokemonXp = readNonNegativeInt(root, "defeatPokemonXp", defaultSettings.defeatPokemonXp)
        val shinyCatchXp = readNonNegativeInt(root, "shinyCatchXp", defaultSettings.shinyCatchXp)
        val shinyDefeatXp = readNonNegativeInt(root, "shinyDefeatXp", defaultSettings.shinyDefeatXp)
        val shinyHatchXp = readNonNegativeInt(root, "shinyHatchXp", defaultSettings.shinyHatchXp)
        val eggHatchXp = readNonNegativeInt(root, "eggHatchXp", defaultSettings.eggHatchXp)
        val legendaryCatchXp = readNonNegativeInt(root, "legendaryCatchXp", defaultSettings.legendaryCatchXp)
        val legendaryDefeatXp = readNonNegativeInt(root, "legendaryDefeatXp", defaultSettings.legendaryDefeatXp)
        val thresholds = readThresholds(root)
        return Settings(
            raidWinXp = raidWinXp,
            raidWinXpByTier = raidWinXpByTier,
            syvaVikWinXp = syvaVikWinXp,
            catchPokemonXp = catchPokemonXp,
            defeatPokemonXp = defeatPokemonXp,
            shinyCatchXp = shinyCatchXp,
            shinyDefeatXp = shinyDefeatXp,
            shinyHatchXp = shinyHatchXp,
            eggHatchXp = eggHatchXp,
            legendaryCatchXp = legendaryCatchXp,
            legendaryDefeatXp = legendaryDefeatXp,
            thresholdsByTier = thresholds
        )
    }

    private fun readRaidWinXpByTier(root: JsonObject, flatFallback: Int): Map<Int, Int> {
        // Default used when the key is absent or not an object: every tier gets the flat value,
        // e.g. raidWinXp 3 gives 3 for every tier.
        val fallback = RaidTier.values().associate { RaidDenUpgradeTiers.number(it) to flatFallback }
        val element = root.get("raidWinXpByTier") ?: return fallback
        if (!element.isJsonObject) {
            log.warn("Growth upgrader raidWinXpByTier must be an object; using flat raidWinXp.")
            return fallback
        }

        val tiersJson = element.asJsonObject
        val thresholds = linkedMapOf<Int, Int>()
        RaidTier.values().forEach { tier ->
            val tierNumber = RaidDenUpgradeTiers.number(tier)
            val key = RaidDenUpgradeTiers.code(tier)
            // Keys come from RaidDenUpgradeTiers.code; with raidWinXp 3 and only one tier given as
            // 5, that tier gets 5 and the rest get 3.
            thresholds[tierNumber] = readNonNegativeInt(tiersJson, key, fallback.getValue(tierNumber))
        }
        return thresholds
    }

    private fun readThresholds(root: JsonObject): Map<Int, Int> {
        val element = root.get("thresholds") ?: return defaultThresholds
        if (!element.isJsonObject) {
            log.warn("Growth upgrader thresholds must be an object; using defaults.")
            return defaultThresholds
        }

        val thresholdsJson = element.asJsonObject
        val thresholds = linkedMapOf<Int, Int>()
        // Only target tiers are read; a missing or non-positive entry takes its default value
        // before the ordering check below.
        RaidDenUpgradeTiers.targetTiers.forEach { tier ->
            val tierNumber = RaidDenUpgradeTiers.number(tier)
            val key = RaidDenUpgradeTiers.code(tier)
            thresholds[tierNumber] = readPositiveInt(thresholdsJson, key, defaultThresholds.getValue(tierNumber))
        }

        // The check covers the mix of file and default values, e.g. a file giving TIER2 = 20 and
        // nothing else produces 20 then 12, which fails and discards all custom thresholds.
        if (!isStrictlyIncreasing(thresholds)) {
            log.warn("Growth upgrader thresholds must be strictly increasing; using defaults.")
            return defaultThresholds
        }

        return thresholds
    }

    private fun isStrictlyIncreasing(thresholds: Map<Int, Int>): Boolean {
        // Starting at 0 also rejects a first threshold of 0, although readPositiveInt has already
        // ruled that out.
        var previous = 0
        RaidDenUpgradeTiers.targetTiers.forEach { tier ->
            val current = thresholds[RaidDenUpgradeTiers.number(tier)] ?: return false
            if (current <= previous) return false
            previous = current
        }
        return true
    }

    private fun readNonNegativeInt(root: JsonObject, key: String, fallback: Int): Int {
        return readInt(root, key, fallback) { value -> value >= 0 }
    }

    private fun readPositiveInt(root: JsonObject, key: String, fallback: Int): Int {
        return readInt(root, key, fallback) { value -> value > 0 }
    }

    private fun readInt(root: JsonObject, key: String, fallback: Int, valid: (Int) -> Boolean): Int {
        if (!root.has(key)) return fallback
        val value = try {
            // asInt throws a RuntimeException for objects, arrays, null and non-numeric strings;
            // numeric strings such as "4" are accepted.
            root.get(key).asInt
        } catch (ex: RuntimeException) {
            log.warn("Invalid growth upgrader config value for {}; using default {}.", key, fallback)
            return fallback
        }
        // A value of the wrong sign is rejected and logged the same way as a value that could not
        // be read.
        if (!valid(value)) {
            log.warn("Invalid growth upgrader config value for {}; using default {}.", key, fallback)
            return fallback
        }
        return value
    }

    private fun defaultJson(): JsonObject {
        val root = JsonObject()
        root.addProperty("raidWinXp", defaultSettings.raidWinXp)
        val raidWinXpByTier = JsonObject()
        // The keys follow the TIER<number> form built from the default map's tier numbers.
        defaultRaidWinXpByTier.forEach { (tier, xp) -> raidWinXpByTier.addProperty("TIER$tier", xp) }
        root.add("raidWinXpByTier", raidWinXpByTier)
        root.addProperty("syvaVikWinXp", defaultSettings.syvaVikWinXp)
        root.addProperty("catchPokemonXp", defaultSettings.catchPokemonXp)
        root.addProperty("defeatPokemonXp", defaultSettings.defeatPokemonXp)
        root.addProperty("shinyCatchXp", defaultSettings.shinyCatchXp)
        root.addProperty("shinyDefeatXp", defaultSettings.shinyDefeatXp)
        root.addProperty("shinyHatchXp", defaultSettings.shinyHatchXp)
        root.addProperty("eggHatchXp", defaultSettings.eggHatchXp)
        root.addProperty("legendaryCatchXp", defaultSettings.legendaryCatchXp)
        root.addProperty("legendaryDefeatXp", defaultSettings.legendaryDefeatXp)
        val thresholds = JsonObject()
        defaultThresholds.forEach { (tier, xp) -> thresholds.addProperty("TIER$tier", xp) }
        root.add("thresholds", thresholds)
        return root
    }

    private fun configPath(): Path {
        return MeltaToConfigPaths.featureFile("tokens", "commandtokens", "growth_raid_den_upgrader.json")
    }

    data class Settings(
        val raidWinXp: Int,
        val raidWinXpByTier: Map<Int, Int>,
        val syvaVikWinXp: Int,
        val catchPokemonXp: Int,
        val defeatPokemonXp: Int,
        val shinyCatchXp: Int,
        val shinyDefeatXp: Int,
        val shinyHatchXp: Int,
        val eggHatchXp: Int,
        val legendaryCatchXp: Int,
        val legendaryDefeatXp: Int,
        val thresholdsByTier: Map<Int, Int>
    ) {
        /**
         * Falls back to the flat raidWinXp when the map has no entry for this tier's number.
         */
        fun raidWinXpFor(tier: RaidTier): Int = raidWinXpByTier[RaidDenUpgradeTiers.number(tier)] ?: raidWinXp

        fun tierForXp(xp: Int): RaidTier {
            // Negative XP is treated as 0, which can only reach the first tier.
            val safeXp = xp.coerceAtLeast(0)
            // The result starts at the first raid tier and is raised once for each target tier
            // whose threshold is met; the last such tier in targetTiers order wins. With the
            // default table, 30 XP meets 5, 12 and 22 but not 35, so the tier numbered 4 results.
            var result = RaidTier.values().first()
            RaidDenUpgradeTiers.targetTiers.forEach { tier ->
                if (safeXp >= thresholdFor(tier)) result = tier
            }
            return result
        }

        fun thresholdFor(tier: RaidTier): Int {
            val tierNumber = RaidDenUpgradeTiers.number(tier)
            // Tier 1 and anything numbered lower need no XP.
            if (tierNumber <= 1) return 0
            // Reads the default table when the settings map lacks the tier; getValue throws for a
            // tier number above 1 that has no default.
            return thresholdsByTier[tierNumber] ?: defaultThresholds.getValue(tierNumber)
        }

        /**
         * Uses enum order, so the last raid tier yields null.
         */
        fun nextTier(tier: RaidTier): RaidTier? = RaidTier.values().getOrNull(tier.ordinal + 1)

        /**
         * The XP at which the top raid tier is reached, taken from the last enum constant.
         */
        fun maxXp(): Int = thresholdFor(RaidTier.values().last())
    }
}
