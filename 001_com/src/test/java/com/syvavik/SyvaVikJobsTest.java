/*
 * Drives the ZA Royale jobs end to end through scripted command strings and checks the output
 * lines. Each test starts an ExampleHost on its own temporary directory. JSON written under
 * config/meltato/za before the host starts is what it loads, while JSON written later takes effect
 * only after a reload command. The expected chat prefixes show that both join and as switch the
 * acting player for the commands that follow. The helpers compare by substring, so every
 * expectation may be a fragment of a longer line.
 */
package com.syvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ZA Royale jobs, driven through the example host as players and staff drive them. */
class SyvaVikJobsTest {
    /**
     * True when any output line contains the text anywhere, so a short fragment also matches
     * longer messages that embed it.
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Each text is searched for on its own and may match a different line, so the order of the
     * texts is not checked; a failure message lists every captured line.
     */
    private static void assertPrinted(List<String> lines, String... texts) {
        for (String text : texts) {
            assertTrue(printed(lines, text), text + " in " + lines);
        }
    }

    /**
     * Creates the config directories if they are missing and overwrites any existing file. Called
     * before ExampleHost.start, it replaces the defaults the host would otherwise write; called
     * during a run, it needs a reload to be seen.
     */
    private static void config(Path run, String file, String json) throws Exception {
        Path path = run.resolve("config/meltato/za/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    /** Alice (Pikachu) and Bob (Eevee, then Pikachu) join; Alice challenges Bob and Bob accepts. */
    private static List<String> duel(ExampleHost host) {
        // Bob receives Eevee before Pikachu, which keeps Eevee in front, so later tests can hurt
        // Eevee or switch to Pikachu. The trailing tick lets the accepted battle actually begin
        // before the caller inspects it.
        return host.run("join Alice", "pokemon give pikachu", "join Bob", "pokemon give eevee", "pokemon give pikachu",
                "as Alice", "/syvavik challenge Bob", "as Bob", "/syvavik accept", "tick");
    }

    @Test
    void aWonDuelScoresPointsRankRecordHistoryAndRewards(@TempDir Path run) throws Exception {
        // minCount equal to maxCount pins the winner's reward to exactly 3 nuggets, so the chat
        // line and the inventory can be matched exactly.
        config(run, "rewards.json", "{\"rankBonusDivisor\":9,\"winnerRewards\":[{\"item\":\"minecraft:gold_nugget\",\"minCount\":3,\"maxCount\":3}],"
                + "\"loserConsolation\":{\"enabled\":true,\"rewards\":[{\"item\":\"cobblemon:poke_ball\"}]}}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Carol is given op here so that she can later set Bob's points and read his history,
            // both of which are staff commands.
            host.run("join Carol", "op 2");
            List<String> start = duel(host);
            assertPrinted(start, "[chat Alice] ZA Royale challenge sent to Bob.", "[chat Bob] Alice challenged you to a ZA Royale battle. [Accept]",
                    "[chat Bob] ZA Royale battle against Alice started.");
            // Bob starts at rank Y: Alice's upset win earns 275 x 1.05 x 1.45; Bob, the favourite, loses 275 x 1.03 x 0.75.
            host.run("as Carol", "/syvavik points Bob set 1000");
            assertPrinted(host.run("as Alice", "battle win"),
                    "[chat Alice] ZA Royale win against Bob: +419 points (419, Rank Z). Rewards: 3x minecraft:gold_nugget.",
                    "[chat Bob] ZA Royale loss against Alice: -212 points (788, Rank Z). Rewards: 1x cobblemon:poke_ball.",
                    "[lp] Bob: unset group.y-rank", "[lp] Bob: set group.z-rank = true", "Alice defeated Bob in ZA Royale.");
            // Confirms that the reward reached the winner's inventory and was not only announced.
            assertPrinted(host.run("inv"), "3 minecraft:gold_nugget");
            // The duel just ended puts Alice on cooldown, so an immediate new challenge is
            // refused.
            assertPrinted(host.run("/syvavik challenge Bob"), "You are on ZA Royale cooldown for ");
            // The record, history and rank read after the restart show that the result, the point
            // change and the match entry were stored and not only kept in memory.
            host.run("restart");
            assertPrinted(host.run("/syvavik record"), "ZA Royale record: 1W - 0L in 1 battles, win streak 1, loss streak 0.");
            assertPrinted(host.run("as Carol", "op 2", "/syvavik history Bob"), "loss vs Alice (-212)");
            assertPrinted(host.run("/syvavik rank Alice"), "Alice: ZA Royale Rank Z (419 points).");
        }
    }

    @Test
    void eachCommandChecksItsPermission(@TempDir Path run) throws Exception {
        // Each row gives the command, the permission node that gates it and the reply it produces
        // when allowed. The denials added in the loop are never undone, so each row runs with the
        // nodes of all earlier rows already set to false.
        String[][] everyone = {
                {"/syvavik help", "syvavik.help", "/syvavik challenge <player> - challenge a player"},
                {"/syvavik challenge Alice", "syvavik.challenge", "ZA Royale challenge sent to Alice."},
                {"/syvavik accept", "syvavik.accept", "No pending ZA Royale challenge."},
                {"/syvavik toggle", "syvavik.toggle", "ZA Royale challenges are now off."},
                {"/syvavik draw accept", "syvavik.draw.accept", "You are not in a ZA Royale battle."},
                {"/syvavik draw", "syvavik.draw", "You are not in a ZA Royale battle."},
                {"/syvavik points", "syvavik.points.self", "ZA Royale points: 0."},
                {"/syvavik record", "syvavik.record", "ZA Royale record: 0W - 0L"},
                {"/syvavik rank Alice", "syvavik.rank.others", "Alice: ZA Royale Rank Z (0 points)."},
                {"/syvavik rank", "syvavik.rank", "Carol: ZA Royale Rank Z (0 points)."}};
        // These rows need nodes that Bob lacks by default, so each one first fails and then
        // succeeds once its node is granted. The grants stay for later rows.
        String[][] staff = {
                {"/syvavik points Alice add 5", "syvavik.points.admin", "Alice now has 5 ZA Royale points (Rank Z)."},
                {"/syvavik reload", "syvavik.reload", "ZA Royale config reloaded."},
                {"/syvavik clearcd Alice", "syvavik.admin.clearcd", "Cleared the ZA Royale cooldown of Alice."},
                {"/syvavik winstreak Alice 3", "syvavik.winstreak.admin", "Set the ZA Royale win streak of Alice to 3."},
                {"/syvavik history Alice", "syvavik.history.admin", "Alice has no ZA Royale matches."},
                {"/syvavik duelban Alice 2h", "syvavik.duelban", "Alice is banned from ZA Royale duels until"},
                {"/syvavik duelunban Alice", "syvavik.duelunban", "Alice may take part in ZA Royale duels again."},
                {"/syvavik simulate lose Alice Bob", "syvavik.simulate.lose", "Simulated a ZA Royale loss for Alice against Bob."}};
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu", "join Bob", "pokemon give eevee", "join Carol");
            for (String[] command : everyone) {
                // Carol holds each player node by default, so the reply must appear before the
                // node is denied.
                assertPrinted(host.run(command[0]), "[chat Carol] " + command[2]);
                host.run("console lp user Carol permission set " + command[1] + " false");
                // Once the node is false the reply must be absent; the command row itself serves
                // as the failure message.
                assertFalse(printed(host.run(command[0]), command[2]), command[0]);
            }
            host.run("as Bob");
            for (String[] command : staff) {
                // Without the node the command is reported as an incorrect argument, not as a
                // permission message, because the literal is not offered to him at all.
                assertPrinted(host.run(command[0]), "Incorrect argument for command");
                host.run("console lp user Bob permission set " + command[1] + " true");
                assertPrinted(host.run(command[0]), "[chat Bob] " + command[2]);
            }
            // The simulate literal opens with either node; win needs its own.
            assertPrinted(host.run("/syvavik simulate win Alice Bob"), "Incorrect argument for command");
        }
    }

    @Test
    void participantBansArePermanentOrTimed(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice", "pokemon give pikachu", "join Bob", "pokemon give eevee", "join Carol", "op 2");
            // A duelban without a duration is permanent, and repeating it is reported rather than
            // applied again.
            assertPrinted(host.run("/syvavik duelban Alice"), "Alice is banned from ZA Royale duels permanently.");
            assertPrinted(host.run("/syvavik duelban Alice"), "Alice is already banned from ZA Royale duels permanently.");
            // The 2s duration makes a timed ban that the sleep below can outlast.
            assertPrinted(host.run("/syvavik duelban Bob 2s"), "Bob is banned from ZA Royale duels until");
            long bannedAt = System.currentTimeMillis();
            String file = Files.readString(run.resolve("config/meltato/za/duel_participant_bans.json"));
            // The saved file is pretty-printed with a four-space indent, holds the permanent ban
            // in bannedPlayerUuids and stores an expiry time for the timed one.
            assertTrue(file.contains("\"bannedPlayerUuids\": [\n    \"") && file.contains("expiresAtEpochMs"), file);
            // A banned challenger is refused before the target is considered.
            assertPrinted(host.run("as Alice", "/syvavik challenge Bob"), "[chat Alice] You are banned from ZA Royale duels.");
            assertPrinted(host.run("as Bob", "/syvavik challenge Alice"), "[chat Bob] You are banned from ZA Royale duels.");
            assertPrinted(host.run("as Carol", "/syvavik duelunban Alice"), "Alice may take part in ZA Royale duels again.");
            // With Alice unbanned, the challenge is still refused, this time because the target is
            // banned; both sides of a duel are checked.
            assertPrinted(host.run("as Alice", "/syvavik challenge Bob"), "[chat Alice] Bob is banned from ZA Royale duels.");
            // Sleeps until 2.1 s after the ban was set so that the 2 s ban has surely run out;
            // Math.max keeps the argument at zero or above, because Thread.sleep rejects a
            // negative time.
            Thread.sleep(Math.max(0, bannedAt + 2100 - System.currentTimeMillis()));
            assertPrinted(host.run("/syvavik challenge Bob"), "[chat Alice] ZA Royale challenge sent to Bob.");
            // An expired ban counts as no ban, so unbanning reports nothing to remove.
            assertPrinted(host.run("as Carol", "/syvavik duelunban Bob"), "Bob is not banned from ZA Royale duels.");
        }
        // An unreadable ban file stops the start and stays as it was.
        config(run, "duel_participant_bans.json", "{broken");
        assertThrows(IllegalStateException.class, () -> ExampleHost.start(run, Set.of()));
        // The file still holds exactly the broken text, so a failed load does not overwrite it
        // with defaults.
        assertEquals("{broken", Files.readString(run.resolve("config/meltato/za/duel_participant_bans.json")));
    }

