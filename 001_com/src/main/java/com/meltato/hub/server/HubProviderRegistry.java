/*
 * Collects trainer-card data from pluggable providers and merges it into payload entries.
 * loadProviders runs once: it instantiates built-in plugin classes by name, then walks every
 * Fabric meltato_hub entrypoint, and hands each the same registrar through a public
 * registerMeltaToHub(Object) hook. Registrations land in three lists guarded by the class lock.
 * The collect methods copy a list under that lock, call each provider outside it, and convert the
 * loosely typed maps providers return into CosmeticEntry and StatEntry records with defaults for
 * missing fields. A failing provider is logged and skipped without stopping the rest.
 */
package com.meltato.hub.server;

import com.meltato.guilds.GuildsFeature;
import com.meltato.hub.MeltaToHubMod;
import com.meltato.hub.api.HubInteractionStates;
import com.meltato.hub.network.TrainerCardPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

public final class HubProviderRegistry {
    /**
     * Fixed at class initialisation; the guilds plugin is listed only if GuildsFeature.ENABLED is
     * true at that moment.
     */
    private static final List<String> BUILT_IN_PROVIDER_PLUGINS = builtInProviderPlugins();
    private static final List<ProviderRegistration> COSMETIC_PROVIDERS = new ArrayList<>();
    private static final List<ProviderRegistration> STAT_PROVIDERS = new ArrayList<>();
    private static final List<InteractionProviderRegistration> INTERACTION_PROVIDERS = new ArrayList<>();
    /**
     * Set before loading starts, so a later call returns at once even if the first load threw
     * midway.
     */
    private static boolean loaded;

    private HubProviderRegistry() {
    }

    private static List<String> builtInProviderPlugins() {
        List<String> plugins = new ArrayList<>(List.of(
                "com.meltato.gymleague.compat.MeltaToHubGymProviderPlugin",
                "com.syvavik.compat.MeltaToHubZaProviderPlugin"
        ));
        if (GuildsFeature.ENABLED) plugins.add("com.meltato.guilds.compat.MeltaToHubGuildsProviderPlugin");
        return List.copyOf(plugins);
    }

