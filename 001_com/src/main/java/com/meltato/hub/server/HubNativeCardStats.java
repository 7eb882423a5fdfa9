package com.meltato.hub.server;

import com.meltato.hub.network.TrainerCardPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * The hub's own card stats: the CobbleDollars balance (when CobbleDollars is loaded) and the
 * species of the current party, which the card shows as its default team.
 */
final class HubNativeCardStats {
    private static final String SOURCE = "MeltaTo Hub";

    private HubNativeCardStats() {
    }

    static List<TrainerCardPayload.StatEntry> statsFor(class_3222 player) {
        List<TrainerCardPayload.StatEntry> stats = new ArrayList<>();
        if (FabricLoader.getInstance().isModLoaded("cobbledollars")) {
            // Plain digits; the card formats them, e.g. "$1.2M".
            stats.add(new TrainerCardPayload.StatEntry("meltato_hub:stat/money", SOURCE, "Money", TrainerCardUnlocks.balance(player).toString(), "", List.of()));
        }
        List<String> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            team.add(pokemon.getSpecies().getResourceIdentifier().toString());
        }
        stats.add(new TrainerCardPayload.StatEntry("meltato_hub:stat/current_team", SOURCE, "Current Team", team.size() + " Pokemon", "", team));
        return stats;
    }
}
