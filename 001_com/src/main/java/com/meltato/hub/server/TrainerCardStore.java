/*
 * Keeps per-player trainer card data in one in-memory CardsJson keyed by the player's UUID string,
 * and persists it as pretty-printed JSON. That data covers equipped cosmetics, nickname, unlock
 * keys, hidden public stats, caught shiny IDs, and catch and defeat counts per elemental type.
 * Public methods are static synchronized, so they share the class lock; past their argument checks
 * they call load(), which reads the file once, then getOrCreate to fetch or add the caller's card.
 * Methods that mutate write the whole store back through save(), and PlayerCard.normalize repairs
 * nulls and canonicalizes keys both after loading and on every card access. Counters saturate at
 * Long.MAX_VALUE instead of wrapping.
 */
package com.meltato.hub.server;

import com.meltato.config.MeltaToConfigPaths;
import com.meltato.hub.MeltaToHubMod;
import com.meltato.hub.network.TrainerCardPayload;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_3222;

public final class TrainerCardStore {

    /**
     * The feature name and legacy subdirectory are handed to MeltaToConfigPaths.featureDir, which
     * picks the directory that holds CONFIG_FILE; load and save resolve it the same way.
     */
    private static final String CONFIG_FEATURE = "hub";
    private static final String LEGACY_CONFIG_SUBDIR = "meltato_hub";
    private static final String CONFIG_FILE = "trainer_cards.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The whole store, replaced wholesale by load(); it is only read or changed under the class
     * lock.
     */
    private static CardsJson cards = new CardsJson();
    private static boolean loaded = false;
    /**
     * Set only by a failed load, after which save() does nothing for the rest of the process.
     */
    private static boolean loadFailed = false;

    private TrainerCardStore() {
    }

    /**
     * Returns a copy, so callers cannot change the stored map; a non-blank nickname is added under
     * the key NICKNAME, overriding any slot of that name in the copy only.
     */
    public static synchronized Map<String, String> equipped(class_3222 player) {
        load();
        PlayerCard card = getOrCreate(player);
        Map<String, String> equipped = new LinkedHashMap<>(card.equipped);
        if (!card.nickname.isBlank()) {
            equipped.put("NICKNAME", card.nickname);
        }
        return equipped;
    }

    public static synchronized String nickname(class_3222 player) {
        load();
        return getOrCreate(player).nickname;
    }

    /**
     * The nickname is sanitized before storing, and the file is written even when the value is
     * unchanged.
     */
    public static synchronized void setNickname(class_3222 player, String nickname) {
        load();
        PlayerCard card = getOrCreate(player);
        card.nickname = sanitizeNickname(nickname);
        save();
    }

    /**
     * A null or blank cosmetic id clears the slot instead of storing an empty value.
     */
    public static synchronized void setEquipped(class_3222 player, String slot, String cosmeticId) {
        load();
        PlayerCard card = getOrCreate(player);
        if (cosmeticId == null || cosmeticId.isBlank()) {
            card.equipped.remove(slot);
        } else {
            card.equipped.put(slot, cosmeticId);
        }
        save();
    }

    public static synchronized boolean hasUnlock(class_3222 player, String unlockKey) {
        // Returns false before loading; other keys are trimmed and lower-cased first, so " Foo "
        // matches a stored "foo".
        if (unlockKey == null || unlockKey.isBlank()) {
            return false;
        }
        load();
        return getOrCreate(player).unlockKeys.contains(normalizeUnlockKey(unlockKey));
    }

    public static synchronized void addUnlock(class_3222 player, String unlockKey) {
        addUnlockIfMissing(player, unlockKey);
    }

    /**
     * Returns true only when the normalized key was new, and writes the file only in that case.
     */
    public static synchronized boolean addUnlockIfMissing(class_3222 player, String unlockKey) {
        if (unlockKey == null || unlockKey.isBlank()) {
            return false;
        }
        load();
        PlayerCard card = getOrCreate(player);
        boolean added = card.unlockKeys.add(normalizeUnlockKey(unlockKey));
        if (added) {
            save();
        }
        return added;
    }

    public static synchronized boolean hasStarterCardGrant(class_3222 player) {
        load();
        return getOrCreate(player).starterCardGranted;
    }

