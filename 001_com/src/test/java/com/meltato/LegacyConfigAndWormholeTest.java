/*
 * Checks two start-up behaviours of the example host. First, files under the older
 * config/meltato_hub folder are copied into config/meltato/hub when the host starts. Second, using
 * the wormhole item opens the waystones warp-selection menu by the next tick, while using the warp
 * stone does not.
 */
package com.meltato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyConfigAndWormholeTest {
    @Test
    void legacyConfigFolderIsCopiedWithoutReplacingNewFiles(@TempDir Path run) throws Exception {
        Path legacy = run.resolve("config/meltato_hub");
        Path target = run.resolve("config/meltato/hub");
        Files.createDirectories(legacy.resolve("notes"));
        Files.createDirectories(legacy.resolve("empty"));
        Files.createDirectories(target);
        Files.writeString(legacy.resolve("notes/old.txt"), "legacy");
        Files.writeString(legacy.resolve("kept.txt"), "legacy");
        Files.writeString(target.resolve("kept.txt"), "edited");
        // The files are laid out before start because the copy runs while the host starts.
        // kept.txt exists on both sides to prove that a file already in the target is kept.
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            assertEquals("legacy", Files.readString(target.resolve("notes/old.txt")));
            assertEquals("edited", Files.readString(target.resolve("kept.txt")));
            // Empty legacy folders are not recreated, and the legacy files stay where they were.
            assertFalse(Files.exists(target.resolve("empty")));
            assertTrue(Files.exists(legacy.resolve("kept.txt")));
        }
    }

    @Test
    void wormholeWarpsWithoutTheWarpStonesChannelTime(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "hold meltato:wormhole", "use");
            // One tick after the wormhole is used, the selection menu is already shown to Alice.
            assertTrue(String.join("\n", host.run("tick")).contains("[menu Alice] waystones:warp_stone_selection"));
            host.run("hold waystones:warp_stone", "use");
            // The same use and tick with the warp stone shows no selection menu.
            assertFalse(String.join("\n", host.run("tick")).contains("warp_stone_selection"));
        }
    }
}
