/*
 * Tests sell limits through the host, and also calls SellLimitPayoutCalculator.cappedSale and
 * SellLimitConfig.currentWindowId directly. writeRules puts a rules.json in place before startup
 * or before a reload. sell opens the bank, lets the snapshot request and reply pass in one tick,
 * moves a stack of red apricorns into the bank and clicks Sell. The host tests cover default
 * rules, soft and hard caps on the estimate and on the payout, the sales log, usage kept across a
 * restart, window turnover, and the admin status and reset commands. The direct calls check each
 * cap branch and the default window boundary on both sides of daylight saving time.
 */
package com.meltato.selllimits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;
import com.meltato.selllimits.SellLimitPayoutCalculator.StackSale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SellLimitsTest {
    /**
     * Matches text anywhere in any line, so the order of output lines does not matter.
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Red apricorns (10 each in the bank) capped: soft 100 at half price, hard 200; windows turn at resetTime UTC. */
    private static void writeRules(Path run, String resetTime, String name) throws Exception {
        Path file = run.resolve("config/meltato/sell_limits/rules.json");
        Files.createDirectories(file.getParent());
        // formatted fills the two %s slots in order: first the reset time, then the display name.
        Files.writeString(file, """
                {"softCapsEnabled": true, "hardCapsEnabled": true, "resetZone": "UTC", "resetTime": "%s",
                 "rules": [{"id": "apricorns", "displayName": "%s", "items": ["cobblemon:red_apricorn"],
                   "softCapCobbledollars": 100, "hardCapCobbledollars": 200, "softMultiplier": 0.5}]}
                """.formatted(resetTime, name));
    }

    private static List<String> sell(ExampleHost host, int apricorns) {
        // Slot 27 shift moves the held stack into the bank, and "tick" lets the snapshot round
        // trip finish before the sale.
        return host.run("bank", "tick", "hold cobblemon:red_apricorn " + apricorns, "slot 27 shift", "click Sell");
    }

    @Test
    void rulesAreWrittenWithDefaultsAndReloaded(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // With no rules file present, startup writes the defaults: both caps off, windows
            // turning at 05:00 New York time, and a berries rule.
            String rules = Files.readString(run.resolve("config/meltato/sell_limits/rules.json"));
            for (String text : List.of("\"softCapsEnabled\": false", "\"hardCapsEnabled\": false",
                    "\"resetZone\": \"America/New_York\"", "\"resetTime\": \"05:00\"", "\"id\": \"berries\"")) {
                assertTrue(rules.contains(text), text);
            }
            host.run("join Alice", "op 2");
            // Caps off: CobbleDollars sells at its own price.
            assertTrue(printed(sell(host, 15), "[chat Alice] Sold for 150 CobbleDollars."));
            writeRules(run, "00:00", "Apricorns");
            // The reload reads the new file without a restart, and the status shows the display
            // name with 0 used.
            assertTrue(printed(host.run("/meltato selllimits reload"), "Reloaded MeltaTo sell limits."));
            assertTrue(printed(host.run("/meltato selllimits status Alice"),
                    "soft caps enabled, hard caps enabled. Usage: Apricorns 0/200 CobbleDollars"));
            writeRules(run, "00:00", "Nuts");
            // The general module reload reads the rules too, since the renamed display name
            // appears.
            host.run("/meltato reload sell_limits");
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "Usage: Nuts 0/200"));
        }
    }

    @Test
    void aBankSaleIsCappedAndEstimatedOnTheScreen(@TempDir Path run) throws Exception {
        writeRules(run, "00:00", "Apricorns");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            List<String> out = host.run("join Alice", "bank", "tick");
            assertTrue(printed(out, "[c2s Alice] meltato_sell_limits:request_snapshot"));
            assertTrue(printed(out, "[s2c Alice] meltato_sell_limits:snapshot"));
            host.run("hold cobblemon:red_apricorn 15", "slot 27 shift", "hold cobblemon:yellow_apricorn 3", "slot 27 shift");
            // 10 red at 10, 5 red at 5, 3 yellow (no rule) at 10; CobbleDollars alone would show 180.
            assertTrue(printed(host.run("screen"), "Sell price: 155"));
            out = host.run("click Sell");
            assertTrue(printed(out, "[chat Alice] Apricorns are past the 100 CobbleDollar soft cap and now pay at 50%."));
            // Usage counts the amount actually paid, 100 + 25 = 125, not the 150 full price.
            assertTrue(printed(out, "[chat Alice] Sold bank items for 155 CobbleDollars. Daily limits: Apricorns 125/200 CobbleDollars."));
            host.run("hold cobblemon:red_apricorn 30", "slot 27 shift");
            // Only 200 − 125 = 75 fits under the hard cap, and at 5 each that is 15 of the 30
            // apricorns.
            assertTrue(printed(host.run("screen"), "Sell price: 75"));
            assertTrue(printed(host.run("click Sell"), "Apricorns reached the daily 200 CobbleDollar hard cap; 15 item(s) stayed in the bank."));
            out = host.run("screen", "money");
            assertTrue(printed(out, "[draw] \"Red Apricorn x15\""));
            assertTrue(printed(out, "Sell price: 0"));
            // The balance is the sum of both sales, 155 + 75 = 230.
            assertTrue(printed(out, "[host] money 230"));
            List<String> log = Files.readAllLines(run.resolve("world/data/meltato_sell_limits_sales.log"));
            // The log holds one line per sale, and the second line records the capped sale with
            // its blocked items.
            assertEquals(2, log.size());
            for (String field : List.of("\tplayer=Alice\t", "\tpayout=75\t", "\tsold={cobblemon:red_apricorn=15}\t",
                    "\tearnedByRule={apricorns=75}\t", "\tblockedItemsByRule={apricorns=15}")) {
                assertTrue(log.get(1).contains(field), field);
            }
        }
    }

    /** A rule with only the legacy integer keys keeps its caps, and the rewritten file carries them under the newer keys. */
    @Test
    void legacyIntegerCapsAreRead(@TempDir Path run) throws Exception {
        Path file = run.resolve("config/meltato/sell_limits/rules.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"softCapsEnabled": true, "hardCapsEnabled": true, "rules": [{"id": "apricorns",
                 "items": ["cobblemon:red_apricorn"], "softCap": 50, "hardCap": 100, "softMultiplier": 0.5}]}""");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            // The legacy softCap and hardCap values are rewritten under the CobbleDollar keys.
            assertTrue(Files.readString(file).contains("\"softCapCobbledollars\": 50"));
            host.run("join Alice");
            List<String> out = sell(host, 10);
            // Without a displayName, messages use the rule id.
            assertTrue(printed(out, "[chat Alice] apricorns are past the 50 CobbleDollar soft cap"));
            // 5 × 10 reaches the 50 soft cap and 5 × 5 = 25 follows, so the payout is 75 against
            // the 100 hard cap.
            assertTrue(printed(out, "[chat Alice] Sold bank items for 75 CobbleDollars. Daily limits: apricorns 75/100 CobbleDollars."));
        }
    }

    @Test
    void usageIsKeptAcrossARestartAndClearedWhenTheWindowTurns(@TempDir Path run) throws Exception {
        writeRules(run, "00:00", "Apricorns");
        // With a 00:00 UTC reset, the window id is today's UTC date.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            sell(host, 5);
            host.run("restart", "op 2");
            // Selling 5 apricorns at 10 gives 50 of usage, which was saved and read back after the
            // restart.
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "(" + today + "): soft caps enabled, hard caps enabled. Usage: Apricorns 50/200"));
            // A reset time later today moves the window back to yesterday's, which starts empty.
            writeRules(run, "23:59:59", "Apricorns");
            host.run("/meltato selllimits reload");
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "(" + today.minusDays(1) + "): soft caps enabled, hard caps enabled. Usage: Apricorns 0/200"));
        }
    }

    @Test
    void adminCommandsNeedThePermissionAndResendTheSnapshot(@TempDir Path run) throws Exception {
        writeRules(run, "00:00", "Apricorns");
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            sell(host, 5);
            // Without the permission, the command fails to parse, and this Brigadier error marker
            // appears.
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "<--[HERE]"));
            // Granting the admin permission by console command lets Alice run the status command
            // without op.
            host.run("console lp user Alice permission set meltato.selllimits.admin true");
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "Usage: Apricorns 50/200"));
            assertTrue(printed(host.run("/meltato selllimits reset Alice nope"), "Unknown sell limit rule: nope"));
            List<String> out = host.run("/meltato selllimits reset Alice apricorns");
            assertTrue(printed(out, "[s2c Alice] meltato_sell_limits:snapshot"));
            // A reset of one rule for one player sends a fresh snapshot to that player and reports
            // the one entry it cleared.
            assertTrue(printed(out, "Reset sell limit apricorns for Alice (1 entry)."));
            // This sale gives Alice 50 of usage again, so resetall has one player to clear.
            host.run("hold cobblemon:red_apricorn 5", "slot 27 shift", "click Sell");
            out = host.run("/meltato selllimits resetall");
            assertTrue(printed(out, "[s2c Alice] meltato_sell_limits:snapshot"));
            assertTrue(printed(out, "Reset all sell limits for 1 player."));
            // Nothing is left to clear after resetall, so 0 players are reset.
            assertTrue(printed(host.run("/meltato selllimits resetall apricorns"), "Reset sell limit apricorns for 0 players."));
            assertTrue(printed(host.run("/meltato selllimits status Alice"), "Usage: Apricorns 0/200"));
        }
    }

    @Test
    void payoutCalculatorBranches() {
        BigDecimal half = new BigDecimal("0.5");
        // No caps: every item at full price, whatever was sold before.
        assertEquals(new StackSale(5, 0, big(100), big(0)), SellLimitPayoutCalculator.cappedSale(5, big(20), big(10_000), big(100), big(200), half, false, false));
        // Soft cap only: the item crossing it pays 10 full + 20 * 0.5; the next one pays 30 * 0.5 rounded down.
        assertEquals(new StackSale(2, 0, big(35), big(25)), SellLimitPayoutCalculator.cappedSale(2, big(30), big(90), big(100), big(0), half, true, false));
        // Soft cap with multiplier 0: items past it pay nothing and stay.
        assertEquals(new StackSale(0, 3, big(0), big(0)), SellLimitPayoutCalculator.cappedSale(3, big(30), big(100), big(100), big(0), BigDecimal.ZERO, true, false));
        // Hard cap only: the item that would pass it stops the stack.
        assertEquals(new StackSale(2, 3, big(60), big(0)), SellLimitPayoutCalculator.cappedSale(5, big(30), big(120), big(0), big(200), half, false, true));
        // When earnings already equal the hard cap, even an item priced at 1 is refused.
        assertEquals(new StackSale(0, 1, big(0), big(0)), SellLimitPayoutCalculator.cappedSale(1, big(1), big(200), big(0), big(200), half, false, true));
    }

    @Test
    void windowsTurnAtFiveInNewYork() {
        // The defaults: 05:00 America/New_York, in winter (UTC-5) and in summer (UTC-4).
        assertEquals("2024-01-14", SellLimitConfig.currentWindowId(Instant.parse("2024-01-15T09:59:59Z")));
        assertEquals("2024-01-15", SellLimitConfig.currentWindowId(Instant.parse("2024-01-15T10:00:00Z")));
        // In July, 08:59:59Z is 04:59:59 local time, one hour earlier in UTC than in winter.
        assertEquals("2024-07-14", SellLimitConfig.currentWindowId(Instant.parse("2024-07-15T08:59:59Z")));
        assertEquals("2024-07-15", SellLimitConfig.currentWindowId(Instant.parse("2024-07-15T09:00:00Z")));
    }

    private static BigInteger big(long value) {
        return BigInteger.valueOf(value);
    }
}
