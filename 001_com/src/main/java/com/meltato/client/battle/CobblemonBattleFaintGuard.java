/*
 * Keeps a short-lived lock per battle and per active slot after a faint, so that a forced-switch
 * selection for that slot is held back for 3.2 seconds. markFaint records when each lock ends, and
 * shouldBlockSwitchSelection reads the lock for the current client battle, dropping it once it has
 * expired or once the slot holds no Pokémon. Locks live in a static concurrent map keyed by battle
 * id and then by the pnx string.
 */
package com.meltato.client.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class CobblemonBattleFaintGuard {
    private static final long FAINT_SWITCH_BLOCK_NANOS = TimeUnit.MILLISECONDS.toNanos(3200);
    /**
     * Values are System.nanoTime deadlines; a battle's inner map is removed once it empties.
     */
    private static final Map<UUID, Map<String, Long>> FAINT_LOCKS = new ConcurrentHashMap<>();

    private CobblemonBattleFaintGuard() {
    }

    public static void markFaint(ClientBattle battle, String pnx) {
        if (battle == null || pnx == null || pnx.isBlank()) {
            return;
        }

        // Expired locks of every battle are pruned before each insert, so entries left by ended
        // battles do not pile up.
        clearExpired(System.nanoTime());
        // A repeat faint on the same pnx replaces its deadline, restarting the 3.2 second window.
        FAINT_LOCKS.computeIfAbsent(battle.getBattleId(), ignored -> new ConcurrentHashMap<>())
                .put(pnx, System.nanoTime() + FAINT_SWITCH_BLOCK_NANOS);
    }

    public static boolean shouldBlockSwitchSelection(BattleSwitchPokemonSelection selection) {
        if (selection == null) {
            return false;
        }

        SingleActionRequest request = selection.getRequest();
        // Only forced-switch requests are held back; ordinary turn choices are never blocked.
        if (request == null || !request.getForceSwitch()) {
            return false;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return false;
        }

        ActiveClientBattlePokemon activePokemon = request.getActivePokemon();
        if (activePokemon == null) {
            return false;
        }

        String pnx = activePokemon.getPNX();
        Map<String, Long> battleLocks = FAINT_LOCKS.get(battle.getBattleId());
        if (battleLocks == null) {
            return false;
        }

        Long expiresAt = battleLocks.get(pnx);
        if (expiresAt == null) {
            return false;
        }

        long now = System.nanoTime();
        if (expiresAt <= now) {
            battleLocks.remove(pnx);
            if (battleLocks.isEmpty()) {
                // The two-argument remove drops the battle's entry only while it still maps to
                // this same inner map.
                FAINT_LOCKS.remove(battle.getBattleId(), battleLocks);
            }
            return false;
        }

        // An empty slot no longer needs the lock, so it is cleared early and the selection is let
        // through.
        if (activePokemon.getBattlePokemon() == null) {
            battleLocks.remove(pnx);
            if (battleLocks.isEmpty()) {
                FAINT_LOCKS.remove(battle.getBattleId(), battleLocks);
            }
            return false;
        }

        return true;
    }

    private static void clearExpired(long now) {
        FAINT_LOCKS.entrySet().removeIf(entry -> {
            entry.getValue().entrySet().removeIf(lock -> lock.getValue() <= now);
            return entry.getValue().isEmpty();
        });
    }
}
