/*
 * Scripts a test host through egg incubator scenarios and checks its chat, draw, inventory and
 * saved-file output. Each test starts a host in a JUnit temp directory with an empty set of
 * left-out mods, joins Alice and sends command lines, and out joins the returned lines so one
 * contains check can span all of them. The tests check hatch speed in both incubators and across a
 * restart, that shift-clicks move only eggs, and how the super incubator takes an egg from a
 * pasture.
 */
package com.meltato.incubator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EggIncubatorTest {
    /**
     * Assertions add the species name and "!" after this prefix, so the bare prefix checks that no
     * egg hatched at all.
     */
    private static final String HATCHED = "[chat Alice] Your egg hatched into";
    /**
     * This draw line appears only while the open incubator screen shows an egg.
     */
    private static final String EGG_DRAWN = "[draw] \"item.cobbreeding.pokemon_egg\"";

    /**
     * Joining with newlines lets contains match text in any returned line.
     */
    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    @Test
    void incubatedEggsHatchTwiceOrFourTimesAsFastAndSurviveARestart(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Hotbar slot 1 is menu slot 30 + 27 + 1 in the normal incubator (60 + 27 + 1 in the super one).
            host.run("join Alice", "hold meltato:egg_incubator", "egg 8 eevee", "use", "slot 58 shift", "key ESCAPE");
            // Three of the four ticks pass without a hatch.
            assertFalse(out(host, "tick 3").contains(HATCHED));
            // Reopening the incubator after the restart shows whether the egg was kept.
            host.run("restart", "hold meltato:egg_incubator", "use");
            assertTrue(out(host, "screen").contains(EGG_DRAWN));
            assertTrue(Files.exists(run.resolve("world/data/meltato_egg_incubators.dat")));
            host.run("key ESCAPE");
            // One more tick hatches it, 3 + 1 = 4, so the ticks counted before the restart were
            // kept.
            assertTrue(out(host, "tick").contains(HATCHED + " Eevee!"));

            // Slot 88 is 60 + 27 + 1, the same hotbar slot in the larger super incubator menu.
            host.run("hold meltato:super_egg_incubator", "egg 8 pikachu", "use", "slot 88 shift", "key ESCAPE");
            // At four times the speed, the 8-tick egg needs 8 / 4 = 2 ticks, so the first tick
            // must not hatch it.
            assertFalse(out(host, "tick").contains(HATCHED));
            assertTrue(out(host, "tick").contains(HATCHED + " Pikachu!"));
        }
    }

    @Test
    void onlyEggsMoveWhileTheIncubatorIsOpen(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // The 100-tick egg cannot hatch during the test; slot 57 is hotbar slot 0, which holds
            // the incubator, clicked both plainly and with shift.
            host.run("join Alice", "hold meltato:egg_incubator", "egg 100 eevee", "use", "slot 57", "slot 57 shift");
            String inventory = out(host, "inv");
            // Neither click moved the incubator out of hotbar slot 0.
            assertTrue(inventory.contains("slot 0: 1 meltato:egg_incubator"));
            assertTrue(inventory.contains("slot 1: 1 cobbreeding:pokemon_egg"));
            // A shift-click on the egg in hotbar slot 1 moves it into the incubator.
            host.run("slot 58 shift");
            assertFalse(out(host, "inv").contains("pokemon_egg"));
            // A shift-click on the incubator's menu slot 0 sends the egg back, and the test
            // expects it in player slot 8.
            host.run("slot 0 shift");
            assertTrue(out(host, "inv").contains("slot 8: 1 cobbreeding:pokemon_egg"));
        }
    }

    @Test
    void aPastureEggGoesIntoTheSuperIncubator(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Places a pasture at 5 64 5 and puts a 100-tick Eevee egg into it.
            host.run("join Alice", "pasture 5 64 5", "pasture 5 64 5 egg 100 eevee", "hold meltato:egg_incubator");
            // With the normal incubator in hand, using the pasture still opens it.
            assertTrue(out(host, "useblock 5 64 5").contains("cobblemon:open_pasture"));
            host.run("hold meltato:super_egg_incubator");
            String use = out(host, "useblock 5 64 5");
            assertFalse(use.contains("open_pasture"));
            assertTrue(use.contains("use: field_5812"));
            host.run("use");
            assertTrue(out(host, "screen").contains(EGG_DRAWN));
            // Once the egg has moved into the incubator, the pasture opens normally again.
            assertTrue(out(host, "useblock 5 64 5").contains("cobblemon:open_pasture"));
        }
    }
}
