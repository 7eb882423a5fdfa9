/*
 * Exercises the guild feature end to end through ExampleHost. guilds() writes an optional
 * settings.json, starts a host, builds the mod and client entry points inside the host's game
 * class loader, runs their init methods and restarts the server. Each test then scripts host
 * commands: joins, chat commands, clicks, ticks, money and Pokémon events. It asserts on the
 * printed output lines and on the JSON files the mod saves under config/meltato/guilds. The json,
 * goals, progress and guild helpers re-read those files on every call, so each assertion sees what
 * was last saved.
 */
package com.meltato.guilds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltato.example.boot.ExampleHost;
import com.meltato.guilds.server.GuildPeriods;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The guild jobs. GuildsFeature.ENABLED is a compile-time false, so the program starts without guilds; these tests
 * start MeltaToGuildsMod and MeltaToGuildsClient in the host's game as guildsInitializer() and MeltaToClient would
 * with the flag on, then restart the server so the commands register.
 */
class GuildJobsTest {
    /** Every template active in every period it allows, so each event has a goal to count for. */
    static final String ALL_GOALS = "{\"dailyGoalLimit\":64,\"weeklyGoalLimit\":64,\"monthlyGoalLimit\":64}";
    /**
     * Console command that gives Alice the guild admin node. Tests run it before any /guild admin
     * command; adminCommandsNeedThePermission shows that the same command fails to parse without
     * it.
     */
    static final String ADMIN = "console lp user Alice permission set meltato.guilds.admin true";
    /** Where the screen draws the (empty, so textless) guild name box and the roster's invite box. */
    static final String NAME_BOX = "clickat 285 132";
    static final String INVITE_BOX = "clickat 285 149";

    /**
     * A null settings string writes no file, so the mod generates its defaults. A non-null string
     * is written before the host starts, so the mod reads it on init. absentMods names mods the
     * host starts without, such as "cobbledollars". Set.of rejects duplicate names with an
     * IllegalArgumentException.
     */
    static ExampleHost guilds(Path run, String settings, String... absentMods) throws Exception {
        if (settings != null) {
            Files.createDirectories(dir(run));
            Files.writeString(dir(run).resolve("settings.json"), settings);
        }
        // The host must exist before the entry points can be loaded, because create() resolves
        // them through its game class loader.
        ExampleHost host = ExampleHost.start(run, Set.of(absentMods));
        // Construction goes through the game loader rather than the test's own loader, so the mod
        // sees the same classes as the running game. The server init runs before the client init.
        invoke(create(host, "com.meltato.guilds.MeltaToGuildsMod"), "onInitialize");
        invoke(create(host, "com.meltato.guilds.client.MeltaToGuildsClient"), "onInitializeClient");
        host.run("restart");
        return host;
    }

    /**
     * Loads and initialises the class through the host's game loader. The class needs a public
     * no-argument constructor, or getConstructor throws NoSuchMethodException.
     */
    static Object create(ExampleHost host, String className) throws Exception {
        return Class.forName(className, true, host.gameLoader()).getConstructor().newInstance();
    }

    /**
     * Reflective call helper: the target may be a Class, for static calls, or an instance. Only
     * public methods, inherited ones included, are searched. The first method whose name and
     * parameter count match is called, with no check of parameter types, so overloads of equal
     * arity resolve to whichever getMethods lists first. NoSuchMethodException is thrown when
     * nothing matches.
     */
    static Object invoke(Object target, String name, Object... args) throws Exception {
        // When a Class is passed, its own methods are searched and the Class itself goes to
        // Method.invoke as the receiver, which reflection ignores for static methods.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Reaches a server-side player object by name. It calls the static current() on
     * MinecraftServer, then chains method_3760 and method_14566 with the name. The result is
     * passed to GuildSpendTracker and HubProviderRegistry, which take a player.
     */
    static Object player(ExampleHost host, String name) throws Exception {
        Object server = invoke(Class.forName("net.minecraft.server.MinecraftServer", true, host.gameLoader()), "current");
        return invoke(invoke(server, "method_3760"), "method_14566", name);
    }

    /**
     * Directory of the four guild data files, relative to the host's run directory.
     */
    static Path dir(Path run) {
        return run.resolve("config/meltato/guilds");
    }

    /**
     * Substring match on any line, so a test can assert on part of a chat line, such as its start,
     * without its full text.
     */
    static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    static JsonObject json(Path run, String file) throws Exception {
        return JsonParser.parseString(Files.readString(dir(run).resolve(file))).getAsJsonObject();
    }

    /**
     * Walks periods -> periodKey -> goals in progress.json. Gson's getAsJsonObject returns null
     * for a missing member, so an absent period key ends in a NullPointerException rather than an
     * empty object.
     */
    static JsonObject goals(Path run, String periodKey) throws Exception {
        return json(run, "progress.json").getAsJsonObject("periods").getAsJsonObject(periodKey).getAsJsonObject("goals");
    }

    /** Iron Wolves' progress on a goal of the current period. */
    static long progress(Path run, String period, String goal) throws Exception {
        // An absent iron_wolves entry reads as 0, so a goal that exists but has no counted events
        // gives 0. The goal itself must be present in the current period.
        JsonObject byGuild = goals(run, GuildPeriods.currentKey(period)).getAsJsonObject(goal).getAsJsonObject("progressByGuild");
        return byGuild.has("iron_wolves") ? byGuild.get("iron_wolves").getAsLong() : 0;
    }

    /**
     * Reads guilds.json fresh each time, so values reflect the last save the mod made, not any
     * in-memory state.
     */
    static JsonObject guild(Path run) throws Exception {
        return json(run, "guilds.json").getAsJsonObject("guilds").getAsJsonObject("iron_wolves");
    }

    /**
     * Uses a plain ExampleHost.start, not guilds(), so neither entry point runs. The test checks
     * that no module line is printed, that /guild is unknown, that the hub lists no Guilds tile
     * and that the config directory is never created.
     */
    @Test
    void withTheFlagOffTheProgramStartsWithoutGuilds(@TempDir Path run) throws Exception {
        assertFalse(GuildsFeature.ENABLED);
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            assertFalse(printed(host.startupLines(), "module: guilds"));
            assertTrue(printed(host.run("join Alice", "/guild"), "Unknown or incomplete command"));
            assertFalse(printed(host.run("/meltato", "screen"), "\"Guilds\""));
            assertFalse(Files.exists(dir(run)));
        }
    }

