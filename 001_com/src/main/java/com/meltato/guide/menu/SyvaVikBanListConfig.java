/*
 * Turns banlists.json into an unmodifiable BanList. It holds flat lists of banned species,
 * abilities, moves, items and tera types, plus one LimitedCategory per label with an allowed
 * count, its shared labels and its species. Labels come from restrictedLegendaryLabels, then the
 * keys of restrictedLegendarySpeciesByLabel, then every sharedCounts group, in first-seen order
 * with repeats removed. displayName separately turns a raw species string with key=value
 * properties into readable text.
 */
package com.meltato.guide.menu;

import com.meltato.config.MeltaToConfigPaths;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads banlists.json for the za/syvavik feature. A missing file, an I/O error, unreadable JSON or
 * a key that holds the wrong kind of value, the root included, gives an empty ban list.
 */
public final class SyvaVikBanListConfig {
    private static final String CONFIG_FILE = "banlists.json";

    private SyvaVikBanListConfig() {
    }

    public static BanList load() {
        Path configPath = MeltaToConfigPaths.featureFile("za", "syvavik", CONFIG_FILE);
        if (!Files.isRegularFile(configPath)) {
            return BanList.empty();
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // If maxLegendaryPerParty is missing or not a number, every label outside a numbered
            // group is allowed 0.
            int defaultAllowed = intValue(root.get("maxLegendaryPerParty"), 0);
            // Groups are read first because their numbers override the default, and every category
            // is built from them.
            List<SharedGroup> sharedGroups = readSharedGroups(root.getAsJsonArray("sharedCounts"), defaultAllowed);
            Map<String, List<String>> speciesByCategory = readSpeciesByCategory(
                    root.getAsJsonObject("restrictedLegendarySpeciesByLabel")
            );

            List<String> configuredCategories = readStringArray(root.getAsJsonArray("restrictedLegendaryLabels"));
            // The set keeps first-seen order and drops repeats. For example, labels [a], species
            // keys {b, a} and group [c, a] give the order a, b, c.
            LinkedHashSet<String> categoryIds = new LinkedHashSet<>(configuredCategories);
            categoryIds.addAll(speciesByCategory.keySet());
            for (SharedGroup group : sharedGroups) {
                categoryIds.addAll(group.labels());
            }

            List<LimitedCategory> categories = new ArrayList<>();
            for (String categoryId : categoryIds) {
                // A label with no species entry gets an empty pokemon list.
                categories.add(buildCategory(categoryId, speciesByCategory.getOrDefault(categoryId, List.of()), sharedGroups, defaultAllowed));
            }

            return new BanList(
                    readStringArray(root.getAsJsonArray("bannedSpecies")),
                    readStringArray(root.getAsJsonArray("bannedAbilities")),
                    readStringArray(root.getAsJsonArray("bannedMoves")),
                    readStringArray(root.getAsJsonArray("bannedItems")),
                    readStringArray(root.getAsJsonArray("bannedTeraTypes")),
                    List.copyOf(categories)
            );
        } catch (IOException | IllegalStateException | JsonParseException | ClassCastException ignored) {
            return BanList.empty();
        }
    }

