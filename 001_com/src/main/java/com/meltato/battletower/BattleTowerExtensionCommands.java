/*
 * Adds operator commands under /bt that rewrite a player's Battle Tower record held by another
 * mod, reaching every class, method and field of that mod by name through reflection at call time.
 * Both command branches resolve a target player, fetch the data object through
 * TowerDataManager.getPlayerData, refresh the player name, change the streak fields or the legends
 * flag, then save and push the data to the client, in that order. A missing or renamed member
 * surfaces as a ReflectiveOperationException that is logged and reported to the sender rather than
 * thrown out of the command.
 */
package com.meltato.battletower;

import com.meltato.command.MeltaToPermissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BattleTowerExtensionCommands {
    private static final Logger LOGGER = LoggerFactory.getLogger("meltato");
    /**
     * The mod id is checked at registration; the three names after it are fully qualified class
     * names handed to Class.forName, so they must match the other mod's packages exactly.
     */
    private static final String BATTLE_TOWER_MOD_ID = "cobblemon_battle_tower";
    private static final String TOWER_DATA_MANAGER = "battle.tower.data.TowerDataManager";
    private static final String PLAYER_TOWER_DATA = "battle.tower.data.PlayerTowerData";
    private static final String NETWORK_HELPER = "battle.tower.platform.NetworkHelper";

    private BattleTowerExtensionCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The classes named above are only looked up when the Battle Tower mod is loaded; without
        // it, no /bt commands are registered at all.
        if (!FabricLoader.getInstance().isModLoaded(BATTLE_TOWER_MOD_ID)) {
            return;
        }
        // Builds /bt setstreak <streak> [mode], /bt setstreak player <player> <streak> [mode], /bt
        // legends on|off and /bt legends player <player> on|off; a null player argument name makes
        // the executor act on the sender itself.
        dispatcher.register(class_2170.method_9247("bt")
            .then(class_2170.method_9247("setstreak")
                .requires(BattleTowerExtensionCommands::canManageBattleTower)
                .then(streakArgument(null))
                .then(class_2170.method_9247("player")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(streakArgument("player")))))
            .then(class_2170.method_9247("legends")
                .requires(BattleTowerExtensionCommands::canManageBattleTower)
                .then(legendState("on", true, null))
                .then(legendState("off", false, null))
                .then(class_2170.method_9247("player")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(legendState("on", true, "player"))
                        .then(legendState("off", false, "player"))))));
    }

    /**
     * Either check is enough, and the same predicate guards both the setstreak and the legends
     * branch, including their player forms.
     */
    private static boolean canManageBattleTower(class_2168 source) {
        return source.method_9259(2) || MeltaToPermissions.has(source, "meltato.battletower.streak", 2);
    }

    private static RequiredArgumentBuilder<class_2168, Integer> streakArgument(String playerArgument) {
        // The streak has a minimum of 0. Leaving out the mode sets the SINGLES streak; "coop" and
        // "coop_doubles" both write COOP_DOUBLES but echo the literal typed, so feedback reads
        // "coop streak" or "coop_doubles streak".
        return class_2170.method_9244("streak", IntegerArgumentType.integer(0))
            .executes(context -> setStreak(context, playerArgument, "SINGLES", "singles"))
            .then(mode("singles", playerArgument, "SINGLES"))
            .then(mode("doubles", playerArgument, "DOUBLES"))
            .then(mode("coop", playerArgument, "COOP_DOUBLES"))
            .then(mode("coop_doubles", playerArgument, "COOP_DOUBLES"))
            .then(mode("boss", playerArgument, "BOSS"));
    }

    /**
     * The literal is the word shown in feedback, while battleMode is the key written into the
     * per-mode maps.
     */
    private static LiteralArgumentBuilder<class_2168> mode(String literal, String playerArgument, String battleMode) {
        return class_2170.method_9247(literal)
            .executes(context -> setStreak(context, playerArgument, battleMode, literal));
    }

    private static LiteralArgumentBuilder<class_2168> legendState(String literal, boolean enabled, String playerArgument) {
        return class_2170.method_9247(literal)
            .executes(context -> setLegends(context, playerArgument, enabled));
    }

    private static int setStreak(CommandContext<class_2168> context, String playerArgument, String battleMode, String displayMode) {
        class_2168 source = context.getSource();
        class_3222 target;
        try {
            // With no player argument the sender itself is the target; any failure here, such as a
            // console sender with no player, ends the command with 0 before any data is touched.
            target = playerArgument == null ? source.method_9207() : class_2186.method_9315(context, playerArgument);
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Specify an online player when running /bt setstreak from the console."));
            return 0;
        }
        int streak = IntegerArgumentType.getInteger(context, "streak");
        try {
            UUID playerId = target.method_5667();
            Object playerData = getPlayerData(playerId);
            if (playerData == null) {
                source.method_9213(class_2561.method_43470("Battle Tower player data is not available for " + target.method_7334().getName() + "."));
                return 0;
            }
            // The name is refreshed from the live profile on each edit, and currentStreak and the
            // per-mode record are set before savePlayerData, so the saved data holds all three
            // changes.
            setPlayerName(playerData, target.method_7334().getName());
            setIntField(playerData, "currentStreak", streak);
            setModeStreak(playerData, battleMode, streak);
            savePlayerData(playerId);
            syncClient(target);

            String targetName = target.method_7334().getName();
            source.method_9226(() -> class_2561.method_43470("Set " + targetName + "'s Battle Tower " + displayMode + " streak to " + streak + "."), true);
            target.method_43496(class_2561.method_43470("Your Battle Tower " + displayMode + " streak was set to " + streak + "."));
            return 1;
        } catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
            LOGGER.warn("Failed to set Battle Tower streak for {}", target.method_7334().getName(), e);
            source.method_9213(class_2561.method_43470("Failed to set Battle Tower streak: " + describe(e)));
            return 0;
        }
    }

    private static int setLegends(CommandContext<class_2168> context, String playerArgument, boolean enabled) {
        class_2168 source = context.getSource();
        class_3222 target;
        try {
            target = playerArgument == null ? source.method_9207() : class_2186.method_9315(context, playerArgument);
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Specify an online player when running /bt legends from the console."));
            return 0;
        }
        try {
            UUID playerId = target.method_5667();
            Object playerData = getPlayerData(playerId);
            if (playerData == null) {
                source.method_9213(class_2561.method_43470("Battle Tower player data is not available for " + target.method_7334().getName() + "."));
                return 0;
            }
            setPlayerName(playerData, target.method_7334().getName());
            Object battleSettings = getBattleSettings(playerData);
            // Going through getBattleSettings means a player with no settings yet gets a default
            // object before the flag is set.
            battleSettings.getClass().getMethod("setAllowLegendaries", boolean.class).invoke(battleSettings, enabled);
            savePlayerData(playerId);
            syncClient(target);

            String state = enabled ? "on" : "off";
            String targetName = target.method_7334().getName();
            source.method_9226(() -> class_2561.method_43470("Set " + targetName + "'s Battle Tower legends option " + state + "."), true);
            target.method_43496(class_2561.method_43470("Your Battle Tower legends option was set " + state + "."));
            return 1;
        } catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
            LOGGER.warn("Failed to set Battle Tower legends option for {}", target.method_7334().getName(), e);
            source.method_9213(class_2561.method_43470("Failed to set Battle Tower legends option: " + describe(e)));
            return 0;
        }
    }

    /**
     * Static calls on TowerDataManager, hence the null receiver; callers treat a null result as no
     * data for that player.
     */
    private static Object getPlayerData(UUID playerId) throws ReflectiveOperationException {
        Class<?> managerClass = Class.forName(TOWER_DATA_MANAGER);
        return managerClass.getMethod("getPlayerData", UUID.class).invoke(null, playerId);
    }

    private static void savePlayerData(UUID playerId) throws ReflectiveOperationException {
        Class<?> managerClass = Class.forName(TOWER_DATA_MANAGER);
        managerClass.getMethod("savePlayerData", UUID.class).invoke(null, playerId);
    }

    private static void setPlayerName(Object playerData, String playerName) throws ReflectiveOperationException {
        playerData.getClass().getMethod("setPlayerName", String.class).invoke(playerData, playerName);
    }

    /**
     * When getBattleSettings returns null, a default from BattleSettings.createDefault is stored
     * in the battleSettings field, so the later flag change stays on the player data that gets
     * saved.
     */
    private static Object getBattleSettings(Object playerData) throws ReflectiveOperationException {
        Object battleSettings = playerData.getClass().getMethod("getBattleSettings").invoke(playerData);
        if (battleSettings != null) {
            return battleSettings;
        }

        battleSettings = Class.forName("battle.tower.data.BattleSettings").getMethod("createDefault").invoke(null);
        getField(playerData, "battleSettings").set(playerData, battleSettings);
        return battleSettings;
    }

    @SuppressWarnings("unchecked")
    private static void setModeStreak(Object playerData, String battleMode, int streak) throws ReflectiveOperationException {
        Map<String, Integer> bestStreaks = (Map<String, Integer>) getField(playerData, "bestStreakByMode").get(playerData);
        Map<String, Boolean> usedLegendaries = (Map<String, Boolean>) getField(playerData, "usedLegendariesForStreak").get(playerData);
        if (streak <= 0) {
            bestStreaks.remove(battleMode);
            usedLegendaries.remove(battleMode);
        } else {
            bestStreaks.put(battleMode, streak);
            // An existing used-legendaries flag for the mode is kept; a newly added mode starts as
            // false.
            usedLegendaries.putIfAbsent(battleMode, false);
        }
        setIntField(playerData, "bestStreak", max(bestStreaks.values()));
    }

    private static int max(Collection<Integer> values) {
        // Starting at 0 means an empty map, or one holding only nulls, yields a bestStreak of 0.
        int best = 0;
        for (Integer value : values) {
            if (value != null && value > best) {
                best = value;
            }
        }
        return best;
    }

    private static void setIntField(Object target, String fieldName, int value) throws ReflectiveOperationException {
        Field field = getField(target, fieldName);
        field.setInt(target, value);
    }

    private static Field getField(Object target, String fieldName) throws ReflectiveOperationException {
        // Fields are looked up only on PlayerTowerData itself with getDeclaredField, so one
        // declared on a superclass is not found; the instance check turns a wrong object into an
        // IllegalArgumentException before any field access.
        Class<?> dataClass = Class.forName(PLAYER_TOWER_DATA);
        if (!dataClass.isInstance(target)) {
            throw new IllegalArgumentException("Unexpected Battle Tower data type: " + target.getClass().getName());
        }
        Field field = dataClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    private static void syncClient(class_3222 player) {
        try {
            // A failure is logged at debug level and swallowed, so the saved data change stands
            // and the command still reports success.
            Class.forName(NETWORK_HELPER).getMethod("sendDataToClient", class_3222.class).invoke(null, player);
        } catch (ReflectiveOperationException e) {
            LOGGER.debug("Battle Tower client sync after setstreak failed for {}", player.method_7334().getName(), e);
        }
    }

    private static String describe(Throwable e) {
        // Unwrapping one level turns an InvocationTargetException from invoke into the invoked
        // method's own exception; a null or blank message falls back to that exception's simple
        // class name.
        Throwable cause = e.getCause() == null ? e : e.getCause();
        String message = cause.getMessage();
        return message == null || message.isBlank() ? cause.getClass().getSimpleName() : message;
    }
}
