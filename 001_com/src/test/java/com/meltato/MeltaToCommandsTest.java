/*
 * Drives the /meltato command and module start-up through the example host and asserts on the
 * lines it prints. It covers opening the hub for players with the client mod and the trainer-card
 * fallback for vanilla players. It also covers permission-gated module reloads, and how reload all
 * stops at the first module that fails to load. The creative tab test pins the exact item count. A
 * start that leaves a required mod out must throw before the server starts.
 */
package com.meltato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeltaToCommandsTest {
    /**
     * Every argument /meltato reload accepts in the shown tests, with all last so the single
     * modules are checked first.
     */
    private static final List<String> MODULES = List.of("hub", "guide", "gym", "za", "shop", "tokens", "sell_limits",
            "myths_legend_ivs", "all");

    /**
     * True when any printed line contains the text anywhere, so prefixes such as the chat tag need
     * not match exactly.
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void meltatoOpensTheHubOrFallsBackToTheTrainerCard(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            List<String> modded = host.run("/meltato");
            assertTrue(printed(modded, "[s2c Alice] meltato:open_hub"));
            assertTrue(printed(modded, "[screen Alice] HubScreen"));
            host.run("join Bob vanilla");
            List<String> vanilla = host.run("/meltato");
            assertFalse(printed(vanilla, "open_hub"));
            assertTrue(printed(vanilla, "[chat Bob] Opened your Trainer Card. Install the MeltaTo client mod"));
        }
    }

    @Test
    void reloadNeedsThePermissionAndReloadsEachModule(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            // Without the permission the reload branch is rejected like an unknown argument.
            assertTrue(printed(host.run("/meltato reload hub"), "Incorrect argument for command"));
            host.run("console lp user Alice permission set meltato.reload true");
            assertTrue(printed(host.run("/meltato reload guide"), "Reloaded MeltaTo module: guide"));
            host.run("join Bob");
            // op 2 follows Bob's join, and each reload result below is looked for in Bob's chat.
            host.run("op 2");
            for (String module : MODULES) {
                assertTrue(printed(host.run("/meltato reload " + module), "[chat Bob] Reloaded MeltaTo module: " + module), module);
            }
        }
    }

    @Test
    void reloadAllStopsAtTheFirstFailure(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "op 2");
            Files.createDirectories(run.resolve("config/meltato/shop"));
            // Malformed JSON in the shop request file makes the shop module fail when reload all
            // reaches it.
            Files.writeString(run.resolve("config/meltato/shop/requests.json"), "{ not json");
            List<String> lines = host.run("/meltato reload all");
            assertTrue(printed(lines, "Failed to reload MeltaTo module: all (Failed to load shop request data"));
            // The failure is reported under the name all, with the shop load error appended in
            // parentheses.
            assertFalse(printed(lines, "Loaded MeltaTo sell limits"), "sell_limits comes after shop and must not run");
        }
    }

    @Test
    void creativeTabListsTheProgramsItems(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            List<String> tab = host.run("tab meltato:items");
            // The first printed line is fixed, so the tab's item order starts with the egg
            // incubator.
            assertEquals("[host] tab meltato:egg_incubator \"Egg Incubator\"", tab.get(0));
            for (String item : List.of("meltato:super_egg_incubator", "meltato:wormhole", "meltato_hub:trainer_card",
                    "meltato_gym_league:fallout_badge", "commandtokens:token_tpa", "commandtokens:token_raid_den_upgrader_growth")) {
                assertTrue(printed(tab, "tab " + item + " "), item);
            }
            // The sum, 43, must equal the number of printed lines, so adding or removing any item
            // in the tab breaks this check.
            assertEquals(2 + 1 + 1 + 9 + 29 + 1, tab.size());
        }
    }

    @Test
    void aModuleThatThrowsStopsTheStart(@TempDir Path run) {
        // Without Waystones the wormhole's base class is missing, so the first module throws.
        IllegalStateException stopped = assertThrows(IllegalStateException.class, () -> ExampleHost.start(run, Set.of("waystones")));
        // The start throws, and its message carries what was printed up to the failure. So
        // core_items failing first means hub never initializes and the server never reports a
        // start.
        String printed = stopped.getMessage();
        assertTrue(printed.contains("Failed to initialize MeltaTo module: core_items"));
        assertFalse(printed.contains("Initialized MeltaTo module: hub"));
        assertFalse(printed.contains("server started"));
    }
}
