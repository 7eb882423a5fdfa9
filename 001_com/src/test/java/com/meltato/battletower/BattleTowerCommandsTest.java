/*
 * Exercises the /bt commands for setting tower streaks and the legends option. Results are read
 * back from the JSON files the tower writes under world/battle_tower. The tests cover streaks per
 * mode and per named player, the streak permission, console use, and negative numbers. Leaving the
 * battle tower mod out of the start removes /bt entirely.
 */
package com.meltato.battletower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleTowerCommandsTest {
    /**
     * Runs the host lines and joins all printed output into one string for contains checks.
     */
    private static String out(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    /** The tower data the Battle Tower stand-in saved for the player of that name. */
    private static JsonObject data(Path run, String name) throws Exception {
        // Scans every saved file and returns the first whose playerName matches exactly. No match
        // fails the test instead of returning null.
        try (var files = Files.list(run.resolve("world/battle_tower"))) {
            for (Path file : files.toList()) {
                JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (data.get("playerName").getAsString().equals(name)) {
                    return data;
                }
            }
        }
        throw new AssertionError("no tower data for " + name);
    }

    @Test
    void setStreakPerModeAndPlayerAndLegends(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "join Alice");
            // Without the streak permission the setstreak branch is rejected as an incorrect
            // argument.
            assertTrue(out(host, "/bt setstreak 4").contains("Incorrect argument for command"));
            host.run("console lp user Alice permission set meltato.battletower.streak true");
            // With no mode given, the streak is set for singles.
            assertTrue(out(host, "/bt setstreak 12").contains("[chat Alice] Set Alice's Battle Tower singles streak to 12."));
            assertTrue(out(host, "/bt setstreak 5 coop").contains("Set Alice's Battle Tower coop streak to 5."));
            host.run("/bt setstreak 0");
            // After 12 singles, 5 coop and then 0 singles, the saved data holds current 0 and best
            // 5. The per-mode map holds only COOP_DOUBLES at 5.
            JsonObject alice = data(run, "Alice");
            assertEquals(0, alice.get("currentStreak").getAsInt());
            assertEquals(5, alice.get("bestStreak").getAsInt());
            assertEquals("{\"COOP_DOUBLES\":5}", alice.getAsJsonObject("bestStreakByMode").toString());

            // Naming a player targets Bob instead of the sender. Bob is told in chat and is sent a
            // fresh player_data packet.
            String bob = out(host, "/bt setstreak player Bob 7 boss", "/bt legends player Bob on");
            assertTrue(bob.contains("[chat Bob] Your Battle Tower boss streak was set to 7.")
                    && bob.contains("[chat Bob] Your Battle Tower legends option was set on.")
                    && bob.contains("[s2c Bob] cobblemon_battle_tower:player_data"), bob);
            JsonObject bobData = data(run, "Bob");
            assertEquals(7, bobData.get("bestStreak").getAsInt());
            assertTrue(bobData.getAsJsonObject("battleSettings").get("allowLegendaries").getAsBoolean());
            // Setting Bob's boss streak leaves only a BOSS entry, false, in the legendaries-used
            // map.
            assertEquals("{\"BOSS\":false}", bobData.getAsJsonObject("usedLegendariesForStreak").toString());

            // With no player named, the legends option applies to the sender, Alice.
            host.run("/bt legends off");
            assertFalse(data(run, "Alice").getAsJsonObject("battleSettings").get("allowLegendaries").getAsBoolean());
            // From the console there is no sender player, so a player name is required.
            assertTrue(out(host, "console bt setstreak 3").contains("Specify an online player when running /bt setstreak from the console."));
            // The streak argument has a lower bound of 0, enforced by the command parser.
            assertTrue(out(host, "/bt setstreak -1").contains("Integer must not be less than 0"));
        }
    }

    @Test
    void btIsOnlyThereWithTheBattleTower(@TempDir Path run) throws Exception {
        // Leaving the battle tower mod out of the start means /bt is never registered, even for an
        // op at level 4.
        try (ExampleHost host = ExampleHost.start(run, Set.of("cobblemon_battle_tower"))) {
            assertTrue(out(host, "join Alice", "op 4", "/bt legends on").contains("Unknown or incomplete command"));
        }
    }
}