    @Test
    void theFourConfigFilesAreWrittenWithDefaults(@TempDir Path run) throws Exception {
        // A null settings argument makes the mod write every default: the member cap of 10, a buff
        // refresh every 100 ticks, 3 daily goals, the goal seed, 19 templates, an empty guild map
        // and a periods object.
        try (ExampleHost host = guilds(run, null)) {
            JsonObject settings = json(run, "settings.json");
            assertEquals(10, settings.get("baseMaxGuildMembers").getAsInt());
            assertEquals(100, settings.get("buffEffectRefreshTicks").getAsInt());
            assertEquals(3, settings.get("dailyGoalLimit").getAsInt());
            assertEquals(20260521L, json(run, "goals.json").get("seed").getAsLong());
            assertEquals(19, json(run, "goals.json").getAsJsonArray("templates").size());
            assertTrue(json(run, "guilds.json").getAsJsonObject("guilds").isEmpty());
            assertTrue(json(run, "progress.json").has("periods"));
        }
        // An unreadable data file is never written over by the actions that follow.
        Files.writeString(dir(run).resolve("guilds.json"), "{broken");
        // A second host on the same run directory reads the broken guilds.json. A create command
        // afterwards must leave the file byte for byte as written.
        try (ExampleHost host = guilds(run, null)) {
            host.run("join Alice", "/guild create Iron Wolves");
            assertEquals("{broken", Files.readString(dir(run).resolve("guilds.json")));
        }
    }

    @Test
    void guildAndGuildOpenOpenTheScreenOrSayWhyNot(@TempDir Path run) throws Exception {
        // /guild reaches a modded client as an s2c open_guild packet that opens GuildScreen. With
        // no guild yet, the screen offers Create Guild.
        try (ExampleHost host = guilds(run, null)) {
            List<String> open = host.run("join Alice", "/guild");
            assertTrue(printed(open, "[s2c Alice] meltato_guilds:open_guild"));
            assertTrue(printed(open, "[screen Alice] GuildScreen \"Guilds\""));
            assertTrue(printed(host.run("screen"), "\"Create Guild\""));
            assertTrue(printed(host.run("key ESCAPE", "/guild open"), "[screen Alice] GuildScreen"));
            // "join Dan vanilla" joins a client without the mod, so /guild open answers in chat
            // instead of sending the packet.
            assertTrue(printed(host.run("join Dan vanilla", "/guild open"), "[chat Dan] Guild GUI is not available on this client."));
        }
    }

    @Test
    void createInviteAndAcceptUpToTheMemberCap(@TempDir Path run) throws Exception {
        // With a cap of 2, Alice and Bob fill the guild. Cara still holds an invite, but her
        // accept is refused, and a fresh invite for Dan is refused too.
        try (ExampleHost host = guilds(run, "{\"baseMaxGuildMembers\":2}")) {
            // The last player joined acts for the following commands until an "as" line switches
            // the actor, so Alice runs the create.
            host.run("join Bob", "join Cara", "join Dan", "join Alice");
            assertTrue(printed(host.run("/guild create Iron Wolves"), "[chat Alice] Created guild Iron Wolves."));
            assertEquals("Alice", guild(run).get("ownerName").getAsString());
            assertTrue(printed(host.run("/guild create Other"), "You are already in a guild."));
            List<String> invite = host.run("/guild invite Bob");
            assertTrue(printed(invite, "[chat Alice] Invited Bob to Iron Wolves."));
            assertTrue(printed(invite, "[chat Bob] Alice invited you to a guild. Use /guild accept <guild name>."));
            assertTrue(printed(host.run("/guild invite Bob"), "Bob already has a pending invite."));
            host.run("/guild invite Cara");
            assertTrue(printed(host.run("as Dan", "/guild accept Iron Wolves"), "You do not have an invite to Iron Wolves."));
            // The lower-case name is accepted, so accept matches guild names case-insensitively.
            assertTrue(printed(host.run("as Bob", "/guild accept iron wolves"), "[chat Bob] Joined Iron Wolves."));
            // The cap is checked again at accept time, not only at invite time, since Cara was
            // invited while the guild had room.
            assertTrue(printed(host.run("as Cara", "/guild accept Iron Wolves"), "That guild is at its member cap."));
            assertTrue(printed(host.run("as Alice", "/guild invite Dan"), "This guild is at its member cap."));
            assertEquals(2, guild(run).getAsJsonObject("members").size());
        }
    }

