/*
 * Loads, normalizes and publishes the settings that MythsLegendIvBoost reads on each spawn. load
 * reads a JSON file from the feature config directory and falls back to defaults when the file is
 * absent, empty or unparsable. It then clamps the numbers, canonicalizes species ids, swaps the
 * result into a volatile field and writes the normalized form back to disk. current returns the
 * last published instance, and each load builds a fresh ConfigData rather than editing the
 * published one.
 */
package com.meltato.mythslegendivs;

import com.meltato.config.MeltaToConfigPaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MythsLegendIvConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("meltato_myths_legend_ivs");
    private static final String CONFIG_FEATURE = "myths_legend_ivs";
    private static final String CONFIG_FILE = "settings.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile, so a reload on one thread is seen by spawn handlers on others; it starts at
     * defaults, so current() works before the first load.
     */
    private static volatile ConfigData current = defaults();

    private MythsLegendIvConfig() {
    }

    /**
     * Synchronized, so two loads cannot interleave their reads and write-backs of the same file.
     */
    public static synchronized void load() {
        Path path = MeltaToConfigPaths.featureFile(CONFIG_FEATURE, CONFIG_FILE);
        try {
            Files.createDirectories(path.getParent());

            ConfigData loaded;
            if (Files.exists(path)) {
                loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ConfigData.class);
                // fromJson gives null for an empty file, which is then treated like a missing one.
                if (loaded == null) {
                    loaded = defaults();
                }
            } else {
                loaded = defaults();
            }

            ConfigData normalized = normalize(loaded);
            // Published before the write-back, so a failed write still leaves the new values
            // active.
            current = normalized;
            try {
                // The write-back persists clamped values and prefixed species ids, and on first
                // run it creates a full default file.
                Files.writeString(path, GSON.toJson(normalized) + System.lineSeparator(), StandardCharsets.UTF_8);
            } catch (IOException exception) {
                LOGGER.warn("Failed to write normalized Myths and Legends IV config; keeping loaded values.", exception);
            }
            LOGGER.info(
                    "Loaded Myths and Legends IV config: enabled={}, minPerfectIvs={}, includeLegendary={}, includeMythical={}, includeUltraBeasts={}",
                    normalized.enabled,
                    normalized.minPerfectIvs,
                    normalized.includeLegendary,
                    normalized.includeMythical,
                    normalized.includeUltraBeasts
            );
        } catch (IOException | JsonSyntaxException exception) {
            // Any read or parse failure installs defaults rather than keeping the previous config.
            current = defaults();
            LOGGER.warn("Failed to load Myths and Legends IV config; using defaults.", exception);
        }
    }

    public static ConfigData current() {
        return current;
    }

    /**
     * Copies into a new object. minPerfectIvs is clamped to 0..6 (9 becomes 6, -2 becomes 0) and
     * boxArtShinyRate to 1..1,000,000, so the boost never asks for more than six perfect stats or
     * passes zero to nextInt.
     */
    private static ConfigData normalize(ConfigData data) {
        ConfigData normalized = new ConfigData();
        normalized.enabled = data.enabled;
        normalized.minPerfectIvs = clamp(data.minPerfectIvs, 0, 6);
        normalized.includeLegendary = data.includeLegendary;
        normalized.includeMythical = data.includeMythical;
        normalized.includeUltraBeasts = data.includeUltraBeasts;
        normalized.requireMythsAndLegendsItemCondition = data.requireMythsAndLegendsItemCondition;
        normalized.boxArtShinyEnabled = data.boxArtShinyEnabled;
        normalized.boxArtShinyRate = clamp(data.boxArtShinyRate, 1, 1_000_000);
        normalized.boxArtSpecies = normalizeSpeciesList(data.boxArtSpecies);
        normalized.debug = data.debug;
        return normalized;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * A null list restores the default species, while an empty list stays empty and so blocks
     * every box-art shiny. The LinkedHashSet drops duplicates after normalization and keeps
     * first-seen order, so "Lugia" and "cobblemon:lugia" become one entry.
     */
    private static List<String> normalizeSpeciesList(List<String> speciesIds) {
        if (speciesIds == null) {
            return defaultBoxArtSpecies();
        }

        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String speciesId : speciesIds) {
            String normalizedId = normalizeSpeciesId(speciesId);
            if (normalizedId != null) {
                normalized.add(normalizedId);
            }
        }
        return new ArrayList<>(normalized);
    }

    /**
     * Drops null or blank entries and adds the cobblemon namespace only when no colon is present:
     * " Rayquaza " becomes "cobblemon:rayquaza", and "other:foo" is kept as is.
     */
    private static String normalizeSpeciesId(String speciesId) {
        if (speciesId == null) {
            return null;
        }

        String normalized = speciesId.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }
        if (!normalized.contains(":")) {
            normalized = "cobblemon:" + normalized;
        }
        return normalized;
    }

    private static ConfigData defaults() {
        return new ConfigData();
    }

    /**
     * Returns a new mutable list on each call, so no two ConfigData instances share one list.
     */
    private static List<String> defaultBoxArtSpecies() {
        return new ArrayList<>(List.of(
                "cobblemon:hooh",
                "cobblemon:lugia",
                "cobblemon:suicune",
                "cobblemon:groudon",
                "cobblemon:kyogre",
                "cobblemon:rayquaza",
                "cobblemon:dialga",
                "cobblemon:palkia",
                "cobblemon:giratina",
                "cobblemon:reshiram",
                "cobblemon:zekrom",
                "cobblemon:kyurem",
                "cobblemon:xerneas",
                "cobblemon:yveltal",
                "cobblemon:solgaleo",
                "cobblemon:lunala",
                "cobblemon:necrozma",
                "cobblemon:zacian",
                "cobblemon:zamazenta",
                "cobblemon:arceus",
                "cobblemon:koraidon",
                "cobblemon:miraidon",
                "cobblemon:ogerpon",
                "cobblemon:terapagos"
        ));
    }

    /**
     * Public mutable fields that the boost code reads directly; the field names are the JSON keys
     * and the initializers are the built-in defaults.
     */
    public static final class ConfigData {
        public boolean enabled = true;
        public int minPerfectIvs = 3;
        public boolean includeLegendary = true;
        public boolean includeMythical = true;
        public boolean includeUltraBeasts = false;
        public boolean requireMythsAndLegendsItemCondition = true;
        public boolean boxArtShinyEnabled = true;
        /**
         * Denominator of the shiny chance: 80 means 1 in 80.
         */
        public int boxArtShinyRate = 80;
        public List<String> boxArtSpecies = defaultBoxArtSpecies();
        public boolean debug = false;
    }
}
