/*
 * Exercises the gym league module through ExampleHost. The helpers write JSON with single quotes
 * turned into double quotes into config/meltato_gym_league, and league() seeds settings, one
 * season, three staff records and an arena before starting the host. Most tests drive
 * GymLeagueScreen with clicks, typing and ticks, then check drawn texts, chat, LuckPerms lines and
 * the saved files. drawn() reduces draw lines to their text in drawing order, so tests can compare
 * table and list orderings. The last test calls GymLeagueManager directly, without a host.
 */
package com.meltato.gymleague;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.meltato.example.boot.ExampleHost;
import com.meltato.gymleague.config.GymLeaguePlayerStore.PlayerRecord;
import com.meltato.gymleague.config.GymLeagueSeasonStore.Season;
import com.meltato.gymleague.league.GymLeagueManager;
import com.meltato.gymleague.league.LeagueRole;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GymLeagueTest {
    /**
     * One active season whose Elite Four needs 1 badge. It has two badges: bloom, for a gym, and
     * e4_phantom_mark, for an Elite Four slot.
     */
    private static final String SEASONS = "{'seasons':[{'id':1,'name':'Season 1','requiredBadgesForEliteFour':1,'active':true,'badges':["
            + "{'id':'bloom','displayName':'Bloom Badge'},{'id':'e4_phantom_mark','displayName':'Phantom Mark'}]}]}";

    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Name-based UUID of "OfflinePlayer:" + name. The records and Dan's eliteFourDefeated entry
     * rely on it matching the id a player gets when joined by name.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Creates the directory on every call, and an existing one is left alone, so write() works
     * before any host has started.
     */
    private static Path dir(Path run) throws IOException {
        return Files.createDirectories(run.resolve("config/meltato_gym_league"));
    }

    private static void write(Path run, String file, String json) throws IOException {
        // Every single quote becomes a double quote, so values written this way cannot contain an
        // apostrophe.
        Files.writeString(dir(run).resolve(file), json.replace('\'', '"'));
    }

    private static String read(Path run, String file) throws IOException {
        return Files.readString(dir(run).resolve(file));
    }

    /**
     * Builds one player JSON record keyed by the offline UUID. badge is the assigned badge id, and
     * badges is the list of earned badge ids.
     */
    private static String record(String name, String role, String badge, String... badges) {
        return "{'uuid':'" + uuid(name) + "','name':'" + name + "','role':'" + role + "','assignedBadgeId':'" + badge
                + "','badges':['" + String.join("','", badges) + "']}";
    }

    /** Alice may unlock the admin panel; Bob leads the bloom gym, Carol is Elite Four, Dave Champion; the arena is set. */
    private static ExampleHost league(Path run) throws Exception {
        // Only Alice is allowed as admin. The password is left to its default, which unlock()
        // types.
        write(run, "settings.json", "{'allowedAdminNames':['Alice']}");
        write(run, "seasons.json", SEASONS);
        write(run, "players.json", "{'players':[" + record("Bob", "gym_leader", "bloom") + ","
                + record("Carol", "elite_four", "e4_phantom_mark") + "," + record("Dave", "champion", "") + "]}");
        write(run, "arena.json", "{'leaderPosition':{'x':10,'y':64,'z':10},'challengerPosition':{'x':20,'y':64,'z':20}}");
        return ExampleHost.start(run, Set.of());
    }

    /**
     * Alice needs op level 2 to reach the Admin button, and she unlocks with the default password
     * "change-me".
     */
    private static List<String> unlock(ExampleHost host) {
        return host.run("as Alice", "op 2", "/gymgui", "click Admin", "click Admin password", "type change-me", "click Unlock Admin Panel", "screen");
    }

    /** The texts a screen drew that are among the given ones, in drawing order. */
    private static List<String> drawn(List<String> lines, List<String> among) {
        // Lines of the form [draw] "text" @... are reduced to their text. Any other line passes
        // through unchanged and is kept only if it happens to equal an entry. Order and repeats
        // are preserved, so a list can hold "Challenge" twice.
        return lines.stream().map(line -> line.replaceAll("^\\[draw\\] \"(.*)\" @.*$", "$1")).filter(among::contains).toList();
    }

    @Test
    void theFourConfigFilesAreWrittenWithDefaults(@TempDir Path run) throws Exception {
        // A broken settings.json is read at start but never rewritten. The other three files are
        // created with defaults.
        write(run, "settings.json", "{broken");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            assertEquals("{broken", read(run, "settings.json"));
            String seasons = read(run, "seasons.json");
            assertTrue(seasons.contains("\"name\": \"Season 1\"") && seasons.contains("\"active\": true"));
            // Counts occurrences: a string split on "iconItemId" has one more piece than it has
            // matches, so 7 icons.
            assertEquals(7, seasons.split("iconItemId").length - 1);
            assertTrue(read(run, "arena.json").contains("previewStacksByTrainer"));
            assertTrue(read(run, "players.json").contains("\"players\": []"));
            // Once settings.json is deleted, the reload regenerates it with the default password
            // and a 120-second request timeout.
            Files.delete(dir(run).resolve("settings.json"));
            host.run("join Alice", "op 2", "/meltato reload gym");
            String settings = read(run, "settings.json");
            assertTrue(settings.contains("\"adminPanelPassword\": \"change-me\"") && settings.contains("\"requestTimeoutSeconds\": 120"));
        }
        // An unreadable seasons or players file stops the start and stays as it was.
        for (String file : List.of("seasons.json", "players.json")) {
            String before = read(run, file);
            write(run, file, "{broken");
            assertThrows(IllegalStateException.class, () -> ExampleHost.start(run, Set.of()));
            assertEquals("{broken", read(run, file));
            write(run, file, before);
        }
    }

    @Test
    void reloadGymReadsTheEditedFiles(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "op 2");
            // The allow list holds "alice" in lower case, yet Alice unlocks below, so names are
            // matched case-insensitively. The new password "hunter2" replaces the default.
            write(run, "settings.json", "{'allowedAdminNames':['alice'],'adminPanelPassword':'hunter2'}");
            write(run, "seasons.json", SEASONS.replace("Season 1", "Spring Cup"));
            // The reload picks up both edited files: the season shows as "Spring Cup".
            assertTrue(printed(host.run("/meltato reload gym"), "[chat Alice] Reloaded MeltaTo module: gym"));
            assertTrue(printed(host.run("/gymgui", "screen"), "\"Spring Cup\""));
            assertTrue(printed(host.run("click Admin", "click Admin password", "type hunter2", "click Unlock Admin Panel", "screen"), "\"Admin panel unlocked.\""));
        }
    }

    @Test
    void gymguiAndTheKeyOpenTheScreenWithThePlayersLeague(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            host.run("join Bob", "join Carol", "join Alice");
            List<String> out = host.run("/gymgui", "screen");
            assertTrue(printed(out, "[s2c Alice] meltato_gym_league:open_gui"));
            assertTrue(printed(out, "[screen Alice] GymLeagueScreen \"Gym League\""));
            assertTrue(printed(out, "\"League staff and badge targets for Season 1\""));
            // Only lines from the "Defeated" header onward are kept, so names drawn earlier on the
            // screen do not enter the row ordering.
            List<String> table = out.subList(out.indexOf(out.stream().filter(line -> line.contains("\"Defeated\"")).findFirst().orElseThrow()), out.size());
            assertEquals(List.of("Challenge", "Bob", "Challenge", "Carol", "Locked", "Dave", "Offline"),
                    drawn(table, List.of("Bob", "Carol", "Dave", "Challenge", "Locked", "Offline")));
            // Alice holds none of the season's 1 required badge.
            assertTrue(printed(host.run("click Badges", "screen"), "\"0/1\""));
            assertTrue(printed(host.run("click Leaderboard", "screen"), "\"Elite Four\""));
            // The second Challenge click does not add another request, so Bob's hub shows 1
            // pending challenge.
            host.run("click Challenge", "click Challenge", "as Bob");
            // The key binding is set and pressed for Bob, and one tick lets the client handle the
            // key before the screen is read.
            out = host.run("bind key.meltato_gym_league.open_gui G", "key G", "tick", "screen");
            assertTrue(printed(out, "[screen Bob] GymLeagueScreen \"Gym League\""));
            assertTrue(printed(out, "\"Gym Leader Hub\""));
            assertTrue(printed(out, "\"Season 1 - 1 pending challenge\""));
            assertTrue(printed(out, "\"Gym Leader - 1"));
        }
    }

    @Test
    void theOpenScreenRefreshesEverySecondAndItsButtonsAct(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            // Bob plays without the mod: the refresh counter is one per client, as each client runs alone in its own game.
            host.run("join Bob vanilla", "join Alice", "/gymgui");
            // No refresh within 19 ticks. The 20th tick sends a gui_action request and gets a
            // fresh open_gui reply.
            assertFalse(printed(host.run("tick 19"), "gui_action"));
            host.run("leave Bob");
            List<String> out = host.run("tick", "screen");
            assertTrue(printed(out, "[c2s Alice] meltato_gym_league:gui_action"));
            assertTrue(printed(out, "[s2c Alice] meltato_gym_league:open_gui"));
            assertTrue(printed(out, "\"Offline\""));
            assertTrue(printed(host.run("click < Hub"), "[screen Alice] HubScreen"));
            // Once Alice leaves the gym screen for the hub, no refresh is sent over 40 ticks.
            assertFalse(printed(host.run("tick 40"), "gui_action"));
        }
    }

    @Test
    void challengesAreAcceptedInTheArenaAndWinsAwardBadgesUpToChampion(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            host.run("join Bob", "pokemon give pikachu", "join Carol", "pokemon give pikachu", "join Dave", "pokemon give pikachu",
                    "join Alice", "pokemon give eevee", "tp 100 64 100", "/gymgui");
            assertTrue(printed(host.run("click Challenge"), "[chat Bob] Alice challenged your Gym Leader slot. [Accept]"));
            // A second challenge to the same leader is refused while the first is pending.
            assertTrue(printed(host.run("click Challenge"), "[chat Alice] You already have a pending challenge to Bob ("));
            assertTrue(printed(host.run("as Bob", "/gym accept Alice"), "[chat Alice] Gym League challenge accepted. Teleporting to the arena."));
            // The battle starts only once both players stand within 3 blocks of their arena points.
            assertTrue(printed(host.run("tick"), "[chat Bob] Gym League battle started."));
            assertTrue(printed(host.run("as Alice", "battle win"), "[chat Alice] Defeated Gym Leader Bob and earned the Bloom Badge."));
            assertTrue(printed(host.run("/gymgui", "click Challenge"), "[chat Carol] Alice challenged your Elite Four slot. [Accept]"));
            // Carol accepts through the chat link rather than the command.
            host.run("as Carol", "link Accept", "tick", "as Alice");
            assertTrue(printed(host.run("battle win"), "[chat Alice] Defeated Elite Four member Carol. Champion challenge unlocked. Earned the Phantom Mark."));
            host.run("/gymgui", "click Challenge", "as Dave", "/gymgui");
            // Dave accepts from his own screen. The champion win is announced to other players and
            // sets the LuckPerms champion group.
            List<String> out = host.run("click Accept", "tick", "as Alice", "battle win");
            assertTrue(printed(out, "[chat Alice] Defeated Champion Dave and became a Champion."));
            assertTrue(printed(out, "[chat Bob] Alice Defeated Champion Dave and became a Champion."));
            assertTrue(printed(out, "[lp] Alice: set group.champion = true"));
            String players = read(run, "players.json");
            // Badges are saved with an "s1:" season prefix. The eevee entry shows that the
            // winner's team species is stored too.
            assertTrue(players.contains("\"s1:bloom\"") && players.contains("\"s1:e4_phantom_mark\"") && players.contains("\"cobblemon:eevee\""));
        }
    }

    @Test
    void theAdminPanelUnlocksAssignsRolesEditsSeasonsAwardsBadgesAndSetsTheArena(@TempDir Path run) throws Exception {
        write(run, "settings.json", "{'allowedAdminNames':['Alice']}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Alice stands at 5 70 6. The arena position set later is taken from there.
            host.run("join Bob", "join Alice", "tp 5 70 6");
            assertTrue(printed(unlock(host), "\"Admin panel unlocked.\""));
            // The target is Bob, the role is Gym with the Fire theme, and the badge is Bloom.
            List<String> out = host.run("click Assign Player Position", "click Target / season", "type Bob", "click Gym", "click Fire",
                    "click Bloom Badge", "click Apply", "screen");
            assertTrue(printed(out, "\"Set Bob to Gym Leader (Fire).\""));
            out = host.run("click Season Manager", "click Edit Season", "click Award Badge", "click Bob", "click Ember Badge", "click Apply", "screen");
            assertTrue(printed(out, "\"Awarded ember to Bob.\""));
            out = host.run("click Cancel", "click Season Manager", "click Create Season", "click Hidden", "click Apply", "screen");
            assertTrue(printed(out, "\"Saved Season 2 as hidden.\""));
            // Season 2 is selected, its requirement field showing 8 is edited to 3, and the season
            // is then activated after confirming.
            out = host.run("click Season Manager", "click Edit Season", "click S2 Hidden", "click Set E4 Requirement", "click 8", "key RIGHT",
                    "key BACKSPACE", "type 3", "click Apply", "click Activate Season", "click Confirm", "click Cancel", "screen");
            assertTrue(printed(out, "\"Activated season 2.\""));
            assertTrue(printed(host.run("click Arena", "click Gym Leader Position", "screen"), "\"Set Gym Leader arena position: minecraft:overworld 5, 7"));
            // Holding an item and pressing Set Held stores it as the gym preview.
            assertTrue(printed(host.run("hold exposure:photograph", "/gymgui", "click Set Held", "screen"), "\"Set gym preview from"));
            assertTrue(read(run, "players.json").contains("\"s1:ember\""));
            // Whitespace is stripped so the match does not depend on how the file is indented.
            assertTrue(read(run, "seasons.json").replaceAll("\\s", "").contains("\"id\":2,\"name\":\"Season2\",\"requiredBadgesForEliteFour\":3,\"active\":true"));
            assertTrue(read(run, "arena.json").replaceAll("\\s", "").contains("\"leaderPosition\":{\"dimension\":\"minecraft:overworld\",\"x\":5.0,\"y\":70.0,\"z\":6.0"));
        }
    }

    @Test
    void theLuckPermsGroupFollowsTheRole(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            // Joining applies the role's LuckPerms group. Carol, in the Elite Four, is not given
            // the challenger group.
            List<String> out = host.run("join Carol");
            assertTrue(printed(out, "[lp] Carol: set group.elite-four = true"));
            assertFalse(printed(out, "group.challenger"));
            host.run("join Alice");
            unlock(host);
            // Demoting Carol to Challenger unsets the old group before setting the new one.
            out = host.run("click Season Manager", "click Edit Season", "click Edit Elite Four", "click Challenger");
            assertTrue(printed(out, "[lp] Carol: unset group.elite-four"));
            assertTrue(printed(out, "[lp] Carol: set group.challenger = true"));
        }
    }

    @Test
    void theHubTileOpensTheScreenAndTheWheelChallengesAndAccepts(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            // Bob is at 0 64 0 and Alice at 400 64 0, too far for the interaction to offer a
            // challenge.
            host.run("join Bob", "pokemon give pikachu", "tp 0 64 0", "join Alice", "pokemon give eevee", "tp 400 64 0", "/meltato");
            assertTrue(printed(host.run("click Gym League"), "[screen Alice] GymLeagueScreen \"Gym League\""));
            host.run("key ESCAPE");
            assertFalse(printed(host.run("interact Bob", "tick", "screen"), "Gym League Challenge"));
            // Five blocks from Bob, interacting offers "Gym League Challenge".
            host.run("key ESCAPE", "tp 5 64 0", "interact Bob", "tick");
            assertTrue(printed(host.run("click Gym League Challenge"), "[chat Bob] Alice challenged your Gym Leader slot. [Accept]"));
            host.run("as Bob", "interact Alice", "tick");
            assertTrue(printed(host.run("click Accept Gym League Challenge"), "[chat Bob] Gym League challenge accepted. Teleporting to the arena."));
            // The next tick starts the battle, and the screen then shows it as in progress with a
            // Disqualify button.
            assertTrue(printed(host.run("tick", "/gymgui", "screen"), "\"Gym Leader battle in progress\""));
            assertTrue(printed(host.run("click Disqualify"), "[chat Alice] You were disqualified from the Gym League challenge."));
        }
    }

    @Test
    void theActionHandlerRefusesWithoutAllowListPasswordOrValidInput(@TempDir Path run) throws Exception {
        try (ExampleHost host = league(run)) {
            host.run("join Eve", "op 2", "/gymgui", "click Admin", "click Admin password", "type change-me");
            // Eve is an operator with the right password, but she is not on the allow list, so
            // both unlock and arena actions are refused.
            assertTrue(printed(host.run("click Unlock Admin Panel"), "[chat Eve] You are not listed in the Gym League allowed admin config."));
            assertTrue(printed(host.run("click Arena", "click Gym Leader Position"), "[chat Eve] You are not listed in the Gym League allowed admin config."));
            host.run("join Alice", "op 2", "/gymgui", "click Admin", "click Admin password", "type nope");
            assertTrue(printed(host.run("click Unlock Admin Panel"), "[chat Alice] Gym League admin password was incorrect."));
            // Four backspaces remove "nope" before the correct password is typed.
            host.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type change-me", "click Unlock Admin Panel");
            List<String> out = host.run("click Season Manager", "click Edit Season", "click Set E4 Requirement", "click 1", "key RIGHT",
                    "key BACKSPACE", "type x", "click Apply", "screen");
            assertTrue(printed(out, "\"Enter a numeric E4 badge requirement.\""));
            out = host.run("click Cancel", "click Season Manager", "click Edit Season", "click Award Badge", "click Target / season",
                    "type Nobody", "click Bloom Badge", "click Apply", "screen");
            assertTrue(printed(out, "\"Target player was not found in Gym League records.\""));
            host.run("click Cancel");
            // An empty settings file leaves no allowed admins. Alice's reload is still accepted
            // once, but the next one is refused under the reloaded config.
            write(run, "settings.json", "{}");
            assertTrue(printed(host.run("click Reload Config", "screen"), "\"Gym League config reloaded.\""));
            assertTrue(printed(host.run("click Reload Config"), "[chat Alice] You are not listed in the Gym League allowed admin config."));
        }
    }

    @Test
    void leaderboardSortsByLeaguePositionOrByBadgeCount(@TempDir Path run) throws Exception {
        // Six records with different roles and badge counts. Amy has one badge from season 2, and
        // Dan has beaten Ben of the Elite Four.
        write(run, "players.json", "{'players':[" + record("Ann", "challenger", "", "s1:a", "s1:b", "s1:c") + ","
                + record("Amy", "challenger", "", "s1:a", "s1:b", "s1:c", "s2:d") + "," + record("Ben", "elite_four", "") + ","
                + record("Cid", "champion", "", "s1:a") + "," + record("Eve", "challenger", "", "s1:a", "s1:b", "s1:c", "s1:d", "s1:e") + ","
                + record("Dan", "challenger", "", "s1:a", "s1:b", "s1:c").replace("}", ",'eliteFourDefeated':['s1:" + uuid("Ben") + "']}") + "]}");
        List<String> names = List.of("Amy", "Ann", "Ben", "Cid", "Dan", "Eve", "Zed");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Zed", "/gymgui");
            // League position puts Cid, the champion, first, then Dan, who beat the Elite Four,
            // then Ben of the Elite Four, then challengers. Zed, with no record, comes last.
            assertEquals(List.of("Cid", "Dan", "Ben", "Eve", "Amy", "Ann", "Zed"), drawn(host.run("click Leaderboard", "screen"), names));
            // Badge count sort gives a different order, with Eve's five badges first and the staff
            // with few or no badges after the challengers.
            assertEquals(List.of("Eve", "Dan", "Amy", "Ann", "Cid", "Ben", "Zed"),
                    drawn(host.run("click Sort: League Position", "click Badge Count", "screen"), names));
        }
    }

    @Test
    void theBadgePickerSortsByNameModOrItemId(@TempDir Path run) throws Exception {
        write(run, "settings.json", "{'allowedAdminNames':['Alice']}");
        List<String> names = List.of("Apex Bug Badge", "Bloom Badge", "Ember Badge", "Ember Crown", "Fallout Badge", "Gateway Badge");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            unlock(host);
            // "zz" is only a target for the form. Typing "season" into the badge search narrows
            // the list the sort buttons act on.
            List<String> out = host.run("click Assign Player Position", "click Target / season", "type zz", "click Gym", "click Theme",
                    "click Value / badge", "type season", "screen");
            assertEquals(List.of("Bloom Badge", "Ember Badge", "Ember Crown"), drawn(out, names).subList(0, 3));
            out = host.run("click Sort: Name", "click ID", "screen");
            assertEquals(List.of("Ember Badge", "Bloom Badge", "Ember Crown"), drawn(out, names).subList(0, 3));
            // Six backspaces erase "season" before "badge" is typed as the new search.
            List<String> badge = new ArrayList<>(List.of("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                    "key BACKSPACE", "type badge", "click Sort: ID", "click Mod", "screen"));
            assertEquals(List.of("Apex Bug Badge", "Fallout Badge", "Gateway Badge"), drawn(host.run(badge.toArray(String[]::new)), names).subList(0, 3));
            assertEquals(List.of("Apex Bug Badge", "Bloom Badge", "Ember Badge"),
                    drawn(host.run("click Sort: Mod", "click Name", "screen"), names).subList(0, 3));
        }
    }

    @Test
    void locksFollowTheSeasonsBadgesAndTheEliteFour() {
        // Uses the manager's singleton directly, with no host or files. An empty lock reason means
        // the challenge is allowed.
        GymLeagueManager league = GymLeagueManager.INSTANCE;
        Season season = new Season();
        season.setRequiredBadgesForEliteFour(2);
        PlayerRecord amy = new PlayerRecord();
        amy.setUuid(uuid("Amy"));
        // Against a requirement of 2, the assertions show that s11:b and s2:c do not count. Adding
        // s1:d then gives the two needed.
        amy.getBadges().addAll(List.of("s1:a", "s11:b", "s2:c"));
        // A blank staff record stands in as the trainer being challenged. Passing amy as both
        // sides gives the self-challenge reason.
        PlayerRecord staff = new PlayerRecord();
        UUID id = UUID.fromString(amy.getUuid());
        assertEquals("", league.lockReasonFor(amy, staff, LeagueRole.GYM_LEADER, season, id));
        assertEquals("You need 2 badges to challenge the Elite Four.", league.lockReasonFor(amy, staff, LeagueRole.ELITE_FOUR, season, id));
        amy.getBadges().add("s1:d");
        assertEquals("", league.lockReasonFor(amy, staff, LeagueRole.ELITE_FOUR, season, id));
        assertEquals("Defeat all Elite Four members before challenging the Champion.", league.lockReasonFor(amy, staff, LeagueRole.CHAMPION, season, id));
        assertEquals("This trainer is not challengeable as league staff.", league.lockReasonFor(amy, staff, LeagueRole.CHALLENGER, season, id));
        assertEquals("You cannot challenge yourself.", league.lockReasonFor(amy, amy, LeagueRole.GYM_LEADER, season, id));
        // With her default role and two "s1:" badges, Amy scores 10002 for season 1. As champion
        // she scores 40002, so the role weighs far more than any badge count.
        assertEquals(10002, league.leagueScore(amy, 1));
        amy.setRole("champion");
        assertEquals(40002, league.leagueScore(amy, 1));
    }
}
