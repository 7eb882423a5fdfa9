/*
 * Checks the perfect-IV boost and box-art shiny rate for legendary spawns by reading the host's
 * spawn output. perfectIvs reads the slash-separated IV list after " ivs " and counts entries
 * equal to 31; for example "ivs 31/4/31/31/0/9" gives 3. One test uses default settings and
 * key-item spawns. The other writes a settings file with out-of-range values before startup,
 * checks that the values are clamped on load and again on a module reload, and spawns with the
 * key-item condition turned off.
 */
package com.meltato.mythslegendivs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MythsLegendIvBoostTest {
    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    private static long perfectIvs(String spawned) {
        // Skipping the 5 characters of " ivs " and cutting at the next space leaves only the IV
        // list.
        String ivs = spawned.substring(spawned.indexOf(" ivs ") + 5).split(" ")[0];
        return Arrays.stream(ivs.split("/")).filter("31"::equals).count();
    }

    @Test
    void aKeyItemSpawnOfALegendaryGetsThreePerfectIvs(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            // A key-item spawn of a legendary at level 70 gets exactly 3 IVs of 31.
            assertEquals(3, perfectIvs(out(host, "keyspawn mythsandlegends:lugia lugia level=70")));
            // Without the key-item condition (required by default), or for a species that is not legendary: no boost.
            assertEquals(0, perfectIvs(out(host, "spawn mythsandlegends-lugia lugia")));
            assertEquals(0, perfectIvs(out(host, "keyspawn mythsandlegends:eevee eevee")));
        }
    }

    @Test
    void settingsAreClampedAndTheDetailIdCountsWhenNoConditionIsRequired(@TempDir Path run) throws Exception {
        Path settings = run.resolve("config/meltato/myths_legend_ivs/settings.json");
        Files.createDirectories(settings.getParent());
        // minPerfectIvs 9 is above the six IVs a Pokémon has, and a shiny rate of 0 is below the
        // lowest allowed value.
        Files.writeString(settings, "{\"minPerfectIvs\": 9, \"boxArtShinyRate\": 0, \"requireMythsAndLegendsItemCondition\": false}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            String written = Files.readString(settings);
            // The file is rewritten with 9 clamped to 6 and 0 clamped to 1; the trailing comma
            // pins the value to exactly 1, because "1" alone would also match 1000000.
            assertTrue(written.contains("\"minPerfectIvs\": 6") && written.contains("\"boxArtShinyRate\": 1,"), written);
            host.run("join Alice");
            // A rate clamped to 1 makes every box-art species shiny.
            String lugia = out(host, "spawn mythsandlegends-lugia lugia");
            // With the condition off, the mythsandlegends detail id alone earns the boost, here
            // all 6 IVs.
            assertTrue(perfectIvs(lugia) == 6 && lugia.contains(" shiny "), lugia);
            String mewtwo = out(host, "spawn mythsandlegends-mewtwo mewtwo");
            // Mewtwo gets the boost but is not shiny, so the shiny rate covers only some boosted
            // species.
            assertTrue(perfectIvs(mewtwo) == 6 && !mewtwo.contains(" shiny "), mewtwo);
            // The same species from a cobblemon detail id gets no boost.
            assertEquals(0, perfectIvs(out(host, "spawn cobblemon:lugia lugia")));

            Files.writeString(settings, "{\"boxArtShinyRate\": 5000000}");
            host.run("op 2", "/meltato reload myths_legend_ivs");
            // On reload the rate 5000000 is clamped down to 1000000 and written back.
            assertTrue(Files.readString(settings).contains("\"boxArtShinyRate\": 1000000"));
        }
    }
}
