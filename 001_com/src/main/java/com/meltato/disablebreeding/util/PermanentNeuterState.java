/*
 * Wraps the cobbreeding NeuterProperty of a Pokemon: isPermanentlyNeutered reads it and gives
 * false for null, and forceNeuter sets it to true and does nothing for null.
 */
package com.meltato.disablebreeding.util;

import com.cobblemon.mod.common.pokemon.Pokemon;

import ludichat.cobbreeding.NeuterProperty;

public final class PermanentNeuterState {
    private PermanentNeuterState() {
    }

    public static boolean isPermanentlyNeutered(Pokemon pokemon) {
        return pokemon != null && NeuterProperty.Companion.get(pokemon);
    }

    public static void forceNeuter(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }
        NeuterProperty.Companion.applyToPokemon(pokemon, true);
    }
}
