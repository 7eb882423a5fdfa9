/*
 * Supplies Trainer Hub data for a player: a cosmetics list and a card-stats list, each entry a
 * LinkedHashMap with fixed keys and optional keys left out when blank. A viewer-to-target
 * interaction-state provider is also registered when the registrar supports it. All are handed to
 * a registrar found by reflection. Player data comes from GymLeaguePlayerStore records fetched
 * with getOrCreate, and season and badge definitions from GymLeagueSeasonStore. Interaction state
 * comes from GymLeagueManager, filtered by the viewer's permission nodes. Failure to register
 * cosmetics or stats is rethrown as IllegalStateException, while a registrar lacking the
 * interaction method is silently skipped.
 */
package com.meltato.gymleague.compat;

import com.meltato.gymleague.command.GymLeaguePermissions;
import com.meltato.gymleague.config.GymLeaguePlayerStore;
import com.meltato.gymleague.config.GymLeagueSeasonStore;
import com.meltato.gymleague.league.GymLeagueManager;
import com.meltato.gymleague.league.LeagueRole;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_3222;

/** Registers Gym League cosmetics, card stats and interactions with the Trainer Hub through reflection. */
public final class MeltaToHubGymProviderPlugin {
    /**
     * These three strings are the only values interactionState returns.
     */
    private static final String HIDDEN = "hidden";
    private static final String CHALLENGE_AVAILABLE = "challenge_available";
    private static final String ACCEPT_AVAILABLE = "accept_available";

    public void registerMeltaToHub(Object registrar) {
        try {
            // Both lookups run before either invoke, so if either method is missing, neither
            // cosmetics nor stats are registered.
            Method registerCosmeticProvider = registrar.getClass().getMethod("registerCosmeticProvider", String.class, Function.class);
            Method registerCardStatProvider = registrar.getClass().getMethod("registerCardStatProvider", String.class, Function.class);
            // The casts use a raw List so the method references fit the raw Function parameter
            // type expected by invoke.
            registerCosmeticProvider.invoke(registrar, "meltato_gym_league", (Function<class_3222, List>) this::cosmeticsFor);
            registerCardStatProvider.invoke(registrar, "meltato_gym_league", (Function<class_3222, List>) this::statsFor);
            // Only reached once both providers are registered.
            registerPlayerInteractionProvider(registrar);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to register Gym League Trainer Card providers.", e);
        }
    }

    private void registerPlayerInteractionProvider(Object registrar) throws Exception {
        try {
            // Only a missing method is tolerated; errors from invoke escape to registerMeltaToHub
            // and get wrapped there.
            Method registerPlayerInteractionProvider = registrar.getClass().getMethod("registerPlayerInteractionProvider", String.class, BiFunction.class);
            registerPlayerInteractionProvider.invoke(registrar, "meltato_gym_league_challenge", (BiFunction<class_3222, class_3222, String>) this::interactionState);
        } catch (NoSuchMethodException e) {
            // Registrar has no interaction provider support; skip it.
        }
    }

    /**
     * Example: the manager returns "accept_available" but the viewer lacks gymleague.accept, so
     * "hidden" is returned; it does not fall through to a challenge, because the state is not
     * "challenge_available".
     */
    private String interactionState(class_3222 viewer, class_3222 target) {
        String state = GymLeagueManager.INSTANCE.playerInteractionState(viewer, target);
        if (ACCEPT_AVAILABLE.equals(state) && hasPermission(viewer, "gymleague.accept")) return ACCEPT_AVAILABLE;
        if (CHALLENGE_AVAILABLE.equals(state) && hasPermission(viewer, "gymleague.challenge")) return CHALLENGE_AVAILABLE;
        return HIDDEN;
    }

    private List<Map<String, Object>> cosmeticsFor(class_3222 player) {
        GymLeaguePlayerStore.PlayerRecord record = GymLeaguePlayerStore.INSTANCE.getOrCreate(player);
        LeagueRole role = LeagueRole.Companion.fromId(record.getRole());
        List<Map<String, Object>> cosmetics = new ArrayList<>();
        // The Challenger title is unlocked for everyone; each other title needs an exact role
        // match, so a Champion does not unlock the Gym Leader title.
        cosmetics.add(roleCosmetic(LeagueRole.CHALLENGER, true, "B9C6B8"));
        cosmetics.add(roleCosmetic(LeagueRole.GYM_LEADER, role == LeagueRole.GYM_LEADER, "66D18F"));
        cosmetics.add(roleCosmetic(LeagueRole.ELITE_FOUR, role == LeagueRole.ELITE_FOUR, "B189F5"));
        cosmetics.add(roleCosmetic(LeagueRole.CHAMPION, role == LeagueRole.CHAMPION, "F5C84C"));
        // Badges of every season are listed, not just the active one, each unlocked when the
        // record's badge set holds its season-scoped key; colons in the key become slashes in the
        // cosmetic id.
        for (GymLeagueSeasonStore.Season season : GymLeagueSeasonStore.INSTANCE.all()) {
            for (GymLeagueSeasonStore.BadgeDefinition badge : season.getBadges()) {
                String key = GymLeagueSeasonStore.INSTANCE.badgeKey(season.getId(), badge.getId());
                boolean unlocked = record.getBadges().contains(key);
                cosmetics.add(cosmetic(
                    "meltato_gym_league:trainer_card_badge/" + key.replace(':', '/'),
                    badge.getDisplayName(),
                    "Show this Gym League badge on your Trainer Card.",
                    List.of("TRAINER_CARD_BADGE"),
                    unlocked,
                    "Earn " + badge.getDisplayName() + " in " + season.getName() + ".",
                    unlocked ? "F5C84C" : "7E8E87",
                    badge.getIconItemId()
                ));
            }
        }
        return cosmetics;
    }

