/*
 * Reads and debits a player's balance in the economy mod with id cobbledollars, using reflection
 * so the mod is optional. When the mod is absent or its player class cannot be used, balance
 * reports zero and withdraw refuses. format renders amounts with US digit grouping.
 */
package com.meltato.guilds.server;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

public final class GuildEconomy {
    private static final String COBBLEDOLLARS_MOD_ID = "cobbledollars";
    private static final String COBBLEDOLLARS_PLAYER_CLASS = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer";

    private GuildEconomy() {
    }

    public static boolean available() {
        return FabricLoader.getInstance().isModLoaded(COBBLEDOLLARS_MOD_ID);
    }

    public static BigInteger balance(class_3222 player) {
        if (!available()) {
            return BigInteger.ZERO;
        }
        try {
            Class<?> playerApi = Class.forName(COBBLEDOLLARS_PLAYER_CLASS);
            // The player object must itself be an instance of the mod's player class; otherwise
            // the balance is treated as zero.
            if (!playerApi.isInstance(player)) {
                return BigInteger.ZERO;
            }
            Object value = playerApi.getMethod("cobbleDollars$getCobbleDollars").invoke(player);
            return value instanceof BigInteger balance ? balance : BigInteger.ZERO;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return BigInteger.ZERO;
        }
    }

    public static boolean withdraw(class_3222 player, long amount) {
        if (amount <= 0L || !available()) {
            return false;
        }
        BigInteger price = BigInteger.valueOf(amount);
        try {
            Class<?> playerApi = Class.forName(COBBLEDOLLARS_PLAYER_CLASS);
            if (!playerApi.isInstance(player)) {
                return false;
            }
            // The balance is read, compared and then overwritten with the difference, so a
            // shortfall returns false without touching it; for example, 500 minus 120 stores 380.
            BigInteger current = balance(player);
            if (current.compareTo(price) < 0) {
                return false;
            }
            playerApi.getMethod("cobbleDollars$setCobbleDollars", BigInteger.class).invoke(player, current.subtract(price));
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    public static String format(long amount) {
        // Locale.US grouping turns 1234567 into 1,234,567.
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }
}
