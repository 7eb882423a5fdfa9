/*
 * Stops the client from answering a forced switch with a pass while it still has a Pokémon it
 * could send in. shouldBlockForceSwitchPass tests a proposed response against the request, the
 * actor's party and the switches already chosen, and clearInvalidForceSwitchPasses wipes pass
 * answers already stored on the forced-switch requests of a battle so they must be chosen again.
 */
package com.meltato.client.battle;

import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CobblemonBattleForceSwitchPassGuard {
    private CobblemonBattleForceSwitchPassGuard() {
    }

    public static boolean shouldBlockForceSwitchPass(
            BattleGUI gui,
            SingleActionRequest request,
            ShowdownActionResponse response
    ) {
        // Only a Pass response to a forced switch with a candidate left is blocked; a missing GUI,
        // actor or side counts as no candidate, so the pass goes through.
        return response == PassActionResponse.INSTANCE
                && request != null
                && request.getForceSwitch()
                && hasUnclaimedSwitchCandidate(gui, request);
    }

    /**
     * Unlike the check above, this resets every pass on a forced switch without looking for
     * candidates; the result tells whether any stored response changed.
     */
    public static boolean clearInvalidForceSwitchPasses(ClientBattle battle) {
        if (battle == null) {
            return false;
        }

        boolean cleared = false;
        for (SingleActionRequest request : battle.getPendingActionRequests()) {
            if (request.getForceSwitch() && request.getResponse() == PassActionResponse.INSTANCE) {
                request.setResponse(null);
                cleared = true;
            }
        }
        return cleared;
    }

    private static boolean hasUnclaimedSwitchCandidate(BattleGUI gui, SingleActionRequest request) {
        if (gui == null || gui.getActor() == null || request.getSide() == null) {
            return false;
        }

        Set<UUID> partyPokemon = partyPokemon(gui.getActor());
        Set<UUID> activePokemon = activePokemon(gui.getActor());
        Set<UUID> selectedSwitches = selectedSwitches();

        // A candidate is a Pokémon listed on the request's side that is in the actor's party by
        // UUID, not fainted, not on the field and not already picked by another pending switch.
        // Example: in doubles, if the first slot's switch already took the last healthy bench
        // Pokémon, the second slot's pass is allowed.
        for (ShowdownPokemon showdownPokemon : request.getSide().getPokemon()) {
            UUID pokemonId = showdownPokemon.getUuid();
            if (partyPokemon.contains(pokemonId)
                    && !isFainted(showdownPokemon)
                    && !activePokemon.contains(pokemonId)
                    && !selectedSwitches.contains(pokemonId)) {
                return true;
            }
        }
        return false;
    }

    private static Set<UUID> partyPokemon(ClientBattleActor actor) {
        Set<UUID> ids = new HashSet<>();
        for (Pokemon pokemon : actor.getPokemon()) {
            ids.add(pokemon.getUuid());
        }
        return ids;
    }

    private static Set<UUID> activePokemon(ClientBattleActor actor) {
        Set<UUID> ids = new HashSet<>();
        for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            if (battlePokemon != null) {
                ids.add(battlePokemon.getUuid());
            }
        }
        return ids;
    }

    private static Set<UUID> selectedSwitches() {
        Set<UUID> ids = new HashSet<>();
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return ids;
        }

        // Reads the pending requests of the current client battle rather than the GUI's, and gives
        // an empty set when no battle exists.
        for (SingleActionRequest request : battle.getPendingActionRequests()) {
            if (request.getResponse() instanceof SwitchActionResponse switchResponse) {
                ids.add(switchResponse.getNewPokemonId());
            }
        }
        return ids;
    }

    private static boolean isFainted(ShowdownPokemon pokemon) {
        // A condition string containing "fnt" counts as fainted; a null condition counts as not
        // fainted.
        String condition = pokemon.getCondition();
        return condition != null && condition.contains("fnt");
    }
}