    @Test
    void leaveKickPromoteDemoteAndDisband(@TempDir Path run) throws Exception {
        // Alice owns the guild, and Bob and Cara join it. Cara, the last actor, then leaves.
        // Kicking Bob leaves only Alice, and disband removes the guild from guilds.json
        // altogether.
        try (ExampleHost host = guilds(run, null)) {
            host.run("join Bob", "join Cara", "join Alice", "/guild create Iron Wolves", "/guild invite Bob", "/guild invite Cara",
                    "as Bob", "/guild accept Iron Wolves", "as Cara", "/guild accept Iron Wolves");
            assertTrue(printed(host.run("/guild leave"), "[chat Cara] Left Iron Wolves."));
            assertTrue(printed(host.run("as Alice", "/guild promote Bob"), "Promoted Bob to officer."));
            assertTrue(printed(host.run("/guild demote Bob"), "Demoted Bob to member."));
            assertTrue(printed(host.run("/guild kick Bob"), "Kicked Bob from Iron Wolves."));
            assertEquals(1, guild(run).getAsJsonObject("members").size());
            assertTrue(printed(host.run("/guild disband"), "Disbanded Iron Wolves."));
            assertTrue(json(run, "guilds.json").getAsJsonObject("guilds").isEmpty());
        }
    }

