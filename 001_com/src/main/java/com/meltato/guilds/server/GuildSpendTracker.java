/*
 * Measures what a guild member spends between paired begin and end calls by snapshotting their
 * GuildEconomy balance, and records any drop as "cobbledollars_spent". Snapshots are keyed by
 * player UUID. An end without a begin does nothing, and a second begin overwrites the first.
 */
package com.meltato.guilds.server;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class GuildSpendTracker {
    private static final Map<UUID, BigInteger> PRE_SPEND_BALANCES = new ConcurrentHashMap<>();

    private GuildSpendTracker() {
    }

    public static void begin(class_3222 player) {
        if (player == null || GuildStore.guildFor(player.method_5667().toString()) == null) {
            return;
        }
        PRE_SPEND_BALANCES.put(player.method_5667(), GuildEconomy.balance(player));
    }

    public static void end(class_3222 player) {
        if (player == null) {
            return;
        }
        BigInteger before = PRE_SPEND_BALANCES.remove(player.method_5667());
        if (before == null) {
            return;
        }
        BigInteger after = GuildEconomy.balance(player);
        // A balance of 1000 before and 750 after records 250. An after of 1200 gives -200 and
        // nothing is recorded, so income during the window offsets spending.
        BigInteger spent = before.subtract(after);
        if (spent.signum() <= 0) {
            return;
        }
        // Differences above Long.MAX_VALUE are clamped to it before conversion.
        long amount = spent.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
        GuildStore.recordMetric(player, "cobbledollars_spent", amount, Map.of());
    }
}
