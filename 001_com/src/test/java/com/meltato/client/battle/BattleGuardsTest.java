/*
 * Checks client-side guards on the battle screen in a wild battle. CHOSEN marks the packet that
 * sends a choice to the server, so its absence means a click was swallowed. After a faint, the
 * forced switch ignores clicks for a short time and refuses Pass while a reserve is left. Clicks
 * on the already active Pokémon or on a move without PP are also swallowed.
 */
package com.meltato.client.battle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleGuardsTest {
    /**
     * The client-to-server packet that carries a chosen battle action.
     */
    private static final String CHOSEN = "[c2s Alice] cobblemon:battle_select_actions";

    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    /**
     * Alice joins with Pikachu and Eevee and starts a wild battle against a spawned Bulbasaur. The
     * caller must close the returned host.
     */
    private static ExampleHost wildBattle(Path run) throws Exception {
        ExampleHost host = ExampleHost.start(run, Set.of());
        host.run("join Alice", "pokemon give pikachu", "pokemon give eevee", "spawn x bulbasaur", "battle wild", "tick");
        return host;
    }

    @Test
    void afterAFaintTheForcedSwitchWaitsAndCannotBePassedWhileAReserveIsLeft(@TempDir Path run) throws Exception {
        try (ExampleHost host = wildBattle(run)) {
            // The wild side's move makes Alice's active Pokémon faint, which brings up the forced
            // switch with a Pass option.
            assertTrue(out(host, "battle move p2a tackle p1a 0", "tick").contains("[s2c Alice] cobblemon:battle_faint"));
            assertTrue(out(host, "screen").contains("\"Pass\""));
            // For 3.2 seconds after the faint every click on the forced switch is swallowed.
            assertFalse(out(host, "click Eevee", "click Pass").contains(CHOSEN));
            // The wait outlasts the 3.2 second window, so later clicks are judged by the switch
            // rules alone.
            Thread.sleep(3300);
            // Past the window, Pass is still refused because Eevee is still able to fight.
            assertFalse(out(host, "click Pass").contains(CHOSEN));
            String switched = out(host, "click Eevee", "tick");
            assertTrue(switched.contains(CHOSEN) && switched.contains("cobblemon:battle_switch_pokemon"), switched);
            // After the switch the screen shows Eevee at full HP, 25 of 25.
            assertTrue(out(host, "screen").contains("\"Eevee 25/25\""));
        }
    }

    @Test
    void clicksOnAMoveWithoutPpOrOnTheActivePokemonAreConsumed(@TempDir Path run) throws Exception {
        try (ExampleHost host = wildBattle(run)) {
            // Choosing the Pokémon that is already active sends no action.
            assertFalse(out(host, "click Switch", "click Pikachu").contains(CHOSEN));
            // Thirty-five tackles use up all 35 PP of tackle.
            for (int use = 0; use < 35; use++) {
                host.run("battle move p1a tackle p2a 25");
            }
            // Out and back in, Pikachu's new request offers tackle without PP.
            host.run("click Eevee", "tick", "click Switch", "click Pikachu", "tick");
            assertTrue(out(host, "screen").contains("\"tackle 0/35\""));
            // The empty move is not sent, and the screen stays on the move list unchanged.
            assertFalse(out(host, "click tackle").contains(CHOSEN));
            assertTrue(out(host, "screen").contains("\"tackle 0/35\""));
        }
    }
}
