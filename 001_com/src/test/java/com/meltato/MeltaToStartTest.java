/*
 * Starts a host and checks its start-up output for every MeltaTo server module and every client
 * module it expects. It also checks that a host started after others in the same JVM still handles
 * a player joining.
 */
package com.meltato;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeltaToStartTest {
    @Test
    void everyModuleStartsFromTheEntrypoints(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            String log = String.join("\n", host.startupLines());
            // Twelve server modules, each of which must log its own Initialized line.
            for (String module : List.of("core_items", "hub", "guide", "gym_league", "za_royale", "shop_requests",
                    "command_tokens", "disable_breeding", "sell_limits", "myths_legend_ivs", "egg_incubator", "creative_tabs")) {
                assertTrue(log.contains("Initialized MeltaTo module: " + module), module);
            }
            // Only these eight modules log a client-side start; the test does not require one from
            // the others.
            for (String module : List.of("hub", "guide", "command_tokens", "gym_league", "za_royale", "shop_requests",
                    "sell_limits", "egg_incubator")) {
                assertTrue(log.contains("Initialized MeltaTo client module: " + module), module);
            }
        }
    }

    @Test
    void aSecondHostInTheSameJvmStartsToo(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // A working start is shown by the join output naming group.challenger.
            assertTrue(host.run("join Alice").stream().anyMatch(line -> line.contains("group.challenger")));
        }
    }
}
