/*
 * Holds the server-side hub settings, which are four cosmetic prices and a table of unlock goals
 * keyed by cosmetic id, read from a JSON file and kept as one immutable snapshot. load() reads the
 * file with Gson into the plain ConfigJson, PricesJson and UnlockGoalJson holders, merges them
 * over the built-in defaults through Settings.from, publishes the result in the volatile current
 * field, and then rewrites the file with the merged values. Readers call get() or unlockGoal() at
 * any time and see either the old or the new snapshot, because a Settings is fully built before it
 * is assigned. Values are normalized on construction: counts are clamped to zero or more, strings
 * are trimmed with blanks turned to null, and goal keys are trimmed and lower-cased.
 */
package com.meltato.hub.server;

import com.meltato.config.MeltaToConfigPaths;
import com.meltato.hub.MeltaToHubMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * JSON backed configuration for hub cosmetic prices and unlock goals.
 */
public final class HubConfig {
    private static final String CONFIG_FEATURE = "hub";
    private static final String LEGACY_CONFIG_SUBDIR = "meltato_hub";
    private static final String CONFIG_FILE = "unlock_goals.json";
    /**
     * Pretty printing keeps the rewritten file readable for hand editing, and Gson's default of
     * skipping nulls means unset goal fields are left out of it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts on the defaults so lookups made before the first load() still get a full goal table;
     * volatile lets readers see a new snapshot without taking the load() lock.
     */
    private static volatile Settings current = Settings.defaults();

    private HubConfig() {
    }

