/*
 * Checks the Neuter button that the breeding module adds to the summary screen. The button is
 * drawn on every frame. While breeding is still allowed, a click opens a confirmation screen, and
 * only Accept sends the toggle packet. Once a Pokémon is neutered, the button sends the toggle
 * straight away, and the server refuses it in chat every time.
 */
package com.meltato.disablebreeding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeuterTest {
    /**
     * The packet the client sends to flip the neuter state.
     */
    private static final String TOGGLE = "[c2s Alice] cobbreeding:toggle_neuter";
    /**
     * The server's chat refusal once the Pokémon is already neutered.
     */
    private static final String REFUSED = "[chat Alice] This Pokemon is permanently spayed/neutered; breeding cannot be re-enabled.";

    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    @Test
    void theSummaryButtonAsksFirstAndNeuteringIsPermanent(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give eevee", "summary");
            // The button is placed on the info panel and drawn on every frame, not only the first.
            String frames = out(host, "screen", "screen");
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
            // matches. Two frames should give 2.
            assertEquals(2, frames.split("\\[draw\\] \"Neuter\" @369,65", -1).length - 1, frames);

            String click = out(host, "click Neuter");
            assertTrue(click.contains("[screen Alice] NeuterConfirmationScreen \"Spay/Neuter this Pokemon?\""));
            assertFalse(click.contains(TOGGLE));
            assertTrue(out(host, "screen").contains("This cannot be undone."));
            // Declining sends no toggle.
            assertFalse(out(host, "click Decline", "tick").contains(TOGGLE));

            host.run("click Neuter");
            String accept = out(host, "click Accept", "tick");
            // Accepting returns to the summary, sends the toggle, and neuters without a refusal.
            assertTrue(accept.contains("[screen Alice] Summary") && accept.contains(TOGGLE) && !accept.contains(REFUSED));
            // Neutered now: the button sends the toggle at once, the server refuses it, and it stays refused.
            for (int attempt = 0; attempt < 2; attempt++) {
                String again = out(host, "click Neuter", "tick");
                assertTrue(again.contains(TOGGLE) && again.contains(REFUSED) && !again.contains("NeuterConfirmationScreen"), again);
            }
        }
    }
}
