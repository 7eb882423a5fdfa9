/*
 * Drives the server-side Trainer Card action handler and the unlock rules by reflection inside a
 * running example host, classes being loaded through the host's game loader. Each action is built
 * as a payload, passed to the static handler for a named player, and judged by the status text
 * that player's screen then draws. The first test walks each action's refusal and success
 * branches. The second lowers and disables goals through a written config file, and meets goals
 * that the tracker records. The third checks which party member earns the Enlightened display.
 */
package com.meltato.hub;

import static com.meltato.hub.TrainerHubTest.printed;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The action handler's branches and the unlock rules, through the program's classes in a running host. */
class TrainerCardRulesTest {
    /**
     * Passed as the target of every action that views no other trainer.
     */
    private static final UUID NONE = new UUID(0L, 0L);

    /**
     * Loads and initialises the class through the host's game loader, so the objects built here
     * share their types with the running program.
     */
    private static Class<?> type(ExampleHost host, String name) throws Exception {
        return Class.forName(name, true, host.gameLoader());
    }

    /**
     * Picks the first public method with a matching name and argument count whose first parameter
     * is primitive or accepts the first argument. Later parameters are not compared. A Class
     * target means a static call, so it is searched and invoked with a null receiver; any other
     * target is searched on its own class.
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        for (Method candidate : (target instanceof Class<?> type ? type : target.getClass()).getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length
                    && (args.length == 0 || candidate.getParameterTypes()[0].isPrimitive() || candidate.getParameterTypes()[0].isInstance(args[0]))) {
                return candidate.invoke(target instanceof Class<?> ? null : target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Resolves the player named name by chaining three calls: the static current on the server
     * class, then method_3760, then method_14566 with the name.
     */
    private static Object player(ExampleHost host, String name) throws Exception {
        return call(call(call(type(host, "net.minecraft.server.MinecraftServer"), "current"), "method_3760"), "method_14566", name);
    }

    /** The server handles one Trainer Card action of the player, as its payload receiver does; returns what the player's screen then draws. */
    private static List<String> act(ExampleHost host, String name, String action, String slot, String cosmeticId, String statId, UUID target)
            throws Exception {
        // The payload's first constructor takes the action, slot, cosmetic id, stat id, a false
        // flag and the target, in that order.
        Class<?> payload = type(host, "com.meltato.hub.network.TrainerCardActionPayload");
        type(host, "com.meltato.hub.server.TrainerCardService").getMethod("handle", type(host, "net.minecraft.class_3222"), payload)
                .invoke(null, player(host, name), payload.getConstructors()[0].newInstance(action, slot, cosmeticId, statId, false, target));
        // Switches the host to that player, ticks once and prints the screen; the assertions
        // search these lines.
        return host.run("as " + name, "tick", "screen");
    }

    private static void shows(List<String> screen, String status) {
        // The leading quote ties the match to the start of a drawn string, so a status cut short,
        // such as "That cosmetic is locked or un", still matches its full text.
        assertTrue(printed(screen, "\"" + status), status + " in " + screen);
    }

    private static void equips(ExampleHost host, String slot, String id, String status) throws Exception {
        shows(act(host, "Alice", "equip", slot, id, "", NONE), status);
    }

