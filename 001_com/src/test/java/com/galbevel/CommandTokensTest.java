/*
 * Drives every command token job end to end through an example host, sending the same text lines a
 * player would (join, hold, use, useon, useblock, battle, commands) and asserting on the chat,
 * action bar, screen and inventory lines the host prints back. Each test starts a fresh host in
 * its own temporary directory, and any config file written before the start, or before a module
 * reload, replaces the defaults for that run. Tests also pin the exact use-result line printed
 * after a use, which separates a consumed token from a refused one.
 */
package com.galbevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galbevel.tokens.CommandTokenType;
import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command token jobs, driven through the example host as a player drives them. */
class CommandTokensTest {
    /**
     * Six stat ids, one per EV line sent in the alpha quest test, so a quest with an EV target of
     * 1 is met in a single battle.
     */
    private static final List<String> STATS = List.of("hp", "attack", "defence", "special_attack", "special_defence", "speed");

    /**
     * Joins the host's output lines with newlines so a single contains check can span several
     * consecutive lines.
     */
    private static String run(ExampleHost host, String... lines) {
        return String.join("\n", host.run(lines));
    }

    /**
     * Writes the JSON under config/meltato in the run directory, creating parent folders; it must
     * be called before the host starts or before a reload for the file to be read.
     */
    private static void config(Path run, String file, String json) throws Exception {
        Path path = run.resolve("config/meltato/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    @Test
    void theTokenItemsAreRegisteredAndTheConfigsWrittenWithDefaults(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            Path tokens = run.resolve("config/meltato/tokens");
            // Starting the host writes the token configs with their defaults, so the TIER7
            // threshold 70 matches the growth rules test.
            assertTrue(Files.readString(tokens.resolve("growth_raid_den_upgrader.json")).matches("(?s).*\"TIER7\": 70.*"));
            assertTrue(Files.readString(tokens.resolve("raid_den_upgrader_random_tiers.json")).matches("(?s).*\"TIER4\": 28.*"));
            assertTrue(Files.readString(tokens.resolve("alpha_progression.json")).contains("\"damageDealt\""));
            // The player is opped so the give command is accepted.
            host.run("join Alice", "op 2");
            for (CommandTokenType type : CommandTokenType.values()) {
                host.run("/meltato tokens give Alice " + type.name().toLowerCase());
            }
            List<String> inventory = host.run("inv");
            // Splitting an inventory line such as "[host] slot 8: 1 commandtokens:business_phone"
            // on spaces puts the item id at index 4, so this counts the distinct token ids given.
            assertEquals(31, inventory.stream().map(line -> line.split(" ")[4]).filter(id -> id.startsWith("commandtokens:")).distinct().count());
            assertTrue(inventory.contains("[host] slot 8: 1 commandtokens:business_phone \"Business Phone\""));
            assertTrue(inventory.contains("[host] slot 19: 1 commandtokens:tranquilizer \"Tranquilizer\""));
        }
    }

    @Test
    void permissionClaimAndRevealTokensWorkInTheAir(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "op 2");
            for (CommandTokenType type : CommandTokenType.values()) {
                // Only types with permission nodes are exercised here; the others are covered by
                // later tests.
                if (type.getLuckPermsPermissions().isEmpty()) {
                    continue;
                }
                String out = run(host, "/meltato tokens give Alice " + type.name().toLowerCase(), "use");
                // Every node of the type must be reported as set to true, with the node passed as
                // the failure message.
                type.getLuckPermsPermissions().forEach(node -> assertTrue(out.contains("[lp] Set " + node + " to true for Alice."), node));
                assertTrue(out.contains("[actionbar Alice] " + type.getDisplayName() + " granted."));
            }
            // An empty inventory shows each permission token was consumed on use.
            assertEquals(List.of(), host.run("inv"));
            assertTrue(run(host, "hold commandtokens:token_pac_bonus_claims_100", "use", "inv")
                    .contains("+100 bonus claim chunks applied (Open Parties and Claims).\n[host] use: field_5812"));
            // Two random IV tokens are held so one remains in slot 0 after the use while the
            // revealed token appears in slot 1.
            String reveal = run(host, "hold commandtokens:token_iv_random_level_up 2", "use", "inv");
            // The capture takes one or two words of the stat name so it can be matched against the
            // new item's display name.
            Matcher revealed = Pattern.compile("Revealed (\\S+ ?\\S*) IV Token\\.").matcher(reveal);
            assertTrue(revealed.find());
            assertTrue(reveal.contains("slot 0: 1 commandtokens:token_iv_random_level_up"));
            assertTrue(reveal.contains("slot 1: 1 commandtokens:token_iv_") && reveal.contains("\"" + revealed.group(1) + " IV Token\""));
        }
    }

    @Test
    void pokemonTokensChangeTheClickedPokemon(@TempDir Path run) throws Exception {
        // Sets a minimum ride rank of C for pikachu before the start, which the ride token must
        // later report.
        config(run, "za/ride.json", "{\"minRankBySpecies\": {\"pikachu\": \"C\"}}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu level=10", "sendout 0");
            assertTrue(run(host, "hold commandtokens:token_shiny", "useon").contains("Cobblemon is now Shiny."));
            // The given pikachu starts with all IVs at 0, so the speed token's effect is visible
            // as the last value becoming 31.
            assertTrue(run(host, "hold commandtokens:token_iv_speed", "useon", "party").contains("ivs 0/0/0/0/0/31"));
            assertTrue(run(host, "hold commandtokens:token_iv_max_all", "useon", "party").contains("Pikachu lv10 shiny ivs 31/31/31/31/31/31"));
            // Holding the unlock token, riding is still refused because the rank rule applies.
            assertTrue(run(host, "hold commandtokens:token_ride_rank_unlock", "ride").contains("ride: false"));
            assertTrue(run(host, "useon").contains("ZA ride rank restriction removed for this Pikachu. Required rank was C."));
            // After the unlock, riding works and stamina starts at 1.0; the stamina token then
            // sets it to -1.0.
            assertTrue(run(host, "ride").contains("ride: true\n[host] ride stamina 1.0"));
            assertTrue(run(host, "hold commandtokens:token_ride_stamina", "useon", "sendout 0", "ride").contains("ride stamina -1.0"));
            // Each single token used above was consumed.
            assertEquals(List.of(), host.run("inv"));
        }
    }

    @Test
    void theBusinessPhoneKeyOpensTheBankOnceThePhoneIsWorn(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "hold commandtokens:business_phone", "bind key.commandtokens.open_business_phone P");
            // Pressing the bound key while the phone is only held gives a prompt instead of the
            // bank; each key press is followed by a tick before output is read.
            assertTrue(run(host, "key P", "tick").contains("[actionbar Alice] Equip a Business Phone to open the Sell Bank."));
            // Using the held phone moves it out of the inventory, after which the same key opens
            // the bank screen.
            host.run("use");
            assertEquals(List.of(), host.run("inv"));
            assertTrue(run(host, "key P", "tick").contains("[screen Alice] BankScreen \"Bank\""));
        }
    }

    @Test
    void raidDenUpgradersAreAssignedGrowAndRaiseADen(@TempDir Path run) throws Exception {
        // With only TIER3 weighted, a fresh upgrader's random target is always Tier 3, which makes
        // the assigned tier predictable.
        config(run, "tokens/raid_den_upgrader_random_tiers.json", "{\"targetTierWeights\": {\"TIER2\": 0, \"TIER3\": 1, \"TIER4\": 0, \"TIER5\": 0, \"TIER6\": 0, \"TIER7\": 0}}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Den arguments give position, tier and type: den 1 sits at 1 64 1 as tier 2 fire, den
            // 2 at 2 64 2 as tier 1 water.
            host.run("join Alice", "op 2", "pokemon give pikachu level=30", "den 1 64 1 2 fire", "den 2 64 2 1 water");
            assertTrue(run(host, "hold commandtokens:token_raid_den_upgrader_preserve_type", "use", "tooltip")
                    .contains("Raid Den Upgrader assigned: Tier 2 -> Tier 3.\n[host] use: field_21466\n[host] tooltip Use on a raid den to raise its tier; its type stays.\n[host] tooltip Upgrades Tier 2 -> Tier 3"));
            // The preserve-type upgrader raises den 1 from tier 2 to 3 and the type stays FIRE.
            assertTrue(run(host, "useblock 1 64 1", "den 1 64 1").contains("Raid den upgraded: Tier 2 -> Tier 3.\n[host] use: field_5812\n[host] den tier 3 FIRE"));

            assertTrue(run(host, "hold commandtokens:token_raid_den_upgrader_growth", "use", "tooltip").contains("Growth Raid Den Upgrader initialized at Tier 1."));
            host.run("raid 3 pikachu", "pokemon catch eevee shiny", "pokemon hatch eevee");
            // A raid, a catch and a hatch together bring the growth upgrader to 4 of the 5 XP
            // needed for Tier 2.
            assertTrue(run(host, "tooltip").contains("tooltip Growth Tier 1\n[host] tooltip XP: 4/5"));
            host.run("spawn test eevee level=5", "battle wild", "battle win");
            // The wild win moves XP from 4 to 5, reaching tier two, so the tooltip now shows the
            // next threshold of 12.
            assertTrue(run(host, "tooltip").contains("tooltip Growth Tier 2\n[host] tooltip XP: 5/12"));
            // The type after the upgrade is not asserted, only the new tier.
            assertTrue(run(host, "useblock 2 64 2", "den 2 64 2", "inv").contains("Raid den upgraded: Tier 1 -> Tier 2.\n[host] use: field_5812\n[host] den tier 2 "));

            // Rewriting the weights to only TIER7 and reloading the tokens module changes later
            // assignments without a restart.
            config(run, "tokens/raid_den_upgrader_random_tiers.json", "{\"targetTierWeights\": {\"TIER2\": 0, \"TIER3\": 0, \"TIER4\": 0, \"TIER5\": 0, \"TIER6\": 0, \"TIER7\": 5}}");
            assertTrue(run(host, "/meltato reload tokens").contains("Reloaded MeltaTo module: tokens"));
            assertTrue(run(host, "hold commandtokens:token_raid_den_upgrader_any_type", "use").contains("Raid Den Upgrader assigned: Tier 6 -> Tier 7."));
        }
    }

    @Test
    void anAlphaEssenceQuestProgressesInBattlesAndCompletesWithTheDamageTheMixinTracks(@TempDir Path run) throws Exception {
        // Four quests with fixed small targets: 1 knockout, 1 EV, and 5 damage dealt and taken.
        config(run, "tokens/alpha_progression.json", "{\"questCounts\": [{\"minValue\": 1, \"maxValue\": 100, \"count\": 4}], \"questTargets\": {"
                + "\"knockouts\": {\"min\": 1, \"max\": 1}, \"evs\": {\"min\": 1, \"max\": 1}, \"damageDealt\": {\"min\": 5, \"max\": 5}, \"damageTaken\": {\"min\": 5, \"max\": 5}}}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu level=20", "sendout 0", "hold commandtokens:token_alpha", "offer", "spawn test eevee level=5", "battle wild");
            STATS.forEach(stat -> host.run("battle evs " + stat + " 1"));
            String first = run(host, "battle win");
            // The first battle advances the quest without completing it.
            assertTrue(first.contains("Alpha Essence progress updated.") && !first.contains("completed"));
            host.run("spawn test eevee level=5", "battle wild");
            // The move lines record damage dealt and taken in the second battle, which finishes
            // the remaining damage targets.
            String second = run(host, "battle move p1a tackle p2a 3", "battle move p2a tackle p1a 10", "battle win");
            assertTrue(second.contains("[actionbar Alice] Alpha Essence completed. Pokemon is now Alpha."));
            // The tranquilizer reverses the Alpha state granted by the completed essence.
            assertTrue(run(host, "sendout 0", "hold commandtokens:tranquilizer", "useon").contains("Cobblemon is no longer Alpha and its size was reset."));
        }
    }

    @Test
    void aBoundAlphaEssenceIsNotSwappedOutByAnOffer(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu", "sendout 0", "hold commandtokens:token_alpha", "offer");
            String out = run(host, "hold minecraft:emerald", "offer", "inv");
            // Once an essence is offered to the pokemon, offering another item is refused and the
            // emerald stays in the inventory.
            assertTrue(out.contains("[chat Alice] Remove Alpha Essence before replacing it.\n[host] offer: false"));
            assertTrue(out.contains("slot 0: 1 minecraft:emerald"));
        }
    }

    @Test
    void theAlphaFluteCallsBossesInItsBiomeAndTurnsIntoAnEssence(@TempDir Path run) throws Exception {
        // A single quality bracket fixes flute quality at 1, so the goal is 2 boss defeats.
        config(run, "tokens/alpha_progression.json", "{\"fluteQualityBrackets\": [{\"minValue\": 1, \"maxValue\": 1, \"weight\": 1}]}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu level=50", "hold commandtokens:token_alpha_flute");
            // The biome named in the goal is captured so the host can be moved there before
            // calling bosses.
            Matcher goal = Pattern.compile("defeat 2 Alpha bosses called in (\\S+)\\.").matcher(run(host, "use"));
            assertTrue(goal.find());
            host.run("biome " + goal.group(1));
            assertTrue(run(host, "use", "target", "battle wild", "battle win").contains("[actionbar Alice] Alpha boss defeated (1/2)."));
            // The second boss defeat completes the goal and the flute becomes an Alpha Essence in
            // slot 0.
            assertTrue(run(host, "use", "target", "battle wild", "battle win", "inv")
                    .contains("it turned into an Alpha Essence.\n[s2c Alice] cobblemon:battle_end\n[host] slot 0: 1 commandtokens:token_alpha"));
        }
    }

    @Test
    void theThreeCommandsNeedTheirPermissions(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu", "sendout 0");
            for (String command : List.of("/commandtokens give Alice shiny", "/meltato tokens give Alice shiny", "/meltato alpha essence Alice 40",
                    "/meltato growthxp add Alice 5")) {
                // Without the permissions every command is rejected as an incorrect argument.
                assertTrue(run(host, command).contains("Incorrect argument for command"), command);
            }
            host.run("console lp user Alice permission set commandtokens.give true");
            // The tier_five argument fixes the any-type upgrader's target, shown in the tooltip as
            // Tier 4 to Tier 5.
            assertTrue(run(host, "/commandtokens give Alice raid_den_upgrader_any_type 2 tier_five", "tooltip").contains("Gave 2 Raid Den Upgrader (Any Type) to Alice.\n[host] tooltip Use on a raid den to raise its tier; its type may change.\n[host] tooltip Upgrades Tier 4 -> Tier 5"));
            // A target tier is accepted only for fixed raid den upgraders; for other tokens the
            // give is refused.
            assertTrue(run(host, "/meltato tokens give Alice shiny 1 TIER3").contains("Only fixed raid den upgraders take a target tier."));
            // An empty hand is held so the given essence can be offered to the pokemon.
            host.run("console lp user Alice permission set commandtokens.alpha.admin true", "hold minecraft:air");
            assertTrue(run(host, "/meltato alpha essence Alice 40").contains("Gave an Alpha Essence to Alice."));
            // Completion fails until the essence is offered.
            assertTrue(run(host, "/meltato alpha complete Alice 1").contains("Pikachu does not hold an Alpha Essence."));
            host.run("offer");
            assertTrue(run(host, "/meltato alpha complete Alice 1").contains("Completed the Alpha Essence of Pikachu; it is now Alpha."));
            host.run("console lp user Alice permission set commandtokens.growthxp.add true", "hold commandtokens:token_raid_den_upgrader_growth", "use");
            // Adding 500 XP is clamped at the 70 cap and the upgrader reports Tier 7.
            assertTrue(run(host, "/meltato growthxp add Alice 500").contains("Growth Raid Den Upgrader of Alice: XP 0 -> 70 (Tier 7)."));
        }
    }

    @Test
    void tokenHandlersRefuseWhenNothingWouldChange(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of("openpartiesandclaims"))) {
            host.run("join Alice", "pokemon give pikachu shiny", "sendout 0");
            // In a host started with openpartiesandclaims in its set, the claim token is not
            // consumed and stays in slot 0.
            assertTrue(run(host, "hold commandtokens:token_pac_bonus_claims_50", "use", "inv").contains("use: field_5811\n[host] slot 0: 1 commandtokens:token_pac_bonus_claims_50"));
            String refused = String.join("\n", Arrays.asList(
                    run(host, "hold commandtokens:token_shiny", "useon"),
                    run(host, "hold commandtokens:tranquilizer", "useon"),
                    run(host, "hold commandtokens:token_ride_rank_unlock", "useon"),
                    run(host, "hold commandtokens:token_ride_stamina", "useon", "hold commandtokens:token_ride_stamina", "useon")));
            assertTrue(refused.contains("This Cobblemon is already Shiny.\n[host] use: field_5814"));
            assertTrue(refused.contains("This Cobblemon is not Alpha or resized.\n[host] use: field_5814"));
            assertTrue(refused.contains("This Pokemon has no ZA ride rank restriction.\n[host] use: field_5814"));
            assertTrue(refused.contains("This Cobblemon already has infinite ride stamina.\n[host] use: field_5814"));
            host.run("den 1 64 1 7 fire");
            // Using a fixed upgrader on a block before assigning it in the air is refused.
            assertTrue(run(host, "hold commandtokens:token_raid_den_upgrader_preserve_type", "useblock 1 64 1").contains("Right-click in the air to assign a target tier first."));
            assertTrue(run(host, "use", "useblock 1 64 1").contains("This upgrader needs a Tier"));
            assertTrue(run(host, "hold commandtokens:token_raid_den_upgrader_growth", "useblock 1 64 1").contains("Right-click in the air to initialize this upgrader first."));
            // A den already at tier 7 is left unchanged and the token is refused.
            assertTrue(run(host, "use", "useblock 1 64 1", "den 1 64 1").contains("This den is already Tier 7; the upgrader is at Tier 1.\n[host] use: field_5814\n[host] den tier 7 FIRE"));
        }
    }
}
