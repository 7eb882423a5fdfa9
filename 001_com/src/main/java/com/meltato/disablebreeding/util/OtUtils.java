package com.meltato.disablebreeding.util;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Utils relacionadas con "Original Trainer" (OT).
 */
public final class OtUtils {
    private OtUtils() {}

    /**
     * True only when the Pokemon's original trainer id, read by reflection, equals the player's
     * UUID with or without dashes. A null player, null Pokemon or unreadable trainer id gives
     * false.
     */
    public static boolean isPlayerOtOfPokemon(class_3222 player, Pokemon pokemon) {
        if (player == null || pokemon == null) return false;

        String otId = getOriginalTrainerId(pokemon);
        if (otId == null) return false;

        UUID playerId = player.method_5667();
        String playerIdStr = playerId.toString();

        // Soportamos el UUID con y sin guiones.
        String playerIdNoDash = playerIdStr.replace("-", "");

        // The comparison is exact and case-sensitive. UUID.toString produces lowercase hex, so an
        // id stored in uppercase would not match.
        return otId.equals(playerIdStr) || otId.equals(playerIdNoDash);
    }

    /**
     * Stops at the first match. Null Pokemon in the iterable count as non-matches.
     */
    public static boolean isPlayerOtOfAnyPokemonInPasture(class_3222 player, Iterable<Pokemon> pasturePokemon) {
        if (player == null || pasturePokemon == null) return false;
        for (Pokemon p : pasturePokemon) {
            if (isPlayerOtOfPokemon(player, p)) return true;
        }
        return false;
    }

    /**
     * Intenta obtener un identificador del OT desde Pokemon vía reflexión.
     *
     * Estrategia:
     * - Prueba el getter getOriginalTrainer().
     * - Si falla, lee el campo "originalTrainer".
     * - Devuelve null si no se puede.
     */
    private static String getOriginalTrainerId(Pokemon pokemon) {
        // 1) Getter getOriginalTrainer()
        try {
            // getMethod finds public methods, inherited ones included. getDeclaredField below
            // looks only at the runtime class, not its superclasses.
            Method m = pokemon.getClass().getMethod("getOriginalTrainer");
            Object v = m.invoke(pokemon);
            // Whatever the getter returns is compared through its toString form.
            return v == null ? null : String.valueOf(v);
        } catch (Throwable ignored) {
        }

        // 2) Campo "originalTrainer"
        try {
            Field f = pokemon.getClass().getDeclaredField("originalTrainer");
            f.setAccessible(true);
            Object v = f.get(pokemon);
            return v == null ? null : String.valueOf(v);
        } catch (Throwable ignored) {
        }

        return null;
    }
}