    /** Pikachu needs rank Y to ride; Eevee is not listed. The ride-rank token lifts the gate for one Pikachu. */
    @Test
    void theRideGateAndTheRideRankToken(@TempDir Path run) throws Exception {
        // Only Pikachu is listed, so Eevee falls under allowUnlistedSpecies, whose default of true
        // appears among the default files checked at the end of this class.
        config(run, "ride.json", "{\"minRankBySpecies\":{\"cobblemon:pikachu\":\"Y\"}}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Party slots are 0 Pikachu, 1 Eevee and 2 a second Pikachu. Alice starts at rank Z,
            // below the Y that Pikachu needs.
            host.run("join Alice", "pokemon give pikachu", "pokemon give eevee", "pokemon give pikachu", "sendout 1");
            assertPrinted(host.run("ride"), "ride: true");
            assertPrinted(host.run("sendout 0", "ride"), "[chat Alice] ZA Royale: Your rank is too low to ride Pikachu. You need rank Y or higher.",
                    "ride: false");
            // Two tokens are held so that the leftover count shows whether the second use consumed
            // one.
            host.run("hold commandtokens:token_ride_rank_unlock 2");
            assertPrinted(host.run("useon"), "[actionbar Alice] ZA ride rank restriction removed for this Pikachu. Required rank was Y.");
            assertPrinted(host.run("ride"), "ride: true");
            // Using the token again on the same Pikachu is refused and consumes nothing, leaving
            // one token in slot 0.
            assertPrinted(host.run("useon", "inv"), "This Pokemon's ZA ride rank restriction is already removed for you.",
                    "slot 0: 1 commandtokens:token_ride_rank_unlock");
            // The second Pikachu is still gated, so the unlock applies to a single Pokemon and not
            // to the species.
            assertPrinted(host.run("sendout 2", "ride"), "ride: false");
            // 1000 points lifts Alice to rank Y, which meets the gate without a token.
            host.run("op 2", "/syvavik points Alice set 1000");
            assertPrinted(host.run("ride"), "ride: true");
        }
    }

