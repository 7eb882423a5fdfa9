/*
 * Client-side registry for hub modules and player-interaction options, filled once from built-in
 * plugin classes and from "meltato_hub_client" entrypoints, all given the same HubClientRegistrar.
 * Registration is first-come by id, so load order decides which entry wins a shared id. The
 * registry also caches interaction states per target that arrive from the server; each set is
 * stamped with its arrival time and treated as absent once older than the TTL. Every public method
 * is synchronized on the class, and modules and playerInteractOptions trigger loading if it has
 * not happened yet.
 */
package com.meltato.hub.client;

import com.meltato.guilds.GuildsFeature;
import com.meltato.hub.MeltaToHubMod;
import com.meltato.hub.api.HubInteractionStates;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class HubClientRegistry {
    /**
     * Computed once at class initialisation, so GuildsFeature.ENABLED is read at that point. The
     * guilds plugin is appended last, and the list is made unmodifiable.
     */
    private static final List<String> BUILT_IN_CLIENT_PLUGINS = builtInClientPlugins();
    /**
     * LinkedHashMap keeps registration order, which is the order modules() returns.
     */
    private static final Map<String, HubModule> MODULES = new LinkedHashMap<>();
    private static final Map<String, HubPlayerInteractOption> PLAYER_INTERACT_OPTIONS = new LinkedHashMap<>();
    /**
     * Keyed by target player UUID. Each value is an immutable map from option id to normalized
     * state, stored together with the timestamp in PLAYER_INTERACT_STATE_TIMES.
     */
    private static final Map<UUID, Map<String, String>> PLAYER_INTERACT_STATES = new LinkedHashMap<>();
    private static final Map<UUID, Long> PLAYER_INTERACT_STATE_TIMES = new LinkedHashMap<>();
    /**
     * Lower numbers sort first in playerInteractOptions, and ids not listed here get 1000.
     */
    private static final Map<String, Integer> PLAYER_INTERACT_PRIORITIES = Map.of(
            "trainer_card", 0,
            "syvavik_challenge", 100,
            "meltato_gym_league_challenge", 110
    );
    /**
     * States older than 2.5 seconds count as missing.
     */
    private static final long PLAYER_INTERACT_STATE_TTL_MILLIS = 2_500L;
    private static boolean loaded;

    private HubClientRegistry() {
    }

    private static List<String> builtInClientPlugins() {
        List<String> plugins = new ArrayList<>(List.of(
                "com.meltato.guide.compat.MeltaToHubGuidePlugin",
                "com.meltato.gymleague.compat.MeltaToHubGymClientPlugin",
                "com.syvavik.compat.MeltaToHubZaClientPlugin",
                "com.meltato.shoprequests.compat.MeltaToHubShopRequestsPlugin"
        ));
        if (GuildsFeature.ENABLED) plugins.add("com.meltato.guilds.compat.MeltaToHubGuildsClientPlugin");
        return List.copyOf(plugins);
    }

    /**
     * Runs once. loaded is set before any registration, so a plugin that calls modules() during
     * loading returns early instead of recursing. Order matters: registrations use putIfAbsent, so
     * the built-in trainer card cannot be replaced by plugins. The guide fallback runs last, so it
     * only fills in when no plugin registered "meltato_guide".
     */
    public static synchronized void loadClientPlugins() {
        if (loaded) {
            return;
        }
        loaded = true;
        registerModule(new HubModule(
                "trainer_card",
                "Trainer Card",
                "View stats, titles, flares, frames, badges, and future cosmetics.",
                "minecraft:name_tag",
                () -> class_310.method_1551().method_1507(new TrainerCardScreen())
        ));
        registerPlayerInteractOption(new HubPlayerInteractOption(
                "trainer_card",
                "meltato_hub.ui.interact.trainer_card",
                class_2960.method_60655("meltato_hub", "textures/gui/interact/trainer_card.png"),
                packet -> true,
                packet -> TrainerCardScreen.openPublicView(packet.getTargetId())
        ));

        // Built-in plugins register before external entrypoints, so with first-wins registration a
        // built-in keeps any id that an entrypoint also uses.
        HubClientRegistrar registrar = new HubClientRegistrar();
        loadBuiltInClientPlugins(registrar);
        FabricLoader.getInstance().getEntrypointContainers("meltato_hub_client", Object.class)
                .forEach(container -> {
                    try {
                        Object entrypoint = container.getEntrypoint();
                        // An entrypoint must expose a public registerMeltaToHub(Object). A
                        // failure in one entrypoint is logged and the rest still load.
                        Method method = entrypoint.getClass().getMethod("registerMeltaToHub", Object.class);
                        method.invoke(entrypoint, registrar);
                    } catch (NoSuchMethodException ignored) {
                        MeltaToHubMod.LOGGER.warn("MeltaTo Hub client entrypoint from {} does not expose registerMeltaToHub(Object).",
                                container.getProvider().getMetadata().getId());
                    } catch (Exception exception) {
                        MeltaToHubMod.LOGGER.warn("Failed to load MeltaTo Hub client entrypoint from {}.",
                                container.getProvider().getMetadata().getId(),
                                exception);
                    }
                });
        registerGuideFallback();
    }

    /**
     * Each class needs a public no-argument constructor and a public registerMeltaToHub(Object). A
     * class that is not on the classpath throws ClassNotFoundException, which is logged like any
     * other failure, and the loop moves on.
     */
    private static void loadBuiltInClientPlugins(HubClientRegistrar registrar) {
        for (String className : BUILT_IN_CLIENT_PLUGINS) {
            try {
                Object entrypoint = Class.forName(className).getDeclaredConstructor().newInstance();
                Method method = entrypoint.getClass().getMethod("registerMeltaToHub", Object.class);
                method.invoke(entrypoint, registrar);
            } catch (Exception exception) {
                MeltaToHubMod.LOGGER.warn("Failed to load built-in MeltaTo Hub client plugin {}.",
                        className,
                        exception);
            }
        }
    }

    /**
     * A null module, or one with a null or blank id, is ignored, as is any later module that
     * reuses an existing id.
     */
    public static synchronized void registerModule(HubModule module) {
        if (module == null || module.id() == null || module.id().isBlank()) {
            return;
        }
        MODULES.putIfAbsent(module.id(), module);
    }

    /**
     * Both convenience overloads build a HubPlayerInteractOption and go through the validating
     * overload below.
     */
    public static synchronized void registerPlayerInteractOption(
            String id,
            String tooltipKey,
            class_2960 icon,
            Function<PlayerInteractOptionsPacket, Boolean> visible,
            Consumer<PlayerInteractOptionsPacket> onPress
    ) {
        registerPlayerInteractOption(new HubPlayerInteractOption(id, tooltipKey, icon, visible, onPress));
    }

    public static synchronized void registerPlayerInteractOption(
            String id,
            String tooltipKey,
            String acceptTooltipKey,
            class_2960 icon,
            int color,
            Function<PlayerInteractOptionsPacket, Boolean> visible,
            BiConsumer<PlayerInteractOptionsPacket, String> onPress
    ) {
        registerPlayerInteractOption(new HubPlayerInteractOption(id, tooltipKey, acceptTooltipKey, icon, color, visible, onPress));
    }

    public static synchronized void registerPlayerInteractOption(HubPlayerInteractOption option) {
        // Options also need a non-null icon. Invalid options and duplicate ids are dropped without
        // a log entry.
        if (option == null || option.id() == null || option.id().isBlank() || option.icon() == null) {
            return;
        }
        PLAYER_INTERACT_OPTIONS.putIfAbsent(option.id(), option);
    }

    /**
     * Returns a new list, so callers can change it without touching the registry.
     */
    public static synchronized List<HubModule> modules() {
        if (!loaded) {
            loadClientPlugins();
        }
        return new ArrayList<>(MODULES.values());
    }

    public static synchronized List<HubPlayerInteractOption> playerInteractOptions() {
        if (!loaded) {
            loadClientPlugins();
        }
        List<HubPlayerInteractOption> options = new ArrayList<>(PLAYER_INTERACT_OPTIONS.values());
        // List.sort is stable, so options with equal priority keep registration order.
        // trainer_card (0) comes before syvavik_challenge (100), then meltato_gym_league_challenge
        // (110), then any other id (1000).
        options.sort((left, right) -> Integer.compare(playerInteractPriority(left), playerInteractPriority(right)));
        return options;
    }

    /**
     * Each update replaces the target's whole state set, so an id left out of states stops
     * reporting a state. Null or blank ids are skipped, values go through
     * HubInteractionStates.normalize, and a null states map stores an empty set with a fresh
     * timestamp.
     */
    public static synchronized void updatePlayerInteractStates(UUID targetId, Map<String, String> states) {
        if (targetId == null) {
            return;
        }
        Map<String, String> normalized = new LinkedHashMap<>();
        if (states != null) {
            states.forEach((id, state) -> {
                if (id != null && !id.isBlank()) {
                    normalized.put(id, HubInteractionStates.normalize(state));
                }
            });
        }
        PLAYER_INTERACT_STATES.put(targetId, Map.copyOf(normalized));
        PLAYER_INTERACT_STATE_TIMES.put(targetId, System.currentTimeMillis());
    }

    /**
     * True only when the set is fresh and contains the id, which separates an option with no entry
     * from one whose state is known.
     */
    public static synchronized boolean hasPlayerInteractState(String id, UUID targetId) {
        if (!hasFreshPlayerInteractStates(targetId)) {
            return false;
        }
        Map<String, String> states = PLAYER_INTERACT_STATES.get(targetId);
        return states != null && states.containsKey(id);
    }

    /**
     * Returns "hidden" when the set is stale or missing.
     */
    public static synchronized String playerInteractState(String id, UUID targetId) {
        if (!hasFreshPlayerInteractStates(targetId)) {
            return "hidden";
        }
        Map<String, String> states = PLAYER_INTERACT_STATES.get(targetId);
        return states == null
                ? "hidden"
                : HubInteractionStates.normalize(states.get(id));
    }

    private static void registerGuideFallback() {
        // Adds the guide module only when the meltato_guide mod is loaded and no plugin claimed
        // that id during loading.
        if (FabricLoader.getInstance().isModLoaded("meltato_guide") && !MODULES.containsKey("meltato_guide")) {
            registerModule(new HubModule(
                    "meltato_guide",
                    "Guide",
                    "Open the MeltaTo server guide.",
                    "minecraft:filled_map",
                    () -> {
                        class_310 client = class_310.method_1551();
                        // The press handler defers to client.execute and checks field_1724 and
                        // field_3944 for null before calling method_45730 with "guide", so it does
                        // nothing when either is absent.
                        client.execute(() -> {
                            if (client.field_1724 != null && client.field_1724.field_3944 != null) {
                                client.field_1724.field_3944.method_45730("guide");
                            }
                        });
                    }
            ));
        }
    }

    private static int playerInteractPriority(HubPlayerInteractOption option) {
        if (option == null || option.id() == null) {
            return 1000;
        }
        return PLAYER_INTERACT_PRIORITIES.getOrDefault(option.id(), 1000);
    }

    // Cached states expire after the TTL and are dropped on the next lookup
    private static boolean hasFreshPlayerInteractStates(UUID targetId) {
        if (targetId == null) {
            return false;
        }
        Long updatedAt = PLAYER_INTERACT_STATE_TIMES.get(targetId);
        if (updatedAt == null) {
            return false;
        }
        // A set stored at 10000 ms is fresh at 12500 (difference 2500) and stale at 12501. This
        // method changes both maps and is reached only from synchronized methods.
        if (System.currentTimeMillis() - updatedAt <= PLAYER_INTERACT_STATE_TTL_MILLIS) {
            return true;
        }
        PLAYER_INTERACT_STATES.remove(targetId);
        PLAYER_INTERACT_STATE_TIMES.remove(targetId);
        return false;
    }
}