    public static synchronized void loadProviders() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Config and static cosmetics load before any provider, and built-ins are invoked before
        // third-party entrypoints.
        HubConfig.load();
        StaticHubCosmetics.load();
        HubProviderRegistrar registrar = new HubProviderRegistrar();
        loadBuiltInProviders(registrar);
        // Each entrypoint is handled on its own, so a missing or throwing hook only logs a warning
        // naming the providing mod.
        FabricLoader.getInstance().getEntrypointContainers("meltato_hub", Object.class)
                .forEach(container -> {
                    try {
                        Object entrypoint = container.getEntrypoint();
                        // getMethod finds only public methods, so the hook must be a public
                        // registerMeltaToHub(Object).
                        Method method = entrypoint.getClass().getMethod("registerMeltaToHub", Object.class);
                        // An exception thrown inside the hook arrives wrapped in
                        // InvocationTargetException and is caught by the general Exception branch.
                        method.invoke(entrypoint, registrar);
                    } catch (NoSuchMethodException ignored) {
                        MeltaToHubMod.LOGGER.warn("MeltaTo Hub provider entrypoint from {} does not expose registerMeltaToHub(Object).",
                                container.getProvider().getMetadata().getId());
                    } catch (Exception exception) {
                        MeltaToHubMod.LOGGER.warn("Failed to load MeltaTo Hub provider entrypoint from {}.",
                                container.getProvider().getMetadata().getId(), exception);
                    }
                });
    }

    private static void loadBuiltInProviders(HubProviderRegistrar registrar) {
        for (String className : BUILT_IN_PROVIDER_PLUGINS) {
            try {
                // A class that isn't on the classpath fails here with ClassNotFoundException and
                // is logged without stopping the other built-ins; the class needs an accessible
                // no-argument constructor.
                Object entrypoint = Class.forName(className).getDeclaredConstructor().newInstance();
                Method method = entrypoint.getClass().getMethod("registerMeltaToHub", Object.class);
                method.invoke(entrypoint, registrar);
            } catch (Exception exception) {
                MeltaToHubMod.LOGGER.warn("Failed to load built-in MeltaTo Hub provider {}.", className, exception);
            }
        }
    }

    /**
     * Blank ids and null functions are dropped silently. Ids are trimmed and lower-cased, and
     * duplicates are not rejected, so two registrations under one id both run.
     */
    static synchronized void registerCosmeticProvider(String sourceId, Function<class_3222, List<Map<String, Object>>> provider) {
        if (sourceId == null || sourceId.isBlank() || provider == null) {
            return;
        }
        COSMETIC_PROVIDERS.add(new ProviderRegistration(normalizeSource(sourceId), provider));
    }

    static synchronized void registerCardStatProvider(String sourceId, Function<class_3222, List<Map<String, Object>>> provider) {
        if (sourceId == null || sourceId.isBlank() || provider == null) {
            return;
        }
        STAT_PROVIDERS.add(new ProviderRegistration(normalizeSource(sourceId), provider));
    }

    /**
     * A later provider whose action id is already present, including trainer_card, overwrites the
     * earlier state in collectPlayerInteractionStates.
     */
    static synchronized void registerPlayerInteractionProvider(String actionId, BiFunction<class_3222, class_3222, String> provider) {
        if (actionId == null || actionId.isBlank() || provider == null) {
            return;
        }
        INTERACTION_PROVIDERS.add(new InteractionProviderRegistration(normalizeSource(actionId), provider));
    }

    public static List<TrainerCardPayload.CosmeticEntry> collectCosmetics(class_3222 player) {
        return collectCosmetics(player, false);
    }

    static List<TrainerCardPayload.CosmeticEntry> collectCosmeticsForUnlock(class_3222 player) {
        return collectCosmetics(player, true);
    }

    /**
     * The modes differ only in the static list, allCosmeticsForUnlock versus cosmeticsFor;
     * provider cosmetics are the same in both.
     */
    private static List<TrainerCardPayload.CosmeticEntry> collectCosmetics(class_3222 player, boolean includeHiddenLocked) {
        List<TrainerCardPayload.CosmeticEntry> entries = new ArrayList<>();
        List<Map<String, Object>> staticCosmetics = includeHiddenLocked
                ? StaticHubCosmetics.allCosmeticsForUnlock(player)
                : StaticHubCosmetics.cosmeticsFor(player);
        for (Map<String, Object> map : staticCosmetics) {
            TrainerCardPayload.CosmeticEntry entry = cosmeticFromMap("meltato_hub", map);
            if (entry != null) {
                entries.add(entry);
            }
        }
        for (ProviderRegistration provider : snapshot(COSMETIC_PROVIDERS)) {
            try {
                // Entries converted before a provider throws are kept, since each is added as soon
                // as it is built.
                for (Map<String, Object> map : provider.provider.apply(player)) {
                    TrainerCardPayload.CosmeticEntry entry = cosmeticFromMap(provider.sourceId, map);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            } catch (Exception exception) {
                MeltaToHubMod.LOGGER.warn("Cosmetic provider {} failed for {}.", provider.sourceId, player.method_7334().getName(), exception);
            }
        }
        // The first occurrence of an id wins, so a static cosmetic shadows a provider one with the
        // same id, and an earlier-registered provider shadows a later one.
        Map<String, TrainerCardPayload.CosmeticEntry> unique = new LinkedHashMap<>();
        for (TrainerCardPayload.CosmeticEntry entry : entries) {
            unique.putIfAbsent(entry.id(), entry);
        }
        return List.copyOf(unique.values());
    }

    public static List<TrainerCardPayload.StatEntry> collectStats(class_3222 player) {
        // Native stats come first, then provider stats in registration order; unlike cosmetics,
        // duplicates are not merged.
        List<TrainerCardPayload.StatEntry> entries = new ArrayList<>(HubNativeCardStats.statsFor(player));
        for (ProviderRegistration provider : snapshot(STAT_PROVIDERS)) {
            try {
                for (Map<String, Object> map : provider.provider.apply(player)) {
                    TrainerCardPayload.StatEntry entry = statFromMap(provider.sourceId, map);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            } catch (Exception exception) {
                MeltaToHubMod.LOGGER.warn("Card stat provider {} failed for {}.", provider.sourceId, player.method_7334().getName(), exception);
            }
        }
        return List.copyOf(entries);
    }

    public static Map<String, String> collectPlayerInteractionStates(class_3222 viewer, class_3222 target) {
        LinkedHashMap<String, String> states = new LinkedHashMap<>();
        // trainer_card is always present and decided here rather than by a provider.
        states.put("trainer_card", TrainerCardService.canViewPublicCard(viewer, target)
                ? "challenge_available"
                : "hidden");
        for (InteractionProviderRegistration provider : snapshotInteractions()) {
            // A throwing provider falls back to hidden, which still passes through normalize like
            // any returned state.
            String state = "hidden";
            try {
                state = provider.provider.apply(viewer, target);
            } catch (Exception exception) {
                MeltaToHubMod.LOGGER.warn("Player interaction provider {} failed for {} -> {}.",
                        provider.actionId, viewer.method_7334().getName(), target.method_7334().getName(), exception);
            }
            states.put(provider.actionId, HubInteractionStates.normalize(state));
        }
        return Map.copyOf(states);
    }

    private static List<ProviderRegistration> snapshot(List<ProviderRegistration> providers) {
        // Copying under the class lock lets providers register while a collection runs without
        // disturbing the loop, and provider code then runs without holding the lock.
        synchronized (HubProviderRegistry.class) {
            return List.copyOf(providers);
        }
    }

    private static List<InteractionProviderRegistration> snapshotInteractions() {
        synchronized (HubProviderRegistry.class) {
            return List.copyOf(INTERACTION_PROVIDERS);
        }
    }

    /**
     * An entry needs a non-blank id and at least one slot. Otherwise source defaults to the
     * provider id, displayName to the id, unlocked to true, color to 0xE7C96A, and purchasable,
     * canAfford and price to false, false and 0. For example {id: a:chat_color/red, slots:
     * chat_color} yields one unlocked CHAT_COLOR entry.
     */
    private static TrainerCardPayload.CosmeticEntry cosmeticFromMap(String defaultSource, Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        String id = text(map.get("id"));
        if (id.isBlank()) {
            return null;
        }
        List<String> slots = stringList(map.get("slots"));
        if (slots.isEmpty()) {
            return null;
        }
        return new TrainerCardPayload.CosmeticEntry(
                id,
                textOr(map.get("source"), defaultSource),
                textOr(map.get("displayName"), id),
                text(map.get("description")),
                slots,
                bool(map.get("unlocked"), true),
                text(map.get("unlockHint")),
                color(map.get("color"), 0xE7C96A),
                text(map.get("iconItemId")),
                bool(map.get("purchasable"), false),
                longValue(map.get("purchasePrice"), 0L),
                bool(map.get("canAfford"), false)
        );
    }

    private static TrainerCardPayload.StatEntry statFromMap(String defaultSource, Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        // A stat without a label is dropped; without an id it gets one built by fallbackStatId.
        String label = text(map.get("label"));
        if (label.isBlank()) {
            return null;
        }
        return new TrainerCardPayload.StatEntry(
                textOr(map.get("id"), fallbackStatId(defaultSource, label)),
                textOr(map.get("source"), defaultSource),
                label,
                text(map.get("value")),
                text(map.get("iconItemId")),
                rawStringList(map.get("data"))
        );
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    private static String textOr(Object value, String fallback) {
        String text = text(value);
        return text.isBlank() ? fallback : text;
    }

    private static boolean bool(Object value, boolean fallback) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof String text) {
            // Only a case-insensitive "true" gives true; other text such as "yes" gives false, not
            // the fallback.
            return Boolean.parseBoolean(text);
        }
        return fallback;
    }

    private static int color(Object value, int fallback) {
        if (value instanceof Number number) {
            // Numbers are used unmasked, while strings are masked to 24 bits.
            return number.intValue();
        }
        if (value instanceof String text) {
            String normalized = text.trim().replace("#", "");
            try {
                // "#FF0000" gives 0xFF0000 and "FFE7C96A" drops its top byte to 0xE7C96A; empty,
                // non-hex or over-eight-digit text throws and returns the fallback.
                return Integer.parseUnsignedInt(normalized, 16) & 0xFFFFFF;
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static long longValue(Object value, long fallback) {
        if (value instanceof Number number) {
            // Fractional numbers are truncated, so 1.9 gives 1, while the string "1.9" fails to
            // parse and returns the fallback.
            return number.longValue();
        }
        if (value instanceof String text) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * A lone non-collection value becomes a single item, so "chat_color,chat_flare" is one slot.
     * Upper-casing happens before distinct, so chat_color and CHAT_COLOR collapse into one.
     */
    private static List<String> stringList(Object value) {
        List<String> slots = new ArrayList<>();
        if (value instanceof Collection<?> collection) {
            for (Object item : collection) {
                String text = text(item);
                if (!text.isBlank()) {
                    slots.add(text.toUpperCase(Locale.ROOT));
                }
            }
        } else {
            String text = text(value);
            if (!text.isBlank()) {
                slots.add(text.toUpperCase(Locale.ROOT));
            }
        }
        return slots.stream().distinct().toList();
    }

    /**
     * Like stringList but keeps case, so only exact duplicates after trimming are removed.
     */
    private static List<String> rawStringList(Object value) {
        List<String> values = new ArrayList<>();
        if (value instanceof Collection<?> collection) {
            for (Object item : collection) {
                String text = text(item);
                if (!text.isBlank()) {
                    values.add(text);
                }
            }
        } else {
            String text = text(value);
            if (!text.isBlank()) {
                values.add(text);
            }
        }
        return values.stream().distinct().toList();
    }

    private static String normalizeSource(String sourceId) {
        return sourceId.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Source gym_league with label "Badges Won!" gives gym_league:stat/badges_won; an empty label
     * part becomes stat and an empty source part unknown.
     */
    private static String fallbackStatId(String sourceId, String label) {
        String namespace = normalizeIdPart(sourceId, "unknown");
        String path = normalizeIdPart(label, "stat");
        return namespace + ":stat/" + path;
    }

    private static String normalizeIdPart(String value, String fallback) {
        String text = text(value).toLowerCase(Locale.ROOT);
        // Characters outside a-z, 0-9, underscore, dot and hyphen become underscores and runs
        // collapse, so "badges won!" becomes badges_won_ before the trim removes the tail.
        String normalized = text.replaceAll("[^a-z0-9_.-]+", "_").replaceAll("_+", "_");
        normalized = trim(normalized, '_');
        return normalized.isBlank() ? fallback : normalized;
    }

    /**
     * Strips the character from both ends only; a string made only of it becomes empty.
     */
    private static String trim(String value, char c) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == c) {
            start++;
        }
        while (end > start && value.charAt(end - 1) == c) {
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * sourceId is already normalized and serves both as the default entry source and in failure
     * logs.
     */
    private record ProviderRegistration(String sourceId, Function<class_3222, List<Map<String, Object>>> provider) {
    }

    private record InteractionProviderRegistration(String actionId, BiFunction<class_3222, class_3222, String> provider) {
    }
}
