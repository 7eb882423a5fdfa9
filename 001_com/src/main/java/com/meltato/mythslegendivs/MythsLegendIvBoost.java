/*
 * Adjusts newly spawned wild Pokémon that came from a matching special-item spawn. applyIfEligible
 * is the only public method: it reads the current config snapshot and filters by entity type,
 * spawn detail and wildness. It may then raise random IVs to 31 until a minimum count of perfect
 * stats is met, and may separately roll a shiny for listed species. A spawn matches when the class
 * names of its conditions or their appendages fit the configured package prefixes, or, when the
 * config allows it, when its detail id has a known prefix.
 */
package com.meltato.mythslegendivs;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.spawning.condition.AppendageCondition;
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MythsLegendIvBoost {
    private static final Logger LOGGER = LoggerFactory.getLogger("meltato_myths_legend_ivs");
    private static final int PERFECT_IV = 31;
    private static final String MYTHS_ITEM_CONDITION_PACKAGE =
            "com.github.d0ctorleon.mythsandlegends.cobblemon.spawning.condition.item.";
    private static final String MYTHS_PACKAGE = "com.github.d0ctorleon.mythsandlegends.";
    /**
     * The six stats scanned in a fixed order; the list size caps how many perfect IVs can be
     * demanded.
     */
    private static final List<Stat> PERMANENT_STATS = List.of(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
    );

    private MythsLegendIvBoost() {
    }

    public static void applyIfEligible(class_1297 entity, SpawnDetail detail) {
        if (!(entity instanceof PokemonEntity pokemonEntity)) {
            return;
        }

        // Read once, so one spawn is judged against a single snapshot even if a reload publishes a
        // new one mid-call.
        MythsLegendIvConfig.ConfigData config = MythsLegendIvConfig.current();
        if (!config.enabled || !matchesMythsAndLegendsItemSpawn(detail, config)) {
            return;
        }

        Pokemon pokemon = pokemonEntity.getPokemon();
        if (!pokemon.isWild()) {
            return;
        }

        // The IV boost and the shiny roll are independent, so a species outside the enabled
        // categories, or minPerfectIvs of 0, still gets the shiny roll.
        if (config.minPerfectIvs > 0 && includedByConfig(pokemon, config)) {
            int applied = ensureMinPerfectIvs(pokemon, config.minPerfectIvs);
            if (config.debug && applied > 0) {
                LOGGER.info("Raised Myths and Legends spawn {} by {} IV(s) to satisfy minPerfectIvs={}.",
                        detail == null ? "<unknown>" : detail.getId(),
                        applied,
                        config.minPerfectIvs);
            }
        }

        if (rollBoxArtShiny(pokemon, config) && config.debug) {
            LOGGER.info("Made Myths and Legends box-art spawn {} shiny with 1/{} chance.",
                    detail == null ? "<unknown>" : detail.getId(),
                    config.boxArtShinyRate);
        }
    }

    private static boolean includedByConfig(Pokemon pokemon, MythsLegendIvConfig.ConfigData config) {
        return (config.includeLegendary && pokemon.isLegendary())
                || (config.includeMythical && pokemon.isMythical())
                || (config.includeUltraBeasts && pokemon.isUltraBeast());
    }

    /**
     * Counts stats already at 31 and collects the rest, then raises a random subset of the rest;
     * for example, minPerfectIvs 3 with only HP at 31 gives needed = 2, and a target above 6 is
     * capped at 6.
     */
    private static int ensureMinPerfectIvs(Pokemon pokemon, int minPerfectIvs) {
        int currentPerfects = 0;
        List<Stat> upgradeCandidates = new ArrayList<>();

        for (Stat stat : PERMANENT_STATS) {
            if (pokemon.getIvs().getOrDefault(stat) >= PERFECT_IV) {
                currentPerfects++;
            } else {
                upgradeCandidates.add(stat);
            }
        }

        int needed = Math.min(minPerfectIvs, PERMANENT_STATS.size()) - currentPerfects;
        if (needed <= 0) {
            return 0;
        }

        // Shuffling picks which stats get raised at random instead of always taking the first in
        // PERMANENT_STATS order.
        Collections.shuffle(upgradeCandidates);
        int applied = 0;
        for (Stat stat : upgradeCandidates) {
            pokemon.setIV(stat, PERFECT_IV);
            applied++;
            if (applied >= needed) {
                break;
            }
        }
        return applied;
    }

    /**
     * Returns true only when it actually set the shiny flag, so the caller logs only real changes.
     */
    private static boolean rollBoxArtShiny(Pokemon pokemon, MythsLegendIvConfig.ConfigData config) {
        if (!config.boxArtShinyEnabled
                || config.boxArtShinyRate <= 0
                || pokemon.getShiny()) {
            return false;
        }

        String speciesId = speciesId(pokemon);
        if (speciesId == null || !config.boxArtSpecies.contains(speciesId)) {
            return false;
        }

        // nextInt(rate) returns 0 to rate-1 and only 0 passes, which gives a 1-in-rate chance (1
        // in 80 with the default); the rate guard above keeps zero out of nextInt.
        if (ThreadLocalRandom.current().nextInt(config.boxArtShinyRate) != 0) {
            return false;
        }

        pokemon.setShiny(true);
        return true;
    }

    /**
     * Lowercased to match the lowercased entries in boxArtSpecies; a null result makes the caller
     * treat the species as not listed.
     */
    private static String speciesId(Pokemon pokemon) {
        if (pokemon.getSpecies() == null) {
            return null;
        }
        class_2960 id = pokemon.getSpecies().getResourceIdentifier();
        return id == null ? null : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * A null detail never matches; with requireMythsAndLegendsItemCondition set, only an item
     * condition counts.
     */
    private static boolean matchesMythsAndLegendsItemSpawn(SpawnDetail detail, MythsLegendIvConfig.ConfigData config) {
        if (detail == null) {
            return false;
        }

        boolean hasItemCondition = hasMythsAndLegendsItemCondition(detail);
        if (config.requireMythsAndLegendsItemCondition) {
            return hasItemCondition;
        }

        return hasItemCondition || hasMythsAndLegendsDetailId(detail);
    }

    /**
     * Checks each top-level condition and each of its appendages, and returns on the first hit.
     */
    private static boolean hasMythsAndLegendsItemCondition(SpawnDetail detail) {
        for (SpawningCondition<?> condition : detail.getConditions()) {
            if (isMythsAndLegendsItemCondition(condition)) {
                return true;
            }

            for (AppendageCondition appendage : condition.getAppendages()) {
                if (isMythsAndLegendsItemCondition(appendage)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Accepts any class under the item-condition package, or any class under the broader package
     * whose full lowercased name contains "item", package segments included.
     */
    private static boolean isMythsAndLegendsItemCondition(Object value) {
        if (value == null) {
            return false;
        }

        String className = value.getClass().getName();
        if (className.startsWith(MYTHS_ITEM_CONDITION_PACKAGE)) {
            return true;
        }

        return className.startsWith(MYTHS_PACKAGE) && className.toLowerCase(Locale.ROOT).contains("item");
    }

    /**
     * Only consulted when an item condition is not required; the prefix check is case-sensitive.
     */
    private static boolean hasMythsAndLegendsDetailId(SpawnDetail detail) {
        String id = detail.getId();
        return id != null && (id.startsWith("mythsandlegends-")
                || id.startsWith("mythsandlegends:")
                || id.startsWith("myths_and_legends-")
                || id.startsWith("myths_and_legends:"));
    }
}
