/*
 * Checks that /freeroam sets the player's RCT gym series to free roam only once, and that it
 * reports clearly when RCT is not loaded. Both tests read the host's chat and s2c packet lines.
 */
package com.meltato.rct;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreeroamTest {
    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    @Test
    void freeroamSetsTheRctSeriesOnce(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            String first = out(host, "join Alice", "/freeroam");
            // The first call sends the rctmod player_state packet to the client and confirms the
            // change in chat.
            assertTrue(first.contains("[s2c Alice] rctmod:player_state") && first.contains("[chat Alice] Set your RCT gym series to free roam."));
            String second = out(host, "/freeroam");
            // A second call sends no player_state packet, only a notice that nothing changed.
            assertTrue(second.contains("[chat Alice] Your RCT gym series is already set to free roam.") && !second.contains("player_state"));
        }
    }

    @Test
    void freeroamWithoutRctSaysSo(@TempDir Path run) throws Exception {
        // Passing rctmod in the set starts the host without RCT loaded.
        try (ExampleHost host = ExampleHost.start(run, Set.of("rctmod"))) {
            assertTrue(out(host, "join Alice", "/freeroam").contains("[chat Alice] RCT is not loaded, so /freeroam cannot update your gym series."));
        }
    }
}
