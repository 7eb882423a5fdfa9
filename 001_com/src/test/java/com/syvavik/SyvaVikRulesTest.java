package com.syvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;
import com.syvavik.config.SyvaVikPointConfig.PointSettings;
import com.syvavik.duel.SyvaVikPointCalculator;
import com.syvavik.player.SyvaVikRanks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyvaVikRulesTest {
    private static final PointSettings DEFAULTS = new PointSettings();

    private static String points(PointSettings settings, int winnerRank, int loserRank, List<Boolean> history, int rematches, int lossStreak) {
        SyvaVikPointCalculator.Result result = SyvaVikPointCalculator.INSTANCE.calculate(settings, winnerRank, loserRank, history, rematches, lossStreak);
        return result.getWinnerGain() + "/" + result.getLoserLoss();
    }

    private static String points(int winnerRank, int loserRank, List<Boolean> history, int rematches, int lossStreak) {
        return points(DEFAULTS, winnerRank, loserRank, history, rematches, lossStreak);
    }

    @Test
    void pointFormulaBranches() {
        List<Boolean> none = List.of();
        List<Boolean> netFour = List.of(true, true, true, true, true, false);
        // Even Z ranks: 275 x low-rank assist 1.45; the loss is 275 x loss pressure 0.75.
        assertEquals("399/206", points(0, 0, none, 0, 1));
        // Upset by 10 ranks: +0.05 per rank for the winner; the favoured loser pays 0.03 per rank (significant tier).
        assertEquals("598/286", points(0, 10, none, 0, 1));
        // Favourite by 3 (plain tier), 8 (significant tier), 20 (extreme tier); the underdog loser loses 0.01 less per rank.
        assertEquals("372/200", points(3, 0, none, 0, 1));
        assertEquals("290/190", points(8, 0, none, 0, 1));
        assertEquals("110/165", points(20, 0, none, 0, 1));
        // Momentum: 4 net wins give +0.04; the window keeps 20 results and the bonus stops at 0.20; losses give none.
        assertEquals("286/272", points(16, 16, netFour, 0, 1));
        assertEquals("330/272", points(16, 16, Collections.nCopies(30, true), 0, 1));
        assertEquals("275/272", points(16, 16, Collections.nCopies(5, false), 0, 1));
        // Against a Z-ranked foe momentum keeps a fifth; a favourite by 5 keeps 0.88 of it.
        assertEquals("384/202", points(2, 0, netFour, 0, 1));
        assertEquals("247/259", points(21, 16, netFour, 0, 1));
        // Two rematches in a row cost 20%.
        assertEquals("319/206", points(0, 0, none, 2, 1));
        // The loser's loss streak cuts the gain: band 3 -> 10, repeating 6 -> 60, 10 -> 140 capped at 35% of 399.
        assertEquals("389/206", points(0, 0, none, 0, 3));
        assertEquals("339/206", points(0, 0, none, 0, 6));
        assertEquals("260/206", points(0, 0, none, 0, 10));
        // Floors: the combined win multiplier and the minimum loss.
        PointSettings floors = new PointSettings(10, 0.10, 0.5, 25, DEFAULTS.getMomentum(), DEFAULTS.getRankGap(),
                DEFAULTS.getLowRankWinAssistMultipliers(), DEFAULTS.getRankLossPressureMultipliers(), DEFAULTS.getLoserLossStreakWinnerGainReduction());
        assertEquals("5/25", points(floors, 20, 0, none, 0, 1));
        assertEquals("15/25", points(floors, 0, 0, none, 0, 1));
    }

    @Test
    void rankLettersRunFromZToA() {
        assertEquals("Z", SyvaVikRanks.INSTANCE.rankLetter(-50));
        assertEquals("Z", SyvaVikRanks.INSTANCE.rankLetter(999));
        assertEquals("Y", SyvaVikRanks.INSTANCE.rankLetter(1000));
        assertEquals("M", SyvaVikRanks.INSTANCE.rankLetter(13_500));
        assertEquals("A", SyvaVikRanks.INSTANCE.rankLetter(25_000));
        assertEquals("A", SyvaVikRanks.INSTANCE.rankLetter(1_000_000));
        assertEquals(25, SyvaVikRanks.INSTANCE.rankIndex(1_000_000));
        assertEquals("Z", SyvaVikRanks.INSTANCE.rankLetterFromRankIndex(-3));
        assertEquals("A", SyvaVikRanks.INSTANCE.rankLetterFromRankIndex(30));
    }

    /** Each ban list in turn keeps Alice's or Bob's party out of a ZA duel; with none, the challenge goes out. */
    @Test
    void banListsCheckBothParties(@TempDir Path run) throws Exception {
        Path bans = run.resolve("config/meltato/za/banlists.json");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "pokemon give eevee", "pokemon give calyrex", "join Alice", "op 2", "pokemon give pikachu", "pokemon give mew");
            String[][] cases = {
                    {"{}", "Your party cannot enter ZA Royale: 1 Pokémon are legendary/mythical/ultra_beast/paradox/extra_restricted, the limit is 0."},
                    {"{\"sharedCounts\":[[0,\"legendary\"],[1,\"mythical\"]]}", "Bob's party cannot enter ZA Royale: 1 Pokémon are legendary, the limit is 0."},
                    {"{\"sharedCounts\":[[1,\"mythical\"],[2,\"legendary\"]],\"restrictedLegendarySpeciesByLabel\":{\"extra_restricted\":[\"pikachu\"]}}",
                            "1 Pokémon are extra_restricted, the limit is 0."},
                    {"{\"useLegendaryBanList\":false,\"bannedSpecies\":[\"cobblemon:calyrex king_steed=shadow\",\"Mew\"]}", "Your party cannot enter ZA Royale: Mew is banned."},
                    {"{\"useLegendaryBanList\":false,\"bannedMoves\":[\"Tackle\"]}", "Pikachu knows the banned move tackle."},
                    {"{\"useLegendaryBanList\":false,\"bannedItems\":[\"gold_nugget\"]}", "Pikachu holds the banned item minecraft:gold_nugget."},
                    // The variant entry bans the shadow rider only: Bob's plain Calyrex passes.
                    {"{\"useLegendaryBanList\":false,\"bannedSpecies\":[\"cobblemon:calyrex king_steed=shadow\"]}", "ZA Royale challenge sent to Bob."}};
            host.run("sendout 0", "hold minecraft:gold_nugget", "offer");
            for (String[] ban : cases) {
                Files.writeString(bans, ban[0]);
                host.run("/syvavik reload");
                List<String> lines = host.run("/syvavik challenge Bob");
                assertTrue(lines.stream().anyMatch(line -> line.contains(ban[1])), ban[0] + " -> " + lines);
            }
            // An unreadable file fails the reload and keeps the last lists.
            Files.writeString(bans, "{broken");
            assertFalse(host.run("/syvavik reload").contains("[chat Alice] ZA Royale config reloaded."));
            host.run("join Carol", "pokemon give calyrex king_steed=shadow", "as Alice");
            assertTrue(host.run("/syvavik challenge Carol").contains("[chat Alice] Carol's party cannot enter ZA Royale: Calyrex is banned."));
        }
    }
}
