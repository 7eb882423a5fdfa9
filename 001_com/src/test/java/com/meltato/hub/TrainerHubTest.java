/*
 * Plays the Trainer Hub the way a player would, through the example host's commands: key presses,
 * clicks, typing, interactions and admin commands. Each test judges the result by the printed host
 * lines, which are matched on substrings by printed and read from the player card file by card.
 * The tests cover the hub's tiles, the card editor's branches, viewing another player's public
 * card, and the packet order before interactions. They also cover the cosmetics unlock command,
 * reloading config, tracked counts, the synced permission and nametag output, and the default
 * config files.
 */
package com.meltato.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Trainer Hub's and Trainer Card's jobs, driven through the example host as a player drives them. */
class TrainerHubTest {
    /** Where the Cosmetics tab draws the name preview: the player's name is drawn there and on the card. */
    static final String NAME_PREVIEW = "clickat 377 91";

    /**
     * True when any line contains the text; an empty list never matches.
     */
    static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Cards are found by their stored name field, not by their key under players. A missing name
     * throws from orElseThrow.
     */
    static JsonObject card(Path run, String name) throws Exception {
        JsonObject players = JsonParser.parseString(Files.readString(run.resolve("config/meltato/hub/trainer_cards.json")))
                .getAsJsonObject().getAsJsonObject("players");
        return players.entrySet().stream().map(entry -> entry.getValue().getAsJsonObject())
                .filter(card -> card.get("name").getAsString().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void theHubOpensByKeyAndCommandAndEveryTileOpensItsScreen(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            assertTrue(printed(host.run("key H", "tick"), "[screen Alice] HubScreen \"MeltaTo Trainer Hub\""));
            Map<String, String> tiles = Map.of(
                    "TRAINER CARD", "[s2c Alice] meltato_hub:trainer_card",
                    "Guide", "[screen Alice] class_465 \"MeltaTo Guide\"",
                    "ZA Royale", "[chat Alice] /syvavik challenge <player>",
                    "Gym League", "[screen Alice] GymLeagueScreen \"Gym League\"",
                    "Shop Requests", "[screen Alice] ShopRequestsScreen \"Shop Requests\"");
            // Map.of has no fixed iteration order, so each tile reopens the hub with /hub first
            // and checks the hub screen was shown.
            tiles.forEach((tile, opened) -> {
                List<String> lines = host.run("/hub", "click " + tile);
                assertTrue(printed(lines, "[screen Alice] HubScreen"), tile);
                assertTrue(printed(lines, opened), tile);
            });
        }
    }

    @Test
    void theCardEditorEquipsClearsTogglesStatsBuysAndSetsTheNickname(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "/hub", "click TRAINER CARD", "click [Default Prefix] >>", "click Change Prefix");
            assertTrue(printed(host.run("click A clean default Trainer", "screen"), "\"Equipped Trainer.\""));
            assertTrue(printed(host.run("click Change Prefix", "click Clear", "screen"), "\"Cleared Chat Title.\""));
            // The Public View list toggles a stat: the first click hides Money and the second
            // shows it again.
            assertTrue(printed(host.run("clickat 5 5", "click Public View", "click MeltaTo Hub - Money", "screen"), "\"Hiding Money.\""));
            assertTrue(printed(host.run("click MeltaTo Hub - Money", "screen"), "\"Showing Money.\""));
            // The nickname is locked: the editor offers the unlock instead of saving, and a purchase needs the money.
            host.run("click Cosmetics", NAME_PREVIEW, "click Nickname: ");
            assertTrue(printed(host.run("screen"), "\"Cost: $500,000\""));
            // While the nickname is locked, typing sends nothing to the server and the text is not
            // drawn; the Buy button is offered instead.
            List<String> refused = host.run("click Close", "type Ace", "screen");
            assertFalse(printed(refused, "[c2s Alice]"));
            assertFalse(printed(refused, "\"Ace\""));
            assertTrue(printed(refused, "\"Buy\""));
            assertTrue(printed(host.run("click Buy", "screen"), "\"You need $500,000 CobbleDollar"));
            host.run("money 600000", "type A");
            assertTrue(printed(host.run("click Buy", "screen"), "\"Bought Custom Nickname for $50"));
            // 600,000 minus the 500,000 price leaves 100,000.
            assertTrue(printed(host.run("money"), "money 100000"));
            List<String> saved = host.run("type Ace", "click Save", "screen");
            assertTrue(printed(saved, "\"Nickname updated.\""));
            // The saved nickname is drawn at 375,89, beside the name preview position at 377,91.
            assertTrue(printed(saved, "\"Ace\" @375,89"));
        }
    }

    @Test
    void theInteractWheelOpensAnotherPlayersPublicCard(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Bob hides his Money before Alice joins, so his card drawn for Alice must show no
            // dollar amount, even though Alice herself has 5000.
            host.run("join Bob", "/hub", "click TRAINER CARD", "click Public View", "click MeltaTo Hub - Money");
            host.run("join Alice", "money 5000");
            List<String> wheel = host.run("interact Bob", "tick", "screen");
            assertTrue(printed(wheel, "[screen Alice] InteractWheelGUI"));
            assertTrue(printed(wheel, "\"View Trainer Card\""));
            List<String> card = host.run("click View Trainer Card", "tick", "screen");
            assertTrue(printed(card, "[screen Alice] TrainerCardScreen"));
            assertTrue(printed(card, "\"Bob\""));
            assertTrue(printed(card, "\"< Back\""));
            assertFalse(printed(card, "\"$"), "Bob hides his money");
            assertFalse(printed(card, "\"Cosmetics\""), "a public card is read-only");
        }
    }

    @Test
    void askingForInteractionsPushesTheHubStatesFirst(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "join Alice");
            List<String> near = host.run("interact Bob", "tick", "screen");
            // The hub's eligibility packet has to reach Alice before the interaction list that
            // depends on it.
            assertTrue(near.indexOf("[s2c Alice] meltato_hub:interact_eligibility") < near.indexOf("[s2c Alice] cobblemon:player_interactions"));
            // The ZA challenge is never visible on its own: only the pushed state shows it.
            assertTrue(printed(near, "\"ZA Royale Challenge\""));
            // Moved to another dimension, Bob is still answered with an eligibility packet, but no
            // interaction list follows.
            host.run("key ESCAPE", "as Bob", "tp 0 64 0 minecraft:the_nether", "as Alice");
            List<String> away = host.run("interact Bob", "tick");
            assertTrue(printed(away, "[s2c Alice] meltato_hub:interact_eligibility"));
            assertFalse(printed(away, "cobblemon:player_interactions"));
        }
    }

    @Test
    void cosmeticsUnlockSuggestsUnlocksAndRefusesUnknownIds(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "join Alice");
            // Without op level 2 the command does not unlock anything.
            assertFalse(printed(host.run("/meltato cosmetics unlock Bob meltato_hub:overworld_display/meteor_mash"), "Force unlocked"));
            host.run("op 2");
            // Suggestions for the prefix me list the two matching display ids in this order.
            assertEquals(List.of("[host] suggest meltato_hub:overworld_display/metal_worker", "[host] suggest meltato_hub:overworld_display/meteor_mash"),
                    host.run("suggest /meltato cosmetics unlock Bob meltato_hub:overworld_display/me"));
            // The mixed-case id is accepted and reported in lowercase; the admin and Bob each get
            // their own message.
            List<String> unlocked = host.run("/meltato cosmetics unlock Bob Meltato_Hub:Overworld_Display/Meteor_Mash");
            assertTrue(printed(unlocked, "[chat Alice] Force unlocked Meteor Mash (meltato_hub:overworld_display/meteor_mash) for Bob."));
            assertTrue(printed(unlocked, "[chat Bob] Unlocked cosmetic: Meteor Mash"));
            assertTrue(printed(host.run("/meltato cosmetics unlock Bob meltato_hub:overworld_display/meteor_mash"),
                    "[chat Alice] Already force-unlocked Meteor Mash"));
            assertTrue(printed(host.run("/meltato cosmetics unlock Bob nope:thing"), "[chat Alice] Unknown cosmetic: nope:thing"));
            // A forced unlock is kept on the card as a key with the manual: prefix.
            assertTrue(card(run, "Bob").get("unlockKeys").toString().contains("manual:meltato_hub:overworld_display/meteor_mash"));
        }
    }

    @Test
    void reloadHubRereadsBothConfigFiles(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "op 2");
            Path goals = run.resolve("config/meltato/hub/unlock_goals.json");
            Path cosmetics = run.resolve("config/meltato/hub/static_cosmetics.json");
            // Edits are made as plain text replacements on both files before the reload, and the
            // new price is drawn with a thousands separator as $1,234.
            Files.writeString(goals, Files.readString(goals).replace("\"customNickname\": 500000", "\"customNickname\": 1234"));
            Files.writeString(cosmetics, Files.readString(cosmetics).replace("\"displayName\": \"Trainer\"", "\"displayName\": \"Rookie\""));
            assertTrue(printed(host.run("/meltato reload hub"), "[chat Alice] Reloaded MeltaTo module: hub"));
            assertTrue(printed(host.run("/hub", "click TRAINER CARD", "click [Default Prefix] >>", "click Change Prefix", "screen"), "\"Rookie\""));
            assertTrue(printed(host.run("clickat 5 5", "clickat 5 5", NAME_PREVIEW, "click Nickname: ", "screen"), "\"Cost: $1,234\""));
        }
    }

    @Test
    void catchesHatchesAndDefeatsAreCounted(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon catch bulbasaur", "pokemon hatch pikachu shiny", "spawn wild eevee shiny", "battle wild", "battle win");
            JsonObject card = card(run, "Alice");
            // Bulbasaur's catch counts both its types. The hatched shiny pikachu adds no type
            // count, yet it is the one entry in shinyCaughtPokemonIds. The defeated wild shiny
            // eevee counts as one normal defeat, one total and one shiny.
            assertEquals("{\"grass\":1,\"poison\":1}", card.get("catchTypeCounts").toString(), "a hatch is no catch");
            assertEquals(1, card.getAsJsonArray("shinyCaughtPokemonIds").size());
            assertEquals("{\"normal\":1}", card.get("defeatTypeCounts").toString());
            assertEquals(1, card.get("totalDefeats").getAsInt());
            assertEquals(1, card.get("shinyDefeats").getAsInt());
        }
    }

    @Test
    void equippedCosmeticsReachLuckPermsStyledNicknamesAndTheNametag(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // A new shiny refreshes the synced cosmetics too.
            assertTrue(printed(host.run("join Alice", "raid 6 pikachu", "pokemon catch pikachu shiny"), "[lp] Alice: set stylednicknames.use = false"));
            List<String> title = host.run("/hub", "click TRAINER CARD", "click [Default Prefix] >>", "click Change Prefix", "click A clean default Trainer");
            // The title reaches chat as a prefix of priority 50000 wrapped in its colour tag, plus
            // a permission marking the chat title active.
            assertTrue(printed(title, "[lp] Alice: set prefix.50000.<c:#E7C96A>Trainer</c> = true"));
            assertTrue(printed(title, "[lp] Alice: set meltato.hub.chat_title.active = true"));
            host.run("clickat 5 5", NAME_PREVIEW, "click Change Style", "click Underline your username");
            assertEquals(List.of("[host] nickname of Alice: <underline>Alice</underline>"), host.run("nickname Alice"));
            host.run("clickat 5 5", "click Alice", "click Show your lifetime shiny");
            // The nametag counts lifetime shinies and updates from 1 to 2 after another shiny
            // catch, without re-equipping.
            assertEquals(List.of("[host] below name of Alice: 1 Shiny's"), host.run("nametag Alice"));
            host.run("pokemon catch eevee shiny");
            assertEquals(List.of("[host] below name of Alice: 2 Shiny's"), host.run("nametag Alice"));
        }
    }

    @Test
    void theThreeConfigFilesAreWrittenWithDefaults(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            Path dir = run.resolve("config/meltato/hub");
            JsonObject goals = JsonParser.parseString(Files.readString(dir.resolve("unlock_goals.json"))).getAsJsonObject();
            // The default prices, in the order written.
            assertEquals("{\"trainerCardColor\":50000,\"usernameColor\":250000,\"chatColor\":1000000,\"customNickname\":500000}",
                    goals.get("prices").toString());
            assertEquals(51, goals.getAsJsonObject("unlockGoals").size());
            JsonObject cosmetics = JsonParser.parseString(Files.readString(dir.resolve("static_cosmetics.json"))).getAsJsonObject();
            assertEquals(258, cosmetics.getAsJsonArray("cosmetics").size());
            // Starts with no players and an empty players object.
            assertEquals("{\"players\":{}}", JsonParser.parseString(Files.readString(dir.resolve("trainer_cards.json"))).toString());
        }
        // An unreadable card file is never written over by the actions that follow.
        Files.writeString(run.resolve("config/meltato/hub/trainer_cards.json"), "{broken");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "/hub", "click TRAINER CARD", "click [Default Prefix] >>", "click Change Prefix", "click A clean default Trainer");
            // The broken text must still be there after an equip that would otherwise have saved
            // the card.
            assertEquals("{broken", Files.readString(run.resolve("config/meltato/hub/trainer_cards.json")));
        }
    }
}