    /**
     * Synchronized so two loads can't interleave their read and rewrite of the same file.
     */
    public static synchronized void load() {
        Path path = MeltaToConfigPaths.featureFile(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR, CONFIG_FILE);
        try {
            // A failure here is an IOException, so it also lands in the outer catch and resets to
            // defaults.
            Files.createDirectories(path.getParent());
            ConfigJson raw = null;
            if (Files.exists(path)) {
                // A missing file leaves raw null, and Gson also returns null for an empty file, so
                // both cases fall through to pure defaults.
                raw = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ConfigJson.class);
            }
            Settings loaded = Settings.from(raw);
            // Published before the write-back, so a read-only file still leaves the parsed
            // settings live.
            current = loaded;
            try {
                // Rewriting with the merged result fills any keys or fields the file lacked with
                // their defaults, so a first run or an upgrade produces a complete file.
                Files.writeString(path, GSON.toJson(loaded.toJson()) + System.lineSeparator(), StandardCharsets.UTF_8);
            } catch (IOException exception) {
                MeltaToHubMod.LOGGER.warn("Failed to write hub unlock goals; keeping loaded settings.", exception);
            }
        } catch (IOException | JsonSyntaxException exception) {
            // Read and parse failures end here, and the server runs on defaults.
            current = Settings.defaults();
            MeltaToHubMod.LOGGER.warn("Failed to load hub unlock goals; using defaults.", exception);
        }
    }

    /**
     * Returns the whole snapshot; callers should keep the one reference they got, since a later
     * load() swaps in a new object rather than changing this one.
     */
    static Settings get() {
        return current;
    }

    /**
     * Returns null both for a null id and for an id with no goal, so callers must treat a missing
     * goal explicitly.
     */
    static UnlockGoal unlockGoal(String cosmeticId) {
        if (cosmeticId == null) return null;
        // The id goes through the same normalization as the stored keys, so
        // "Meltato_Hub:Chat_Style/Bold" finds the default bold chat entry.
        return current.unlockGoals.get(normalizeKey(cosmeticId));
    }

    /**
     * Null maps to "", which Settings.from treats as blank and skips.
     */
    private static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Immutable pairing of prices and goals, swapped as a unit by load().
     */
    static final class Settings {
        final Prices prices;
        /**
         * Insertion order is kept, so the written file lists the defaults in declared order, then
         * any extra keys in the order the file gave them.
         */
        final Map<String, UnlockGoal> unlockGoals;

        private Settings(Prices prices, Map<String, UnlockGoal> unlockGoals) {
            this.prices = prices;
            // Copies before wrapping, so later changes to the builder map passed in can't reach a
            // published snapshot.
            this.unlockGoals = Collections.unmodifiableMap(new LinkedHashMap<>(unlockGoals));
        }

        /**
         * Builds a fresh table on each call, and Settings.from calls it once per load as the merge
         * base.
         */
        static Settings defaults() {
            Prices prices = Prices.defaults();
            Map<String, UnlockGoal> goals = new LinkedHashMap<>();
            add(goals, "meltato_hub:username_style/bold", UnlockGoal.builder().zaWins(60).hint("Win 60 total ZA Royale battles.").build());
            add(goals, "meltato_hub:username_style/italic", UnlockGoal.builder().shinyCaught(40).hint("Catch 40 shiny Pokemon.").build());
            add(goals, "meltato_hub:username_style/underline", UnlockGoal.builder().raidTier("tier_six").hint("Beat a T6 raid.").build());
            // Rank "E" becomes index 90 - 'E' = 21 through minZaRankIndex(), so this goal needs
            // 200 wins and index 21 or more.
            add(goals, "meltato_hub:chat_style/bold", UnlockGoal.builder().zaWins(200).minZaRank("E").hint("Win 200 total ZA Royale battles and hit Rank E.").build());
            add(goals, "meltato_hub:chat_style/italic", UnlockGoal.builder().raidTier("tier_seven").shinyCaught(100).hint("Beat a T7 raid and catch 100 shiny Pokemon.").build());
            add(goals, "meltato_hub:chat_style/underline", UnlockGoal.builder().cobbledollars(20_000_000L).hint("Reach 20M Cobbledollars.").build());
            add(goals, "meltato_hub:overworld_display/za_win_streak", UnlockGoal.builder().zaWins(1).hint("Win one ZA Royale battle.").build());
            // 51 matches the "more than 50" in the hint, since the count is stored as the number
            // to reach.
            add(goals, "meltato_hub:overworld_display/z_rank_hunter", UnlockGoal.builder().zRankHunterWins(51).hint("Win more than 50 ZA Royale battles against Z-Ranked players while at least 8 ranks above them.").build());

            // Each catch title needs 300 of one type, stored as catchType plus catchTypeCount.
            addCatchTitle(goals, "bug_catcher", "bug", "Catch 300 Bug type Pokemon.");
            addCatchTitle(goals, "draconic", "dragon", "Catch 300 Dragon type Pokemon.");
            addCatchTitle(goals, "electrified", "electric", "Catch 300 Electric type Pokemon.");
            addCatchTitle(goals, "pixie_dust", "fairy", "Catch 300 Fairy type Pokemon.");
            addCatchTitle(goals, "the_boxer", "fighting", "Catch 300 Fighting type Pokemon.");
            addCatchTitle(goals, "hot_headed", "fire", "Catch 300 Fire type Pokemon.");
            addCatchTitle(goals, "free_spirited", "flying", "Catch 300 Flying type Pokemon.");
            addCatchTitle(goals, "apparition", "ghost", "Catch 300 Ghost type Pokemon.");
            addCatchTitle(goals, "lorax", "grass", "Catch 300 Grass type Pokemon.");
            addCatchTitle(goals, "earthbound", "ground", "Catch 300 Ground type Pokemon.");
            addCatchTitle(goals, "permafrost", "ice", "Catch 300 Ice type Pokemon.");
            addCatchTitle(goals, "ordinary", "normal", "Catch 300 Normal type Pokemon.");
            addCatchTitle(goals, "toxic", "poison", "Catch 300 Poison type Pokemon.");
            addCatchTitle(goals, "fortune_teller", "psychic", "Catch 300 Psychic type Pokemon.");
            addCatchTitle(goals, "solid", "rock", "Catch 300 Rock type Pokemon.");
            addCatchTitle(goals, "sleek", "dark", "Catch 300 Dark type Pokemon.");
            addCatchTitle(goals, "metal_worker", "steel", "Catch 300 Steel type Pokemon.");
            addCatchTitle(goals, "scuba_diver", "water", "Catch 300 Water type Pokemon.");

            add(goals, "meltato_hub:overworld_display/heavy_handed", UnlockGoal.builder().totalDefeats(1_000L).hint("Defeat 1,000 Pokemon.").build());
            add(goals, "meltato_hub:overworld_display/beastly", UnlockGoal.builder().totalDefeats(5_000L).hint("Defeat 5,000 Pokemon.").build());
            add(goals, "meltato_hub:overworld_display/black_hearted", UnlockGoal.builder().totalDefeats(10_000L).hint("Defeat 10,000 Pokemon.").build());
            add(goals, "meltato_hub:overworld_display/whimsical", UnlockGoal.builder().shinyDefeats(10L).hint("Defeat 10 shiny Pokemon.").build());
            add(goals, "meltato_hub:overworld_display/forever_growing", UnlockGoal.builder().ownedLevel100(6).hint("Have 6 Pokemon reach level 100.").build());
            // enlightened() only sets the flag to true; no count goes with it.
            add(goals, "meltato_hub:overworld_display/enlightened", UnlockGoal.builder().enlightened().hint("Obtain one Pokemon that is perfect IV, shiny, and Legendary or Mythical.").build());
            add(goals, "meltato_hub:overworld_display/premier_winner", UnlockGoal.builder().manualUnlockKey(TrainerCardUnlocks.manualUnlockKey("meltato_hub:overworld_display/premier_winner")).hint("Win the first MeltaTo tournament.").build());
            add(goals, "meltato_hub:overworld_display/meteor_mash", UnlockGoal.builder().manualUnlockKey(TrainerCardUnlocks.manualUnlockKey("meltato_hub:overworld_display/meteor_mash")).hint("Win the June 2, 2026 MeltaTo tournament.").build());

            // Raid titles all need tier_seven plus one species, and the same species may back
            // several titles, as the magearna entries below show.
            addRaidTitle(goals, "t7_dragon_lord", "rayquaza", "Beat a T7 Rayquaza raid.");
            addRaidTitle(goals, "t7_grand_regent", "arceus", "Beat a T7 Arceus raid.");
            addRaidTitle(goals, "t7_icy_royalty", "calyrex_ice", "Beat a T7 Calyrex Icerider raid.");
            addRaidTitle(goals, "t7_shadow_ruler", "calyrex_shadow", "Beat a T7 Calyrex Shadow raid.");
            addRaidTitle(goals, "t7_desolate", "groudon", "Beat a T7 Groudon raid.");
            addRaidTitle(goals, "t7_primordial", "kyogre", "Beat a T7 Kyogre raid.");
            addRaidTitle(goals, "t7_ancient", "koraidon", "Beat a T7 Koraidon raid.");
            addRaidTitle(goals, "t7_future", "miraidon", "Beat a T7 Miraidon raid.");
            addRaidTitle(goals, "t7_prototype_red", "magearna", "Beat a T7 Magearna raid.");
            addRaidTitle(goals, "t7_prototype_silver", "magearna", "Beat a T7 Magearna raid.");
            addRaidTitle(goals, "t7_serene", "magearna", "Beat a T7 Magearna raid.");
            addRaidTitle(goals, "t7_light_snatcher", "necrozma", "Beat a T7 Necrozma raid.");
            addRaidTitle(goals, "t7_royal_blade", "zacian", "Beat a T7 Zacian raid.");
            addRaidTitle(goals, "t7_royal_shield", "zamazenta", "Beat a T7 Zamazenta raid.");
            addRaidTitle(goals, "t7_royalty", "royalty", "Beat a T7 Zacian or Zamazenta raid.");
            addRaidTitle(goals, "t7_stellar", "terapagos", "Beat a T7 Terapagos raid.");
            addRaidTitle(goals, "t7_chaos", "zygarde", "Beat a T7 Zygarde raid.");
            return new Settings(prices, goals);
        }

        /**
         * Every default is copied in first, so deleting a key from the file can't remove a default
         * goal; it reappears on the next rewrite, and the file can only change its fields, for
         * example setting enabled to false.
         */
        static Settings from(ConfigJson raw) {
            Settings fallback = defaults();
            // A null prices object keeps all default prices; a partial one replaces only the
            // fields it gives.
            Prices prices = Prices.from(raw == null ? null : raw.prices, fallback.prices);
            Map<String, UnlockGoal> goals = new LinkedHashMap<>(fallback.unlockGoals);
            if (raw != null && raw.unlockGoals != null) {
                for (Map.Entry<String, UnlockGoalJson> entry : raw.unlockGoals.entrySet()) {
                    String key = normalizeKey(entry.getKey());
                    // Keys are trimmed and lower-cased, so " Meltato_Hub:Chat_Style/Bold "
                    // overrides the default bold chat entry. A key that is blank after trimming is
                    // dropped.
                    if (key.isBlank()) continue;
                    // A key that isn't among the defaults starts from free(), which is disabled,
                    // so a new entry such as {"zaWins": 5} stays disabled unless it also sets
                    // "enabled": true.
                    UnlockGoal base = goals.getOrDefault(key, UnlockGoal.free());
                    // Two file keys that normalize alike, such as "A:b" and "a:B", both land on
                    // one key, and the later one overlays the result of the earlier rather than
                    // the default.
                    goals.put(key, UnlockGoal.from(entry.getValue(), base));
                }
            }
            return new Settings(prices, goals);
        }

        /**
         * Converts back to the JSON holders for the write-back; keys are already normalized, so
         * the file ends up with lower-cased ids.
         */
        ConfigJson toJson() {
            ConfigJson json = new ConfigJson();
            json.prices = prices.toJson();
            json.unlockGoals = new LinkedHashMap<>();
            unlockGoals.forEach((id, goal) -> json.unlockGoals.put(id, goal.toJson()));
            return json;
        }

        /**
         * Normalizes the id so hand-written default ids match lookups even if typed with capitals
         * or spaces.
         */
        private static void add(Map<String, UnlockGoal> goals, String id, UnlockGoal goal) {
            goals.put(normalizeKey(id), goal);
        }

        /**
         * All raid titles share the overworld_display id prefix, so path is only the last id
         * segment.
         */
        private static void addRaidTitle(Map<String, UnlockGoal> goals, String path, String species, String hint) {
            add(goals, "meltato_hub:overworld_display/" + path, UnlockGoal.builder()
                    .raidTier("tier_seven")
                    .t7RaidSpecies(species)
                    .hint(hint)
                    .build());
        }

        /**
         * Same prefix rule as addRaidTitle, with the count fixed at 300 for every catch title.
         */
        private static void addCatchTitle(Map<String, UnlockGoal> goals, String path, String type, String hint) {
            add(goals, "meltato_hub:overworld_display/" + path, UnlockGoal.builder()
                    .catchType(type, 300L)
                    .hint(hint)
                    .build());
        }
    }

    /**
     * Four cosmetic prices, each clamped to zero or more by the constructor.
     */
    static final class Prices {
        final long trainerCardColor;
        final long usernameColor;
        final long chatColor;
        final long customNickname;

        /**
         * Clamping here covers both defaults and file values, so a price of -5 in the file is
         * stored as 0.
         */
        private Prices(long trainerCardColor, long usernameColor, long chatColor, long customNickname) {
            this.trainerCardColor = Math.max(0L, trainerCardColor);
            this.usernameColor = Math.max(0L, usernameColor);
            this.chatColor = Math.max(0L, chatColor);
            this.customNickname = Math.max(0L, customNickname);
        }

        static Prices defaults() {
            return new Prices(50_000L, 250_000L, 1_000_000L, 500_000L);
        }

        /**
         * Merges field by field: a price left out of the file keeps the fallback price, and a null
         * prices block returns the fallback object as is.
         */
        static Prices from(PricesJson raw, Prices fallback) {
            if (raw == null) return fallback;
            return new Prices(
                    valueOr(raw.trainerCardColor, fallback.trainerCardColor),
                    valueOr(raw.usernameColor, fallback.usernameColor),
                    valueOr(raw.chatColor, fallback.chatColor),
                    valueOr(raw.customNickname, fallback.customNickname)
            );
        }

        PricesJson toJson() {
            PricesJson json = new PricesJson();
            json.trainerCardColor = trainerCardColor;
            json.usernameColor = usernameColor;
            json.chatColor = chatColor;
            json.customNickname = customNickname;
            return json;
        }
    }

    /**
     * One goal's requirements; each optional field is null when unset, and both from() and the
     * Builder funnel through the one constructor, which does all the normalizing.
     */
    static final class UnlockGoal {
        final boolean enabled;
        final Integer zaWins;
        final Integer zRankHunterWins;
        final Integer shinyCaught;
        final String raidTier;
        final Long cobbledollars;
        final String minZaRank;
        /**
         * An explicit index that, when set, wins over the rank letter in minZaRankIndex().
         */
        final Integer minZaRankIndex;
        final String t7RaidSpecies;
        final String catchType;
        final Long catchTypeCount;
        final String defeatType;
        final Long defeatTypeCount;
        final Long totalDefeats;
        final Long shinyDefeats;
        final Integer ownedLevel100;
        /**
         * A boxed Boolean with three states: null when unset, or true or false from the builder or
         * file.
         */
        final Boolean enlightened;
        final String manualUnlockKey;
        final String hint;

        /**
         * Integer and Long counts are clamped to zero or more, strings are trimmed and blank ones
         * become null, and enlightened is stored as given.
         */
        private UnlockGoal(boolean enabled, Integer zaWins, Integer zRankHunterWins, Integer shinyCaught, String raidTier, Long cobbledollars, String minZaRank, Integer minZaRankIndex, String t7RaidSpecies, String catchType, Long catchTypeCount, String defeatType, Long defeatTypeCount, Long totalDefeats, Long shinyDefeats, Integer ownedLevel100, Boolean enlightened, String manualUnlockKey, String hint) {
            this.enabled = enabled;
            this.zaWins = nonNegative(zaWins);
            this.zRankHunterWins = nonNegative(zRankHunterWins);
            this.shinyCaught = nonNegative(shinyCaught);
            this.raidTier = blankToNull(raidTier);
            this.cobbledollars = nonNegative(cobbledollars);
            this.minZaRank = blankToNull(minZaRank);
            this.minZaRankIndex = minZaRankIndex == null ? null : Math.max(0, minZaRankIndex);
            this.t7RaidSpecies = blankToNull(t7RaidSpecies);
            this.catchType = blankToNull(catchType);
            this.catchTypeCount = nonNegative(catchTypeCount);
            this.defeatType = blankToNull(defeatType);
            this.defeatTypeCount = nonNegative(defeatTypeCount);
            this.totalDefeats = nonNegative(totalDefeats);
            this.shinyDefeats = nonNegative(shinyDefeats);
            this.ownedLevel100 = nonNegative(ownedLevel100);
            this.enlightened = enlightened;
            this.manualUnlockKey = blankToNull(manualUnlockKey);
            // The hint is never null; a missing hint is stored as "".
            this.hint = hint == null ? "" : hint.trim();
        }

        /**
         * A disabled goal with every requirement unset, used as the base for ids that have no
         * default.
         */
        static UnlockGoal free() {
            return builder().enabled(false).build();
        }

        static Builder builder() {
            return new Builder();
        }

        /**
         * A field left out of the file, or given as JSON null, keeps the fallback value, so null
         * can't clear a default. A string field can still be cleared by giving "" since the
         * constructor turns blanks into null, while a count can only be lowered to 0.
         */
        static UnlockGoal from(UnlockGoalJson raw, UnlockGoal fallback) {
            if (raw == null) return fallback;
            return new UnlockGoal(
                    raw.enabled == null ? fallback.enabled : raw.enabled,
                    raw.zaWins == null ? fallback.zaWins : raw.zaWins,
                    raw.zRankHunterWins == null ? fallback.zRankHunterWins : raw.zRankHunterWins,
                    raw.shinyCaught == null ? fallback.shinyCaught : raw.shinyCaught,
                    raw.raidTier == null ? fallback.raidTier : raw.raidTier,
                    raw.cobbledollars == null ? fallback.cobbledollars : raw.cobbledollars,
                    raw.minZaRank == null ? fallback.minZaRank : raw.minZaRank,
                    raw.minZaRankIndex == null ? fallback.minZaRankIndex : raw.minZaRankIndex,
                    raw.t7RaidSpecies == null ? fallback.t7RaidSpecies : raw.t7RaidSpecies,
                    raw.catchType == null ? fallback.catchType : raw.catchType,
                    raw.catchTypeCount == null ? fallback.catchTypeCount : raw.catchTypeCount,
                    raw.defeatType == null ? fallback.defeatType : raw.defeatType,
                    raw.defeatTypeCount == null ? fallback.defeatTypeCount : raw.defeatTypeCount,
                    raw.totalDefeats == null ? fallback.totalDefeats : raw.totalDefeats,
                    raw.shinyDefeats == null ? fallback.shinyDefeats : raw.shinyDefeats,
                    raw.ownedLevel100 == null ? fallback.ownedLevel100 : raw.ownedLevel100,
                    raw.enlightened == null ? fallback.enlightened : raw.enlightened,
                    raw.manualUnlockKey == null ? fallback.manualUnlockKey : raw.manualUnlockKey,
                    raw.hint == null ? fallback.hint : raw.hint
            );
        }

        /** Rank letters map Z to 0 up to A to 25. */
        int minZaRankIndex() {
            // An explicit index, clamped to zero or more, is returned before the letter is looked
            // at.
            if (minZaRankIndex != null) return minZaRankIndex;
            if (minZaRank == null) return 0;
            String normalized = minZaRank.trim().toUpperCase(Locale.ROOT);
            // A rank that is blank or longer than one letter gives 0, the lowest requirement.
            if (normalized.length() != 1) return 0;
            char ch = normalized.charAt(0);
            // 'Z' is char 90, so 'Z' gives 0, 'E' gives 21 and 'A' gives 25; anything outside A to
            // Z gives 0.
            return ch < 'A' || ch > 'Z' ? 0 : 90 - ch;
        }

        /**
         * Writes normalized values, so a trimmed hint or a clamped count goes back to the file in
         * its cleaned form.
         */
        UnlockGoalJson toJson() {
            UnlockGoalJson json = new UnlockGoalJson();
            json.enabled = enabled;
            json.zaWins = zaWins;
            json.zRankHunterWins = zRankHunterWins;
            json.shinyCaught = shinyCaught;
            json.raidTier = raidTier;
            json.cobbledollars = cobbledollars;
            json.minZaRank = minZaRank;
            json.minZaRankIndex = minZaRankIndex;
            json.t7RaidSpecies = t7RaidSpecies;
            json.catchType = catchType;
            json.catchTypeCount = catchTypeCount;
            json.defeatType = defeatType;
            json.defeatTypeCount = defeatTypeCount;
            json.totalDefeats = totalDefeats;
            json.shinyDefeats = shinyDefeats;
            json.ownedLevel100 = ownedLevel100;
            json.enlightened = enlightened;
            json.manualUnlockKey = manualUnlockKey;
            json.hint = hint;
            return json;
        }

        /**
         * Mutable staging for UnlockGoal; build() can be called more than once and each call makes
         * a new goal.
         */
        static final class Builder {
            /**
             * Goals start enabled, so only free() or an explicit enabled(false) yields a disabled
             * one.
             */
            private boolean enabled = true;
            private Integer zaWins;
            private Integer zRankHunterWins;
            private Integer shinyCaught;
            private String raidTier;
            private Long cobbledollars;
            private String minZaRank;
            private Integer minZaRankIndex;
            private String t7RaidSpecies;
            private String catchType;
            private Long catchTypeCount;
            private String defeatType;
            private Long defeatTypeCount;
            private Long totalDefeats;
            private Long shinyDefeats;
            private Integer ownedLevel100;
            private Boolean enlightened;
            private String manualUnlockKey;
            private String hint = "";

            Builder enabled(boolean enabled) { this.enabled = enabled; return this; }
            Builder zaWins(int zaWins) { this.zaWins = zaWins; return this; }
            Builder zRankHunterWins(int zRankHunterWins) { this.zRankHunterWins = zRankHunterWins; return this; }
            Builder shinyCaught(int shinyCaught) { this.shinyCaught = shinyCaught; return this; }
            Builder raidTier(String raidTier) { this.raidTier = raidTier; return this; }
            Builder cobbledollars(long cobbledollars) { this.cobbledollars = cobbledollars; return this; }
            Builder minZaRank(String minZaRank) { this.minZaRank = minZaRank; return this; }
            Builder minZaRankIndex(int minZaRankIndex) { this.minZaRankIndex = minZaRankIndex; return this; }
            Builder t7RaidSpecies(String t7RaidSpecies) { this.t7RaidSpecies = t7RaidSpecies; return this; }
            Builder catchType(String catchType, long count) { this.catchType = catchType; this.catchTypeCount = count; return this; }
            Builder defeatType(String defeatType, long count) { this.defeatType = defeatType; this.defeatTypeCount = count; return this; }
            Builder totalDefeats(long totalDefeats) { this.totalDefeats = totalDefeats; return this; }
            Builder shinyDefeats(long shinyDefeats) { this.shinyDefeats = shinyDefeats; return this; }
            Builder ownedLevel100(int ownedLevel100) { this.ownedLevel100 = ownedLevel100; return this; }
            /**
             * There is no builder method to set enlightened to false; leaving it unset keeps it
             * null.
             */
            Builder enlightened() { this.enlightened = true; return this; }
            Builder manualUnlockKey(String manualUnlockKey) { this.manualUnlockKey = manualUnlockKey; return this; }
            Builder hint(String hint) { this.hint = hint; return this; }

            UnlockGoal build() {
                return new UnlockGoal(enabled, zaWins, zRankHunterWins, shinyCaught, raidTier, cobbledollars, minZaRank, minZaRankIndex, t7RaidSpecies, catchType, catchTypeCount, defeatType, defeatTypeCount, totalDefeats, shinyDefeats, ownedLevel100, enlightened, manualUnlockKey, hint);
            }
        }
    }

    /**
     * Used only by Prices.from; the clamp repeats what the Prices constructor already does.
     */
    private static long valueOr(Long value, long fallback) {
        return value == null ? fallback : Math.max(0L, value);
    }

    /**
     * Keeps null as "not required" while turning a negative count into 0.
     */
    private static Integer nonNegative(Integer value) {
        return value == null ? null : Math.max(0, value);
    }

    private static Long nonNegative(Long value) {
        return value == null ? null : Math.max(0L, value);
    }

    /**
     * Trims before testing, so "  " becomes null and " tier_seven " becomes "tier_seven".
     */
    private static String blankToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Plain holder shaped like the JSON file; Gson fills these fields by name.
     */
    private static final class ConfigJson {
        PricesJson prices;
        /**
         * The initializer covers a file with no unlockGoals key, and an explicit null is checked
         * in Settings.from.
         */
        Map<String, UnlockGoalJson> unlockGoals = new LinkedHashMap<>();
    }

    /**
     * Every field is boxed so that a key absent from the file reads as null and falls back in
     * UnlockGoal.from.
     */
    private static final class UnlockGoalJson {
        Boolean enabled;
        Integer zaWins;
        Integer zRankHunterWins;
        Integer shinyCaught;
        String raidTier;
        Long cobbledollars;
        String minZaRank;
        Integer minZaRankIndex;
        String t7RaidSpecies;
        String catchType;
        Long catchTypeCount;
        String defeatType;
        Long defeatTypeCount;
        Long totalDefeats;
        Long shinyDefeats;
        Integer ownedLevel100;
        Boolean enlightened;
        String manualUnlockKey;
        String hint;
    }

    /**
     * Boxed for the same reason, so a missing price falls back to its default in Prices.from.
     */
    private static final class PricesJson {
        Long trainerCardColor;
        Long usernameColor;
        Long chatColor;
        Long customNickname;
    }
}