    /**
     * Writes the file only on the first change from false to true, so repeat calls do nothing.
     */
    public static synchronized void markStarterCardGranted(class_3222 player) {
        load();
        PlayerCard card = getOrCreate(player);
        if (!card.starterCardGranted) {
            card.starterCardGranted = true;
            save();
        }
    }

    /**
     * Shinies are deduplicated by Pokémon UUID, so recording the same caught shiny twice counts
     * once; non-shiny Pokémon return false without loading.
     */
    public static synchronized boolean recordCaughtShiny(class_3222 player, Pokemon pokemon) {
        if (player == null || pokemon == null || !pokemon.getShiny()) {
            return false;
        }
        // A missing UUID becomes an empty id and is rejected below.
        String pokemonId = pokemon.getUuid() == null ? "" : pokemon.getUuid().toString();
        if (pokemonId.isBlank()) {
            return false;
        }
        load();
        PlayerCard card = getOrCreate(player);
        boolean added = card.shinyCaughtPokemonIds.add(pokemonId);
        if (added) {
            save();
        }
        return added;
    }

    public static synchronized int shinyCaughtCount(class_3222 player) {
        load();
        return getOrCreate(player).shinyCaughtPokemonIds.size();
    }

    /**
     * Each distinct type of the Pokémon is counted once per call, so a Fire/Flying catch adds 1 to
     * both fire and flying. Unlike shinies, repeat calls for the same Pokémon count again.
     */
    public static synchronized boolean recordCatchTypes(class_3222 player, Pokemon pokemon) {
        if (player == null || pokemon == null) {
            return false;
        }
        Set<String> types = typeKeys(pokemon);
        if (types.isEmpty()) {
            return false;
        }
        load();
        PlayerCard card = getOrCreate(player);
        incrementTypeCounts(card.catchTypeCounts, types);
        save();
        return true;
    }

    /**
     * For non-null arguments this always returns true and saves, even when the type set is empty
     * and only totalDefeats changes.
     */
    public static synchronized boolean recordDefeatedPokemon(class_3222 player, Pokemon defeated) {
        if (player == null || defeated == null) {
            return false;
        }
        load();
        PlayerCard card = getOrCreate(player);
        card.totalDefeats = increment(card.totalDefeats);
        if (defeated.getShiny()) {
            card.shinyDefeats = increment(card.shinyDefeats);
        }
        incrementTypeCounts(card.defeatTypeCounts, typeKeys(defeated));
        save();
        return true;
    }

    public static synchronized long catchTypeCount(class_3222 player, String elementalTypeKey) {
        if (player == null) {
            return 0L;
        }
        load();
        // The key is normalized the same way the counts were stored, so "Fire" and " fire" read
        // the same entry. A null key becomes "" and yields 0, since blank keys are never stored.
        return getOrCreate(player).catchTypeCounts.getOrDefault(normalizeTypeKey(elementalTypeKey), 0L);
    }

    public static synchronized long defeatTypeCount(class_3222 player, String elementalTypeKey) {
        if (player == null) {
            return 0L;
        }
        load();
        return getOrCreate(player).defeatTypeCounts.getOrDefault(normalizeTypeKey(elementalTypeKey), 0L);
    }

    public static synchronized long totalDefeats(class_3222 player) {
        if (player == null) {
            return 0L;
        }
        load();
        return getOrCreate(player).totalDefeats;
    }

    public static synchronized long shinyDefeats(class_3222 player) {
        if (player == null) {
            return 0L;
        }
        load();
        return getOrCreate(player).shinyDefeats;
    }

    /**
     * A null collection yields an empty map, but the card is still created in memory. Each
     * non-blank stat id maps to true unless it is in the hidden set.
     */
    public static synchronized Map<String, Boolean> publicStatVisibility(
            class_3222 player,
            Collection<TrainerCardPayload.StatEntry> stats
    ) {
        load();
        PlayerCard card = getOrCreate(player);
        Map<String, Boolean> visibility = new LinkedHashMap<>();
        if (stats == null) {
            return visibility;
        }
        for (TrainerCardPayload.StatEntry stat : stats) {
            if (stat == null || stat.id().isBlank()) {
                continue;
            }
            visibility.put(stat.id(), !card.hiddenPublicStats.contains(stat.id()));
        }
        return visibility;
    }

    /**
     * Unlike hasUnlock, this loads before the blank check; a blank id reads as not visible.
     */
    public static synchronized boolean isPublicStatVisible(class_3222 player, String entryId) {
        load();
        if (entryId == null || entryId.isBlank()) {
            return false;
        }
        return !getOrCreate(player).hiddenPublicStats.contains(entryId);
    }

