/*
 * Feeds ZA Royale data to the hub through providers registered by reflection: cosmetics and card
 * stats under the source key syvavik, plus an optional interaction provider under
 * syvavik_challenge. Stats are read from the player's stored SyvaVikPlayerData on each call, and
 * each cosmetic or stat is a LinkedHashMap whose keys are what the hub reads. The interaction
 * provider takes the state from SyvaVikDuelManager and passes it on only when the viewer holds the
 * permission for it.
 */
package com.syvavik.compat;

import com.syvavik.command.SyvaVikPermissions;
import com.syvavik.duel.SyvaVikDuelManager;
import com.syvavik.player.SyvaVikPlayerData;
import com.syvavik.player.SyvaVikPoints;
import com.syvavik.player.SyvaVikRanks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_3222;

/** Registers ZA Royale cosmetics, card stats and the challenge interaction with the Trainer Hub through reflection. */
public final class MeltaToHubZaProviderPlugin {
    private static final String SOURCE = "syvavik";
    /**
     * These three strings must equal the states returned by
     * SyvaVikDuelManager.playerInteractionState and, for accept, the client plugin's ACCEPT_STATE.
     */
    private static final String HIDDEN = "hidden";
    private static final String CHALLENGE_AVAILABLE = "challenge_available";
    private static final String ACCEPT_AVAILABLE = "accept_available";

    public void registerMeltaToHub(Object registrar) {
        try {
            Method registerCosmeticProvider = registrar.getClass().getMethod("registerCosmeticProvider", String.class, Function.class);
            Method registerCardStatProvider = registrar.getClass().getMethod("registerCardStatProvider", String.class, Function.class);
            registerCosmeticProvider.invoke(registrar, SOURCE, (Function<class_3222, List>) this::cosmeticsFor);
            registerCardStatProvider.invoke(registrar, SOURCE, (Function<class_3222, List>) this::statsFor);
            // Only NoSuchMethodException is swallowed here, so a registrar without this method
            // still keeps the cosmetic and stat providers; any other failure reaches the outer
            // catch.
            try {
                Method registerPlayerInteractionProvider = registrar.getClass().getMethod("registerPlayerInteractionProvider", String.class, BiFunction.class);
                registerPlayerInteractionProvider.invoke(registrar, "syvavik_challenge", (BiFunction<class_3222, class_3222, String>) this::interactionState);
            } catch (NoSuchMethodException e) {
                // Registrar has no interaction provider support; skip it.
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to register ZA Royale Trainer Card providers.", e);
        }
    }

    /** The manager's state is passed on only when the viewer holds the matching permission. */
    private String interactionState(class_3222 viewer, class_3222 target) {
        String state = SyvaVikDuelManager.INSTANCE.playerInteractionState(viewer, target);
        // Example: the manager reports accept_available but the viewer lacks the ACCEPT node; the
        // next check compares against challenge_available, fails, and the result is hidden rather
        // than a fallback to challenge.
        if (ACCEPT_AVAILABLE.equals(state) && hasPermission(viewer, SyvaVikPermissions.ACCEPT)) return ACCEPT_AVAILABLE;
        if (CHALLENGE_AVAILABLE.equals(state) && hasPermission(viewer, SyvaVikPermissions.CHALLENGE)) return CHALLENGE_AVAILABLE;
        return HIDDEN;
    }

    /** Every player holds a ZA rank (Z at 0 points) and a record, so both cosmetics are always unlocked. */
    private List<Map<String, Object>> cosmeticsFor(class_3222 player) {
        // The player is not consulted; every call builds the same two entries.
        List<Map<String, Object>> cosmetics = new ArrayList<>();
        cosmetics.add(cosmetic("syvavik:chat_title/za_rank", "Rank", "Show your ZA Royale rank as a title.",
                List.of("CHAT_TITLE", "TRAINER_CARD_TITLE")));
        cosmetics.add(cosmetic("syvavik:overworld_display/w_l_record", "W/L Record", "Show your ZA Royale wins and losses below your name.",
                List.of("OVERWORLD_DISPLAY")));
        return cosmetics;
    }

    private List<Map<String, Object>> statsFor(class_3222 player) {
        SyvaVikPlayerData data = SyvaVikPoints.INSTANCE.getData(player);
        List<Map<String, Object>> stats = new ArrayList<>();
        // The rank letter and the points stat both come from the same stored points value.
        stats.add(stat("syvavik:stat/rank", "Rank", SyvaVikRanks.INSTANCE.rankLetter(data.getPoints()), List.of()));
        stats.add(stat("syvavik:stat/record", "Record", data.getZaWins() + "W - " + data.getZaLosses() + "L", List.of()));
        stats.add(stat("syvavik:stat/points", "Points", String.valueOf(data.getPoints()), List.of()));
        stats.add(stat("syvavik:stat/streak", "Win Streak", String.valueOf(data.getWinStreak()), List.of()));
        // Last Team shows a fixed value and carries the species ids as its data list.
        stats.add(stat("syvavik:stat/last_team", "Last Team", "Last ZA Royale team", data.getLastTeam()));
        return stats;
    }

    private static Map<String, Object> cosmetic(String id, String displayName, String description, List<String> slots) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("source", SOURCE);
        map.put("displayName", displayName);
        map.put("description", description);
        map.put("slots", slots);
        map.put("unlocked", true);
        map.put("unlockHint", "Always available.");
        // Same hex as the client plugin's ZA_BLUE, written without a leading #.
        map.put("color", "6AB7E8");
        return map;
    }

    private static Map<String, Object> stat(String id, String label, String value, List<String> data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("source", "ZA Royale");
        map.put("label", label);
        map.put("value", value);
        // The data key is omitted for an empty list.
        if (!data.isEmpty()) map.put("data", List.copyOf(data));
        return map;
    }

    private static boolean hasPermission(class_3222 player, String node) {
        // Builds the predicate with require(node, 0) and tests it on the player's method_5671
        // value.
        return SyvaVikPermissions.INSTANCE.require(node, 0).test(player.method_5671());
    }
}