    @Test
    void everyActionIsAnsweredWithACardAndItsStatus(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "join Alice");
            String title = "meltato_hub:trainer_card_title/trainer";
            String badge = "meltato_gym_league:trainer_card_badge/s1/wake";
            // An empty slot is refused before the cosmetic is looked at; the two steps after it
            // equip the title, then clear it with an empty id.
            equips(host, "", title, "Select a cosmetic slot first.");
            equips(host, "CHAT_TITLE", title, "Equipped Trainer.");
            equips(host, "CHAT_TITLE", "", "Cleared Chat Title.");
            equips(host, "NICKNAME", title, "That cosmetic is locked or un");
            equips(host, "TRAINER_CARD_BADGE", badge, "That badge is locked or unava");
            // Awards the badge for season 1, wake, so the same equip call that was refused now
            // adds it, and the next call removes it again.
            call(type(host, "com.meltato.gymleague.config.GymLeaguePlayerStore").getField("INSTANCE").get(null), "awardBadge", player(host, "Alice"), 1, "wake");
            equips(host, "TRAINER_CARD_BADGE", badge, "Added Wake Badge.");
            equips(host, "TRAINER_CARD_BADGE", badge, "Removed Wake Badge.");
            // A slot of a single space is treated like a missing slot.
            shows(act(host, "Alice", "clear", " ", "", "", NONE), "Select a cosmetic slot first.");
            shows(act(host, "Alice", "buy_cosmetic", "", "", "", NONE), "Select a cosmetic first.");
            shows(act(host, "Alice", "buy_cosmetic", "", "nope:thing", "", NONE), "That cosmetic is unavailable.");
            shows(act(host, "Alice", "buy_cosmetic", "", title, "", NONE), "Trainer is already unlocked.");
            shows(act(host, "Alice", "buy_cosmetic", "", "meltato_hub:chat_style/bold", "", NONE), "Bold cannot be bought.");
            // The price follows the slot: a chat colour costs more than a card colour.
            shows(act(host, "Alice", "buy_cosmetic", "", "meltato_hub:chat_color/red", "", NONE), "You need $1,000,000 CobbleDol");
            shows(act(host, "Alice", "buy_cosmetic", "", "meltato_hub:trainer_card_frame/red", "", NONE), "You need $50,000 CobbleDolla");
            shows(act(host, "Alice", "set_public_stat", "", "", "", NONE), "Select a public stat first.");
            shows(act(host, "Alice", "set_public_stat", "", "", "nope:stat", NONE), "That public stat is not avail");
            shows(act(host, "Alice", "set_public_stat", "", "", "meltato_hub:stat/money", NONE), "Hiding Money.");
            shows(act(host, "Alice", "set_nickname", "NICKNAME", "Ace", "", NONE), "Unlock Custom Nickname before");
            shows(act(host, "Alice", "set_nickname", "NICKNAME", " \n", "", NONE), "Cleared nickname.");
            // A random id names no one online; Bob's id is accepted while he is near, and refused
            // once he is teleported to x 500.
            shows(act(host, "Alice", "request_view", "", "", "", UUID.randomUUID()), "That trainer is no longer onl");
            UUID bob = (UUID) call(player(host, "Bob"), "method_5667");
            shows(act(host, "Alice", "request_view", "", "", "", bob), "Bob");
            host.run("as Bob", "tp 500 64 0");
            shows(act(host, "Alice", "request_view", "", "", "", bob), "That trainer is no longer in i");
            // An action name the handler does not know still answers with the player's own card,
            // including the editable Cosmetics tab.
            List<String> own = act(host, "Alice", "anything", "", "", "", NONE);
            shows(own, "Alice");
            shows(own, "Cosmetics");
        }
    }

    @Test
    void cosmeticsUnlockByGoalsPricesManualKeysAndTheRecordedData(@TempDir Path run) throws Exception {
        Files.createDirectories(run.resolve("config/meltato/hub"));
        // The first key carries spaces and capitals yet still governs the lowercase bold id, and
        // setting enabled to false keeps underline locked even at a price of 0.
        Files.writeString(run.resolve("config/meltato/hub/unlock_goals.json"), """
                {"prices": {"customNickname": 0}, "unlockGoals": {
                  " Meltato_Hub:Chat_Style/Bold ": {"zaWins": 0, "minZaRank": ""},
                  "meltato_hub:chat_style/underline": {"cobbledollars": 0, "enabled": false},
                  "meltato_hub:username_style/italic": {"shinyCaught": 1},
                  "meltato_hub:overworld_display/hot_headed": {"catchTypeCount": 1},
                  "meltato_hub:overworld_display/heavy_handed": {"totalDefeats": 1}}}""");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "op 2");
            // A goal the file lowered is met at once; a disabled goal stays locked until a manual unlock.
            equips(host, "CHAT_STYLE", "meltato_hub:chat_style/bold", "Equipped Bold.");
            equips(host, "CHAT_STYLE", "meltato_hub:chat_style/underline", "That cosmetic is locked");
            host.run("/meltato cosmetics unlock Alice meltato_hub:chat_style/underline");
            equips(host, "CHAT_STYLE", "meltato_hub:chat_style/underline", "Equipped Underline.");
            // A price of 0 makes the nickname free.
            shows(act(host, "Alice", "set_nickname", "NICKNAME", "Ace", "", NONE), "Nickname updated.");
            // Goals on what the tracker records: shinies, catch types, defeats, raids.
            String[][] goals = {
                    {"USERNAME_STYLE", "meltato_hub:username_style/italic", "pokemon catch pikachu shiny", "Equipped Italic."},
                    {"OVERWORLD_DISPLAY", "meltato_hub:overworld_display/hot_headed", "pokemon catch charmander", "Equipped Hot"},
                    {"OVERWORLD_DISPLAY", "meltato_hub:overworld_display/heavy_handed", "spawn wild eevee;battle wild;battle win", "Equipped Heavy"},
                    {"OVERWORLD_DISPLAY", "meltato_hub:overworld_display/t7_royalty", "raid 7 zacian lose;raid 6 zacian;raid 7 zacian", "Equipped Royalty."}};
            for (String[] goal : goals) {
                equips(host, goal[0], goal[1], "That cosmetic is locked");
                // Each entry is checked locked first, then its host commands run split on ';',
                // then checked equipped. The royalty goal is tested only after all three raids
                // have run.
                host.run(goal[2].split(";"));
                equips(host, goal[0], goal[1], goal[3]);
            }
        }
    }

    @Test
    void onlyAPerfectShinyLegendaryOrMythicalIsEnlightened(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu shiny", "pokemon give mewtwo", "pokemon give mew shiny");
            // The matcher is private, so it is fetched as a declared method and opened with
            // setAccessible before it is invoked.
            Method record = type(host, "com.meltato.hub.server.TrainerCardUnlocks")
                    .getDeclaredMethod("recordEnlightenedIfMatched", type(host, "net.minecraft.class_3222"), type(host, "com.cobblemon.mod.common.pokemon.Pokemon"));
            record.setAccessible(true);
            Object cobblemon = type(host, "com.cobblemon.mod.common.Cobblemon").getField("INSTANCE").get(null);
            String enlightened = "meltato_hub:overworld_display/enlightened";
            int index = 0;
            // Each party member gets 31 in every stat before the matcher sees it. The party holds
            // a shiny pikachu, a non-shiny mewtwo and a shiny mew, so only the third member
            // unlocks Enlightened, which is why index must reach 3.
            for (Object pokemon : (Iterable<?>) call(call(cobblemon, "getStorage"), "getParty", player(host, "Alice"))) {
                for (Object stat : type(host, "com.cobblemon.mod.common.api.pokemon.stats.Stats").getEnumConstants()) {
                    call(call(pokemon, "getIvs"), "set", stat, 31);
                }
                record.invoke(null, player(host, "Alice"), pokemon);
                equips(host, "OVERWORLD_DISPLAY", enlightened, ++index < 3 ? "That cosmetic is locked" : "Equipped Enlightened.");
            }
        }
    }
}
