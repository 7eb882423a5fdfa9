/*
 * Checks the guide menu, which opens as a chest-style 9x3 screen. Clicks on link items open other
 * pages, clicks on command items close the menu and run the command, and no clicks or shift-clicks
 * move items. The ZA ban list page is built from the banlists config file. Other tests check the
 * guide pages' links and slots directly, the casino machine blocks' break times and drops, and ban
 * list display names.
 */
package com.meltato.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;
import com.meltato.guide.menu.GuidePage;
import com.meltato.guide.menu.GuidePageKey;
import com.meltato.guide.menu.GuidePages;
import com.meltato.guide.menu.SyvaVikBanListConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuideTest {
    /**
     * The header printed when the main guide page opens for Alice.
     */
    private static final String MAIN_MENU = "[menu Alice] minecraft:generic_9x3 \"MeltaTo Guide\"";

    /**
     * True when any printed line contains the text.
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void guideOpensMainOnTheChestMenu(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            List<String> out = host.run("join Alice", "/guide", "screen");
            assertTrue(printed(out, MAIN_MENU));
            for (String feature : List.of("Trainer Hub", "Gym League", "ZA Royale", "Shop Requests", "Free Roam")) {
                assertTrue(printed(out, "[draw] \"" + feature + "\""), feature);
            }
        }
    }

    @Test
    void aClickOnALinkOpensThatPage(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "/guide");
            // A link click replaces the open menu with the target page, and Back returns to the
            // main page.
            List<String> out = host.run("click Trainer Hub", "screen");
            assertTrue(printed(out, "[menu Alice] minecraft:generic_9x3 \"Trainer Hub\""));
            assertTrue(printed(out, "[draw] \"/meltato: Open Trainer Hub\""));
            assertTrue(printed(host.run("click Back"), MAIN_MENU));
        }
    }

    @Test
    void aClickOnACommandClosesTheMenuAndRunsItAsThePlayer(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "/guide", "click Free Roam");
            // Clicking a command item first closes the screen, which is printed first, and then
            // runs the command as Alice.
            List<String> out = host.run("click /freeroam: Set your RCT gym series to free roam.");
            assertEquals("[screen Alice] closed", out.getFirst());
            assertTrue(printed(out, "[chat Alice] Set your RCT gym series to free roam."));
        }
    }

    @Test
    void shiftClicksAndClicksMoveNoItem(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "hold minecraft:iron_pickaxe", "/guide", "click ZA Royale");
            // 9 is a line of the page, 54 the first hotbar slot (the pickaxe), 0 an empty slot of the page.
            List<String> out = host.run("slot 54 shift", "slot 9", "slot 9 shift", "screen", "inv");
            // The page's own text is still drawn in place after the clicks.
            assertTrue(printed(out, "[draw] \"Items cannot be used in ZA Royale battles.\" @240,133"));
            assertTrue(printed(out, "[draw] \"item.minecraft.iron_pickaxe\" @240,240"));
            // The inventory listing shows only slot 0, so the pickaxe was neither moved nor
            // duplicated.
            assertEquals(List.of("[host] slot 0: 1 minecraft:iron_pickaxe \"item.minecraft.iron_pickaxe\""),
                    out.stream().filter(line -> line.startsWith("[host] slot")).toList());
            // Plain clicks on the hotbar slot and then an empty page slot leave the pickaxe in
            // inventory slot 0 once the menu is closed.
            out = host.run("slot 54", "slot 0", "screen", "key ESCAPE", "inv");
            assertFalse(printed(out, "[draw] \"item.minecraft.iron_pickaxe\""));
            assertTrue(printed(out, "[host] slot 0: 1 minecraft:iron_pickaxe"));
        }
    }

    @Test
    void theHubsGuideTileOpensTheGuide(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "/meltato");
            // The hub's Guide tile leads to the same main guide page.
            assertTrue(printed(host.run("click Guide"), MAIN_MENU));
        }
    }

    @Test
    void theBanListPageShowsTheDefaultsThenTheConfiguredBans(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            List<String> out = host.run("join Alice", "/guide", "click ZA Royale", "click ZA Ban List", "screen");
            // With no banlists.json written yet, the legendary and extra restricted limits both
            // show 0.
            assertTrue(printed(out, "[draw] \"Legendary: up to 0 per party\""));
            assertTrue(printed(out, "[draw] \"Extra Restricted: up to 0 per party\""));
            Files.writeString(run.resolve("config/meltato/za/banlists.json"), """
                    {"maxLegendaryPerParty": 1, "restrictedLegendaryLabels": ["legendary", "mythical"],
                     "restrictedLegendarySpeciesByLabel": {"legendary": ["cobblemon:mewtwo"]},
                     "sharedCounts": [[2, "legendary", "mythical"]],
                     "bannedSpecies": ["cobblemon:calyrex king_steed=shadow"], "bannedMoves": ["cobblemon:shed_tail"],
                     "bannedItems": ["cobblemon:choice_specs"], "bannedTeraTypes": ["stellar"]}""");
            // Reopening the page rereads the file, so the new bans show without a reload.
            out = host.run("click Back", "click ZA Royale", "click ZA Ban List", "screen");
            // With a limit of 1 for legendaries and a shared count of 2 for legendary and
            // mythical, both labels show up to 2, each shared with the other. Legendary also lists
            // Mewtwo from its species list, and no Extra Restricted line remains.
            for (String line : List.of("Banned Pokémon: Calyrex (Shadow Rider)", "Banned move: Shed Tail",
                    "Banned item: Choice Specs", "Banned Tera type: Stellar",
                    "Legendary: up to 2 per party, shared with Mythical (Mewtwo)", "Mythical: up to 2 per party, shared with Legendary")) {
                assertTrue(printed(out, "[draw] \"" + line + "\""), line);
            }
            assertFalse(printed(out, "Extra Restricted"));
        }
    }

    @Test
    void casinoMachinesTakeHardnessResistanceToolAndTheirLootTable(@TempDir Path run) throws Exception {
        List<String> machines = List.of("gacha_machine", "pokemon_gacha_machine", "plushies_gacha_machine",
                "event_gacha_machine", "slot_machine", "blackjack_table", "chip_table");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            // Hardness 3 by hand: 3 * 100 ticks, and nothing drops without the right tool.
            assertEquals(List.of("[host] break: 300 ticks"), host.run("place casinorocket:slot_machine 0 64 0", "break 0 64 0", "inv"));
            assertEquals(List.of("[host] resistance: 6.0"), host.run("resistance casinorocket:slot_machine"));
            host.run("hold minecraft:iron_pickaxe");
            for (String machine : machines) {
                // With a pickaxe (speed 6): 3 * 30 / 6 ticks, and the block drops itself.
                assertEquals(List.of("[host] break: 15 ticks"), host.run("place casinorocket:" + machine + " 0 64 0", "break 0 64 0"));
            }
            // Each machine broken with the pickaxe dropped one of itself.
            List<String> inventory = host.run("inv");
            for (String machine : machines) {
                assertTrue(printed(inventory, "1 casinorocket:" + machine + " "), machine);
            }
        }
    }

    @Test
    void everyPageIsLinkedAndLinksBackToMain() {
        Set<String> linked = new HashSet<>();
        for (GuidePageKey key : GuidePageKey.values()) {
            // The ban list is read from the config folder and carries only its back link (checked through the host).
            if (key == GuidePageKey.ZA_BAN_LIST) {
                continue;
            }
            GuidePage page = GuidePages.page(key);
            page.linksBySlot().forEach((slot, target) -> {
                // valueOf throws for a target that names no key, which fails the test.
                GuidePageKey.valueOf(target);
                assertTrue(page.items().containsKey(slot), key + " link slot " + slot);
            });
            page.commandsBySlot().keySet().forEach(slot -> assertTrue(page.items().containsKey(slot), key + " command slot " + slot));
            // MAIN must not link to itself, and every other page must link to MAIN.
            assertEquals(key != GuidePageKey.MAIN, page.linksBySlot().containsValue("MAIN"), key.name());
            linked.addAll(page.linksBySlot().values());
        }
        for (GuidePageKey key : GuidePageKey.values()) {
            assertTrue(linked.contains(key.name()), key.name());
        }
    }

    @Test
    void banListDisplayNames() {
        // The namespace is dropped, hyphens and underscores become spaces, and words are
        // capitalized without lowering the rest, as in Mr MIME. king_steed=shadow shows as Shadow
        // Rider, and form values join the name in parentheses. A key with an empty value shows as
        // its name, a bare word is dropped, a trailing colon stays, and blank or null gives
        // Unknown.
        assertEquals("Calyrex (Shadow Rider)", SyvaVikBanListConfig.displayName("cobblemon:calyrex king_steed=shadow"));
        assertEquals("Mr Mime (Galar)", SyvaVikBanListConfig.displayName("cobblemon:mr-mime form=galar"));
        assertEquals("Urshifu (Rapid Strike, Shiny)", SyvaVikBanListConfig.displayName("urshifu form=rapid_strike extra shiny="));
        assertEquals("Mr MIME", SyvaVikBanListConfig.displayName("mr_MIME"));
        assertEquals("Abc:", SyvaVikBanListConfig.displayName("abc:"));
        assertEquals("Unknown", SyvaVikBanListConfig.displayName("  "));
        assertEquals("Unknown", SyvaVikBanListConfig.displayName(null));
    }
}