    private List<Map<String, Object>> statsFor(class_3222 player) {
        GymLeaguePlayerStore.PlayerRecord record = GymLeaguePlayerStore.INSTANCE.getOrCreate(player);
        LeagueRole role = LeagueRole.Companion.fromId(record.getRole());
        // With no active season, the id is 0, the name is "None", the count is 0 and there are no
        // icons, and championTeam searches for the prefix "s0:".
        GymLeagueSeasonStore.Season season = GymLeagueSeasonStore.INSTANCE.activeSeason();
        int seasonId = season == null ? 0 : season.getId();
        String seasonName = season == null ? "None" : season.getName();
        // The count comes from the store, while icons below need a non-blank icon id, so the two
        // can differ.
        int badgeCount = season == null ? 0 : GymLeaguePlayerStore.INSTANCE.badgeCount(record, season.getId());
        List<String> badgeIcons = new ArrayList<>();
        if (season != null) {
            for (GymLeagueSeasonStore.BadgeDefinition badge : season.getBadges()) {
                String key = GymLeagueSeasonStore.INSTANCE.badgeKey(season.getId(), badge.getId());
                if (record.getBadges().contains(key) && badge.getIconItemId() != null && !badge.getIconItemId().isBlank()) {
                    badgeIcons.add(badge.getIconItemId());
                }
            }
        }
        List<String> championTeam = championTeam(record, seasonId);
        // The value is "No" when empty, otherwise the entry count, e.g. three cleared entries give
        // "3", with the entries themselves attached as data.
        List<String> championClears = new ArrayList<>(record.getChampionDefeated());
        List<Map<String, Object>> stats = new ArrayList<>();
        stats.add(stat("meltato_gym_league:stat/season_role", "Gym League", "League", seasonName + " " + role.getDisplayName()));
        stats.add(stat("meltato_gym_league:stat/badge_icons", "Gym League", "Badges", String.valueOf(badgeCount), "", badgeIcons));
        stats.add(stat("meltato_gym_league:stat/champion_clear", "Gym League", "Champion Clear", championClears.isEmpty() ? "No" : String.valueOf(championClears.size()), "", championClears));
        // The team stat is left out entirely when no team is found.
        if (!championTeam.isEmpty()) {
            stats.add(stat("meltato_gym_league:stat/champion_team", "Gym League", "Champion Team", "Champion-clear team", "", championTeam));
        }
        return stats;
    }

    private static Map<String, Object> roleCosmetic(LeagueRole role, boolean unlocked, String color) {
        return cosmetic(
            "meltato_gym_league:chat_title/" + role.getId().toLowerCase(Locale.ROOT),
            role.getDisplayName(),
            "Show your Gym League role as a title.",
            List.of("CHAT_TITLE", "TRAINER_CARD_TITLE"),
            unlocked,
            "Hold the Gym League role: " + role.getDisplayName() + ".",
            color,
            ""
        );
    }

    private static Map<String, Object> cosmetic(
        String id,
        String displayName,
        String description,
        List<String> slots,
        boolean unlocked,
        String unlockHint,
        String color,
        String iconItemId
    ) {
        // LinkedHashMap keeps keys in insertion order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("source", "meltato_gym_league");
        map.put("displayName", displayName);
        map.put("description", description);
        map.put("slots", slots);
        map.put("unlocked", unlocked);
        map.put("unlockHint", unlockHint);
        map.put("color", color);
        // roleCosmetic passes "", so role titles never carry an iconItemId key.
        if (iconItemId != null && !iconItemId.isBlank()) map.put("iconItemId", iconItemId);
        return map;
    }

    private static Map<String, Object> stat(String id, String source, String label, String value) {
        return stat(id, source, label, value, "", List.of());
    }

    private static Map<String, Object> stat(String id, String source, String label, String value, String iconItemId, List<String> data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("source", source);
        map.put("label", label);
        map.put("value", value);
        if (iconItemId != null && !iconItemId.isBlank()) map.put("iconItemId", iconItemId);
        // An empty or null list leaves the data key out, so the four-argument overload never sets
        // it.
        if (data != null && !data.isEmpty()) map.put("data", data);
        return map;
    }

    private static List<String> championTeam(GymLeaguePlayerStore.PlayerRecord record, int seasonId) {
        Map<String, ? extends List<String>> teams = record.getChampionTeams();
        if (teams == null || teams.isEmpty()) return List.of();
        // Example: seasonId 2 gives "s2:", which matches "s2:..." but not "s12:...", because the
        // colon is part of the prefix; the first match in map iteration order wins.
        String seasonPrefix = "s" + seasonId + ":";
        for (Map.Entry<String, ? extends List<String>> entry : teams.entrySet()) {
            if (entry.getKey().startsWith(seasonPrefix)) return entry.getValue();
        }
        // No team for this season; fall back to the first recorded one.
        return teams.values().iterator().hasNext() ? teams.values().iterator().next() : List.of();
    }

    private static boolean hasPermission(class_3222 player, String node) {
        // The node and 0 build a predicate that is then tested against the player's method_5671
        // result.
        return GymLeaguePermissions.INSTANCE.require(node, 0).test(player.method_5671());
    }
}
