/*
 * Loads the sell-limit rules from a JSON file, normalises them and writes the normalised form
 * back. The result is published through two volatile fields that readers use without locking. It
 * also keeps an index from item id to rule, and computes the daily usage window id from the
 * configured zone and reset time.
 */
package com.meltato.selllimits;

import com.meltato.config.MeltaToConfigPaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SellLimitConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(MeltaToSellLimitsMod.MOD_ID);
    private static final String CONFIG_FEATURE = "sell_limits";
    private static final String LEGACY_CONFIG_SUBDIR = "meltato_sell_limits";
    private static final String CONFIG_FILE = "rules.json";
    private static final String DEFAULT_ZONE = "America/New_York";
    private static final String DEFAULT_RESET_TIME = "05:00";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Both fields are replaced whole on each load rather than mutated, so a reader that holds one
     * reference sees a complete snapshot.
     */
    private static volatile ConfigData current = defaults();
    private static volatile Map<String, Rule> itemRules = Map.of();

    private SellLimitConfig() {
    }

    /**
     * Synchronized so that concurrent reloads cannot interleave. When the read or JSON parse
     * fails, the catch installs the defaults and the file on disk is left as it was, because the
     * rewrite only happens after a successful parse.
     */
    public static synchronized void load() {
        Path dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR);
        Path path = dir.resolve(CONFIG_FILE);

        try {
            Files.createDirectories(dir);
            ConfigData loaded;
            if (Files.exists(path)) {
                loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ConfigData.class);
                // Gson yields null for an empty file, which falls back to the defaults.
                if (loaded == null) {
                    loaded = defaults();
                }
            } else {
                loaded = defaults();
            }

            ConfigData normalized = normalize(loaded);
            current = normalized;
            itemRules = buildItemRules(normalized.rules);
            // The normalised values are already published here, so a failed rewrite only leaves
            // the file out of date.
            try {
                Files.writeString(path, GSON.toJson(normalized) + System.lineSeparator(), StandardCharsets.UTF_8);
            } catch (IOException exception) {
                LOGGER.warn("Failed to write normalized sell limit config; keeping loaded values.", exception);
            }
            LOGGER.info(
                    "Loaded MeltaTo sell limits: enabled={}, softCapsEnabled={}, hardCapsEnabled={}, rules={}, cappedItems={}",
                    normalized.enabled,
                    normalized.softCapsEnabled,
                    normalized.hardCapsEnabled,
                    normalized.rules.size(),
                    itemRules.size()
            );
        } catch (IOException | JsonSyntaxException exception) {
            ConfigData fallback = defaults();
            current = fallback;
            itemRules = buildItemRules(fallback.rules);
            LOGGER.warn("Failed to load sell limit config; using defaults.", exception);
        }
    }

    public static boolean enabled() {
        return current.enabled;
    }

    public static boolean softCapsEnabled() {
        return current.softCapsEnabled;
    }

    public static boolean hardCapsEnabled() {
        return current.hardCapsEnabled;
    }

    public static boolean capsEnabled() {
        // Reads current once, so all three flags come from the same snapshot.
        ConfigData data = current;
        return data.enabled && (data.softCapsEnabled || data.hardCapsEnabled);
    }

    public static List<Rule> rules() {
        // The list is immutable on every path, since it is built with List.copyOf or List.of.
        return current.rules;
    }

    public static List<String> ruleIds() {
        // Returns a new mutable list each call, so callers cannot alter the config through it.
        List<String> ids = new ArrayList<>();
        for (Rule rule : current.rules) {
            ids.add(rule.id);
        }
        return ids;
    }

    /**
     * Linear scan with exact, case-sensitive matching against the normalised ids.
     */
    public static Rule rule(String id) {
        if (id == null) {
            return null;
        }
        for (Rule rule : current.rules) {
            if (rule.id.equals(id)) {
                return rule;
            }
        }
        return null;
    }

    public static Rule ruleForItem(String itemId) {
        // Keys are normalised item id strings such as "cobblemon:oran_berry". An item with no rule
        // gives null.
        return itemRules.get(itemId);
    }

    public static String currentWindowId() {
        return currentWindowId(Instant.now());
    }

    // Times before the daily reset still belong to the previous day's window.
    static String currentWindowId(Instant instant) {
        ConfigData data = current;
        ZoneId zone = zone(data.resetZone);
        LocalTime reset = resetTime(data.resetTime);
        ZonedDateTime now = instant.atZone(zone);
        // With a 05:00 reset, 03:00 local time on day D belongs to window D-1, while 05:00 or
        // later on day D is window D. The id is the ISO date string of that day.
        LocalDate windowDate = now.toLocalTime().isBefore(reset) ? now.toLocalDate().minusDays(1L) : now.toLocalDate();
        return windowDate.toString();
    }

    private static ConfigData normalize(ConfigData data) {
        ConfigData normalized = new ConfigData();
        normalized.enabled = data.enabled;
        normalized.softCapsEnabled = data.softCapsEnabled;
        normalized.hardCapsEnabled = data.hardCapsEnabled;
        // Blank or missing zone and time fall back to the defaults. Invalid values fall back
        // inside zone() and resetTime() and are stored in canonical form: " 05:30 " becomes
        // "05:30", and "5:00" fails to parse and becomes "05:00".
        normalized.resetZone = data.resetZone == null || data.resetZone.isBlank() ? DEFAULT_ZONE : data.resetZone.trim();
        normalized.resetTime = data.resetTime == null || data.resetTime.isBlank() ? DEFAULT_RESET_TIME : data.resetTime.trim();
        normalized.resetZone = zone(normalized.resetZone).getId();
        normalized.resetTime = resetTime(normalized.resetTime).toString();

        // A missing or empty rule list is replaced by the default rules. For duplicate ids the
        // later rule wins but keeps the first one's position, because LinkedHashMap.put on an
        // existing key does not reorder.
        List<Rule> sourceRules = data.rules == null || data.rules.isEmpty() ? defaults().rules : data.rules;
        Map<String, Rule> unique = new LinkedHashMap<>();
        for (Rule source : sourceRules) {
            Rule rule = normalizeRule(source, normalized.hardCapsEnabled);
            if (rule != null) {
                unique.put(rule.id, rule);
            }
        }
        normalized.rules = List.copyOf(unique.values());
        return normalized;
    }

    private static Rule normalizeRule(Rule source, boolean hardCapsEnabled) {
        if (source == null || source.id == null || source.id.isBlank()) {
            return null;
        }

        Rule rule = new Rule();
        // Ids are trimmed and lowercased, so " Berries " becomes "berries".
        rule.id = source.id.trim().toLowerCase(Locale.ROOT);
        rule.displayName = source.displayName == null || source.displayName.isBlank() ? rule.id : source.displayName.trim();
        // The current BigInteger fields win over the legacy Integer softCap and hardCap. Missing
        // or negative caps become zero.
        rule.softCapCobbledollars = nonNegative(firstPresent(source.softCapCobbledollars, source.softCap));
        rule.hardCapCobbledollars = nonNegative(firstPresent(source.hardCapCobbledollars, source.hardCap));
        // With hard caps on, a rule whose hard cap is zero is dropped entirely. A soft cap above
        // the hard cap is lowered to it, so soft 10000 with hard 8192 becomes 8192.
        if (hardCapsEnabled && rule.hardCapCobbledollars.signum() == 0) {
            return null;
        }
        if (hardCapsEnabled && rule.softCapCobbledollars.compareTo(rule.hardCapCobbledollars) > 0) {
            rule.softCapCobbledollars = rule.hardCapCobbledollars;
        }

        // The multiplier is clamped to the range 0 to 1 and trailing zeros are stripped, so 1.5
        // becomes 1 and 0.250 becomes 0.25.
        BigDecimal multiplier = source.softMultiplier == null ? BigDecimal.ZERO : source.softMultiplier;
        if (multiplier.compareTo(BigDecimal.ZERO) < 0) {
            multiplier = BigDecimal.ZERO;
        } else if (multiplier.compareTo(BigDecimal.ONE) > 0) {
            multiplier = BigDecimal.ONE;
        }
        rule.softMultiplier = multiplier.stripTrailingZeros();

        List<String> items = new ArrayList<>();
        if (source.items != null) {
            for (String item : source.items) {
                if (item == null || item.isBlank()) {
                    continue;
                }
                // Unparseable entries are skipped. Parsed ids are stored in their string form, so
                // an entry without a namespace gains the minecraft namespace.
                class_2960 id = class_2960.method_12829(item.trim());
                if (id == null) {
                    continue;
                }
                items.add(id.toString());
            }
        }
        // A rule left with no valid items is dropped.
        if (items.isEmpty()) {
            return null;
        }
        rule.items = List.copyOf(items);
        return rule;
    }

    private static BigInteger firstPresent(BigInteger currentField, Integer legacyField) {
        if (currentField != null) {
            return currentField;
        }
        return legacyField == null ? BigInteger.ZERO : BigInteger.valueOf(legacyField.longValue());
    }

    private static BigInteger nonNegative(BigInteger value) {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }

    private static ZoneId zone(String value) {
        try {
            // ZoneId.of throws a RuntimeException subtype for malformed or unknown zones, so any
            // such value falls back to the default zone.
            return ZoneId.of(value);
        } catch (RuntimeException exception) {
            return ZoneId.of(DEFAULT_ZONE);
        }
    }

    private static LocalTime resetTime(String value) {
        try {
            return LocalTime.parse(value);
        } catch (DateTimeParseException exception) {
            return LocalTime.parse(DEFAULT_RESET_TIME);
        }
    }

    private static Map<String, Rule> buildItemRules(List<Rule> rules) {
        Map<String, Rule> rulesByItem = new LinkedHashMap<>();
        for (Rule rule : rules) {
            // An item listed in two rules maps to whichever rule comes later in the list.
            for (String item : rule.items) {
                rulesByItem.put(item, rule);
            }
        }
        return Collections.unmodifiableMap(rulesByItem);
    }

    private static ConfigData defaults() {
        ConfigData data = new ConfigData();
        // Only enabled is set here; the soft and hard cap flags keep their false field defaults,
        // so caps stay inactive until the file turns them on. Apricorns get soft 4096, hard 8192
        // and multiplier 0.25; berries get soft 2048, hard 4096 and 0.25.
        data.enabled = true;
        data.resetZone = DEFAULT_ZONE;
        data.resetTime = DEFAULT_RESET_TIME;
        data.rules = List.of(
                new Rule("apricorns", "Apricorns", List.of(
                        "cobblemon:red_apricorn",
                        "cobblemon:yellow_apricorn",
                        "cobblemon:green_apricorn",
                        "cobblemon:blue_apricorn",
                        "cobblemon:pink_apricorn",
                        "cobblemon:black_apricorn",
                        "cobblemon:white_apricorn"
                ), BigInteger.valueOf(4_096L), BigInteger.valueOf(8_192L), new BigDecimal("0.25")),
                new Rule("berries", "Berries", List.of(
                        "cobblemon:aspear_berry",
                        "cobblemon:babiri_berry",
                        "cobblemon:bluk_berry",
                        "cobblemon:charti_berry",
                        "cobblemon:cheri_berry",
                        "cobblemon:chesto_berry",
                        "cobblemon:chilan_berry",
                        "cobblemon:chople_berry",
                        "cobblemon:coba_berry",
                        "cobblemon:colbur_berry",
                        "cobblemon:haban_berry",
                        "cobblemon:kasib_berry",
                        "cobblemon:kebia_berry",
                        "cobblemon:nanab_berry",
                        "cobblemon:occa_berry",
                        "cobblemon:oran_berry",
                        "cobblemon:passho_berry",
                        "cobblemon:payapa_berry",
                        "cobblemon:pecha_berry",
                        "cobblemon:persim_berry",
                        "cobblemon:pinap_berry",
                        "cobblemon:rawst_berry",
                        "cobblemon:razz_berry",
                        "cobblemon:rindo_berry",
                        "cobblemon:roseli_berry",
                        "cobblemon:shuca_berry",
                        "cobblemon:tanga_berry",
                        "cobblemon:wacan_berry",
                        "cobblemon:wepear_berry",
                        "cobblemon:yache_berry"
                ), BigInteger.valueOf(2_048L), BigInteger.valueOf(4_096L), new BigDecimal("0.25"))
        );
        return data;
    }

    /**
     * Gson builds this class through its public no-arg constructor, so keys missing from the file
     * keep these field defaults.
     */
    public static final class ConfigData {
        public boolean enabled = true;
        public boolean softCapsEnabled = false;
        public boolean hardCapsEnabled = false;
        public String resetZone = DEFAULT_ZONE;
        public String resetTime = DEFAULT_RESET_TIME;
        public List<Rule> rules = new ArrayList<>();
    }

    public static final class Rule {
        public String id = "";
        public String displayName = "";
        public List<String> items = new ArrayList<>();
        public BigInteger softCapCobbledollars;
        public BigInteger hardCapCobbledollars;
        public BigDecimal softMultiplier = BigDecimal.ZERO;
        /**
         * The legacy integer caps are only read. Normalised rules leave them null, and Gson omits
         * nulls by default, so the rewritten file drops them.
         */
        public Integer softCap;
        public Integer hardCap;

        public Rule() {
        }

        /**
         * Used only by defaults(); the public constructor serves Gson.
         */
        private Rule(
                String id,
                String displayName,
                List<String> items,
                BigInteger softCapCobbledollars,
                BigInteger hardCapCobbledollars,
                BigDecimal softMultiplier
        ) {
            this.id = id;
            this.displayName = displayName;
            this.items = items;
            this.softCapCobbledollars = softCapCobbledollars;
            this.hardCapCobbledollars = hardCapCobbledollars;
            this.softMultiplier = softMultiplier;
        }
    }
}