    /**
     * The string is split on whitespace. The first token without '=' names the species, later such
     * tokens are ignored, and every key=value token becomes a property in brackets. For example,
     * "cobblemon:calyrex king_steed=shadow" gives "Calyrex (Shadow Rider)". If every token has
     * '=', the whole trimmed string is formatted as the base name.
     */
    public static String displayName(String raw) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return "Unknown";
        }

        String[] tokens = value.split("\\s+");
        String speciesToken = "";
        List<String> properties = new ArrayList<>();
        for (String token : tokens) {
            if (token.isBlank()) {
                continue;
            }
            if (token.contains("=")) {
                properties.add(displayProperty(token));
            } else if (speciesToken.isBlank()) {
                speciesToken = token;
            }
        }

        String baseName = simpleDisplayName(speciesToken.isBlank() ? value : speciesToken);
        if (properties.isEmpty()) {
            return baseName;
        }
        return baseName + " (" + String.join(", ", properties) + ")";
    }

    private static String displayProperty(String token) {
        String[] pieces = token.split("=", 2);
        // The split limit of 2 keeps any further '=' inside the value. The key is lowercased, so
        // "King_Steed" also matches below.
        String key = pieces.length > 0 ? pieces[0].trim().toLowerCase() : "";
        String value = pieces.length > 1 ? pieces[1].trim() : "";
        // A bare "key=" shows only the key, so "shiny=" gives "Shiny".
        if (value.isEmpty()) {
            return simpleDisplayName(key);
        }

        String prettyValue = simpleDisplayName(value);
        if ("king_steed".equals(key)) {
            return prettyValue + " Rider";
        }
        return prettyValue;
    }

    private static String simpleDisplayName(String raw) {
        String value = raw == null ? "" : raw.trim();
        // Only the text after the first ':' is kept, unless the ':' is the last character. For
        // example, "cobblemon:mr-mime" gives "Mr Mime".
        int namespaceIndex = value.indexOf(':');
        if (namespaceIndex >= 0 && namespaceIndex + 1 < value.length()) {
            value = value.substring(namespaceIndex + 1);
        }
        value = value.replace('-', ' ').replace('_', ' ').trim();
        if (value.isEmpty()) {
            return "Unknown";
        }

        String[] words = value.split("\\s+");
        List<String> formatted = new ArrayList<>();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            // Only the first letter is upper-cased and the rest keeps its case, so "ROTOM_wash"
            // gives "ROTOM Wash".
            formatted.add(word.substring(0, 1).toUpperCase() + word.substring(1));
        }
        return String.join(" ", formatted);
    }

    private static LimitedCategory buildCategory(
            String categoryId,
            List<String> pokemon,
            List<SharedGroup> sharedGroups,
            int defaultAllowed
    ) {
        // If a label is in several groups, the last matching group sets allowed, and sharedWith is
        // the union of all their labels.
        int allowed = defaultAllowed;
        LinkedHashSet<String> sharedLabels = new LinkedHashSet<>();
        for (SharedGroup group : sharedGroups) {
            if (!group.labels().contains(categoryId)) {
                continue;
            }
            allowed = group.allowed();
            sharedLabels.addAll(group.labels());
        }

        // The label itself is always removed, so an ungrouped label gets an empty sharedWith. With
        // group [2, a, b], label a gets allowed 2 and sharedWith [b].
        if (sharedLabels.isEmpty()) {
            sharedLabels.add(categoryId);
        }
        sharedLabels.remove(categoryId);

        return new LimitedCategory(
                categoryId,
                allowed,
                List.copyOf(sharedLabels),
                List.copyOf(pokemon)
        );
    }

    private static Map<String, List<String>> readSpeciesByCategory(JsonObject object) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (object == null) {
            return result;
        }

        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // A label whose value is not an array is skipped, and the rest still loads.
            if (!entry.getValue().isJsonArray()) {
                continue;
            }
            result.put(entry.getKey(), readStringArray(entry.getValue().getAsJsonArray()));
        }
        return result;
    }

    private static List<SharedGroup> readSharedGroups(JsonArray array, int defaultAllowed) {
        List<SharedGroup> result = new ArrayList<>();
        if (array == null) {
            return result;
        }

        // Each group is a mixed array such as [2, "a", "b"]. Numbers set allowed, with the last
        // one winning, strings become trimmed labels, and other elements are ignored.
        for (JsonElement groupElement : array) {
            if (!groupElement.isJsonArray()) {
                continue;
            }

            int allowed = defaultAllowed;
            LinkedHashSet<String> labels = new LinkedHashSet<>();
            for (JsonElement element : groupElement.getAsJsonArray()) {
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                    allowed = element.getAsInt();
                    continue;
                }
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    String value = element.getAsString().trim();
                    if (!value.isEmpty()) {
                        labels.add(value);
                    }
                }
            }
            // A group with no labels, such as [3], is dropped, so its number has no effect.
            if (!labels.isEmpty()) {
                result.add(new SharedGroup(allowed, List.copyOf(labels)));
            }
        }
        return result;
    }

    private static List<String> readStringArray(JsonArray array) {
        if (array == null) {
            return List.of();
        }

        List<String> result = new ArrayList<>();
        for (JsonElement element : array) {
            // Numbers, nested arrays and nulls are skipped. Strings that are blank after trimming
            // are dropped too.
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                continue;
            }
            String value = element.getAsString().trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return List.copyOf(result);
    }

    private static int intValue(JsonElement element, int fallback) {
        // A numeric string such as "3" is not a JSON number, so it gives the fallback.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsInt();
        }
        return fallback;
    }

    /**
     * One sharedCounts group after reading: its allowance and its labels, with repeats removed and
     * never empty.
     */
    private record SharedGroup(int allowed, List<String> labels) {
    }

    public record BanList(
            List<String> bannedPokemon,
            List<String> bannedAbilities,
            List<String> bannedMoves,
            List<String> bannedItems,
            List<String> bannedTeraTypes,
            List<LimitedCategory> limitedCategories
    ) {
        public static BanList empty() {
            return new BanList(List.of(), List.of(), List.of(), List.of(), List.of(), List.of());
        }
    }

    /**
     * sharedWith lists the other labels from every group holding id, never id itself. pokemon
     * holds the species listed under id.
     */
    public record LimitedCategory(String id, int allowed, List<String> sharedWith, List<String> pokemon) {
    }
}
