/*
 * Names the permission nodes the program checks and wraps Permissions.check from the fabric
 * permissions API. When no provider decides a node, each check falls back to a level test on the
 * source or player.
 */
package com.meltato.command;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class MeltaToPermissions {
    public static final String RELOAD = "meltato.reload";

    public static final String COSMETICS_UNLOCK = "meltato.cosmetics.unlock";

    public static final String COMMAND_TOKENS_GIVE = "commandtokens.give";
    public static final String COMMAND_TOKENS_ALPHA_ADMIN = "commandtokens.alpha.admin";
    public static final String COMMAND_TOKENS_GROWTH_XP_ADD = "commandtokens.growthxp.add";

    public static final String GUILDS_ADMIN = "meltato.guilds.admin";
    public static final String SELL_LIMITS_ADMIN = "meltato.selllimits.admin";
    public static final String BATTLE_TOWER_STREAK = "meltato.battletower.streak";

    private MeltaToPermissions() {}

    /**
     * Builds a predicate that calls has again on every test, so the answer reflects permissions at
     * test time rather than at build time.
     */
    public static Predicate<class_2168> require(String node, int fallbackOpLevel) {
        return source -> has(source, node, fallbackOpLevel);
    }

    // Falls back to the vanilla op level when no permission provider answers for the node.
    public static boolean has(class_2168 source, String node, int fallbackOpLevel) {
        return Permissions.check(source, node, source.method_9259(fallbackOpLevel));
    }

    /**
     * Same check for a class_3222; its fallback is the result of method_5687 with the given level,
     * computed before Permissions.check is called.
     */
    public static boolean has(class_3222 player, String node, int fallbackOpLevel) {
        return Permissions.check(player, node, player.method_5687(fallbackOpLevel));
    }
}