    @Test
    void itemsAreRefusedInZaBattlesOnly(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            duel(host);
            // Each item is refused and the stack of 2 stays whole, so the refusal happens before
            // the item is consumed.
            for (String item : List.of("cobblemon:potion", "cobblemon:revive", "cobblemon:ether")) {
                assertPrinted(host.run("hold " + item + " 2", "use", "inv"), "[chat Bob] Items cannot be used in ZA Royale battles.",
                        "slot 0: 2 " + item);
            }
            // In a plain battle the potion heals Bob's hurt Eevee (the bag item is chosen and one potion used).
            host.run("battle win", "battle pvp Alice", "tick", "battle move p2a tackle p1a 10", "hold cobblemon:potion 2");
            // The potion count drops from 2 to 1, which proves that the item was used in the plain
            // battle.
            List<String> plain = host.run("use", "inv");
            assertFalse(printed(plain, "Items cannot be used"));
            assertPrinted(plain, "slot 0: 1 cobblemon:potion");
        }
    }

    @Test
    void gimmicksAreRefusedInZaBattlesAsTheSettingsSay(@TempDir Path run) throws Exception {
        config(run, "settings.json", "{\"allowTerastallize\":false,\"allowMegaEvolution\":false}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            duel(host);
            // Only tera and mega are disabled in the settings, yet the blocked list also holds
            // DYNAMAX and Z_POWER, which are refused in ZA battles without any setting.
            assertPrinted(host.run("battle request"),
                    "request tera null mega false z false dynamax false blocked [DYNAMAX, TERASTALLIZATION, Z_POWER, MEGA_EVOLUTION]");
            // After the ZA battle ends, a plain battle blocks nothing and offers the tera type
            // again.
            assertPrinted(host.run("battle win", "battle pvp Alice", "tick", "battle request"), "request tera normal mega false z false dynamax false blocked []");
        }
    }

    /** Electric is banned while Bob's ZA battle runs: Pikachu, switched in, is offered no tera; outside ZA it is. */
    @Test
    void bannedTeraTypesAreRefusedInZaBattles(@TempDir Path run) throws Exception {
        config(run, "settings.json", "{\"battleCooldownSeconds\":0}");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            duel(host);
            // Before the ban list exists, Bob's lead Eevee is offered its normal tera type.
            assertPrinted(host.run("battle request"), "request tera normal");
            // The ban list is written in the middle of the battle, and the reload makes the battle
            // already running apply it.
            config(run, "banlists.json", "{\"bannedTeraTypes\":[\"electric\"]}");
            assertPrinted(host.run("console meltato reload za"), "Reloaded MeltaTo module: za");
            // After the switch to Pikachu, tera is withheld because of the banned type.
            // MEGA_EVOLUTION is missing from the list because these settings leave mega allowed.
            assertPrinted(host.run("click Switch", "click Pikachu", "battle request"), "request tera null mega false z false dynamax false blocked [DYNAMAX, TERASTALLIZATION, Z_POWER]");
            host.run("battle win");
            // The same Pikachu in a plain battle is offered electric, so the type ban is limited
            // to ZA battles.
            assertPrinted(host.run("as Alice", "battle pvp Bob", "tick", "battle request"), "request tera electric mega false z false dynamax false blocked []");
        }
    }

    @Test
    void theRankGroupFollowsThePoints(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // A player with no points already receives the z-rank group on join.
            assertPrinted(host.run("join Alice"), "[lp] Alice: set group.z-rank = true");
            // Each change removes the old rank group before it sets the new one. 25,000 points
            // gives A, and removing 12,000 leaves 13,000, which is rank M.
            assertPrinted(host.run("op 2", "/syvavik points Alice set 25000"), "[lp] Alice: unset group.z-rank", "[lp] Alice: set group.a-rank = true");
            assertPrinted(host.run("/syvavik points Alice remove 12000"), "[lp] Alice: unset group.a-rank", "[lp] Alice: set group.m-rank = true");
        }
    }

    /** With the W/L record equipped on the Trainer Card, the record shows below the name and follows each result. */
    @Test
    void theRecordTagShowsBelowTheName(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "join Alice", "op 2");
            // Before anything is equipped, the text below the name is empty.
            assertTrue(host.run("nametag Alice").contains("[host] below name of Alice: "));
            // The clicks equip the W/L record on Alice's Trainer Card through the hub menus.
            host.run("/meltato", "click TRAINER CARD", "click Alice", "click Show your ZA Royale wins", "tick");
            assertPrinted(host.run("nametag Alice"), "below name of Alice: 0W - 0L");
            host.run("/syvavik simulate win Alice Bob", "/syvavik simulate lose Alice Bob", "/syvavik simulate win Alice Bob");
            // Two simulated wins and one loss give 2W - 1L, so each result updates the tag.
            assertPrinted(host.run("nametag Alice"), "below name of Alice: 2W - 1L");
            // Bob equipped nothing, so his text below the name stays empty.
            assertTrue(host.run("nametag Bob").contains("[host] below name of Bob: "));
        }
    }

    /** With the Rank chat title equipped, its LuckPerms prefix follows the rank on join, on a points change and on a result. */
    @Test
    void theRankTitleFollowsTheRank(@TempDir Path run) throws Exception {
        // The card file is seeded before the host starts so that Alice joins with the rank title
        // already equipped.
        Path cards = run.resolve("config/meltato/hub/trainer_cards.json");
        Files.createDirectories(cards.getParent());
        Files.writeString(cards, """
                {"players": {"10920508-d5d8-3eed-93d2-92f193afe7d7": {"name": "Alice", "equipped": {"CHAT_TITLE": "syvavik:chat_title/za_rank"}}}}""");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Shared start of the prefix node; only the rank letter inside it changes between the
            // steps.
            String prefix = "[lp] Alice: set prefix.50000.<c:#6AB7E8>Rank ";
            assertPrinted(host.run("join Bob", "join Alice"), prefix + "Z</c> = true");
            // 4,900 points is rank V, so the prefix changes on a points command alone.
            assertPrinted(host.run("op 2", "/syvavik points Alice set 4900"), prefix + "V</c> = true");
            // The simulated win lifts Alice above 5,000 points into rank U, and the prefix follows
            // the result.
            assertPrinted(host.run("/syvavik simulate win Alice Bob"), prefix + "U</c> = true");
        }
    }

    /** A catch title of the hub shows below the name once equipped. */
    @Test
    void aCatchTitleShowsBelowTheName(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // The cosmetic is unlocked by a staff command first and then equipped through the card
            // menus.
            host.run("join Alice", "op 2", "/meltato cosmetics unlock Alice meltato_hub:overworld_display/lorax",
                    "/meltato", "click TRAINER CARD", "click Alice", "click Catch 300 Grass", "tick");
            assertPrinted(host.run("nametag Alice"), "below name of Alice: Lorax");
        }
    }

    @Test
    void theHubShowsZaOnTheWheelAndTheCard(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // Interacting with another player opens the wheel, which offers the ZA Royale
            // challenge.
            host.run("join Alice", "pokemon give pikachu", "join Bob", "pokemon give eevee", "as Alice", "interact Bob", "tick");
            assertPrinted(host.run("screen"), "\"ZA Royale Challenge\"");
            assertPrinted(host.run("click ZA Royale Challenge", "tick"), "[chat Bob] Alice challenged you to a ZA Royale battle.");
            host.run("as Bob", "interact Alice", "tick");
            // Bob accepts from his own wheel, and the battle starts as it does with the command.
            assertPrinted(host.run("click Accept ZA Royale Challenge", "tick"), "[chat Bob] ZA Royale battle against Alice started.");
            assertPrinted(host.run("battle win", "/meltato", "click ZA Royale", "tick"), "[chat Bob] /syvavik challenge <player> - challenge a player");
            host.run("/meltato", "click TRAINER CARD");
            // After the win, the card header shows Bob's rank together with his 1W - 0L record.
            assertPrinted(host.run("screen"), "\"Rank Z  1W - 0L\"");
            assertPrinted(host.run("click Public View", "screen"), "ZA Royale - Rank", "ZA Royale - Record", "ZA Royale - Last Team");
            host.run("click Cosmetics", "click [Default Prefix] >>", "click Change Prefix");
            // Choosing the ZA rank prefix sets the same LuckPerms prefix node that the chat title
            // uses.
            assertPrinted(host.run("click Show your ZA Royale rank", "tick"), "[lp] Bob: set prefix.50000.<c:#6AB7E8>Rank Z</c> = true");
            assertPrinted(host.run("screen"), "\"[Rank Z] >>\"");
        }
    }

    @Test
    void configFilesAreWrittenWithDefaultsAndReloadZaReadsThem(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            Path dir = run.resolve("config/meltato/za");
            // Each pair is a default file and a fragment that it must contain right after start;
            // banlists.json.example is written as well, next to the real file.
            String[][] defaults = {{"banlists.json", "\"maxLegendaryPerParty\": 0"}, {"banlists.json.example", "cobblemon:calyrex king_steed"},
                    {"duel_participant_bans.json", "\"bannedPlayerUuids\": []"}, {"points.json", "\"basePoints\": 275"},
                    {"settings.json", "\"battleCooldownSeconds\": 60"}, {"rewards.json", "\"rankBonusDivisor\": 9"}, {"ride.json", "\"allowUnlistedSpecies\": true"}};
            for (String[] file : defaults) {
                assertTrue(Files.readString(dir.resolve(file[0])).contains(file[1]), file[0]);
            }
            // Written after start, so the new base applies only once the reload below succeeds.
            config(run, "points.json", "{\"basePoints\":100}");
            host.run("join Bob", "join Alice");
            // Alice is not yet op, so the reload command is unavailable to her.
            assertPrinted(host.run("/meltato reload za"), "Incorrect argument for command");
            assertPrinted(host.run("op 2", "/meltato reload za"), "[chat Alice] Reloaded MeltaTo module: za");
            // Between two Z ranks the gain is 100 x 1.45 = 145, which shows that the reloaded
            // basePoints value is in use.
            assertPrinted(host.run("/syvavik simulate win Alice Bob"), "ZA Royale win against Bob: +145 points");
        }
    }
}