    @Test
    void donateTakesCobbleDollarsTheDonorHas(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // "money N" sets the acting player's balance, and a bare "money" prints it.
            host.run("join Alice", "money 5000");
            assertTrue(printed(host.run("/guild donate 100"), "You are not in a guild."));
            host.run("/guild create Iron Wolves");
            // 5000 - 1200 leaves 3800. The next donation of 3801 exceeds that balance, so it is
            // refused, and the balance stays at 3800.
            assertTrue(printed(host.run("/guild donate 1200"), "[chat Alice] Donated $1,200 to Iron Wolves."));
            assertTrue(printed(host.run("money"), "money 3800"));
            assertTrue(printed(host.run("/guild donate 3801"), "You do not have enough Cobbledollars."));
            assertTrue(printed(host.run("money"), "money 3800"));
            // Only the successful donation reaches the guild's running total.
            assertEquals(1200, guild(run).get("totalCobbledollarsDonated").getAsLong());
        }
        // A separate run directory, started without the CobbleDollars mod, so donate reports that
        // the mod is missing instead of touching any balance.
        try (ExampleHost host = guilds(run.resolve("without"), null, "cobbledollars")) {
            assertTrue(printed(host.run("join Alice", "/guild create Iron Wolves", "/guild donate 5"), "CobbleDollars is not loaded."));
        }
    }

    @Test
    void buffsEquipWhenUnlockedUpToTheLevelsCap(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // A fresh guild is level 1, where night_vision is still locked.
            host.run("join Alice", ADMIN, "/guild create Iron Wolves");
            assertTrue(printed(host.run("/guild buff night_vision"), "That passive buff is not unlocked yet."));
            // Level 8 unlocks night_vision and haste but not guild_focus. At most two buffs may be
            // equipped.
            host.run("/guild admin level set iron_wolves 8");
            assertTrue(printed(host.run("/guild buff night_vision"), "[chat Alice] Equipped Night Scout."));
            assertTrue(printed(host.run("/guild buff haste"), "Equipped Miner Focus."));
            assertTrue(printed(host.run("/guild buff luck"), "Max equipped passive buffs reached (2). Unequip one first."));
            // Naming an equipped buff again toggles it off, leaving only night_vision in
            // activeBuffs.
            assertTrue(printed(host.run("/guild buff haste"), "Unequipped Miner Focus."));
            assertTrue(printed(host.run("/guild buff guild_focus"), "That passive buff is not unlocked yet."));
            assertEquals("[\"night_vision\"]", guild(run).get("activeBuffs").toString());
            // "none" clears every equipped buff at once.
            assertTrue(printed(host.run("/guild buff none"), "Cleared equipped guild buffs."));
            assertTrue(guild(run).getAsJsonArray("activeBuffs").isEmpty());
        }
    }

    @Test
    void equippedBuffsReachOnlineMembersOnTheTimer(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // Level 4 is enough to equip night_vision. Bob joins the guild, and Cara stays outside
            // it.
            host.run("join Bob", "join Cara", "join Alice", ADMIN, "/guild create Iron Wolves", "/guild invite Bob",
                    "as Bob", "/guild accept Iron Wolves", "as Alice", "/guild admin level set iron_wolves 4", "/guild buff night_vision");
            // The default refresh period is 100 ticks, so nothing is applied after 99. The effect
            // appears on the 100th tick with a 240-tick duration.
            assertFalse(printed(host.run("tick 99", "effects"), "night_vision"));
            assertTrue(printed(host.run("tick", "effects"), "effect minecraft:night_vision x1, 240 ticks"));
            assertTrue(printed(host.run("as Bob", "effects"), "minecraft:night_vision"));
            // Cara is online but in no guild, so the timer never reaches her.
            assertFalse(printed(host.run("as Cara", "effects"), "night_vision"));
        }
    }

    @Test
    void adminCommandsNeedThePermission(@TempDir Path run) throws Exception {
        // ALL_GOALS makes every template active in all three periods, so ores_mined exists for
        // both daily and weekly below.
        try (ExampleHost host = guilds(run, ALL_GOALS)) {
            host.run("join Alice", "/guild create Iron Wolves");
            // Without the node, the admin branch is not available, and Brigadier reports an
            // incorrect argument.
            assertTrue(printed(host.run("/guild admin save"), "Incorrect argument for command"));
            host.run(ADMIN);
            // The replace touches the single opening brace, giving
            // {"baseMaxGuildMembers":12,"dailyGoalLimit":64,...}. Reload then shows a cap of 12 on
            // the screen.
            Files.writeString(dir(run).resolve("settings.json"), ALL_GOALS.replace("{", "{\"baseMaxGuildMembers\":12,"));
            assertTrue(printed(host.run("/guild admin reload"), "[chat Alice] Reloaded guild config."));
            assertTrue(printed(host.run("/guild", "screen"), "\"1/12\""));
            // With guilds.json deleted, admin save rewrites it from the data held in memory.
            Files.delete(dir(run).resolve("guilds.json"));
            assertTrue(printed(host.run("/guild admin save"), "Saved guild data."));
            assertEquals("Iron Wolves", guild(run).get("name").getAsString());
            // Level 1 needs 450 XP and level 2 needs 750, so 1300 = 450 + 750 + 100 gives level 3
            // with 100 XP into it.
            assertTrue(printed(host.run("/guild admin xp add iron_wolves 1300"), "Added 1300 XP to Iron Wolves."));
            assertEquals(3, guild(run).get("level").getAsInt());
            assertEquals(100, guild(run).get("xpIntoLevel").getAsLong());
            // Setting a level resets the progress into that level to 0 but keeps totalXp at 1300.
            assertTrue(printed(host.run("/guild admin level set iron_wolves 8"), "Set Iron Wolves to level 8."));
            assertEquals(0, guild(run).get("xpIntoLevel").getAsLong());
            assertEquals(1300, guild(run).get("totalXp").getAsLong());
            // Console forms of the admin commands: level 9, then 1300 + 5 = 1305 total XP. The
            // weekly reroll happens before the ore break, so the break still counts for the new
            // weekly goals.
            host.run("console guild admin level set iron_wolves 9", "console guild admin xp add iron_wolves 5", "console guild admin goal reroll weekly");
            assertEquals(9, guild(run).get("level").getAsInt());
            assertEquals(1305, guild(run).get("totalXp").getAsLong());
            assertTrue(printed(host.run("/guild admin xp add nobody 5"), "No guild matched that name."));
            // One ore break counts for both the daily and the weekly goals. The daily reroll that
            // follows drops the daily count to 0 while weekly keeps 1.
            host.run("place minecraft:iron_ore 1 64 1", "break 1 64 1");
            assertTrue(printed(host.run("/guild admin goal reroll daily"), "Rerolled daily guild goals."));
            assertEquals(0, progress(run, "daily", "ores_mined"));
            assertEquals(1, progress(run, "weekly", "ores_mined"));
        }
    }

    @Test
    void theScreenCreatesAcceptsDonatesAndRefreshes(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            host.run("join Bob", "join Alice", "/guild");
            // NAME_BOX focuses the name field before typing. The Create click reaches the server
            // as a c2s guild_action packet, and the screen shows the result message.
            List<String> created = host.run(NAME_BOX, "type Iron Wolves", "click Create");
            assertTrue(printed(created, "[c2s Alice] meltato_guilds:guild_action"));
            assertTrue(printed(host.run("screen"), "\"Created guild Iron Wolves.\""));
            host.run("money 500", "click Donate", "type 120", "click Donate");
            assertTrue(printed(host.run("screen"), "\"Donated $120 to Iron Wolves.\""));
            // Bob gets an invite, so his screen lists Iron Wolves with an Accept button.
            host.run("/guild invite Bob", "as Bob", "/guild");
            assertTrue(printed(host.run("screen"), "\"Iron Wolves\""));
            host.run("click Accept");
            assertTrue(printed(host.run("screen"), "\"Joined Iron Wolves.\""));
            // Alice's open screen still shows 1/10 after Bob joins. Only Refresh fetches the new
            // count of 2/10.
            assertTrue(printed(host.run("as Alice", "screen"), "\"1/10\""));
            assertTrue(printed(host.run("click Refresh", "screen"), "\"2/10\""));
            assertTrue(printed(host.run("click v", "click Goals", "clickat 302 125", "screen"), "\"Daily Goal\""));
            // The goals view is closed with X, and "< Hub" returns to the MeltaTo hub screen.
            assertTrue(printed(host.run("click X", "click < Hub"), "[screen Alice] HubScreen"));
        }
    }

    @Test
    void theRosterButtonsInvitePromoteDemoteKickLeaveAndDisband(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // Bob and Cara are online but not yet members. The roster is opened from the "v" menu.
            host.run("join Bob", "join Cara", "join Alice", "/guild create Iron Wolves", "click v", "click Roster");
            // INVITE_BOX focuses the roster's invite field, and the typed name is sent with
            // Invite.
            host.run(INVITE_BOX, "type Cara", "click Invite");
            assertTrue(printed(host.run("screen"), "\"Invited Cara to Iron Wolves.\""));
            // Clicking Bob's roster entry sends him the same invite chat as the /guild invite
            // command.
            assertTrue(printed(host.run("click Bob"), "[chat Bob] Alice invited you to a guild."));
            host.run("as Bob", "/guild accept Iron Wolves", "as Alice", "click Refresh");
            assertTrue(printed(host.run("click Promote", "screen"), "\"Promoted Bob to officer.\""));
            assertTrue(printed(host.run("click Demote", "screen"), "\"Demoted Bob to member.\""));
            // Owner asks for confirmation before ownership moves. The transfer needs Bob to be an
            // officer first, hence the second Promote.
            host.run("click Promote", "click Owner");
            assertTrue(printed(host.run("screen"), "\"Confirm\""));
            assertTrue(printed(host.run("click Confirm", "screen"), "\"Transferred guild ownership to Bob.\""));
            // Bob is now the owner, and Alice is an officer he can kick.
            host.run("as Bob", "/guild", "click v", "click Roster", "click Kick");
            assertTrue(printed(host.run("click Co...", "screen"), "\"Kicked Alice from Iron Wolves.\""));
            // Cara joins and then leaves through the confirm flow. Bob, left alone, disbands after
            // confirming.
            host.run("/guild invite Cara", "as Cara", "/guild accept Iron Wolves", "/guild", "click v", "click Roster", "click Leave");
            assertTrue(printed(host.run("click Confirm", "screen"), "\"Left Iron Wolves.\""));
            host.run("as Bob", "click Disband");
            assertTrue(printed(host.run("click Confirm", "screen"), "\"Disbanded Iron Wolves.\""));
        }
    }

    @Test
    void theBuffAndAdminButtons(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // Level 4 unlocks Night Scout, so the Buffs tab can equip it.
            host.run("join Alice", ADMIN, "/guild create Iron Wolves", "/guild admin level set iron_wolves 4", "/guild",
                    "click v", "click Buffs");
            assertTrue(printed(host.run("click Equip", "screen"), "\"Equipped Night Scout.\""));
            assertTrue(printed(host.run("click Unequip", "screen"), "\"Unequipped Night Scout.\""));
            // Night Scout is equipped again so that Clear Buffs has something to clear.
            host.run("click Night Scout", "click Equip", "scroll 400 200 -20");
            assertTrue(printed(host.run("click Clear Buffs", "screen"), "\"Cleared equipped guild buffs.\""));
            host.run("click v", "click Admin");
            // Each reroll button first shows a confirmation. The assertFalse shows that no
            // guild_action packet is sent until Confirm is clicked.
            for (String period : List.of("Daily", "Weekly", "Monthly")) {
                assertFalse(printed(host.run("click " + period), "guild_action"), "a reroll asks to confirm");
                assertTrue(printed(host.run("click Confirm", "screen"), "\"Rerolled " + period.toLowerCase() + " guild goals.\""));
            }
        }
    }

    @Test
    void eventsProgressTheGoalsOfTheMembersGuild(@TempDir Path run) throws Exception {
        // ALL_GOALS keeps every metric active in all three periods. Alice acts from her join
        // onward, so each event counts once for Iron Wolves, and the berry harvest counts its 3.
        // The 200 donated shows up as 200 on cobbledollars_donated in every period.
        try (ExampleHost host = guilds(run, ALL_GOALS)) {
            host.run("join Bob", "pokemon give eevee", "join Alice", "/guild create Iron Wolves", "pokemon give pikachu",
                    "pokemon catch bulbasaur shiny", "pokemon hatch eevee", "battle pvp Bob", "battle win",
                    "harvest apricorn cobblemon:red_apricorn", "harvest berries cobblemon:oran_berry 3",
                    "place minecraft:iron_ore 1 64 1", "break 1 64 1", "place minecraft:stone 2 64 1", "break 2 64 1",
                    "money 500", "/guild donate 200");
            for (String period : List.of("daily", "weekly", "monthly")) {
                assertEquals(1, progress(run, period, "pokemon_caught"), period);
                assertEquals(1, progress(run, period, "shiny_caught"));
                assertEquals(1, progress(run, period, "eggs_hatched"));
                assertEquals(1, progress(run, period, "battles_won"));
                assertEquals(1, progress(run, period, "apricorn_harvested"));
                assertEquals(3, progress(run, period, "berries_harvested"));
                assertEquals(1, progress(run, period, "ores_mined"));
                assertEquals(200, progress(run, period, "cobbledollars_donated"));
            }
            // Bob is in no guild, so his catch leaves the daily pokemon_caught count at 1.
            host.run("as Bob", "pokemon catch pikachu");
            assertEquals(1, progress(run, "daily", "pokemon_caught"), "Bob is in no guild");
        }
    }

    @Test
    void shopSpendingCountsThroughTheSpendTracker(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, ALL_GOALS)) {
            // Both players start with 1000. Alice has the guild, and Bob has none.
            host.run("join Bob", "money 1000", "join Alice", "/guild create Iron Wolves", "money 1000");
            // The mixin on CobbleDollars' buy handler is applied, but its calls sit behind the (false) flag.
            Class<?> handler = Class.forName("fr.harmex.cobbledollars.common.network.handlers.server.BuyHandler", true, host.gameLoader());
            // getDeclaredMethods lists the methods the mixin merged into BuyHandler. Their names
            // prove the mixin was applied.
            String methods = Arrays.toString(handler.getDeclaredMethods());
            assertTrue(methods.contains("meltatoGuilds$beginSpend") && methods.contains("meltatoGuilds$endSpend"), methods);
            // The buy takes 1000 to 800 but adds no spend progress, because the mixin's calls do
            // nothing while the flag is false.
            assertTrue(printed(host.run("buy 0 2"), "Bought 2 x"));
            assertTrue(printed(host.run("money"), "money 800"));
            Class<?> tracker = Class.forName("com.meltato.guilds.server.GuildSpendTracker", true, host.gameLoader());
            // A begin/end pair around a balance change counts the drop: 800 to 400 adds 400 to
            // cobbledollars_spent.
            invoke(tracker, "begin", player(host, "Alice"));
            host.run("money 400");
            invoke(tracker, "end", player(host, "Alice"));
            assertEquals(400, progress(run, "daily", "cobbledollars_spent"), "only the tracked drop; the host's buy counted nothing");
            // A rise from 400 to 900 inside a pair adds nothing. The second end has no matching
            // begin, and Bob's drop to 0 counts for no guild, so the total stays 400.
            invoke(tracker, "begin", player(host, "Alice"));
            host.run("money 900");
            invoke(tracker, "end", player(host, "Alice"));
            invoke(tracker, "end", player(host, "Alice"));
            invoke(tracker, "begin", player(host, "Bob"));
            host.run("as Bob", "money 0");
            invoke(tracker, "end", player(host, "Bob"));
            assertEquals(400, progress(run, "daily", "cobbledollars_spent"), "a rise, an unmatched end and a guildless buyer count nothing");
        }
    }

    @Test
    void aCompletedGoalGivesItsXpOncePerPeriodAndLevelsUp(@TempDir Path run) throws Exception {
        Files.createDirectories(dir(run));
        // Template for a period that exists under its current key with no goals. The first %s is
        // the period name and the second is its key.
        String empty = "{\"period\":\"%s\",\"periodKey\":\"%s\",\"goals\":{}}";
        // Seeds progress.json with one daily goal, shiny_hatched with a target of 1, plus empty
        // weekly and monthly periods. The exact XP totals below depend on that one daily goal
        // being the only source of goal XP.
        Files.writeString(dir(run).resolve("progress.json"), "{\"periods\":{\"" + GuildPeriods.currentKey("daily")
                + "\":{\"period\":\"daily\",\"periodKey\":\"" + GuildPeriods.currentKey("daily")
                + "\",\"goals\":{\"shiny_hatched\":{\"id\":\"shiny_hatched\",\"metric\":\"shiny_hatched\",\"target\":1}}},\""
                + GuildPeriods.currentKey("weekly") + "\":" + empty.formatted("weekly", GuildPeriods.currentKey("weekly")) + ",\""
                + GuildPeriods.currentKey("monthly") + "\":" + empty.formatted("monthly", GuildPeriods.currentKey("monthly")) + "}}");
        try (ExampleHost host = guilds(run, null)) {
            // Admin XP of 300 is added before the hatch, so the goal reward lands on a level-1
            // guild.
            host.run("join Alice", ADMIN, "/guild create Iron Wolves", "/guild admin xp add iron_wolves 300", "pokemon hatch eevee shiny");
            // 250 XP at level 1 earns 0.5% more: 251, which passes the 450 of level 1.
            assertEquals(2, guild(run).get("level").getAsInt());
            // 300 + 251 = 551 total, and 551 - 450 = 101 into level 2.
            assertEquals(101, guild(run).get("xpIntoLevel").getAsLong());
            // A second shiny hatch in the same period pays nothing, so totalXp stays at 551.
            host.run("pokemon hatch eevee shiny");
            assertEquals(551, guild(run).get("totalXp").getAsLong());
            List<String> screen = host.run("/guild", "screen");
            assertTrue(printed(screen, "\"101 / 750 XP\""));
            assertTrue(printed(screen, "\"1/1\""), "one goal, done");
        }
    }

    @Test
    void theHubShowsTheGuildTileAndCardStatsOnceThePluginsRegister(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // The hub's built-in lists name the guild plug-ins only with the flag on: register them as those lists would.
            invoke(create(host, "com.meltato.guilds.compat.MeltaToHubGuildsClientPlugin"), "registerMeltaToHub",
                    create(host, "com.meltato.hub.client.HubClientRegistrar"));
            invoke(create(host, "com.meltato.guilds.compat.MeltaToHubGuildsProviderPlugin"), "registerMeltaToHub",
                    create(host, "com.meltato.hub.server.HubProviderRegistrar"));
            // 1300 XP gives level 3, matching "value=3" in the collected stats.
            host.run("join Alice", ADMIN, "/guild create Iron Wolves", "/guild admin xp add iron_wolves 1300", "/meltato");
            assertTrue(printed(host.run("screen"), "\"Guilds\""));
            assertTrue(printed(host.run("click Guilds"), "[screen Alice] GuildScreen"));
            // The trainer card's public view lists four guild stats, each prefixed "Guilds - ".
            List<String> card = host.run("key ESCAPE", "click TRAINER CARD", "click Public View", "screen");
            for (String stat : List.of("Guild", "Guild Level", "Guild Role", "Guild XP")) {
                assertTrue(printed(card, "\"Guilds - " + stat + "\""), stat);
            }
            // collectStats is static, so the Class object is the invoke target, and toString of
            // its result is searched for the values. 1300 is shown with a thousands separator as
            // "1,300".
            String stats = invoke(Class.forName("com.meltato.hub.server.HubProviderRegistry", true, host.gameLoader()),
                    "collectStats", player(host, "Alice")).toString();
            assertTrue(stats.contains("value=Iron Wolves") && stats.contains("value=3") && stats.contains("value=Owner")
                    && stats.contains("value=1,300"), stats);
        }
    }

    @Test
    void nameRules(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            host.run("join Bob", "join Cara", "join Dan", "join Alice");
            // "a!b" is refused with the name-rule message.
            assertTrue(printed(host.run("/guild create a!b"), "Guild name must be 3-24 letters, numbers, spaces, hyphens, or underscores."));
            // Doubled spaces and the trailing "!!" are dropped from the stored display name, which
            // becomes "Iron Wolves".
            assertTrue(printed(host.run("/guild create  Iron   Wolves!!"), "Created guild Iron Wolves."));
            // Names clash case-insensitively, and the typed id form iron_wolves clashes as well.
            assertTrue(printed(host.run("as Bob", "/guild create IRON WOLVES"), "A guild with that name already exists."));
            assertTrue(printed(host.run("/guild create iron_wolves"), "A guild with that name already exists."), "the id counts too");
            // "Iron_ Wolves" is a different name but maps to a taken id. The saved id gets an
            // underscore and four lower-case letters or digits appended, as the regex below
            // checks.
            assertTrue(printed(host.run("/guild create Iron_ Wolves"), "Created guild Iron_ Wolves."));
            // The name is cut to 24 characters, "The Very Long Guild Nam " with its trailing
            // space, and the space is trimmed, leaving 23. Its id is that name in lower case with
            // underscores.
            assertTrue(printed(host.run("as Cara", "/guild create The Very Long Guild Nam Of Doom"), "Created guild The Very Long Guild Nam."));
            JsonObject guilds = json(run, "guilds.json").getAsJsonObject("guilds");
            assertTrue(guilds.keySet().stream().anyMatch(id -> id.matches("iron_wolves_[0-9a-z]{4}")), guilds.keySet().toString());
            assertTrue(guilds.has("the_very_long_guild_nam"));
        }
    }

    @Test
    void roleRules(@TempDir Path run) throws Exception {
        try (ExampleHost host = guilds(run, null)) {
            // Alice owns the guild, and Bob and Cara are plain members. Cara is the actor for the
            // first refusals.
            host.run("join Bob", "join Cara", "join Dan", "join Alice", "/guild create Iron Wolves", "/guild invite Bob",
                    "/guild invite Cara", "as Bob", "/guild accept Iron Wolves", "as Cara", "/guild accept Iron Wolves");
            assertTrue(printed(host.run("/guild invite Dan"), "Only guild owners and officers can invite players."));
            assertTrue(printed(host.run("/guild kick Bob"), "Only guild owners and officers can kick members."));
            assertTrue(printed(host.run("/guild promote Bob"), "Only the guild owner can promote members."));
            assertTrue(printed(host.run("/guild buff none"), "Only guild owners and officers can change equipped buffs."));
            assertTrue(printed(host.run("/guild disband"), "Only the guild owner can disband the guild."));
            // The owner cannot leave while owning the guild.
            assertTrue(printed(host.run("as Alice", "/guild leave"), "Promote another owner or disband the guild before leaving."));
            // Bob is still a plain member, so there is no officer rank to remove.
            assertTrue(printed(host.run("/guild demote Bob"), "Only officers can be demoted."));
            // Both members become officers, which sets up the officer-on-officer checks.
            host.run("/guild promote Bob", "/guild promote Cara");
            assertTrue(printed(host.run("as Bob", "/guild kick Cara"), "Officers cannot kick other officers."));
            assertTrue(printed(host.run("/guild kick Alice"), "The guild owner cannot be kicked."));
            assertTrue(printed(host.run("/guild demote Cara"), "Only the guild owner can demote officers."));
            assertTrue(printed(host.run("/guild invite Dan"), "Invited Dan to Iron Wolves."), "officers invite");
            // Promoting an officer who is already an officer transfers ownership to him, and the
            // old owner Alice becomes an officer.
            assertTrue(printed(host.run("as Alice", "/guild promote Bob"), "Transferred guild ownership to Bob."));
            assertTrue(printed(host.run("/guild kick Cara"), "Officers cannot kick other officers."), "the old owner is an officer now");
            // Bob, now the owner, cannot promote himself further.
            assertTrue(printed(host.run("as Bob", "/guild promote Bob"), "Bob is already the owner."));
            assertEquals("Bob", guild(run).get("ownerName").getAsString());
        }
    }

    @Test
    void goalRotation(@TempDir Path run) throws Exception {
        // Keys are the period name plus a date, ISO week or month stamp.
        assertTrue(GuildPeriods.currentKey("daily").matches("daily:\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(GuildPeriods.currentKey("weekly").matches("weekly:\\d{4}-W\\d{2}"));
        assertTrue(GuildPeriods.currentKey("monthly").matches("monthly:\\d{4}-\\d{2}"));
        // An unknown period name falls back to the daily key.
        assertEquals(GuildPeriods.currentKey("daily"), GuildPeriods.currentKey("hourly"));
        assertTrue(GuildPeriods.isCurrent(GuildPeriods.currentKey("weekly")));
        assertFalse(GuildPeriods.isCurrent("daily:2000-01-01"));
        Files.createDirectories(dir(run));
        // Seeds an old daily period with progress for a guild named "old". The test then checks
        // that it is left as it was and not counted into.
        Files.writeString(dir(run).resolve("progress.json"), "{\"periods\":{\"daily:2000-01-01\":{\"period\":\"daily\",\"periodKey\":"
                + "\"daily:2000-01-01\",\"goals\":{\"ores_mined\":{\"id\":\"ores_mined\",\"target\":40,\"progressByGuild\":{\"old\":5}}}}}}");
        try (ExampleHost host = guilds(run, null)) {
            host.run("join Alice", ADMIN, "/guild create Iron Wolves", "/guild", "place minecraft:iron_ore 1 64 1", "break 1 64 1");
            assertEquals(5, goals(run, "daily:2000-01-01").getAsJsonObject("ores_mined").getAsJsonObject("progressByGuild").get("old").getAsInt());
            List<Set<String>> picked = List.of(goals(run, GuildPeriods.currentKey("daily")).keySet(),
                    goals(run, GuildPeriods.currentKey("weekly")).keySet(), goals(run, GuildPeriods.currentKey("monthly")).keySet());
            // One daily, four weekly and five monthly goals. The daily count of 3 is the
            // dailyGoalLimit default.
            assertEquals(List.of(3, 4, 5), picked.stream().map(Set::size).toList());
            // Raid templates are limited by period: tier 7 never appears daily, tiers 1, 2, 3 and
            // 7 never appear weekly, and tiers 1 to 4 never appear monthly.
            assertTrue(picked.get(0).stream().noneMatch(id -> id.equals("t7_raids")), "t7 is monthly only");
            assertTrue(picked.get(1).stream().noneMatch(id -> id.matches("t[1237]_raids")));
            assertTrue(picked.get(2).stream().noneMatch(id -> id.matches("t[1-4]_raids")));
            // The picks come from the period key and the seed: a reroll of the same period draws them again, without progress.
            Set<String> daily = Set.copyOf(picked.get(0));
            host.run("/guild admin goal reroll daily");
            assertEquals(daily, goals(run, GuildPeriods.currentKey("daily")).keySet());
            // After the reroll the daily goals hold no Iron Wolves progress, even though the ore
            // break counted before it.
            assertFalse(goals(run, GuildPeriods.currentKey("daily")).toString().contains("iron_wolves"));
        }
    }
}
