/*
 * Records each sell batch as one line in a plain-text log kept under the world save's data folder.
 * Each line carries a UTC timestamp, the player's name and UUID, the usage window and the payout.
 * The sold items and the per-rule earned, discounted and blocked totals are written as maps. An
 * IOException while writing is logged as a warning rather than thrown to the caller.
 */
package com.meltato.selllimits;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SellLimitAuditLog {
    private static final Logger LOGGER = LoggerFactory.getLogger(MeltaToSellLimitsMod.MOD_ID);
    private static final String FILE_NAME = "meltato_sell_limits_sales.log";

    private SellLimitAuditLog() {
    }

    /**
     * Appends one line per sell batch to data/meltato_sell_limits_sales.log under the server's
     * save path.
     */
    public static void append(
            class_3222 player,
            Map<String, Integer> soldItems,
            Map<String, BigInteger> earnedByRule,
            Map<String, BigInteger> discountedByRule,
            Map<String, Integer> blockedItemsByRule,
            BigInteger payout
    ) {
        try {
            Path path = player.field_13995.method_27050(class_5218.field_24188)
                    .resolve("data")
                    .resolve(FILE_NAME);
            // Creates the data folder when it is missing, so the first append does not fail on a
            // fresh world.
            Files.createDirectories(path.getParent());
            // CREATE plus APPEND creates the file on first use and adds to its end afterwards.
            Files.writeString(
                    path,
                    line(player, soldItems, earnedByRule, discountedByRule, blockedItemsByRule, payout),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException exception) {
            LOGGER.warn("Failed to append sell limit audit log for {}.", player.method_7334().getName(), exception);
        }
    }

    private static String line(
            class_3222 player,
            Map<String, Integer> soldItems,
            Map<String, BigInteger> earnedByRule,
            Map<String, BigInteger> discountedByRule,
            Map<String, Integer> blockedItemsByRule,
            BigInteger payout
    ) {
        // Fields are tab-separated and each map prints in its toString form, such as
        // {cobblemon:oran_berry=64}. The window is read from the usage store as the line is built,
        // not passed in. The trailing line separator keeps each batch on its own line.
        return Instant.now()
                + "\tplayer=" + player.method_7334().getName()
                + "\tuuid=" + player.method_5667()
                + "\twindow=" + SellLimitUsageStore.windowId()
                + "\tpayout=" + payout
                + "\tsold=" + soldItems
                + "\tearnedByRule=" + earnedByRule
                + "\tdiscountedEarningsByRule=" + discountedByRule
                + "\tblockedItemsByRule=" + blockedItemsByRule
                + System.lineSeparator();
    }
}