    /**
     * Only hidden ids are stored, so stats never touched default to visible. The file is written
     * even when nothing changed.
     */
    public static synchronized void setPublicStatVisible(class_3222 player, String entryId, boolean visible) {
        load();
        if (entryId == null || entryId.isBlank()) {
            return;
        }
        PlayerCard card = getOrCreate(player);
        if (visible) {
            card.hiddenPublicStats.remove(entryId);
        } else {
            card.hiddenPublicStats.add(entryId);
        }
        save();
    }

    /**
     * A read-only call can also create a card here; it reaches the file only on the next save.
     */
    private static PlayerCard getOrCreate(class_3222 player) {
        String uuid = player.method_5667().toString();
        PlayerCard card = cards.players.get(uuid);
        if (card == null) {
            card = new PlayerCard();
            card.uuid = uuid;
            cards.players.put(uuid, card);
        }
        // The display name is refreshed from the player's profile on every access.
        card.name = player.method_7334().getName();
        // Runs on each access, so the card's maps and sets are rebuilt and re-canonicalized every
        // time.
        card.normalize();
        return card;
    }

    /**
     * Runs only once per process. On a read or parse failure, loaded is still set and the store
     * starts empty in memory; saves are then skipped, so the unreadable file stays as it is.
     */
    private static void load() {
        if (loaded) {
            return;
        }
        Path dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR);
        Path path = dir.resolve(CONFIG_FILE);
        try {
            Files.createDirectories(dir);
            // When no file exists, an empty store is written straight away so the file gets
            // created.
            if (!Files.exists(path)) {
                cards = new CardsJson();
                loaded = true;
                save();
                return;
            }
            CardsJson parsed = GSON.fromJson(Files.readString(path), CardsJson.class);
            // Gson returns null for empty content, which is treated as an empty store.
            cards = parsed == null ? new CardsJson() : parsed;
            // players can still be null after parsing, for example from an explicit "players":
            // null.
            if (cards.players == null) {
                cards.players = new LinkedHashMap<>();
            }
            for (PlayerCard card : cards.players.values()) {
                // Null card entries are skipped here and left in the map.
                if (card != null) {
                    card.normalize();
                }
            }
            loaded = true;
        } catch (Exception exception) {
            MeltaToHubMod.LOGGER.warn("Failed to load Trainer Card selections; using in-memory defaults.", exception);
            cards = new CardsJson();
            loaded = true;
            loadFailed = true;
        }
    }

    /**
     * Writes the whole store on each call; a write failure is only logged and the in-memory state
     * is kept.
     */
    private static void save() {
        if (loadFailed) {
            return;
        }
        Path dir = MeltaToConfigPaths.featureDir(CONFIG_FEATURE, LEGACY_CONFIG_SUBDIR);
        Path path = dir.resolve(CONFIG_FILE);
        try {
            Files.createDirectories(dir);
            Files.writeString(path, GSON.toJson(cards));
        } catch (Exception exception) {
            MeltaToHubMod.LOGGER.warn("Failed to save Trainer Card selections.", exception);
        }
    }

    private static String sanitizeNickname(String value) {
        if (value == null) {
            return "";
        }
        // Line breaks become spaces before trimming; a 60-character result keeps its first 48
        // UTF-16 chars.
        String sanitized = value.replace('\n', ' ').replace('\r', ' ').trim();
        return sanitized.length() > 48 ? sanitized.substring(0, 48) : sanitized;
    }

    private static String normalizeUnlockKey(String unlockKey) {
        return unlockKey.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * For example " Bug-Type Name " becomes "bug_type_name"; null becomes "".
     */
    static String normalizeTypeKey(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * The type name is tried first, then the Showdown id when the name normalizes to blank. A
     * RuntimeException from getTypes drops any keys already gathered and returns an empty set.
     */
    private static Set<String> typeKeys(Pokemon pokemon) {
        if (pokemon == null) {
            return Set.of();
        }
        Set<String> keys = new LinkedHashSet<>();
        try {
            for (ElementalType type : pokemon.getTypes()) {
                String key = type == null ? "" : normalizeTypeKey(type.getName());
                if (key.isBlank() && type != null) {
                    key = normalizeTypeKey(type.getShowdownId());
                }
                if (!key.isBlank()) {
                    keys.add(key);
                }
            }
        } catch (RuntimeException ignored) {
            return Set.of();
        }
        return keys;
    }

    /**
     * Keys are normalized again so counts from any caller land on canonical keys; each count is
     * raised with the saturating increment.
     */
    private static void incrementTypeCounts(Map<String, Long> counts, Set<String> typeKeys) {
        if (counts == null || typeKeys == null || typeKeys.isEmpty()) {
            return;
        }
        for (String typeKey : typeKeys) {
            String normalized = normalizeTypeKey(typeKey);
            if (normalized.isBlank()) {
                continue;
            }
            counts.put(normalized, increment(counts.getOrDefault(normalized, 0L)));
        }
    }

    /**
     * Keys that normalize alike are merged with a saturating add, so {"Fire":2,"fire":3} becomes
     * {"fire":5}. Null, zero or negative values and blank keys are dropped.
     */
    private static Map<String, Long> normalizeLongMap(Map<String, Long> raw) {
        Map<String, Long> normalized = new LinkedHashMap<>();
        if (raw == null) {
            return normalized;
        }
        for (Map.Entry<String, Long> entry : raw.entrySet()) {
            String key = normalizeTypeKey(entry.getKey());
            long value = nonNegative(entry.getValue());
            if (!key.isBlank() && value > 0L) {
                normalized.merge(key, value, TrainerCardStore::add);
            }
        }
        return normalized;
    }

    private static long nonNegative(Long value) {
        return value == null ? 0L : Math.max(0L, value);
    }

    /**
     * A negative input counts as 0, so -5 becomes 1; Long.MAX_VALUE stays as it is.
     */
    private static long increment(long value) {
        return value == Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0L, value) + 1L;
    }

    private static long add(long left, long right) {
        // With non-negative inputs, this catches overflow before it happens; for example
        // MAX_VALUE-1 plus 5 gives MAX_VALUE.
        if (Long.MAX_VALUE - left < right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * Root JSON object; Gson maps fields by name, so renaming a field changes the keys in the
     * saved file.
     */
    private static final class CardsJson {
        Map<String, PlayerCard> players = new LinkedHashMap<>();
    }

    /**
     * uuid and name are saved for readability of the file, but lookups go through the players map
     * key.
     */
    private static final class PlayerCard {
        String uuid = "";
        String name = "";
        Map<String, String> equipped = new LinkedHashMap<>();
        Set<String> hiddenPublicStats = new LinkedHashSet<>();
        Set<String> unlockKeys = new LinkedHashSet<>();
        Set<String> shinyCaughtPokemonIds = new LinkedHashSet<>();
        Map<String, Long> catchTypeCounts = new LinkedHashMap<>();
        Map<String, Long> defeatTypeCounts = new LinkedHashMap<>();
        long totalDefeats = 0L;
        long shinyDefeats = 0L;
        String nickname = "";
        boolean starterCardGranted = false;

        /**
         * Makes a card parsed from incomplete or hand-edited JSON safe for every method above.
         */
        void normalize() {
            if (equipped == null) {
                equipped = new LinkedHashMap<>();
            }
            if (hiddenPublicStats == null) {
                hiddenPublicStats = new LinkedHashSet<>();
            }
            if (unlockKeys == null) {
                unlockKeys = new LinkedHashSet<>();
            }
            if (shinyCaughtPokemonIds == null) {
                shinyCaughtPokemonIds = new LinkedHashSet<>();
            }
            catchTypeCounts = normalizeLongMap(catchTypeCounts);
            defeatTypeCounts = normalizeLongMap(defeatTypeCounts);
            totalDefeats = Math.max(0L, totalDefeats);
            shinyDefeats = Math.max(0L, shinyDefeats);
            // Unlock keys are rebuilt so entries that differ only by case or surrounding spaces
            // collapse into one.
            Set<String> normalizedUnlockKeys = new LinkedHashSet<>();
            for (String unlockKey : unlockKeys) {
                if (unlockKey != null && !unlockKey.isBlank()) {
                    normalizedUnlockKeys.add(normalizeUnlockKey(unlockKey));
                }
            }
            unlockKeys = normalizedUnlockKeys;
            shinyCaughtPokemonIds.removeIf(id -> id == null || id.isBlank());
            nickname = sanitizeNickname(nickname);
        }
    }
}
